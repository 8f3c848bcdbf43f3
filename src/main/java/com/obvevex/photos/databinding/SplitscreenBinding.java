/*
 * Inflates or wraps the splitscreen layout and exposes two FrameLayouts, fragment_container_map
 * and fragment_container_rv, under a ConstraintLayout root. Both inflate overloads end in bind.
 * bind looks up the two containers in order and calls the private constructor only when both are
 * found; otherwise it throws naming the first id it could not find.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevex.photos.R;

public final class SplitscreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainerMap;

  @NonNull
  public final FrameLayout fragmentContainerRv;

  private SplitscreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainerMap, @NonNull FrameLayout fragmentContainerRv) {
    this.rootView = rootView;
    this.fragmentContainerMap = fragmentContainerMap;
    this.fragmentContainerRv = fragmentContainerRv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplitscreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root receives no parent layout params and remains detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplitscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView does when attachToParent is true, which requires parent
    // to be non-null.
    View root = inflater.inflate(R.layout.splitscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplitscreenBinding bind(@NonNull View rootView) {
    // Records which of the two lookups failed so the code after the labeled block can report it.
    int id;
    missingId: {
      // The map container is checked first, so if both containers are absent, only
      // fragment_container_map is named in the exception.
      FrameLayout fragmentContainerMap = ViewBindings.findChildViewById(rootView, R.id.fragment_container_map);
      if (fragmentContainerMap == null) {
        id = R.id.fragment_container_map;
        break missingId;
      }
      FrameLayout fragmentContainerRv = ViewBindings.findChildViewById(rootView, R.id.fragment_container_rv);
      if (fragmentContainerRv == null) {
        id = R.id.fragment_container_rv;
        break missingId;
      }
      // The root is cast only after both containers are found, so a non-ConstraintLayout root
      // throws ClassCastException here.
      return new SplitscreenBinding((ConstraintLayout) rootView, fragmentContainerMap,
          fragmentContainerRv);
    }
    // Only reachable through a break; the resource name ends like :id/fragment_container_rv and is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
