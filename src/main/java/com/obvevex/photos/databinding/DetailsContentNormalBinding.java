/*
 * Gives typed, final access to each view of the details_content_normal layout, so callers read
 * fields instead of repeating ID lookups. Both inflate methods build the view tree from the layout
 * resource, add it to a parent if asked, and pass the root to bind, the only place views are
 * looked up and checked. bind returns an instance only when all fifteen lookups succeed, so no
 * field of a returned object is null. Otherwise it throws with the resource name of the first
 * missing ID. The root must be a ConstraintLayout.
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

public final class DetailsContentNormalBinding implements ViewBinding {
  /**
   * Holds the same object as detailsContentMainLayout, since bind casts the root for both; it
   * stays private and is reached through getRoot.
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
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View photoStreamSpace;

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
   * Private, so instances come only from bind, after every argument has been found and checked.
   */
  private DetailsContentNormalBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChipGroup chipGroupKeywords, @NonNull ConstraintLayout detailsContentInfoLayout,
      @NonNull ConstraintLayout detailsContentMainLayout, @NonNull ImageView imageViewPlace,
      @NonNull ImageButton imgRating, @NonNull View photoStreamSpace,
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
    this.photoStreamSpace = photoStreamSpace;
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
  public static DetailsContentNormalBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and the layout's root gets no layout params
    // generated from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsContentNormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's attach flag is always false; the parent is passed only so layout params can
    // be generated from it, and attaching happens below by hand.
    View root = inflater.inflate(R.layout.details_content_normal, parent, false);
    // When attachToParent is true the parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root was added, so if bind throws, the root is left inside the parent.
    return bind(root);
  }

  @NonNull
  public static DetailsContentNormalBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its ID can be reported.
    int id;
    // Each step sets id before its lookup, so after a break id names the view that failed. With
    // imageViewPlace absent, the chipGroupKeywords and detailsContentInfoLayout lookups succeed
    // and the throw below reports imageViewPlace.
    missingId: {
      id = R.id.chipGroupKeywords;
      // The lookup is generic: a view found under this ID but of another type fails with a
      // ClassCastException here, not with the missing-view message.
      ChipGroup chipGroupKeywords = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupKeywords == null) {
        break missingId;
      }

      id = R.id.detailsContentInfoLayout;
      ConstraintLayout detailsContentInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsContentInfoLayout == null) {
        break missingId;
      }

      // The root itself is the main layout, so there is no lookup and id is left unchanged; a root
      // that is not a ConstraintLayout throws ClassCastException here.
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

      id = R.id.photoStreamSpace;
      View photoStreamSpace = ViewBindings.findChildViewById(rootView, id);
      if (photoStreamSpace == null) {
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

      return new DetailsContentNormalBinding((ConstraintLayout) rootView, chipGroupKeywords,
          detailsContentInfoLayout, detailsContentMainLayout, imageViewPlace, imgRating,
          photoStreamSpace, photoView, ratingView, textViewAltitude, textViewDate,
          textViewDateRelative, textViewEstimatedLocation, textViewFolder,
          textViewResolvedLocation, textViewTitle, txtRating);
    }
    // Turns the numeric ID into its full resource name for the message; this runs only after a
    // break, so id always holds a lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
