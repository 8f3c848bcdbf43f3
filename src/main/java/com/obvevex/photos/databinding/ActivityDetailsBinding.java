/*
 * Gives typed access to the activity_details layout: inflate builds the view tree and hands its
 * root to bind, which looks up the photo stream RecyclerView, toolbar and HackyViewPager by ID and
 * throws if any is absent. bind casts the root to ConstraintLayout, so the layout's root must be
 * one.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevex.photos.R;
import com.obvevex.photos.utils.HackyViewPager;

public final class ActivityDetailsBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final RecyclerView photoStreamRecyclerView;

  public final Toolbar toolbar;

  public final HackyViewPager viewPager;

  private ActivityDetailsBinding(ConstraintLayout rootView,
      RecyclerView photoStreamRecyclerView, Toolbar toolbar,
      HackyViewPager viewPager) {
    this.rootView = rootView;
    this.photoStreamRecyclerView = photoStreamRecyclerView;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityDetailsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityDetailsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The root is never attached during inflation and is added afterwards only on request, so bind
    // always gets the layout root; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityDetailsBinding bind(View rootView) {
    // Look up each required view; the first one missing is reported by its ID.
    int id;
    // Each failed lookup breaks out with id still naming that view, so the exception reports the
    // first missing one in lookup order.
    missingId: {
      id = R.id.photoStreamRecyclerView;
      RecyclerView photoStreamRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (photoStreamRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_pager;
      HackyViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ActivityDetailsBinding((ConstraintLayout) rootView, photoStreamRecyclerView,
          toolbar, viewPager);
    }
    // getResourceName turns the numeric ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
