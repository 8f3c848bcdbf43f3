/*
 * Inflates or wraps the rv_all_subset layout and holds typed references to seven views under its
 * ConstraintLayout root: two LinearLayout button rows, three MaterialButtons, a
 * FastScrollRecyclerView and a ProgressBar. Both inflate overloads funnel into bind, which
 * resolves every view before the private constructor runs. An instance therefore either has all
 * seven fields set or is never created, and the first view that cannot be found is reported by
 * name.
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

public final class RvAllSubsetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomEndButtons;

  @NonNull
  public final LinearLayout bottomStartButtons;

  @NonNull
  public final MaterialButton buttonIndex;

  @NonNull
  public final MaterialButton buttonMode;

  @NonNull
  public final MaterialButton buttonSort;

  @NonNull
  public final FastScrollRecyclerView recyclerView;

  @NonNull
  public final ProgressBar rvLoadingProgressBar;

  /**
   * Private, so bind is the only caller, and every argument has already passed its null check by
   * the time it gets here.
   */
  private RvAllSubsetBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomEndButtons, @NonNull LinearLayout bottomStartButtons,
      @NonNull MaterialButton buttonIndex, @NonNull MaterialButton buttonMode,
      @NonNull MaterialButton buttonSort, @NonNull FastScrollRecyclerView recyclerView,
      @NonNull ProgressBar rvLoadingProgressBar) {
    this.rootView = rootView;
    this.bottomEndButtons = bottomEndButtons;
    this.bottomStartButtons = bottomStartButtons;
    this.buttonIndex = buttonIndex;
    this.buttonMode = buttonMode;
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
  public static RvAllSubsetBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for callers without a parent: the root gets no parent layout params and
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RvAllSubsetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params because attach is always false here;
    // addView does the attaching, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.rv_all_subset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RvAllSubsetBinding bind(@NonNull View rootView) {
    // Assigned just before each break, id records which lookup failed so the code after the block
    // can name it.
    int id;
    missingId: {
      // Lookups run in a fixed order, and the first absent view ends the search: if both
      // button_mode and recycler_view are absent, only button_mode is reported.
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
      MaterialButton buttonMode = ViewBindings.findChildViewById(rootView, R.id.button_mode);
      if (buttonMode == null) {
        id = R.id.button_mode;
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
      // The root is cast only after all seven lookups succeed, so a root that is not a
      // ConstraintLayout throws ClassCastException here rather than the NullPointerException
      // below.
      return new RvAllSubsetBinding((ConstraintLayout) rootView, bottomEndButtons,
          bottomStartButtons, buttonIndex, buttonMode, buttonSort, recyclerView,
          rvLoadingProgressBar);
    }
    // Only reachable through a break; getResourceName returns package:type/entry, so a failed
    // button_sort lookup produces a message ending in :id/button_sort.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
