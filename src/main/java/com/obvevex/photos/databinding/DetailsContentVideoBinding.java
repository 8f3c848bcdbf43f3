/*
 * Binds the video details layout: it inflates details_content_video and looks up eight child views
 * by ID, holding them in final fields next to the root ConstraintLayout. Callers get an instance
 * through inflate, which inflates the layout and then calls bind, or by calling bind on a view
 * that is already inflated. The private constructor is reached only from bind. bind either returns
 * a binding with every field non-null or throws an exception naming the first ID it could not
 * find.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.obvevex.photos.R;

public final class DetailsContentVideoBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; the same object is also exposed as
   * detailsContentMainLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout detailsContentInfoLayout;

  @NonNull
  public final ConstraintLayout detailsContentMainLayout;

  @NonNull
  public final ImageView mediaIsVideo;

  @NonNull
  public final View photoStreamSpace;

  @NonNull
  public final PhotoView photoView;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewDateRelative;

  @NonNull
  public final TextView textViewFolder;

  @NonNull
  public final TextView textViewTitle;

  private DetailsContentVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout detailsContentInfoLayout,
      @NonNull ConstraintLayout detailsContentMainLayout, @NonNull ImageView mediaIsVideo,
      @NonNull View photoStreamSpace, @NonNull PhotoView photoView, @NonNull TextView textViewDate,
      @NonNull TextView textViewDateRelative, @NonNull TextView textViewFolder,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.detailsContentInfoLayout = detailsContentInfoLayout;
    this.detailsContentMainLayout = detailsContentMainLayout;
    this.mediaIsVideo = mediaIsVideo;
    this.photoStreamSpace = photoStreamSpace;
    this.photoView = photoView;
    this.textViewDate = textViewDate;
    this.textViewDateRelative = textViewDateRelative;
    this.textViewFolder = textViewFolder;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach, so the caller must add getRoot() to a view
   * hierarchy itself.
   */
  @NonNull
  public static DetailsContentVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsContentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so the parent is used only to build the root's layout
    // params and the addView below does the attaching. When attachToParent is true, parent must be
    // non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.details_content_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsContentVideoBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so when a lookup returns null and breaks
    // out of this block, id still names the absent view. Lookups run in field order, so the first
    // absent view is the one reported.
    missingId: {
      id = R.id.detailsContentInfoLayout;
      ConstraintLayout detailsContentInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsContentInfoLayout == null) {
        break missingId;
      }

      // No lookup here: the root itself is the main layout, so this cast throws ClassCastException
      // if the inflated root is not a ConstraintLayout.
      ConstraintLayout detailsContentMainLayout = (ConstraintLayout) rootView;

      id = R.id.media_is_video;
      ImageView mediaIsVideo = ViewBindings.findChildViewById(rootView, id);
      if (mediaIsVideo == null) {
        break missingId;
      }

      id = R.id.photoStreamSpace;
      View photoStreamSpace = ViewBindings.findChildViewById(rootView, id);
      if (photoStreamSpace == null) {
        break missingId;
      }

      id = R.id.photoView;
      PhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.textViewDate;
      TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }

      id = R.id.textViewDateRelative;
      TextView textViewDateRelative = ViewBindings.findChildViewById(rootView, id);
      if (textViewDateRelative == null) {
        break missingId;
      }

      id = R.id.textViewFolder;
      TextView textViewFolder = ViewBindings.findChildViewById(rootView, id);
      if (textViewFolder == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      return new DetailsContentVideoBinding((ConstraintLayout) rootView, detailsContentInfoLayout,
          detailsContentMainLayout, mediaIsVideo, photoStreamSpace, photoView, textViewDate,
          textViewDateRelative, textViewFolder, textViewTitle);
    }
    // Reached only via break; getResourceName turns the numeric ID into its package:type/name form
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
