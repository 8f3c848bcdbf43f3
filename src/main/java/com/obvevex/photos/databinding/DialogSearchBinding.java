/*
 * Binds the dialog_search layout: a LinearLayout root with a search EditText and a TextView, both
 * found by ID. inflate inflates the layout and delegates to bind, which either returns a binding
 * with both fields set or throws naming the view that was not found.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevex.photos.R;

public final class DialogSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText searchEditView;

  @NonNull
  public final TextView searchTextViewSamples;

  private DialogSearchBinding(@NonNull LinearLayout rootView, @NonNull EditText searchEditView,
      @NonNull TextView searchTextViewSamples) {
    this.rootView = rootView;
    this.searchEditView = searchEditView;
    this.searchTextViewSamples = searchTextViewSamples;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach; the caller adds getRoot() where it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by the addView below rather than by the inflater, and only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSearchBinding bind(@NonNull View rootView) {
    int id;
    // searchEditView is checked before searchTextViewSamples; id is set first each time, so a
    // break reports the right one.
    missingId: {
      id = R.id.searchEditView;
      EditText searchEditView = ViewBindings.findChildViewById(rootView, id);
      if (searchEditView == null) {
        break missingId;
      }

      id = R.id.searchTextViewSamples;
      TextView searchTextViewSamples = ViewBindings.findChildViewById(rootView, id);
      if (searchTextViewSamples == null) {
        break missingId;
      }

      return new DialogSearchBinding((LinearLayout) rootView, searchEditView, searchTextViewSamples);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
