/*
 * Binds the drawer layout, whose DrawerLayout root contains a NavigationView found by ID. bind
 * exposes the root twice, through getRoot and as drawerLayout, and throws naming the ID if the
 * NavigationView is not found.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.obvevex.photos.R;

public final class DrawerBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final NavigationView drawer;

  /**
   * Same object as rootView; bind takes it from the root instead of looking it up.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  private DrawerBinding(@NonNull DrawerLayout rootView, @NonNull NavigationView drawer,
      @NonNull DrawerLayout drawerLayout) {
    this.rootView = rootView;
    this.drawer = drawer;
    this.drawerLayout = drawerLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Not attached by the inflater; the addView below attaches when requested and needs a non-null
    // parent then.
    View root = inflater.inflate(R.layout.drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.drawer;
      NavigationView drawer = ViewBindings.findChildViewById(rootView, id);
      if (drawer == null) {
        break missingId;
      }

      // The root is the drawer layout itself, so this cast and the one below throw
      // ClassCastException if the root is some other view type.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      return new DrawerBinding((DrawerLayout) rootView, drawer, drawerLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
