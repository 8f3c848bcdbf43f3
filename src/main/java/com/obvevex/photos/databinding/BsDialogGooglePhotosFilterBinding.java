/*
 * Binds the filter bottom-sheet layout: four RadioButtons in a RadioGroup, an albums RecyclerView
 * with a loading ProgressBar, a reload Button, a title TextView, and two plain views, a divider
 * and a dragger, under a ConstraintLayout root. inflate creates the tree and passes its root to
 * bind. bind resolves all eleven views alphabetically and builds the binding only if every one is
 * present; otherwise it throws on the first gap, naming its resource. Each field is final and set
 * once in the private constructor, which only bind calls.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevex.photos.R;

public final class BsDialogGooglePhotosFilterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RadioButton album;

  @NonNull
  public final RecyclerView albumsRecyclerView;

  @NonNull
  public final RadioButton allExclArchived;

  @NonNull
  public final RadioButton allInclArchived;

  @NonNull
  public final TextView dialogTitleTextView;

  /**
   * A plain View, so the id may sit on any view class.
   */
  @NonNull
  public final View divider2;

  /**
   * Also a plain View. Its class is not checked beyond View.
   */
  @NonNull
  public final View dragger;

  @NonNull
  public final RadioButton favoritesOnly;

  @NonNull
  public final ProgressBar loadingAlbumsProgressBar;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final Button reloadButton;

  /**
   * Parameters follow the same alphabetical order as the lookups in bind.
   */
  private BsDialogGooglePhotosFilterBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioButton album, @NonNull RecyclerView albumsRecyclerView,
      @NonNull RadioButton allExclArchived, @NonNull RadioButton allInclArchived,
      @NonNull TextView dialogTitleTextView, @NonNull View divider2, @NonNull View dragger,
      @NonNull RadioButton favoritesOnly, @NonNull ProgressBar loadingAlbumsProgressBar,
      @NonNull RadioGroup radioGroup, @NonNull Button reloadButton) {
    this.rootView = rootView;
    this.album = album;
    this.albumsRecyclerView = albumsRecyclerView;
    this.allExclArchived = allExclArchived;
    this.allInclArchived = allInclArchived;
    this.dialogTitleTextView = dialogTitleTextView;
    this.divider2 = divider2;
    this.dragger = dragger;
    this.favoritesOnly = favoritesOnly;
    this.loadingAlbumsProgressBar = loadingAlbumsProgressBar;
    this.radioGroup = radioGroup;
    this.reloadButton = reloadButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BsDialogGooglePhotosFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // The parentless form returns a detached root without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BsDialogGooglePhotosFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded. The inflater therefore returns this layout's root while
    // still using parent for layout params, and the manual add below needs a non-null parent.
    View root = inflater.inflate(R.layout.bs_dialog_google_photos_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BsDialogGooglePhotosFilterBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.album;
      // Each lookup searches below rootView. A match of the wrong class throws ClassCastException
      // at the assignment rather than being reported as missing.
      RadioButton album = ViewBindings.findChildViewById(rootView, id);
      if (album == null) {
        break missingId;
      }

      id = R.id.albumsRecyclerView;
      RecyclerView albumsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (albumsRecyclerView == null) {
        break missingId;
      }

      id = R.id.allExclArchived;
      RadioButton allExclArchived = ViewBindings.findChildViewById(rootView, id);
      if (allExclArchived == null) {
        break missingId;
      }

      id = R.id.allInclArchived;
      RadioButton allInclArchived = ViewBindings.findChildViewById(rootView, id);
      if (allInclArchived == null) {
        break missingId;
      }

      // dialogTitleTextView and dragger share their ids with the exporter layout, but each binding
      // resolves them only within its own root.
      id = R.id.dialogTitleTextView;
      TextView dialogTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitleTextView == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.dragger;
      View dragger = ViewBindings.findChildViewById(rootView, id);
      if (dragger == null) {
        break missingId;
      }

      id = R.id.favoritesOnly;
      RadioButton favoritesOnly = ViewBindings.findChildViewById(rootView, id);
      if (favoritesOnly == null) {
        break missingId;
      }

      id = R.id.loadingAlbumsProgressBar;
      ProgressBar loadingAlbumsProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingAlbumsProgressBar == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.reloadButton;
      Button reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      // All eleven views were found. The cast fails unless the root is a ConstraintLayout.
      return new BsDialogGooglePhotosFilterBinding((ConstraintLayout) rootView, album,
          albumsRecyclerView, allExclArchived, allInclArchived, dialogTitleTextView, divider2,
          dragger, favoritesOnly, loadingAlbumsProgressBar, radioGroup, reloadButton);
    }
    // Reached with id set to the first failed lookup. For example, if every view up to
    // favoritesOnly exists but loadingAlbumsProgressBar does not, that id is named, and radioGroup
    // and reloadButton go unchecked.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked and not caught here, so the exception propagates to the caller of bind or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
