/*
 * Inflates or wraps the rv_overview_subset layout and keeps typed references to six views under
 * its ConstraintLayout root: two LinearLayout button rows, two MaterialButtons, a
 * FastScrollRecyclerView and a ProgressBar. Both inflate overloads hand the root to bind, which
 * resolves every view before calling the private constructor. An instance therefore never has an
 * unset field, and the first view that bind cannot find is named in the exception.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obvevex.photos.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public final class RvOverviewSubsetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomEndButtons;

  @NonNull
  public final LinearLayout bottomStartButtons;

  @NonNull
  public final MaterialButton buttonIndex;

  @NonNull
  public final MaterialButton buttonSort;

  @NonNull
  public final FastScrollRecyclerView recyclerView;

  @NonNull
  public final ProgressBar rvLoadingProgressBar;

  /**
   * Private constructor, reached only from bind after each of the six lookups has returned a
   * non-null view.
   */
  private RvOverviewSubsetBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomEndButtons, @NonNull LinearLayout bottomStartButtons,
      @NonNull MaterialButton buttonIndex, @NonNull MaterialButton buttonSort,
      @NonNull FastScrollRecyclerView recyclerView, @NonNull ProgressBar rvLoadingProgressBar) {
    this.rootView = rootView;
    this.bottomEndButtons = bottomEndButtons;
    this.bottomStartButtons = bottomStartButtons;
    this.buttonIndex = buttonIndex;
    this.buttonSort = buttonSort;
    this.recyclerView = recyclerView;
    this.rvLoadingProgressBar = rvLoadingProgressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RvOverviewSubsetBinding inflate(@NonNull LayoutInflater inflater) {
    // Used when there is no parent: the root is inflated without parent layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RvOverviewSubsetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false for the inflater, so the parent only contributes layout params; when
    // attachToParent is true, addView attaches the root and parent must be non-null.
    View root = inflater.inflate(R.layout.rv_overview_subset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RvOverviewSubsetBinding bind(@NonNull View rootView) {
    // Holds the id of whichever lookup failed; each failing check sets it and then breaks out of
    // the block.
    int id;
    missingId: {
      // The six lookups run in the order written, and the first failure stops the rest: with
      // button_index and rvLoadingProgressBar both absent, the message names button_index.
      LinearLayout bottomEndButtons = ViewBindings.findChildViewById(rootView, R.id.bottomEndButtons);
      if (bottomEndButtons == null) {
        id = R.id.bottomEndButtons;
        break missingId;
      }
      LinearLayout bottomStartButtons = ViewBindings.findChildViewById(rootView, R.id.bottomStartButtons);
      if (bottomStartButtons == null) {
        id = R.id.bottomStartButtons;
        break missingId;
      }
      MaterialButton buttonIndex = ViewBindings.findChildViewById(rootView, R.id.button_index);
      if (buttonIndex == null) {
        id = R.id.button_index;
        break missingId;
      }
      MaterialButton buttonSort = ViewBindings.findChildViewById(rootView, R.id.button_sort);
      if (buttonSort == null) {
        id = R.id.button_sort;
        break missingId;
      }
      FastScrollRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recycler_view);
      if (recyclerView == null) {
        id = R.id.recycler_view;
        break missingId;
      }
      ProgressBar rvLoadingProgressBar = ViewBindings.findChildViewById(rootView, R.id.rvLoadingProgressBar);
      if (rvLoadingProgressBar == null) {
        id = R.id.rvLoadingProgressBar;
        break missingId;
      }
      // The ConstraintLayout cast happens only once every lookup has succeeded, so a root of
      // another type throws ClassCastException here instead of the NullPointerException below.
      return new RvOverviewSubsetBinding((ConstraintLayout) rootView, bottomEndButtons,
          bottomStartButtons, buttonIndex, buttonSort, recyclerView, rvLoadingProgressBar);
    }
    // Reached only after a break; the package:type/entry name makes the message end, for example,
    // in :id/recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
