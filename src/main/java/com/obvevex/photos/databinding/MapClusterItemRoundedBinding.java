/*
 * Gives typed access to the image and imageFrame views of the map_cluster_item_rounded layout,
 * with a ConstraintLayout root. Instances are made by one of the inflate overloads or by bind on a
 * view that already exists, and inflation always ends in bind. bind requires both image views,
 * checking image before image_frame, and throws naming the first one it cannot find.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevex.photos.R;

public final class MapClusterItemRoundedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView imageFrame;

  private MapClusterItemRoundedBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
      @NonNull ImageView imageFrame) {
    this.rootView = rootView;
    this.image = image;
    this.imageFrame = imageFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapClusterItemRoundedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapClusterItemRoundedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only gives the inflater a layout-params type for the root; the attachToParent
    // check below decides whether it is added.
    View root = inflater.inflate(R.layout.map_cluster_item_rounded, parent, false);
    // Calling with true and a null parent fails, because addView is called on the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapClusterItemRoundedBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.image;
      // Lookups stop at the first null, so a missing image means image_frame is never checked.
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_frame;
      ImageView imageFrame = ViewBindings.findChildViewById(rootView, id);
      if (imageFrame == null) {
        break missingId;
      }

      // The root is cast only after both children are found; a root of any other type fails here
      // with ClassCastException.
      return new MapClusterItemRoundedBinding((ConstraintLayout) rootView, image, imageFrame);
    }
    // With image present and image_frame absent, id is R.id.image_frame, and getResourceName turns
    // it into the name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
