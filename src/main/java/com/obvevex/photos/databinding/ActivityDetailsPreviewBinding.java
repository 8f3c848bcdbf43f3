/*
 * Gives typed access to the activity_details_preview layout, binding its card, dismiss click area,
 * loading progress bar, photo count text and HackyViewPager. inflate creates the tree and
 * delegates to bind, which checks the five views in declaration order and throws on the first one
 * absent; the result holds final references only.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevex.photos.R;
import com.obvevex.photos.utils.HackyViewPager;

public final class ActivityDetailsPreviewBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final CardView cardView;

  /**
   * Held as a plain View, so any widget type in the layout with this ID satisfies the lookup.
   */
  public final View dismissClickView;

  public final ProgressBar loadingProgressBar;

  public final TextView totalNumberOfPhotosTextView;

  public final HackyViewPager viewPager;

  private ActivityDetailsPreviewBinding(ConstraintLayout rootView,
      CardView cardView, View dismissClickView,
      ProgressBar loadingProgressBar, TextView totalNumberOfPhotosTextView,
      HackyViewPager viewPager) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.dismissClickView = dismissClickView;
    this.loadingProgressBar = loadingProgressBar;
    this.totalNumberOfPhotosTextView = totalNumberOfPhotosTextView;
    this.viewPager = viewPager;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root is inflated unattached and without parent layout params.
   */
  public static ActivityDetailsPreviewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityDetailsPreviewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; when attachToParent is true the root is added manually,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_details_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityDetailsPreviewBinding bind(View rootView) {
    // Look up each required view; the first one missing is reported by its ID.
    int id;
    // A break out of this labeled block skips the return and reaches the throw below with id set
    // to the view that was not found.
    missingId: {
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.dismiss_click_view;
      View dismissClickView = ViewBindings.findChildViewById(rootView, id);
      if (dismissClickView == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.totalNumberOfPhotosTextView;
      TextView totalNumberOfPhotosTextView = ViewBindings.findChildViewById(rootView, id);
      if (totalNumberOfPhotosTextView == null) {
        break missingId;
      }

      id = R.id.view_pager;
      HackyViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type fails here
      // with a ClassCastException.
      return new ActivityDetailsPreviewBinding((ConstraintLayout) rootView, cardView,
          dismissClickView, loadingProgressBar, totalNumberOfPhotosTextView, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
