/*
 * Binds the drawer_header layout: a LinearLayout root holding twelve child views, among them text
 * views, image views, two buttons, a progress bar and a separator. inflate inflates the layout and
 * hands the root to bind. bind looks each child up by ID in field order and builds the binding
 * only when all twelve are found. If any is absent, bind throws a NullPointerException whose
 * message names the first ID not found, so it never returns a partly filled binding.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevex.photos.R;

public final class DrawerHeaderBinding implements ViewBinding {
  /**
   * Top-level LinearLayout of the header, returned by getRoot with that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appNameTextView;

  @NonNull
  public final ImageView backgroundProcessDoneImageView;

  @NonNull
  public final Button changeDataProviderButton;

  @NonNull
  public final ImageView companyLogoImageView;

  @NonNull
  public final TextView dataProviderConnectedToInfoTextView;

  @NonNull
  public final Button dataProviderDisconnectButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final ImageView proPacksImageView;

  @NonNull
  public final View separator;

  @NonNull
  public final ImageView statusImageView;

  @NonNull
  public final TextView versionTextView;

  /**
   * Private; only bind calls it, after checking that every argument is non-null.
   */
  private DrawerHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView appNameTextView,
      @NonNull ImageView backgroundProcessDoneImageView, @NonNull Button changeDataProviderButton,
      @NonNull ImageView companyLogoImageView,
      @NonNull TextView dataProviderConnectedToInfoTextView,
      @NonNull Button dataProviderDisconnectButton, @NonNull ImageView imageView,
      @NonNull ProgressBar loadingProgressBar, @NonNull ImageView proPacksImageView,
      @NonNull View separator, @NonNull ImageView statusImageView,
      @NonNull TextView versionTextView) {
    this.rootView = rootView;
    this.appNameTextView = appNameTextView;
    this.backgroundProcessDoneImageView = backgroundProcessDoneImageView;
    this.changeDataProviderButton = changeDataProviderButton;
    this.companyLogoImageView = companyLogoImageView;
    this.dataProviderConnectedToInfoTextView = dataProviderConnectedToInfoTextView;
    this.dataProviderDisconnectButton = dataProviderDisconnectButton;
    this.imageView = imageView;
    this.loadingProgressBar = loadingProgressBar;
    this.proPacksImageView = proPacksImageView;
    this.separator = separator;
    this.statusImageView = statusImageView;
    this.versionTextView = versionTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach; the caller is responsible for placing
    // getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's attach flag is false even when attaching, so the parent only supplies layout
    // params and the addView below adds the view. parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.drawer_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind can also be called directly on a view inflated elsewhere, as long as it contains all
   * twelve IDs and its root is a LinearLayout.
   */
  @NonNull
  public static DrawerHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id, looks the view up and breaks on null. Since id is written before every
    // search, the code after the block always reports the view that failed: for example, separator
    // when the nine lookups before it succeed but it does not.
    missingId: {
      id = R.id.appNameTextView;
      TextView appNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (appNameTextView == null) {
        break missingId;
      }

      id = R.id.backgroundProcessDoneImageView;
      ImageView backgroundProcessDoneImageView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundProcessDoneImageView == null) {
        break missingId;
      }

      id = R.id.changeDataProviderButton;
      Button changeDataProviderButton = ViewBindings.findChildViewById(rootView, id);
      if (changeDataProviderButton == null) {
        break missingId;
      }

      id = R.id.companyLogoImageView;
      ImageView companyLogoImageView = ViewBindings.findChildViewById(rootView, id);
      if (companyLogoImageView == null) {
        break missingId;
      }

      id = R.id.dataProviderConnectedToInfoTextView;
      TextView dataProviderConnectedToInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (dataProviderConnectedToInfoTextView == null) {
        break missingId;
      }

      id = R.id.dataProviderDisconnectButton;
      Button dataProviderDisconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (dataProviderDisconnectButton == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.proPacksImageView;
      ImageView proPacksImageView = ViewBindings.findChildViewById(rootView, id);
      if (proPacksImageView == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.statusImageView;
      ImageView statusImageView = ViewBindings.findChildViewById(rootView, id);
      if (statusImageView == null) {
        break missingId;
      }

      id = R.id.versionTextView;
      TextView versionTextView = ViewBindings.findChildViewById(rootView, id);
      if (versionTextView == null) {
        break missingId;
      }

      // All twelve lookups succeeded; the root cast throws ClassCastException if the layout's top
      // element is not a LinearLayout.
      return new DrawerHeaderBinding((LinearLayout) rootView, appNameTextView,
          backgroundProcessDoneImageView, changeDataProviderButton, companyLogoImageView,
          dataProviderConnectedToInfoTextView, dataProviderDisconnectButton, imageView,
          loadingProgressBar, proPacksImageView, separator, statusImageView, versionTextView);
    }
    // getResourceName gives the full resource name of the absent ID, which is appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
