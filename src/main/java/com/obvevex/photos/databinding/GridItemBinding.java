/*
 * Binds the grid_item layout: a root ConstraintLayout exposed as itemLayout, the image view and
 * three ImageViews media_checked, media_is_video and no_location. inflate creates the tree and
 * passes its root to bind, which resolves image, then the root, then the three icons in that
 * order, and builds the binding only once all four lookups succeed; otherwise it throws naming the
 * first missing id.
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
import com.obvevex.photos.utils.SquareImageView;

/**
 * Every public field is final and non-null once constructed, since only bind calls the private
 * constructor and it checks each view first.
 */
public final class GridItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SquareImageView image;

  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final ImageView mediaChecked;

  @NonNull
  public final ImageView mediaIsVideo;

  @NonNull
  public final ImageView noLocation;

  private GridItemBinding(@NonNull ConstraintLayout rootView, @NonNull SquareImageView image,
      @NonNull ConstraintLayout itemLayout, @NonNull ImageView mediaChecked,
      @NonNull ImageView mediaIsVideo, @NonNull ImageView noLocation) {
    this.rootView = rootView;
    this.image = image;
    this.itemLayout = itemLayout;
    this.mediaChecked = mediaChecked;
    this.mediaIsVideo = mediaIsVideo;
    this.noLocation = noLocation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false; the parent, if given, only supplies layout params, and
    // addView attaches afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image;
      SquareImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The root is the item layout itself; a root of another type throws ClassCastException here,
      // after image was already found.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      id = R.id.media_checked;
      ImageView mediaChecked = ViewBindings.findChildViewById(rootView, id);
      if (mediaChecked == null) {
        break missingId;
      }

      id = R.id.media_is_video;
      ImageView mediaIsVideo = ViewBindings.findChildViewById(rootView, id);
      if (mediaIsVideo == null) {
        break missingId;
      }

      id = R.id.no_location;
      ImageView noLocation = ViewBindings.findChildViewById(rootView, id);
      if (noLocation == null) {
        break missingId;
      }

      return new GridItemBinding((ConstraintLayout) rootView, image, itemLayout, mediaChecked,
          mediaIsVideo, noLocation);
    }
    // Reached only by break; e.g. with image and media_checked present but media_is_video absent,
    // id names media_is_video.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
