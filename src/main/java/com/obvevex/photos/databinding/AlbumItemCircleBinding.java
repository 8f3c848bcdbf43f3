/*
 * Wraps the circle variant of the album item layout: a ConstraintLayout root holding one title
 * TextView. Instances come only from bind, directly or through either inflate overload.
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

public final class AlbumItemCircleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView title;

  private AlbumItemCircleBinding(@NonNull ConstraintLayout rootView, @NonNull TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumItemCircleBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, yielding a standalone root without parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumItemCircleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false so the inflater returns this layout's root. If requested, the root is
    // added to the parent next, which then must not be null.
    View root = inflater.inflate(R.layout.album_item_circle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlbumItemCircleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.title;
      // A lookup miss gives null and jumps past the constructor. A view of the wrong type throws
      // ClassCastException instead.
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast throws if the layout root is not a ConstraintLayout.
      return new AlbumItemCircleBinding((ConstraintLayout) rootView, title);
    }
    // Title is the only lookup, so this always reports R.id.title by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
