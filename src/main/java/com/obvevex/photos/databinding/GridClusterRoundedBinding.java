/*
 * Turns the grid_cluster_rounded layout into a binding with fields for the root container, the
 * count text, the image and image_frame. inflate creates and optionally attaches the tree, then
 * bind finds the three children in order; every field of a returned binding is set, and a missing
 * child aborts with an exception naming it.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevex.photos.R;
import com.obvevex.photos.utils.SquareImageView;

public final class GridClusterRoundedBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot; it is the same object as container.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView count;

  @NonNull
  public final ImageView image;

  @NonNull
  public final SquareImageView imageFrame;

  private GridClusterRoundedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull TextView count, @NonNull ImageView image,
      @NonNull SquareImageView imageFrame) {
    this.rootView = rootView;
    this.container = container;
    this.count = count;
    this.image = image;
    this.imageFrame = imageFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridClusterRoundedBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root with no parent layout params; the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridClusterRoundedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false regardless; parent only provides layout params, and attaching happens
    // next via addView, which throws NullPointerException on a null parent.
    View root = inflater.inflate(R.layout.grid_cluster_rounded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridClusterRoundedBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out with id holding the failed view, so only the first missing child is
    // reported even if later ones are absent too.
    missingId: {
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.count;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_frame;
      SquareImageView imageFrame = ViewBindings.findChildViewById(rootView, id);
      if (imageFrame == null) {
        break missingId;
      }

      return new GridClusterRoundedBinding((ConstraintLayout) rootView, container, count, image,
          imageFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
