/*
 * Holds the subset preview layout's views under a ConstraintLayout root: a CardView and content
 * area, a dismiss click view, a fragment container, four switch-to ImageButtons and two TextViews.
 * inflate builds the tree and passes its root to bind. bind resolves the ten views in alphabetical
 * order and constructs the binding only when all are found; otherwise it throws, naming the first
 * missing id. Fields are public and final and are set once, so a binding keeps pointing at the
 * views it was built from.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevex.photos.R;

public final class ActivitySubsetPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ConstraintLayout contentView;

  /**
   * Typed as plain View, so a view of any class carrying this id satisfies the lookup.
   */
  @NonNull
  public final View dismissClickView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ImageButton switchToListButton;

  @NonNull
  public final ImageButton switchToMapButton;

  @NonNull
  public final ImageButton switchToOverviewButton;

  @NonNull
  public final ImageButton switchToSplitscreenButton;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView totalNumberOfPhotosTextView;

  private ActivitySubsetPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardView, @NonNull ConstraintLayout contentView,
      @NonNull View dismissClickView, @NonNull FrameLayout fragmentContainer,
      @NonNull ImageButton switchToListButton, @NonNull ImageButton switchToMapButton,
      @NonNull ImageButton switchToOverviewButton,
      @NonNull ImageButton switchToSplitscreenButton, @NonNull TextView titleTextView,
      @NonNull TextView totalNumberOfPhotosTextView) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.contentView = contentView;
    this.dismissClickView = dismissClickView;
    this.fragmentContainer = fragmentContainer;
    this.switchToListButton = switchToListButton;
    this.switchToMapButton = switchToMapButton;
    this.switchToOverviewButton = switchToOverviewButton;
    this.switchToSplitscreenButton = switchToSplitscreenButton;
    this.titleTextView = titleTextView;
    this.totalNumberOfPhotosTextView = totalNumberOfPhotosTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubsetPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubsetPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded. The inflater then returns the layout root itself, which is
    // what bind needs, while the parent still supplies matching layout params.
    View root = inflater.inflate(R.layout.activity_subset_preview, parent, false);
    if (attachToParent) {
      // Adds the root as the parent's last child. A null parent combined with attachToParent true
      // fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubsetPreviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // The lookup order fixes which id is reported when several are missing.
      id = R.id.cardView;
      // findChildViewById searches the descendants of rootView and returns null when nothing
      // matches. A match of an incompatible class throws ClassCastException at this assignment
      // instead of taking the missing-id path.
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.contentView;
      ConstraintLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.dismiss_click_view;
      View dismissClickView = ViewBindings.findChildViewById(rootView, id);
      if (dismissClickView == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.switch_to_list_button;
      ImageButton switchToListButton = ViewBindings.findChildViewById(rootView, id);
      if (switchToListButton == null) {
        break missingId;
      }

      id = R.id.switch_to_map_button;
      ImageButton switchToMapButton = ViewBindings.findChildViewById(rootView, id);
      if (switchToMapButton == null) {
        break missingId;
      }

      id = R.id.switch_to_overview_button;
      ImageButton switchToOverviewButton = ViewBindings.findChildViewById(rootView, id);
      if (switchToOverviewButton == null) {
        break missingId;
      }

      id = R.id.switch_to_splitscreen_button;
      ImageButton switchToSplitscreenButton = ViewBindings.findChildViewById(rootView, id);
      if (switchToSplitscreenButton == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.totalNumberOfPhotosTextView;
      TextView totalNumberOfPhotosTextView = ViewBindings.findChildViewById(rootView, id);
      if (totalNumberOfPhotosTextView == null) {
        break missingId;
      }

      // Only a ConstraintLayout root passes this cast.
      return new ActivitySubsetPreviewBinding((ConstraintLayout) rootView, cardView, contentView,
          dismissClickView, fragmentContainer, switchToListButton, switchToMapButton,
          switchToOverviewButton, switchToSplitscreenButton, titleTextView,
          totalNumberOfPhotosTextView);
    }
    // For example, if only titleTextView and totalNumberOfPhotosTextView are absent, id holds
    // titleTextView's id and only that name appears. getResourceName turns the int into the full
    // resource name ending in id/titleTextView.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, and nothing here catches it, so it reaches whoever called inflate or bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
