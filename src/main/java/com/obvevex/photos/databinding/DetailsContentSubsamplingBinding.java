/*
 * Exposes the views of details_content_subsampling as typed, final fields. It has the same fields
 * as the normal details binding, but the view under the photoView ID is a
 * SubsamplingScaleImageView. inflate builds the tree from the layout resource, adds it to a parent
 * if asked, and calls bind, which finds each required view by ID in a fixed order. A complete
 * instance comes back only when every lookup succeeds; the first ID not found is reported by
 * resource name in a NullPointerException.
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

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.chip.ChipGroup;
import com.obvevex.photos.R;

public final class DetailsContentSubsamplingBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; bind hands the same cast root in as
   * detailsContentMainLayout.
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

  @NonNull
  public final View photoStreamSpace;

  /**
   * Same field name and ID as in the other details bindings but a different class, so code using
   * this field must call SubsamplingScaleImageView methods, not PhotoView ones.
   */
  @NonNull
  public final SubsamplingScaleImageView photoView;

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
   * Private: bind is the only caller and supplies views already checked for null.
   */
  private DetailsContentSubsamplingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChipGroup chipGroupKeywords, @NonNull ConstraintLayout detailsContentInfoLayout,
      @NonNull ConstraintLayout detailsContentMainLayout, @NonNull ImageView imageViewPlace,
      @NonNull ImageButton imgRating, @NonNull View photoStreamSpace,
      @NonNull SubsamplingScaleImageView photoView, @NonNull ConstraintLayout ratingView,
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
  public static DetailsContentSubsamplingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the result is not attached and the root's layout params are not built
    // from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsContentSubsamplingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below, so parent only supplies layout params for the root
    // here.
    View root = inflater.inflate(R.layout.details_content_subsampling, parent, false);
    // addView needs a non-null parent; calling with attachToParent true and a null parent throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so a failed bind leaves the root already inside the parent.
    return bind(root);
  }

  @NonNull
  public static DetailsContentSubsamplingBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its ID can be reported.
    int id;
    // id is reassigned before every lookup, so whichever check breaks out leaves its own ID in id.
    // If only txtRating is missing, all fourteen earlier lookups pass and txt_rating is reported.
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

      // Needs no lookup because the root is this layout; if the root is not a ConstraintLayout the
      // cast throws ClassCastException instead of the missing-view error.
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
      // The generic lookup casts to SubsamplingScaleImageView; if the layout holds another view
      // type under photoView, a ClassCastException is thrown here instead of the missing-view
      // error.
      SubsamplingScaleImageView photoView = ViewBindings.findChildViewById(rootView, id);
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

      return new DetailsContentSubsamplingBinding((ConstraintLayout) rootView, chipGroupKeywords,
          detailsContentInfoLayout, detailsContentMainLayout, imageViewPlace, imgRating,
          photoStreamSpace, photoView, ratingView, textViewAltitude, textViewDate,
          textViewDateRelative, textViewEstimatedLocation, textViewFolder,
          textViewResolvedLocation, textViewTitle, txtRating);
    }
    // Reached only through a break; getResourceName throws Resources.NotFoundException if the ID
    // is not known to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
