/*
 * Gives typed access to the two text views of the grid_sticky_header layout and to its
 * ConstraintLayout root. Instances come from inflating the layout or from calling bind on a view
 * that already exists, and both inflate overloads hand their result to bind. bind throws if either
 * text view is absent. headerLayout is the root itself, not a nested child.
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

public final class GridStickyHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final TextView headerMainText;

  @NonNull
  public final TextView headerText;

  private GridStickyHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout headerLayout, @NonNull TextView headerMainText,
      @NonNull TextView headerText) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.headerMainText = headerMainText;
    this.headerText = headerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridStickyHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the header is returned detached and without container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridStickyHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the check below; the parent is passed so the root gets layout params
    // that match it.
    View root = inflater.inflate(R.layout.grid_sticky_header, parent, false);
    // With true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridStickyHeaderBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The root is taken as headerLayout without a lookup, so this cast runs first; a root that
      // is not a ConstraintLayout throws ClassCastException before either text view is checked.
      ConstraintLayout headerLayout = (ConstraintLayout) rootView;

      id = R.id.header_main_text;
      TextView headerMainText = ViewBindings.findChildViewById(rootView, id);
      if (headerMainText == null) {
        break missingId;
      }

      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      return new GridStickyHeaderBinding((ConstraintLayout) rootView, headerLayout, headerMainText,
          headerText);
    }
    // id names whichever lookup failed first; if both text views are absent it is
    // R.id.header_main_text, because that lookup comes first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
