/*
 * Binds the grid_linear_item layout, which carries the same image, media_checked, media_is_video
 * and no_location views as the grid item plus four text views: text_rating, text_rating5,
 * text_size and title. inflate builds the tree and passes the root to bind; bind resolves image,
 * casts the root as itemLayout, then looks up the remaining seven views in a fixed order. A
 * binding is built only when all eight lookups succeed, so every public field of an instance is
 * non-null.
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

public final class GridLinearItemBinding implements ViewBinding {
  /**
   * Private counterpart of itemLayout; both refer to the root view returned by getRoot.
   */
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

  @NonNull
  public final TextView textRating;

  @NonNull
  public final TextView textRating5;

  @NonNull
  public final TextView textSize;

  @NonNull
  public final TextView title;

  /**
   * Private so that bind, after checking each view, is the only way to create an instance.
   */
  private GridLinearItemBinding(@NonNull ConstraintLayout rootView, @NonNull SquareImageView image,
      @NonNull ConstraintLayout itemLayout, @NonNull ImageView mediaChecked,
      @NonNull ImageView mediaIsVideo, @NonNull ImageView noLocation,
      @NonNull TextView textRating, @NonNull TextView textRating5, @NonNull TextView textSize,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.image = image;
    this.itemLayout = itemLayout;
    this.mediaChecked = mediaChecked;
    this.mediaIsVideo = mediaIsVideo;
    this.noLocation = noLocation;
    this.textRating = textRating;
    this.textRating5 = textRating5;
    this.textSize = textSize;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridLinearItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent; the caller must add the returned root to a view group
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridLinearItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; a non-null parent contributes layout params, and the addView
    // below attaches only on request, throwing NullPointerException if parent is null then.
    View root = inflater.inflate(R.layout.grid_linear_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridLinearItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run image, media_checked, media_is_video, no_location, text_rating, text_rating5,
    // text_size, title; id is updated before each, so a break reports the first absent one, e.g.
    // text_size when only text_size and title are missing.
    missingId: {
      id = R.id.image;
      SquareImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // Cast, not lookup; a non-ConstraintLayout root throws ClassCastException here.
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

      id = R.id.text_rating;
      TextView textRating = ViewBindings.findChildViewById(rootView, id);
      if (textRating == null) {
        break missingId;
      }

      id = R.id.text_rating5;
      TextView textRating5 = ViewBindings.findChildViewById(rootView, id);
      if (textRating5 == null) {
        break missingId;
      }

      id = R.id.text_size;
      TextView textSize = ViewBindings.findChildViewById(rootView, id);
      if (textSize == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new GridLinearItemBinding((ConstraintLayout) rootView, image, itemLayout, mediaChecked,
          mediaIsVideo, noLocation, textRating, textRating5, textSize, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
