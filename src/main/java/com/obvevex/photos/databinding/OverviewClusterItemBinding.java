/*
 * Inflates or wraps the overview_cluster_item layout and exposes the root under two names,
 * rootView and itemLayout, next to a title TextView searched below it. The inflate overloads
 * delegate to bind, and bind alone calls the private constructor after title is found, so no
 * instance exists without both references.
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

public final class OverviewClusterItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final TextView title;

  private OverviewClusterItemBinding(@NonNull ConstraintLayout rootView,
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
  public static OverviewClusterItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no parent layout params apply and the root is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverviewClusterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView does so afterwards, which means attachToParent true
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.overview_cluster_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverviewClusterItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is the item layout itself, so itemLayout and getRoot() refer to one object. The
      // cast precedes the title search, so a non-ConstraintLayout root throws ClassCastException
      // before any lookup.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }
      return new OverviewClusterItemBinding((ConstraintLayout) rootView, itemLayout, title);
    }
    // Only reached through the break; the resource name has the form package:id/title and is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
