/*
 * Connects the views of the map_layout_main layout to typed fields, so callers can reach each view
 * without looking up ids themselves. Control goes through inflate, which builds the layout and can
 * attach it to a parent, then through bind, which looks up each required id beneath the root in a
 * fixed order. Only when every lookup succeeds does bind call the private constructor, so a
 * finished instance never holds a null view. If any id is absent, bind throws a
 * NullPointerException naming the first one it could not find, and no instance is made.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.obvevex.photos.R;

/**
 * Implementing ViewBinding lets callers treat this type like other bindings through getRoot. Every
 * public field is final and set once in the constructor, so the references stay fixed for the life
 * of the instance.
 */
public final class MapLayoutMainBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. Its ConstraintLayout type comes from the cast
   * in bind, not from a lookup by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomEndButtons;

  @NonNull
  public final LinearLayout bottomStartButtons;

  @NonNull
  public final MaterialButton buttonProviderSwitch;

  @NonNull
  public final MaterialButton buttonShowCountries;

  @NonNull
  public final MaterialButton buttonShowFolders;

  @NonNull
  public final MaterialButton buttonShowGooglePhotosFilter;

  @NonNull
  public final MaterialButton buttonShowKeywords;

  @NonNull
  public final MaterialButton buttonShowLocations;

  @NonNull
  public final MaterialButton buttonShowRating;

  @NonNull
  public final MaterialButton chronixButton;

  @NonNull
  public final ChipGroup chronixChipGroup;

  /**
   * A NestedScrollView in this layout, while the same field name in MapLayoutSubsetBinding is a
   * HorizontalScrollView, so code shared between the two bindings cannot assume one scroll type.
   */
  @NonNull
  public final NestedScrollView chronixScrollView;

  @NonNull
  public final TextView collapseExpandLatestPhotosBlock;

  @NonNull
  public final ImageView companyLogoImageView;

  /**
   * Found by its own id beneath the root, so it is a different view from rootView even though both
   * are ConstraintLayouts.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final MaterialButton drawerMenuButton;

  @NonNull
  public final TextView filterTextView;

  @NonNull
  public final ConstraintLayout knownLocationsView;

  @NonNull
  public final CardView latestPhotosCardView;

  @NonNull
  public final ImageView latestPhotosImageView0Top;

  @NonNull
  public final ImageView latestPhotosImageViewLatest;

  @NonNull
  public final ImageView latestPhotosImageViewPreLatest;

  @NonNull
  public final ImageView latestPhotosImageViewUnknownLocation;

  @NonNull
  public final ConstraintLayout latestPhotosView;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final TextView mapCopyrightTextView;

  @NonNull
  public final MaterialButton mapThemeButton;

  @NonNull
  public final MaterialButton openExternalButton;

  @NonNull
  public final MaterialButton optionsMenuButton;

  @NonNull
  public final MaterialButton purchaseButton;

  @NonNull
  public final MaterialButton reloadButton;

  @NonNull
  public final MaterialButton resetZoomButton;

  @NonNull
  public final MaterialButton searchButton;

  @NonNull
  public final LinearLayout topEndButtons;

  @NonNull
  public final LinearLayout topStartButtons;

  @NonNull
  public final TextView totalNumberOfPhotosTextView;

  @NonNull
  public final TextView totalNumberOfPhotosUnknownLocationsTextView;

  @NonNull
  public final ConstraintLayout unknownLocationsView;

  @NonNull
  public final MaterialButton zoomToCurrentPositionButton;

  /**
   * Private so that bind is the only way in: every argument has already passed a null check there,
   * which is what makes the NonNull field annotations hold.
   */
  private MapLayoutMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomEndButtons, @NonNull LinearLayout bottomStartButtons,
      @NonNull MaterialButton buttonProviderSwitch, @NonNull MaterialButton buttonShowCountries,
      @NonNull MaterialButton buttonShowFolders,
      @NonNull MaterialButton buttonShowGooglePhotosFilter,
      @NonNull MaterialButton buttonShowKeywords, @NonNull MaterialButton buttonShowLocations,
      @NonNull MaterialButton buttonShowRating, @NonNull MaterialButton chronixButton,
      @NonNull ChipGroup chronixChipGroup, @NonNull NestedScrollView chronixScrollView,
      @NonNull TextView collapseExpandLatestPhotosBlock, @NonNull ImageView companyLogoImageView,
      @NonNull ConstraintLayout constraintLayout, @NonNull MaterialButton drawerMenuButton,
      @NonNull TextView filterTextView, @NonNull ConstraintLayout knownLocationsView,
      @NonNull CardView latestPhotosCardView, @NonNull ImageView latestPhotosImageView0Top,
      @NonNull ImageView latestPhotosImageViewLatest,
      @NonNull ImageView latestPhotosImageViewPreLatest,
      @NonNull ImageView latestPhotosImageViewUnknownLocation,
      @NonNull ConstraintLayout latestPhotosView, @NonNull ProgressBar loadingProgressBar,
      @NonNull TextView mapCopyrightTextView, @NonNull MaterialButton mapThemeButton,
      @NonNull MaterialButton openExternalButton, @NonNull MaterialButton optionsMenuButton,
      @NonNull MaterialButton purchaseButton, @NonNull MaterialButton reloadButton,
      @NonNull MaterialButton resetZoomButton, @NonNull MaterialButton searchButton,
      @NonNull LinearLayout topEndButtons, @NonNull LinearLayout topStartButtons,
      @NonNull TextView totalNumberOfPhotosTextView,
      @NonNull TextView totalNumberOfPhotosUnknownLocationsTextView,
      @NonNull ConstraintLayout unknownLocationsView,
      @NonNull MaterialButton zoomToCurrentPositionButton) {
    this.rootView = rootView;
    this.bottomEndButtons = bottomEndButtons;
    this.bottomStartButtons = bottomStartButtons;
    this.buttonProviderSwitch = buttonProviderSwitch;
    this.buttonShowCountries = buttonShowCountries;
    this.buttonShowFolders = buttonShowFolders;
    this.buttonShowGooglePhotosFilter = buttonShowGooglePhotosFilter;
    this.buttonShowKeywords = buttonShowKeywords;
    this.buttonShowLocations = buttonShowLocations;
    this.buttonShowRating = buttonShowRating;
    this.chronixButton = chronixButton;
    this.chronixChipGroup = chronixChipGroup;
    this.chronixScrollView = chronixScrollView;
    this.collapseExpandLatestPhotosBlock = collapseExpandLatestPhotosBlock;
    this.companyLogoImageView = companyLogoImageView;
    this.constraintLayout = constraintLayout;
    this.drawerMenuButton = drawerMenuButton;
    this.filterTextView = filterTextView;
    this.knownLocationsView = knownLocationsView;
    this.latestPhotosCardView = latestPhotosCardView;
    this.latestPhotosImageView0Top = latestPhotosImageView0Top;
    this.latestPhotosImageViewLatest = latestPhotosImageViewLatest;
    this.latestPhotosImageViewPreLatest = latestPhotosImageViewPreLatest;
    this.latestPhotosImageViewUnknownLocation = latestPhotosImageViewUnknownLocation;
    this.latestPhotosView = latestPhotosView;
    this.loadingProgressBar = loadingProgressBar;
    this.mapCopyrightTextView = mapCopyrightTextView;
    this.mapThemeButton = mapThemeButton;
    this.openExternalButton = openExternalButton;
    this.optionsMenuButton = optionsMenuButton;
    this.purchaseButton = purchaseButton;
    this.reloadButton = reloadButton;
    this.resetZoomButton = resetZoomButton;
    this.searchButton = searchButton;
    this.topEndButtons = topEndButtons;
    this.topStartButtons = topStartButtons;
    this.totalNumberOfPhotosTextView = totalNumberOfPhotosTextView;
    this.totalNumberOfPhotosUnknownLocationsTextView = totalNumberOfPhotosUnknownLocationsTextView;
    this.unknownLocationsView = unknownLocationsView;
    this.zoomToCurrentPositionButton = zoomToCurrentPositionButton;
  }

  /**
   * Returns the same view that was passed to bind. Every public field points to a view inside this
   * root's hierarchy.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the inflater has no parent to build layout params for the layout's root
   * from its layout attributes, and nothing is attached.
   */
  @NonNull
  public static MapLayoutMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent lets the inflater build layout params for the new root that suit that
   * parent. The attaching is done by hand below instead of by the inflater.
   */
  @NonNull
  public static MapLayoutMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, LayoutInflater returns the layout's own root. With true it would return the
    // parent, and bind would then search the parent and cast it to ConstraintLayout.
    View root = inflater.inflate(R.layout.map_layout_main, parent, false);
    // Precondition: parent must not be null when attachToParent is true, because addView is called
    // on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a layout that lacks a required id has already been
    // added to parent when bind throws.
    return bind(root);
  }

  /**
   * Works on any view already inflated from this layout, not only one from inflate. The root must
   * be a ConstraintLayout, and all 39 ids below must exist beneath it.
   */
  @NonNull
  public static MapLayoutMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The only normal exit from this block is the return at its end. Each step stores the id
    // before its lookup, so a break leaves id naming the view that failed, and control falls
    // through to the throw.
    missingId: {
      id = R.id.bottomEndButtons;
      // ViewBindings.findChildViewById searches the views under rootView and returns null when
      // none has the id. The generic result is cast to the declared type at this assignment, so a
      // view of the wrong class fails here with a ClassCastException rather than with a null.
      LinearLayout bottomEndButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomEndButtons == null) {
        break missingId;
      }

      id = R.id.bottomStartButtons;
      LinearLayout bottomStartButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomStartButtons == null) {
        break missingId;
      }

      id = R.id.button_provider_switch;
      MaterialButton buttonProviderSwitch = ViewBindings.findChildViewById(rootView, id);
      if (buttonProviderSwitch == null) {
        break missingId;
      }

      // Example: if only button_show_countries is absent, the first three lookups pass, id becomes
      // R.id.button_show_countries, this lookup returns null, and the break skips the remaining
      // lookups, so the error names this id.
      id = R.id.button_show_countries;
      MaterialButton buttonShowCountries = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowCountries == null) {
        break missingId;
      }

      id = R.id.button_show_folders;
      MaterialButton buttonShowFolders = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowFolders == null) {
        break missingId;
      }

      id = R.id.button_show_google_photos_filter;
      MaterialButton buttonShowGooglePhotosFilter = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowGooglePhotosFilter == null) {
        break missingId;
      }

      id = R.id.button_show_keywords;
      MaterialButton buttonShowKeywords = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowKeywords == null) {
        break missingId;
      }

      id = R.id.button_show_locations;
      MaterialButton buttonShowLocations = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowLocations == null) {
        break missingId;
      }

      id = R.id.button_show_rating;
      MaterialButton buttonShowRating = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowRating == null) {
        break missingId;
      }

      id = R.id.chronix_button;
      MaterialButton chronixButton = ViewBindings.findChildViewById(rootView, id);
      if (chronixButton == null) {
        break missingId;
      }

      id = R.id.chronixChipGroup;
      ChipGroup chronixChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chronixChipGroup == null) {
        break missingId;
      }

      id = R.id.chronixScrollView;
      NestedScrollView chronixScrollView = ViewBindings.findChildViewById(rootView, id);
      if (chronixScrollView == null) {
        break missingId;
      }

      id = R.id.collapseExpandLatestPhotosBlock;
      TextView collapseExpandLatestPhotosBlock = ViewBindings.findChildViewById(rootView, id);
      if (collapseExpandLatestPhotosBlock == null) {
        break missingId;
      }

      id = R.id.companyLogoImageView;
      ImageView companyLogoImageView = ViewBindings.findChildViewById(rootView, id);
      if (companyLogoImageView == null) {
        break missingId;
      }

      // Searched by id like every other view, so a layout whose root carried this id would not
      // satisfy the lookup, because the search covers only the views under the root.
      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.drawer_menu_button;
      MaterialButton drawerMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (drawerMenuButton == null) {
        break missingId;
      }

      id = R.id.filter_text_view;
      TextView filterTextView = ViewBindings.findChildViewById(rootView, id);
      if (filterTextView == null) {
        break missingId;
      }

      id = R.id.knownLocationsView;
      ConstraintLayout knownLocationsView = ViewBindings.findChildViewById(rootView, id);
      if (knownLocationsView == null) {
        break missingId;
      }

      id = R.id.latestPhotosCardView;
      CardView latestPhotosCardView = ViewBindings.findChildViewById(rootView, id);
      if (latestPhotosCardView == null) {
        break missingId;
      }

      id = R.id.latestPhotosImageView0Top;
      ImageView latestPhotosImageView0Top = ViewBindings.findChildViewById(rootView, id);
      if (latestPhotosImageView0Top == null) {
        break missingId;
      }

      id = R.id.latestPhotosImageViewLatest;
      ImageView latestPhotosImageViewLatest = ViewBindings.findChildViewById(rootView, id);
      if (latestPhotosImageViewLatest == null) {
        break missingId;
      }

      id = R.id.latestPhotosImageViewPreLatest;
      ImageView latestPhotosImageViewPreLatest = ViewBindings.findChildViewById(rootView, id);
      if (latestPhotosImageViewPreLatest == null) {
        break missingId;
      }

      id = R.id.latestPhotosImageViewUnknownLocation;
      ImageView latestPhotosImageViewUnknownLocation = ViewBindings.findChildViewById(rootView, id);
      if (latestPhotosImageViewUnknownLocation == null) {
        break missingId;
      }

      id = R.id.latestPhotosView;
      ConstraintLayout latestPhotosView = ViewBindings.findChildViewById(rootView, id);
      if (latestPhotosView == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.map_copyright_text_view;
      TextView mapCopyrightTextView = ViewBindings.findChildViewById(rootView, id);
      if (mapCopyrightTextView == null) {
        break missingId;
      }

      id = R.id.map_theme_button;
      MaterialButton mapThemeButton = ViewBindings.findChildViewById(rootView, id);
      if (mapThemeButton == null) {
        break missingId;
      }

      id = R.id.open_external_button;
      MaterialButton openExternalButton = ViewBindings.findChildViewById(rootView, id);
      if (openExternalButton == null) {
        break missingId;
      }

      id = R.id.options_menu_button;
      MaterialButton optionsMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (optionsMenuButton == null) {
        break missingId;
      }

      id = R.id.purchase_button;
      MaterialButton purchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseButton == null) {
        break missingId;
      }

      id = R.id.reload_button;
      MaterialButton reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      id = R.id.reset_zoom_button;
      MaterialButton resetZoomButton = ViewBindings.findChildViewById(rootView, id);
      if (resetZoomButton == null) {
        break missingId;
      }

      id = R.id.search_button;
      MaterialButton searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.topEndButtons;
      LinearLayout topEndButtons = ViewBindings.findChildViewById(rootView, id);
      if (topEndButtons == null) {
        break missingId;
      }

      id = R.id.topStartButtons;
      LinearLayout topStartButtons = ViewBindings.findChildViewById(rootView, id);
      if (topStartButtons == null) {
        break missingId;
      }

      id = R.id.totalNumberOfPhotosTextView;
      TextView totalNumberOfPhotosTextView = ViewBindings.findChildViewById(rootView, id);
      if (totalNumberOfPhotosTextView == null) {
        break missingId;
      }

      id = R.id.totalNumberOfPhotosUnknownLocationsTextView;
      TextView totalNumberOfPhotosUnknownLocationsTextView = ViewBindings.findChildViewById(rootView, id);
      if (totalNumberOfPhotosUnknownLocationsTextView == null) {
        break missingId;
      }

      id = R.id.unknownLocationsView;
      ConstraintLayout unknownLocationsView = ViewBindings.findChildViewById(rootView, id);
      if (unknownLocationsView == null) {
        break missingId;
      }

      // The last of the 39 checks. Once it passes, every local view is non-null and the block can
      // return.
      id = R.id.zoom_to_current_position_button;
      MaterialButton zoomToCurrentPositionButton = ViewBindings.findChildViewById(rootView, id);
      if (zoomToCurrentPositionButton == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the layout's root is not a ConstraintLayout. The
      // arguments must stay in the same order as the constructor's parameters, because several
      // neighbours share a type and a swap would still compile.
      return new MapLayoutMainBinding((ConstraintLayout) rootView, bottomEndButtons,
          bottomStartButtons, buttonProviderSwitch, buttonShowCountries, buttonShowFolders,
          buttonShowGooglePhotosFilter, buttonShowKeywords, buttonShowLocations, buttonShowRating,
          chronixButton, chronixChipGroup, chronixScrollView, collapseExpandLatestPhotosBlock,
          companyLogoImageView, constraintLayout, drawerMenuButton, filterTextView,
          knownLocationsView, latestPhotosCardView, latestPhotosImageView0Top,
          latestPhotosImageViewLatest, latestPhotosImageViewPreLatest,
          latestPhotosImageViewUnknownLocation, latestPhotosView, loadingProgressBar,
          mapCopyrightTextView, mapThemeButton, openExternalButton, optionsMenuButton,
          purchaseButton, reloadButton, resetZoomButton, searchButton, topEndButtons,
          topStartButtons, totalNumberOfPhotosTextView, totalNumberOfPhotosUnknownLocationsTextView,
          unknownLocationsView, zoomToCurrentPositionButton);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, at bind time, keeps a half-built binding from existing and reports the missing
    // view before any field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
