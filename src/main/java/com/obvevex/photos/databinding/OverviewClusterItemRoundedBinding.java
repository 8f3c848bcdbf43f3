/*
 * Inflates or wraps the overview_cluster_item_rounded layout and holds its root twice, as rootView
 * and as itemLayout, plus a title TextView searched below the root. The inflate overloads end in
 * bind, the only caller of the private constructor, and it builds an instance only after title has
 * been found.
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

public final class OverviewClusterItemRoundedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final TextView title;

  private OverviewClusterItemRoundedBinding(@NonNull ConstraintLayout rootView,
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
  public static OverviewClusterItemRoundedBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the root without a parent, so no parent layout params are applied and the root stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverviewClusterItemRoundedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params; addView attaches the root afterwards, so attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.overview_cluster_item_rounded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverviewClusterItemRoundedBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // itemLayout is the root cast to ConstraintLayout, so it and getRoot() are one object. The
      // cast comes before the title lookup, so a root of the wrong type fails with
      // ClassCastException before title is searched.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }
      return new OverviewClusterItemRoundedBinding((ConstraintLayout) rootView, itemLayout, title);
    }
    // Reached only after the break; getResourceName yields package:id/title, and that name is
    // appended to the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
