/*
 * Gives typed fields for the grid_header_main_header layout: the root as headerLayout plus the
 * header_counter and header_text text views. inflate builds the tree, optionally adds it to a
 * parent and hands the root to bind; bind checks the two text views in order and returns a binding
 * only if both exist, otherwise it throws naming the first missing id.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevex.photos.R;

public final class GridHeaderMainHeaderBinding implements ViewBinding {
  /**
   * Same object as headerLayout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView headerCounter;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final TextView headerText;

  private GridHeaderMainHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView headerCounter, @NonNull ConstraintLayout headerLayout,
      @NonNull TextView headerText) {
    this.rootView = rootView;
    this.headerCounter = headerCounter;
    this.headerLayout = headerLayout;
    this.headerText = headerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridHeaderMainHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so nothing supplies layout params and the caller attaches the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridHeaderMainHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; with attachToParent true a null parent throws at addView.
    View root = inflater.inflate(R.layout.grid_header_main_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridHeaderMainHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves the failing view's id for the message below.
    missingId: {
      id = R.id.header_counter;
      TextView headerCounter = ViewBindings.findChildViewById(rootView, id);
      if (headerCounter == null) {
        break missingId;
      }

      ConstraintLayout headerLayout = (ConstraintLayout) rootView;

      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      // The root appears twice, as rootView and as headerLayout.
      return new GridHeaderMainHeaderBinding((ConstraintLayout) rootView, headerCounter,
          headerLayout, headerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
