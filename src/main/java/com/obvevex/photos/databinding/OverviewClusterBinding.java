/*
 * Inflates or wraps the overview_cluster layout and exposes its root twice, as rootView and as
 * itemLayout, plus the title TextView found beneath it. Both inflate overloads funnel into bind.
 * bind is the only caller of the private constructor, so every instance has both references set.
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

public final class OverviewClusterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final TextView title;

  private OverviewClusterBinding(@NonNull ConstraintLayout rootView,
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
  public static OverviewClusterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent given, the root is built without parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverviewClusterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens through addView, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.overview_cluster, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverviewClusterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself is the item layout, so itemLayout and getRoot() are the same object. This
      // cast runs before title is searched, so a root that is not a ConstraintLayout throws
      // ClassCastException first.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }
      return new OverviewClusterBinding((ConstraintLayout) rootView, itemLayout, title);
    }
    // Reached only after the break; the resource name reads like package:id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
