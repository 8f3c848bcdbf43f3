/*
 * Binds the dialog_generic_progress_indet layout, a ConstraintLayout root with a single
 * ProgressBar found by ID. It has the same members as DialogGenericProgressDetBinding; only the
 * layout resource it inflates differs.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevex.photos.R;

public final class DialogGenericProgressIndetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar dialogProgressBar;

  private DialogGenericProgressIndetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar dialogProgressBar) {
    this.rootView = rootView;
    this.dialogProgressBar = dialogProgressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGenericProgressIndetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attachment; the caller must add getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGenericProgressIndetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's attach flag is always false here, so it never adds the view itself. The
    // addView below does that when asked and needs a non-null parent then.
    View root = inflater.inflate(R.layout.dialog_generic_progress_indet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGenericProgressIndetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dialogProgressBar;
      ProgressBar dialogProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (dialogProgressBar == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ConstraintLayout; otherwise it throws
      // ClassCastException.
      return new DialogGenericProgressIndetBinding((ConstraintLayout) rootView, dialogProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
