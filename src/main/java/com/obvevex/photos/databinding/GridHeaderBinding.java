/*
 * Binds the grid_header layout, whose root ConstraintLayout is exposed as headerLayout next to two
 * text views, header_counter and header_text. Both inflate overloads end in bind, which looks up
 * header_counter, takes the root as headerLayout, then looks up header_text, throwing on the first
 * child not found.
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

public final class GridHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView headerCounter;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final TextView headerText;

  private GridHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull TextView headerCounter,
      @NonNull ConstraintLayout headerLayout, @NonNull TextView headerText) {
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
  public static GridHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added to parent afterwards only when asked; parent must
    // then be non-null.
    View root = inflater.inflate(R.layout.grid_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.header_counter;
      TextView headerCounter = ViewBindings.findChildViewById(rootView, id);
      if (headerCounter == null) {
        break missingId;
      }

      // Taken from the root rather than searched, so it sits between the lookups without touching
      // id; a non-ConstraintLayout root throws ClassCastException.
      ConstraintLayout headerLayout = (ConstraintLayout) rootView;

      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      return new GridHeaderBinding((ConstraintLayout) rootView, headerCounter, headerLayout,
          headerText);
    }
    // id still holds the lookup that failed, e.g. header_text when only the counter was found, and
    // its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
