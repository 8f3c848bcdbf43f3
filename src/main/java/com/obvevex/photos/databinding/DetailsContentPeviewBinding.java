/*
 * Binds the views of the details_content_peview layout to typed, final fields, matching the normal
 * details binding except that an ImageView under media_is_video takes the place of the
 * photoStreamSpace view. The inflate methods create the tree from the layout resource, attach it
 * to a parent when asked, and hand the root to bind. bind looks up fifteen IDs in a fixed order
 * and either returns a complete instance or throws for the first one it cannot find, so callers
 * never see a null field.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.chip.ChipGroup;
import com.obvevex.photos.R;

public final class DetailsContentPeviewBinding implements ViewBinding {
  /**
   * Private copy of the root; bind passes the same cast object as detailsContentMainLayout, so
   * both fields refer to one view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ChipGroup chipGroupKeywords;

  @NonNull
  public final ConstraintLayout detailsContentInfoLayout;

  @NonNull
  public final ConstraintLayout detailsContentMainLayout;

  @NonNull
  public final ImageView imageViewPlace;

  @NonNull
  public final ImageButton imgRating;

  /**
   * Required here: a layout lacking a view with ID media_is_video makes bind throw rather than
   * leave this null.
   */
  @NonNull
  public final ImageView mediaIsVideo;

  @NonNull
  public final PhotoView photoView;

  @NonNull
  public final ConstraintLayout ratingView;

  @NonNull
  public final TextView textViewAltitude;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewDateRelative;

  @NonNull
  public final TextView textViewEstimatedLocation;

  @NonNull
  public final TextView textViewFolder;

  @NonNull
  public final TextView textViewResolvedLocation;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView txtRating;

  /**
   * Reached only from bind. The parameter order must match the call at the end of bind, since
   * several parameters share a type and a swap would still compile.
   */
  private DetailsContentPeviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChipGroup chipGroupKeywords, @NonNull ConstraintLayout detailsContentInfoLayout,
      @NonNull ConstraintLayout detailsContentMainLayout, @NonNull ImageView imageViewPlace,
      @NonNull ImageButton imgRating, @NonNull ImageView mediaIsVideo,
      @NonNull PhotoView photoView, @NonNull ConstraintLayout ratingView,
      @NonNull TextView textViewAltitude, @NonNull TextView textViewDate,
      @NonNull TextView textViewDateRelative, @NonNull TextView textViewEstimatedLocation,
      @NonNull TextView textViewFolder, @NonNull TextView textViewResolvedLocation,
      @NonNull TextView textViewTitle, @NonNull TextView txtRating) {
    this.rootView = rootView;
    this.chipGroupKeywords = chipGroupKeywords;
    this.detailsContentInfoLayout = detailsContentInfoLayout;
    this.detailsContentMainLayout = detailsContentMainLayout;
    this.imageViewPlace = imageViewPlace;
    this.imgRating = imgRating;
    this.mediaIsVideo = mediaIsVideo;
    this.photoView = photoView;
    this.ratingView = ratingView;
    this.textViewAltitude = textViewAltitude;
    this.textViewDate = textViewDate;
    this.textViewDateRelative = textViewDateRelative;
    this.textViewEstimatedLocation = textViewEstimatedLocation;
    this.textViewFolder = textViewFolder;
    this.textViewResolvedLocation = textViewResolvedLocation;
    this.textViewTitle = textViewTitle;
    this.txtRating = txtRating;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsContentPeviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent nothing is attached and no parent-based layout params are created for the
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsContentPeviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent for layout params but false for attaching, so the addView below is the only
    // place the root joins the parent.
    View root = inflater.inflate(R.layout.details_content_peview, parent, false);
    // Requires a non-null parent whenever attachToParent is true; a null parent here throws on
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsContentPeviewBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its ID can be reported.
    int id;
    // The labelled block lets any failed lookup jump straight to the throw after it; when every
    // check passes, the return inside the block ends the method first.
    missingId: {
      id = R.id.chipGroupKeywords;
      ChipGroup chipGroupKeywords = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupKeywords == null) {
        break missingId;
      }

      id = R.id.detailsContentInfoLayout;
      ConstraintLayout detailsContentInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsContentInfoLayout == null) {
        break missingId;
      }

      // Cast rather than looked up: the root is the main layout, and a root that is not a
      // ConstraintLayout fails here with ClassCastException.
      ConstraintLayout detailsContentMainLayout = (ConstraintLayout) rootView;

      id = R.id.imageViewPlace;
      ImageView imageViewPlace = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPlace == null) {
        break missingId;
      }

      id = R.id.img_rating;
      ImageButton imgRating = ViewBindings.findChildViewById(rootView, id);
      if (imgRating == null) {
        break missingId;
      }

      // Checked after img_rating and before photoView, so if both media_is_video and photoView are
      // absent, only media_is_video is reported.
      id = R.id.media_is_video;
      ImageView mediaIsVideo = ViewBindings.findChildViewById(rootView, id);
      if (mediaIsVideo == null) {
        break missingId;
      }

      id = R.id.photoView;
      PhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.rating_view;
      ConstraintLayout ratingView = ViewBindings.findChildViewById(rootView, id);
      if (ratingView == null) {
        break missingId;
      }

      id = R.id.textViewAltitude;
      TextView textViewAltitude = ViewBindings.findChildViewById(rootView, id);
      if (textViewAltitude == null) {
        break missingId;
      }

      id = R.id.textViewDate;
      TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }

      id = R.id.textViewDateRelative;
      TextView textViewDateRelative = ViewBindings.findChildViewById(rootView, id);
      if (textViewDateRelative == null) {
        break missingId;
      }

      id = R.id.textViewEstimatedLocation;
      TextView textViewEstimatedLocation = ViewBindings.findChildViewById(rootView, id);
      if (textViewEstimatedLocation == null) {
        break missingId;
      }

      id = R.id.textViewFolder;
      TextView textViewFolder = ViewBindings.findChildViewById(rootView, id);
      if (textViewFolder == null) {
        break missingId;
      }

      id = R.id.textViewResolvedLocation;
      TextView textViewResolvedLocation = ViewBindings.findChildViewById(rootView, id);
      if (textViewResolvedLocation == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.txt_rating;
      TextView txtRating = ViewBindings.findChildViewById(rootView, id);
      if (txtRating == null) {
        break missingId;
      }

      return new DetailsContentPeviewBinding((ConstraintLayout) rootView, chipGroupKeywords,
          detailsContentInfoLayout, detailsContentMainLayout, imageViewPlace, imgRating,
          mediaIsVideo, photoView, ratingView, textViewAltitude, textViewDate,
          textViewDateRelative, textViewEstimatedLocation, textViewFolder,
          textViewResolvedLocation, textViewTitle, txtRating);
    }
    // getResourceName gives the package-qualified name, of the form package:id/entry, so the error
    // names the ID rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception signals that the layout and this binding disagree; its message is the fixed
    // prefix joined with that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
