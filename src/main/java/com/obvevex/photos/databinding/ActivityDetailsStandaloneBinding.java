/*
 * Gives typed access to the activity_details_standalone layout, exposing a PhotoView, an ImageView
 * named mediaIsVideo and a toolbar. inflate delegates to bind, which resolves each view by ID in
 * that order and throws on the first one missing.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.obvevex.photos.R;

public final class ActivityDetailsStandaloneBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * PhotoView comes from the chrisbanes photoview library rather than the platform, so the layout
   * must declare that class for this ID.
   */
  public final PhotoView mainStandaloneImage;

  public final ImageView mediaIsVideo;

  public final Toolbar toolbar;

  private ActivityDetailsStandaloneBinding(ConstraintLayout rootView,
      PhotoView mainStandaloneImage, ImageView mediaIsVideo,
      Toolbar toolbar) {
    this.rootView = rootView;
    this.mainStandaloneImage = mainStandaloneImage;
    this.mediaIsVideo = mediaIsVideo;
    this.toolbar = toolbar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityDetailsStandaloneBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityDetailsStandaloneBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; bind then sees the inflated root itself, and parent.addView runs
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_details_standalone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityDetailsStandaloneBinding bind(View rootView) {
    // Look up each required view; the first one missing is reported by its ID.
    int id;
    // Lookups stop at the first null, leaving id on that view's ID for the error message below.
    missingId: {
      id = R.id.main_standalone_image;
      PhotoView mainStandaloneImage = ViewBindings.findChildViewById(rootView, id);
      if (mainStandaloneImage == null) {
        break missingId;
      }

      id = R.id.media_is_video;
      ImageView mediaIsVideo = ViewBindings.findChildViewById(rootView, id);
      if (mediaIsVideo == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded.
      return new ActivityDetailsStandaloneBinding((ConstraintLayout) rootView, mainStandaloneImage,
          mediaIsVideo, toolbar);
    }
    // Reports the missing view by resource name, wrapped in a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
