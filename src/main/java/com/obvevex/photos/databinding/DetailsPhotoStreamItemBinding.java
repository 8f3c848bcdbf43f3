/*
 * Binds the photo stream item layout, details_photo_stream_item, exposing three child views and
 * the ConstraintLayout root. inflate inflates the layout and passes it to bind, which finds each
 * view by ID and either builds the binding or throws naming the first ID not found.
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

public final class DetailsPhotoStreamItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View marginFake;

  @NonNull
  public final ImageView mediaIsVideo;

  @NonNull
  public final ImageView photoStreamImageView;

  private DetailsPhotoStreamItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View marginFake, @NonNull ImageView mediaIsVideo,
      @NonNull ImageView photoStreamImageView) {
    this.rootView = rootView;
    this.marginFake = marginFake;
    this.mediaIsVideo = mediaIsVideo;
    this.photoStreamImageView = photoStreamImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsPhotoStreamItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment; the caller adds getRoot() to its container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsPhotoStreamItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only supplies layout params. The addView below
    // does the attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.details_photo_stream_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsPhotoStreamItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it pointing at the absent view; margin_fake,
    // media_is_video and photoStreamImageView are checked in that order.
    missingId: {
      id = R.id.margin_fake;
      View marginFake = ViewBindings.findChildViewById(rootView, id);
      if (marginFake == null) {
        break missingId;
      }

      id = R.id.media_is_video;
      ImageView mediaIsVideo = ViewBindings.findChildViewById(rootView, id);
      if (mediaIsVideo == null) {
        break missingId;
      }

      id = R.id.photoStreamImageView;
      ImageView photoStreamImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoStreamImageView == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a ConstraintLayout fails
      // with ClassCastException.
      return new DetailsPhotoStreamItemBinding((ConstraintLayout) rootView, marginFake, mediaIsVideo,
          photoStreamImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
