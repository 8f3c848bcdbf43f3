/*
 * Binds the activity_main layout, whose root is itself the only bound view, so no child lookups
 * are needed.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obvevex.photos.R;

public final class ActivityMainBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ConstraintLayout mainLayout;

  private ActivityMainBinding(ConstraintLayout rootView,
      ConstraintLayout mainLayout) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching.
   */
  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityMainBinding bind(View rootView) {
    // Unlike the lookup-based bindings, the only failure checked is a null root; this reports it
    // directly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // mainLayout and rootView are the same object; a root that is not a ConstraintLayout throws
    // ClassCastException here.
    ConstraintLayout mainLayout = (ConstraintLayout) rootView;

    return new ActivityMainBinding((ConstraintLayout) rootView, mainLayout);
  }
}
