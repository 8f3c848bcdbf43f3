/*
 * Inflates or wraps the overview_cluster_circle layout and holds the root as both rootView and
 * itemLayout, along with its title TextView. The two inflate overloads end in bind, which checks
 * title before the private constructor runs; bind is the only way an instance is created.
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

public final class OverviewClusterCircleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final TextView title;

  private OverviewClusterCircleBinding(@NonNull ConstraintLayout rootView,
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
  public static OverviewClusterCircleBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form uses no parent, so the root has no parent layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverviewClusterCircleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater, and addView attaches the root only when asked, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.overview_cluster_circle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverviewClusterCircleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // itemLayout is the root cast to ConstraintLayout, not a child, so itemLayout and getRoot()
      // are the same view. Because the cast comes first, a root of the wrong type fails with
      // ClassCastException before the title lookup.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }
      return new OverviewClusterCircleBinding((ConstraintLayout) rootView, itemLayout, title);
    }
    // getResourceName gives package:type/entry, so the thrown message ends in :id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
