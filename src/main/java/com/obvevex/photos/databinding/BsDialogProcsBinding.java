/*
 * Binds the bs_dialog_procs layout to public fields for its twenty-five child views: nine
 * MaterialButtons, eight TextViews, three ProgressBars, four nested ConstraintLayouts and one
 * plain View. Both inflate overloads build the view tree and pass its root to bind, the single
 * path that creates an instance. bind resolves every ID in declaration order and either returns a
 * binding holding all twenty-five references or throws a NullPointerException naming the first ID
 * it could not find. The root itself must be a ConstraintLayout, and nothing is reassigned after
 * construction, so the fields stay tied to one tree.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obvevex.photos.R;

public final class BsDialogProcsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton cancelGeoTaskButton;

  @NonNull
  public final MaterialButton cancelMediaItemsTaskButton;

  @NonNull
  public final MaterialButton cancelMetadataTaskButton;

  @NonNull
  public final MaterialButton clearDeletedItemsButton;

  @NonNull
  public final MaterialButton clearGeoCacheButton;

  @NonNull
  public final MaterialButton clearMediaItemsCacheButton;

  @NonNull
  public final MaterialButton clearMetadataCacheButton;

  @NonNull
  public final TextView dialogTitleTextView;

  /**
   * A plain View, so the lookup accepts any widget type under this ID.
   */
  @NonNull
  public final View dragger;

  /**
   * Typed as ConstraintLayout, so the view under this ID must be one; findChildViewById returns a
   * generic type, and a mismatch throws ClassCastException at the assignment inside bind rather
   * than yielding null.
   */
  @NonNull
  public final ConstraintLayout geoDetailsView;

  /**
   * This class sets no range or progress on the ProgressBar fields; whatever max and progress they
   * show come from the layout or from callers.
   */
  @NonNull
  public final ProgressBar geoProgressBar;

  @NonNull
  public final TextView geoStatusTextView;

  @NonNull
  public final TextView geoTextView;

  @NonNull
  public final TextView localStorageTextView;

  @NonNull
  public final ProgressBar mediaItemsProgressBar;

  @NonNull
  public final TextView mediaItemsStatusTextView;

  @NonNull
  public final TextView mediaItemsTextView;

  @NonNull
  public final ConstraintLayout mediaItemsView;

  @NonNull
  public final ProgressBar metadataProgressBar;

  @NonNull
  public final TextView metadataStatusTextView;

  @NonNull
  public final TextView metadataTextView;

  @NonNull
  public final ConstraintLayout metadataView;

  @NonNull
  public final ConstraintLayout specialLocalStorageView;

  /**
   * Only geo and metadata have start buttons here, while media items have cancel and clear buttons
   * only; bind requires exactly the listed IDs, so adding a view means a new field, constructor
   * parameter and lookup together.
   */
  @NonNull
  public final MaterialButton startGeoTaskButton;

  @NonNull
  public final MaterialButton startMetadataTaskButton;

  /**
   * Private; parameters follow the field order and bind passes them by position, so reordering or
   * inserting a field means changing both this signature and the call at the end of bind, where
   * misordered neighbours of the same type would swap without any error.
   */
  private BsDialogProcsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton cancelGeoTaskButton,
      @NonNull MaterialButton cancelMediaItemsTaskButton,
      @NonNull MaterialButton cancelMetadataTaskButton,
      @NonNull MaterialButton clearDeletedItemsButton, @NonNull MaterialButton clearGeoCacheButton,
      @NonNull MaterialButton clearMediaItemsCacheButton,
      @NonNull MaterialButton clearMetadataCacheButton, @NonNull TextView dialogTitleTextView,
      @NonNull View dragger, @NonNull ConstraintLayout geoDetailsView,
      @NonNull ProgressBar geoProgressBar, @NonNull TextView geoStatusTextView,
      @NonNull TextView geoTextView, @NonNull TextView localStorageTextView,
      @NonNull ProgressBar mediaItemsProgressBar, @NonNull TextView mediaItemsStatusTextView,
      @NonNull TextView mediaItemsTextView, @NonNull ConstraintLayout mediaItemsView,
      @NonNull ProgressBar metadataProgressBar, @NonNull TextView metadataStatusTextView,
      @NonNull TextView metadataTextView, @NonNull ConstraintLayout metadataView,
      @NonNull ConstraintLayout specialLocalStorageView,
      @NonNull MaterialButton startGeoTaskButton,
      @NonNull MaterialButton startMetadataTaskButton) {
    this.rootView = rootView;
    this.cancelGeoTaskButton = cancelGeoTaskButton;
    this.cancelMediaItemsTaskButton = cancelMediaItemsTaskButton;
    this.cancelMetadataTaskButton = cancelMetadataTaskButton;
    this.clearDeletedItemsButton = clearDeletedItemsButton;
    this.clearGeoCacheButton = clearGeoCacheButton;
    this.clearMediaItemsCacheButton = clearMediaItemsCacheButton;
    this.clearMetadataCacheButton = clearMetadataCacheButton;
    this.dialogTitleTextView = dialogTitleTextView;
    this.dragger = dragger;
    this.geoDetailsView = geoDetailsView;
    this.geoProgressBar = geoProgressBar;
    this.geoStatusTextView = geoStatusTextView;
    this.geoTextView = geoTextView;
    this.localStorageTextView = localStorageTextView;
    this.mediaItemsProgressBar = mediaItemsProgressBar;
    this.mediaItemsStatusTextView = mediaItemsStatusTextView;
    this.mediaItemsTextView = mediaItemsTextView;
    this.mediaItemsView = mediaItemsView;
    this.metadataProgressBar = metadataProgressBar;
    this.metadataStatusTextView = metadataStatusTextView;
    this.metadataTextView = metadataTextView;
    this.metadataView = metadataView;
    this.specialLocalStorageView = specialLocalStorageView;
    this.startGeoTaskButton = startGeoTaskButton;
    this.startMetadataTaskButton = startMetadataTaskButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns ConstraintLayout rather than View, narrowing ViewBinding's getRoot covariantly, so
    // callers get the concrete root type without a cast.
    return rootView;
  }

  @NonNull
  public static BsDialogProcsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the tree is built detached, and the caller attaches
    // getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BsDialogProcsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout's own root; with true it
    // would return the parent, which bind would then cast to ConstraintLayout.
    View root = inflater.inflate(R.layout.bs_dialog_procs, parent, false);
    if (attachToParent) {
      // A non-null parent is required when attachToParent is true; addView places the root after
      // the parent's existing children.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BsDialogProcsBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // Every failed lookup sets id and breaks out past the return, so the code after this block
    // runs only on failure and id is always assigned there. With twenty-five sequential checks, a
    // layout missing both geoProgressBar and metadataView reports only geoProgressBar, because the
    // break happens at the eleventh check and the rest are skipped.
    missingId: {
      MaterialButton cancelGeoTaskButton = ViewBindings.findChildViewById(rootView, R.id.cancelGeoTaskButton);
      if (cancelGeoTaskButton == null) {
        id = R.id.cancelGeoTaskButton;
        break missingId;
      }

      MaterialButton cancelMediaItemsTaskButton = ViewBindings.findChildViewById(rootView, R.id.cancelMediaItemsTaskButton);
      if (cancelMediaItemsTaskButton == null) {
        id = R.id.cancelMediaItemsTaskButton;
        break missingId;
      }

      MaterialButton cancelMetadataTaskButton = ViewBindings.findChildViewById(rootView, R.id.cancelMetadataTaskButton);
      if (cancelMetadataTaskButton == null) {
        id = R.id.cancelMetadataTaskButton;
        break missingId;
      }

      MaterialButton clearDeletedItemsButton = ViewBindings.findChildViewById(rootView, R.id.clearDeletedItemsButton);
      if (clearDeletedItemsButton == null) {
        id = R.id.clearDeletedItemsButton;
        break missingId;
      }

      MaterialButton clearGeoCacheButton = ViewBindings.findChildViewById(rootView, R.id.clearGeoCacheButton);
      if (clearGeoCacheButton == null) {
        id = R.id.clearGeoCacheButton;
        break missingId;
      }

      MaterialButton clearMediaItemsCacheButton = ViewBindings.findChildViewById(rootView, R.id.clearMediaItemsCacheButton);
      if (clearMediaItemsCacheButton == null) {
        id = R.id.clearMediaItemsCacheButton;
        break missingId;
      }

      MaterialButton clearMetadataCacheButton = ViewBindings.findChildViewById(rootView, R.id.clearMetadataCacheButton);
      if (clearMetadataCacheButton == null) {
        id = R.id.clearMetadataCacheButton;
        break missingId;
      }

      // dialogTitleTextView and dragger use the same IDs as in the other dialog bindings; the
      // lookup is scoped to rootView, so a view with the same ID elsewhere is not matched.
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

      ConstraintLayout geoDetailsView = ViewBindings.findChildViewById(rootView, R.id.geoDetailsView);
      if (geoDetailsView == null) {
        id = R.id.geoDetailsView;
        break missingId;
      }

      ProgressBar geoProgressBar = ViewBindings.findChildViewById(rootView, R.id.geoProgressBar);
      if (geoProgressBar == null) {
        id = R.id.geoProgressBar;
        break missingId;
      }

      TextView geoStatusTextView = ViewBindings.findChildViewById(rootView, R.id.geoStatusTextView);
      if (geoStatusTextView == null) {
        id = R.id.geoStatusTextView;
        break missingId;
      }

      TextView geoTextView = ViewBindings.findChildViewById(rootView, R.id.geoTextView);
      if (geoTextView == null) {
        id = R.id.geoTextView;
        break missingId;
      }

      TextView localStorageTextView = ViewBindings.findChildViewById(rootView, R.id.localStorageTextView);
      if (localStorageTextView == null) {
        id = R.id.localStorageTextView;
        break missingId;
      }

      ProgressBar mediaItemsProgressBar = ViewBindings.findChildViewById(rootView, R.id.mediaItemsProgressBar);
      if (mediaItemsProgressBar == null) {
        id = R.id.mediaItemsProgressBar;
        break missingId;
      }

      TextView mediaItemsStatusTextView = ViewBindings.findChildViewById(rootView, R.id.mediaItemsStatusTextView);
      if (mediaItemsStatusTextView == null) {
        id = R.id.mediaItemsStatusTextView;
        break missingId;
      }

      TextView mediaItemsTextView = ViewBindings.findChildViewById(rootView, R.id.mediaItemsTextView);
      if (mediaItemsTextView == null) {
        id = R.id.mediaItemsTextView;
        break missingId;
      }

      ConstraintLayout mediaItemsView = ViewBindings.findChildViewById(rootView, R.id.mediaItemsView);
      if (mediaItemsView == null) {
        id = R.id.mediaItemsView;
        break missingId;
      }

      ProgressBar metadataProgressBar = ViewBindings.findChildViewById(rootView, R.id.metadataProgressBar);
      if (metadataProgressBar == null) {
        id = R.id.metadataProgressBar;
        break missingId;
      }

      TextView metadataStatusTextView = ViewBindings.findChildViewById(rootView, R.id.metadataStatusTextView);
      if (metadataStatusTextView == null) {
        id = R.id.metadataStatusTextView;
        break missingId;
      }

      TextView metadataTextView = ViewBindings.findChildViewById(rootView, R.id.metadataTextView);
      if (metadataTextView == null) {
        id = R.id.metadataTextView;
        break missingId;
      }

      ConstraintLayout metadataView = ViewBindings.findChildViewById(rootView, R.id.metadataView);
      if (metadataView == null) {
        id = R.id.metadataView;
        break missingId;
      }

      ConstraintLayout specialLocalStorageView = ViewBindings.findChildViewById(rootView, R.id.specialLocalStorageView);
      if (specialLocalStorageView == null) {
        id = R.id.specialLocalStorageView;
        break missingId;
      }

      MaterialButton startGeoTaskButton = ViewBindings.findChildViewById(rootView, R.id.startGeoTaskButton);
      if (startGeoTaskButton == null) {
        id = R.id.startGeoTaskButton;
        break missingId;
      }

      MaterialButton startMetadataTaskButton = ViewBindings.findChildViewById(rootView, R.id.startMetadataTaskButton);
      if (startMetadataTaskButton == null) {
        id = R.id.startMetadataTaskButton;
        break missingId;
      }

      // Reached only when all lookups succeed; the root cast is the last check, so a wrong root
      // type surfaces as ClassCastException only after every child was found.
      return new BsDialogProcsBinding((ConstraintLayout) rootView, cancelGeoTaskButton,
          cancelMediaItemsTaskButton, cancelMetadataTaskButton, clearDeletedItemsButton,
          clearGeoCacheButton, clearMediaItemsCacheButton, clearMetadataCacheButton,
          dialogTitleTextView, dragger, geoDetailsView, geoProgressBar, geoStatusTextView,
          geoTextView, localStorageTextView, mediaItemsProgressBar, mediaItemsStatusTextView,
          mediaItemsTextView, mediaItemsView, metadataProgressBar, metadataStatusTextView,
          metadataTextView, metadataView, specialLocalStorageView, startGeoTaskButton,
          startMetadataTaskButton);
    }
    // getResourceName gives the full package:type/entry form, for example
    // com.obvevex.photos:id/geoProgressBar in the case above.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
