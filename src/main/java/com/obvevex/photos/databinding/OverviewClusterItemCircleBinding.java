/*
 * Inflates or wraps the overview_cluster_item_circle layout and keeps the root as both rootView
 * and itemLayout, together with a title TextView found beneath it. Both inflate overloads pass the
 * root to bind, which looks up title and only then calls the private constructor; there is no
 * other way to get an instance.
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

public final class OverviewClusterItemCircleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final TextView title;

  private OverviewClusterItemCircleBinding(@NonNull ConstraintLayout rootView,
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
  public static OverviewClusterItemCircleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverviewClusterItemCircleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never done by the inflater; addView performs it when attachToParent is true,
    // and parent must then be non-null.
    View root = inflater.inflate(R.layout.overview_cluster_item_circle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverviewClusterItemCircleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // itemLayout is the root itself, cast to ConstraintLayout, so it is the same view that
      // getRoot() returns. Since this cast runs before the title search, a root of another type
      // throws ClassCastException first.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }
      return new OverviewClusterItemCircleBinding((ConstraintLayout) rootView, itemLayout, title);
    }
    // The message ends with the package:type/entry name, for example something ending in
    // :id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
