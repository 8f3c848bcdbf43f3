/*
 * Inflates or wraps the place-picker layout and keeps typed references to its two MaterialButtons,
 * its Toolbar and its LinearLayout, next to the ConstraintLayout root. Both inflate overloads end
 * in bind, and bind is the only caller of the private constructor, so every instance holds all
 * four views.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obvevex.photos.R;

public final class ActivitySimplePlacePickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton mapThemeButton;

  @NonNull
  public final MaterialButton searchButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout topStartButtons;

  private ActivitySimplePlacePickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton mapThemeButton, @NonNull MaterialButton searchButton,
      @NonNull Toolbar toolbar, @NonNull LinearLayout topStartButtons) {
    this.rootView = rootView;
    this.mapThemeButton = mapThemeButton;
    this.searchButton = searchButton;
    this.toolbar = toolbar;
    this.topStartButtons = topStartButtons;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySimplePlacePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySimplePlacePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attach is forced to false. The inflater can still build layout
    // params that fit the parent, and it returns the layout's own root rather than the parent.
    // Attaching happens below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_simple_place_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySimplePlacePickerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.map_theme_button;
      MaterialButton mapThemeButton = ViewBindings.findChildViewById(rootView, id);
      if (mapThemeButton == null) {
        break missingId;
      }

      id = R.id.search_button;
      MaterialButton searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topStartButtons;
      LinearLayout topStartButtons = ViewBindings.findChildViewById(rootView, id);
      if (topStartButtons == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivitySimplePlacePickerBinding((ConstraintLayout) rootView, mapThemeButton,
          searchButton, toolbar, topStartButtons);
    }
    // Reached only through a break, with id set to the first lookup that failed. For example, if
    // map_theme_button exists but search_button does not, the message names search_button, and
    // toolbar and topStartButtons are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
