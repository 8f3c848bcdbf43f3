/*
 * Inflates or wraps the overview_cluster_rounded layout and exposes its root as both rootView and
 * itemLayout, along with a title TextView under the root. Both inflate overloads delegate to bind,
 * which finds title before calling the private constructor, so every instance has both references
 * filled.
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

public final class OverviewClusterRoundedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final TextView title;

  private OverviewClusterRoundedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout itemLayout, @NonNull TextView title) {
    this.rootView = rootView;
    this.itemLayout = itemLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverviewClusterRoundedBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing null and false gives a root without parent layout params that is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverviewClusterRoundedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; addView attaches the root later when asked, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.overview_cluster_rounded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverviewClusterRoundedBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root doubles as itemLayout, so itemLayout and getRoot() are the same object. Because
      // this cast happens before the lookup, a root that is not a ConstraintLayout throws
      // ClassCastException ahead of any title check.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }
      return new OverviewClusterRoundedBinding((ConstraintLayout) rootView, itemLayout, title);
    }
    // The exception text ends with the package:type/entry name of the failed id, such as one
    // ending in :id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
