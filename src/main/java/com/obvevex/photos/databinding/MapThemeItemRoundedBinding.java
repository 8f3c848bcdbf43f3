/*
 * Inflates or wraps the map_theme_item_rounded layout and holds its ConstraintLayout root together
 * with the title TextView under it. The inflate overloads delegate to bind, which looks up title
 * and then calls the private constructor; no other path creates an instance.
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

public final class MapThemeItemRoundedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView title;

  private MapThemeItemRoundedBinding(@NonNull ConstraintLayout rootView, @NonNull TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapThemeItemRoundedBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the new root has no parent layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapThemeItemRoundedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater; when attachToParent is true, addView attaches the
    // root and parent must then be non-null.
    View root = inflater.inflate(R.layout.map_theme_item_rounded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapThemeItemRoundedBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }
      // The ConstraintLayout cast runs only after title has been found, so a root of another type
      // fails with ClassCastException here.
      return new MapThemeItemRoundedBinding((ConstraintLayout) rootView, title);
    }
    // Reached only through the break; the name has the form package:id/title and is appended to
    // the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
