/*
 * Maps the grid_cluster_item_rounded layout to fields for its root, count, image and image_frame.
 * The two inflate overloads funnel into bind, which performs the lookups in order and builds the
 * binding only after all succeed; a view absent from the layout surfaces as an exception carrying
 * its resource name.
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

public final class GridClusterItemRoundedBinding implements ViewBinding {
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

  private GridClusterItemRoundedBinding(@NonNull ConstraintLayout rootView,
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
    // Returns the same view object held in container.
    return rootView;
  }

  @NonNull
  public static GridClusterItemRoundedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridClusterItemRoundedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached but with parent's layout params; the optional addView follows and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.grid_cluster_item_rounded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridClusterItemRoundedBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast, not looked up: the root itself is the container and must be a ConstraintLayout or
      // this throws ClassCastException.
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

      // The root is passed twice, as rootView and as container, because both name the same view.
      return new GridClusterItemRoundedBinding((ConstraintLayout) rootView, container, count, image,
          imageFrame);
    }
    // Only reached by a break with id set to the first missing child; getResourceName yields its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
