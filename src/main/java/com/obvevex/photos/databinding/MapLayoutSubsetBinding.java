/*
 * Connects the views of the map_layout_subset layout to typed fields, following the same steps as
 * MapLayoutMainBinding but with fewer views. inflate builds the layout and can add it to a parent,
 * then calls bind. bind checks ten ids in a fixed order and either builds the instance with all of
 * them or throws a NullPointerException naming the first one it could not find.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.obvevex.photos.R;

/**
 * Several field names match those in MapLayoutMainBinding, but the two classes share no base type
 * beyond ViewBinding, so code that wants to handle either layout has to branch on the binding
 * type.
 */
public final class MapLayoutSubsetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomEndButtons;

  @NonNull
  public final MaterialButton chronixButton;

  @NonNull
  public final ChipGroup chronixChipGroup;

  /**
   * A HorizontalScrollView here, unlike the NestedScrollView under the same name in
   * MapLayoutMainBinding.
   */
  @NonNull
  public final HorizontalScrollView chronixScrollView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final MaterialButton mapThemeButton;

  @NonNull
  public final MaterialButton resetZoomButton;

  @NonNull
  public final LinearLayout topEndButtons;

  @NonNull
  public final LinearLayout topStartButtons;

  @NonNull
  public final MaterialButton zoomToCurrentPositionButton;

  private MapLayoutSubsetBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomEndButtons, @NonNull MaterialButton chronixButton,
      @NonNull ChipGroup chronixChipGroup, @NonNull HorizontalScrollView chronixScrollView,
      @NonNull ConstraintLayout constraintLayout, @NonNull MaterialButton mapThemeButton,
      @NonNull MaterialButton resetZoomButton, @NonNull LinearLayout topEndButtons,
      @NonNull LinearLayout topStartButtons,
      @NonNull MaterialButton zoomToCurrentPositionButton) {
    this.rootView = rootView;
    this.bottomEndButtons = bottomEndButtons;
    this.chronixButton = chronixButton;
    this.chronixChipGroup = chronixChipGroup;
    this.chronixScrollView = chronixScrollView;
    this.constraintLayout = constraintLayout;
    this.mapThemeButton = mapThemeButton;
    this.resetZoomButton = resetZoomButton;
    this.topEndButtons = topEndButtons;
    this.topStartButtons = topStartButtons;
    this.zoomToCurrentPositionButton = zoomToCurrentPositionButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapLayoutSubsetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapLayoutSubsetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater returns the layout's own root, which bind needs to cast. Attaching,
    // if requested, is done by hand next, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.map_layout_subset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapLayoutSubsetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Falling out of this block means a lookup returned null. id then still holds that view's id,
    // because each id is assigned before its lookup.
    missingId: {
      id = R.id.bottomEndButtons;
      LinearLayout bottomEndButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomEndButtons == null) {
        break missingId;
      }

      id = R.id.chronix_button;
      MaterialButton chronixButton = ViewBindings.findChildViewById(rootView, id);
      if (chronixButton == null) {
        break missingId;
      }

      id = R.id.chronixChipGroup;
      ChipGroup chronixChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chronixChipGroup == null) {
        break missingId;
      }

      id = R.id.chronixScrollView;
      // The generic lookup result is cast at this assignment, so a view of another class under
      // this id throws a ClassCastException here.
      HorizontalScrollView chronixScrollView = ViewBindings.findChildViewById(rootView, id);
      if (chronixScrollView == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.map_theme_button;
      MaterialButton mapThemeButton = ViewBindings.findChildViewById(rootView, id);
      if (mapThemeButton == null) {
        break missingId;
      }

      id = R.id.reset_zoom_button;
      MaterialButton resetZoomButton = ViewBindings.findChildViewById(rootView, id);
      if (resetZoomButton == null) {
        break missingId;
      }

      id = R.id.topEndButtons;
      LinearLayout topEndButtons = ViewBindings.findChildViewById(rootView, id);
      if (topEndButtons == null) {
        break missingId;
      }

      id = R.id.topStartButtons;
      LinearLayout topStartButtons = ViewBindings.findChildViewById(rootView, id);
      if (topStartButtons == null) {
        break missingId;
      }

      id = R.id.zoom_to_current_position_button;
      MaterialButton zoomToCurrentPositionButton = ViewBindings.findChildViewById(rootView, id);
      if (zoomToCurrentPositionButton == null) {
        break missingId;
      }

      // The root cast throws if the layout's root is not a ConstraintLayout. The argument order
      // has to follow the constructor's parameters, since several of them share a type.
      return new MapLayoutSubsetBinding((ConstraintLayout) rootView, bottomEndButtons,
          chronixButton, chronixChipGroup, chronixScrollView, constraintLayout, mapThemeButton,
          resetZoomButton, topEndButtons, topStartButtons, zoomToCurrentPositionButton);
    }
    // Reached only through a break. Example: if only topEndButtons is missing, the seven checks
    // before it pass, and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
