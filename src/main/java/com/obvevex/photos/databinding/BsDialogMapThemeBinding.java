/*
 * Binds the three views of bs_dialog_map_theme (a title TextView, a dragger View and a
 * RecyclerView) to non-null fields. Inflation always ends in bind, which checks the three IDs in
 * order and throws a NullPointerException naming the first one not found, before any binding
 * exists.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevex.photos.R;

public final class BsDialogMapThemeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dialogTitleTextView;

  @NonNull
  public final View dragger;

  @NonNull
  public final RecyclerView mapThemeRecyclerView;

  private BsDialogMapThemeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dialogTitleTextView, @NonNull View dragger,
      @NonNull RecyclerView mapThemeRecyclerView) {
    this.rootView = rootView;
    this.dialogTitleTextView = dialogTitleTextView;
    this.dragger = dragger;
    this.mapThemeRecyclerView = mapThemeRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BsDialogMapThemeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BsDialogMapThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately so that bind always gets the layout's root, not the parent that
    // inflate would return if attach were true.
    View root = inflater.inflate(R.layout.bs_dialog_map_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BsDialogMapThemeBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // Labeled block: a break jumps past the return to the throw, with id holding the missing
    // view's ID.
    missingId: {
      TextView dialogTitleTextView = ViewBindings.findChildViewById(rootView, R.id.dialogTitleTextView);
      if (dialogTitleTextView == null) {
        id = R.id.dialogTitleTextView;
        break missingId;
      }

      View dragger = ViewBindings.findChildViewById(rootView, R.id.dragger);
      if (dragger == null) {
        id = R.id.dragger;
        break missingId;
      }

      RecyclerView mapThemeRecyclerView = ViewBindings.findChildViewById(rootView, R.id.mapThemeRecyclerView);
      if (mapThemeRecyclerView == null) {
        id = R.id.mapThemeRecyclerView;
        break missingId;
      }

      // The cast happens only after all three lookups pass, so a missing child is reported before
      // a wrong root type would be.
      return new BsDialogMapThemeBinding((ConstraintLayout) rootView, dialogTitleTextView, dragger,
          mapThemeRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
