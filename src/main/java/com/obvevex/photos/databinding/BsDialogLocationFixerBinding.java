/*
 * Binds the views of the bs_dialog_location_fixer layout to typed, non-null fields so callers can
 * reach them without their own ID lookups. Either inflate overload turns the layout into a view
 * tree and hands its root to bind. bind looks up each of nine child IDs in a fixed order and
 * builds the binding only when all of them are found. A missing child aborts with a
 * NullPointerException naming that ID, and the root must be a ConstraintLayout because bind casts
 * it. Once built, the binding only holds references and keeps no other state.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obvevex.photos.R;

public final class BsDialogLocationFixerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout NearestPhotoPosition;

  @NonNull
  public final FloatingActionButton acceptLastKnownButton;

  @NonNull
  public final FloatingActionButton acceptNearestPhotoButton;

  @NonNull
  public final TextView currentItemTextView;

  @NonNull
  public final TextView dialogTitleTextView;

  @NonNull
  public final View dragger;

  @NonNull
  public final LinearLayout lastPositionLayout;

  @NonNull
  public final TextView nearestItemTextView;

  @NonNull
  public final Button pickCustomLocation;

  /**
   * Private, so bind is the only way to build an instance, and it passes in views it has already
   * checked for null.
   */
  private BsDialogLocationFixerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout NearestPhotoPosition,
      @NonNull FloatingActionButton acceptLastKnownButton,
      @NonNull FloatingActionButton acceptNearestPhotoButton,
      @NonNull TextView currentItemTextView, @NonNull TextView dialogTitleTextView,
      @NonNull View dragger, @NonNull LinearLayout lastPositionLayout,
      @NonNull TextView nearestItemTextView, @NonNull Button pickCustomLocation) {
    this.rootView = rootView;
    this.NearestPhotoPosition = NearestPhotoPosition;
    this.acceptLastKnownButton = acceptLastKnownButton;
    this.acceptNearestPhotoButton = acceptNearestPhotoButton;
    this.currentItemTextView = currentItemTextView;
    this.dialogTitleTextView = dialogTitleTextView;
    this.dragger = dragger;
    this.lastPositionLayout = lastPositionLayout;
    this.nearestItemTextView = nearestItemTextView;
    this.pickCustomLocation = pickCustomLocation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BsDialogLocationFixerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach; with no parent to build layout params from, the
    // layout root's own layout attributes are not applied until something adds the view to a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BsDialogLocationFixerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false, so the parent only supplies layout params for the root;
    // attaching happens below, so that bind still receives the layout's own root rather than the
    // parent.
    View root = inflater.inflate(R.layout.bs_dialog_location_fixer, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true, since addView is called on
      // it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BsDialogLocationFixerBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // Each failed lookup records its ID and breaks out of this labeled block, skipping the return,
    // so id is assigned on every path that reaches the throw. Example: if dragger is absent, the
    // first five lookups succeed, id becomes R.id.dragger, and the later views are never looked
    // up.
    missingId: {
      // findChildViewById searches beneath rootView and returns null when no view has the ID; the
      // result is cast to the local's declared type, so a view of another type fails here with
      // ClassCastException.
      LinearLayout NearestPhotoPosition = ViewBindings.findChildViewById(rootView, R.id.NearestPhotoPosition);
      if (NearestPhotoPosition == null) {
        id = R.id.NearestPhotoPosition;
        break missingId;
      }

      FloatingActionButton acceptLastKnownButton = ViewBindings.findChildViewById(rootView, R.id.acceptLastKnownButton);
      if (acceptLastKnownButton == null) {
        id = R.id.acceptLastKnownButton;
        break missingId;
      }

      FloatingActionButton acceptNearestPhotoButton = ViewBindings.findChildViewById(rootView, R.id.acceptNearestPhotoButton);
      if (acceptNearestPhotoButton == null) {
        id = R.id.acceptNearestPhotoButton;
        break missingId;
      }

      TextView currentItemTextView = ViewBindings.findChildViewById(rootView, R.id.currentItemTextView);
      if (currentItemTextView == null) {
        id = R.id.currentItemTextView;
        break missingId;
      }

      TextView dialogTitleTextView = ViewBindings.findChildViewById(rootView, R.id.dialogTitleTextView);
      if (dialogTitleTextView == null) {
        id = R.id.dialogTitleTextView;
        break missingId;
      }

      View dragger = ViewBindings.findChildViewById(rootView, R.id.dragger);
      if (dragger == null) {
        id = R.id.dragger;
        break missingId;
      }

      LinearLayout lastPositionLayout = ViewBindings.findChildViewById(rootView, R.id.lastPositionLayout);
      if (lastPositionLayout == null) {
        id = R.id.lastPositionLayout;
        break missingId;
      }

      TextView nearestItemTextView = ViewBindings.findChildViewById(rootView, R.id.nearestItemTextView);
      if (nearestItemTextView == null) {
        id = R.id.nearestItemTextView;
        break missingId;
      }

      Button pickCustomLocation = ViewBindings.findChildViewById(rootView, R.id.pickCustomLocation);
      if (pickCustomLocation == null) {
        id = R.id.pickCustomLocation;
        break missingId;
      }

      // The cast is reached only after all nine lookups succeed; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new BsDialogLocationFixerBinding((ConstraintLayout) rootView, NearestPhotoPosition,
          acceptLastKnownButton, acceptNearestPhotoButton, currentItemTextView, dialogTitleTextView,
          dragger, lastPositionLayout, nearestItemTextView, pickCustomLocation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, such as com.obvevex.photos:id/dragger, and names
    // only the first missing view even if several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
