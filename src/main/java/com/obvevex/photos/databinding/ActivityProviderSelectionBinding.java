/*
 * Gives typed access to the activity_provider_selection layout, whose LinearLayout root holds
 * thirty-one required views, among them icon and text views named local and cloud, a logo, title
 * and privacy text, a connect, connected-to and go trio for each of four provider prefixes, Google
 * sign-in and sign-out controls, and seven separators. inflate creates the view tree and hands its
 * root to bind, which resolves each view by ID in a fixed sequence. The first absent view aborts
 * binding with a NullPointerException naming it; otherwise the private constructor stores every
 * reference once in final fields.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.common.SignInButton;
import com.obvevex.photos.R;

public final class ActivityProviderSelectionBinding implements ViewBinding {
  /**
   * Unlike the other bindings here, the root is a LinearLayout, and bind casts to that type.
   */
  private final LinearLayout rootView;

  /**
   * A ConstraintLayout nested inside the root, looked up by ID like every other child.
   */
  public final ConstraintLayout cloudContainerView;

  public final ImageView cloudIcon;

  public final TextView cloudTextView;

  public final ImageView companyLogoImageView;

  /**
   * The dropbox, googleDrive, oneDrive and photoPrism prefixes each bind the same trio: a connect
   * Button, a connected-to TextView and a go Button.
   */
  public final Button dropboxConnectButton;

  public final TextView dropboxConnectedToTextView;

  public final Button dropboxGoButton;

  public final Button googleDriveConnectButton;

  public final TextView googleDriveConnectedToTextView;

  public final Button googleDriveGoButton;

  /**
   * SignInButton comes from Google Play services, so the layout must place that class under
   * googleSignInButton or the typed lookup fails.
   */
  public final SignInButton googleSignInButton;

  /**
   * Paired with googleSignInButton and googleSignedInAsTextView; only the sign-in control uses the
   * Play services type, the sign-out control is a plain Button.
   */
  public final Button googleSignOutButton;

  public final TextView googleSignedInAsTextView;

  public final ImageView localIcon;

  public final Button localStorageButton;

  public final TextView localTextView;

  public final Button oneDriveConnectButton;

  public final TextView oneDriveConnectedToTextView;

  public final Button oneDriveGoButton;

  public final Button photoPrismConnectButton;

  public final TextView photoPrismConnectedToTextView;

  public final Button photoPrismGoButton;

  public final TextView privacyTextView;

  /**
   * The seven separator fields are plain Views with irregular numeric suffixes; each must still
   * exist in the layout, since bind requires every one.
   */
  public final View separator000;

  public final View separator0000;

  public final View separator001;

  public final View separator003;

  public final View separator03;

  public final View separator04;

  public final View separator05;

  public final TextView title;

  /**
   * The parameter order must match the argument order in bind's return, because many adjacent
   * parameters share a type and a swap would still compile.
   */
  private ActivityProviderSelectionBinding(LinearLayout rootView,
      ConstraintLayout cloudContainerView, ImageView cloudIcon,
      TextView cloudTextView, ImageView companyLogoImageView,
      Button dropboxConnectButton, TextView dropboxConnectedToTextView,
      Button dropboxGoButton, Button googleDriveConnectButton,
      TextView googleDriveConnectedToTextView, Button googleDriveGoButton,
      SignInButton googleSignInButton, Button googleSignOutButton,
      TextView googleSignedInAsTextView, ImageView localIcon,
      Button localStorageButton, TextView localTextView,
      Button oneDriveConnectButton, TextView oneDriveConnectedToTextView,
      Button oneDriveGoButton, Button photoPrismConnectButton,
      TextView photoPrismConnectedToTextView, Button photoPrismGoButton,
      TextView privacyTextView, View separator000, View separator0000,
      View separator001, View separator003, View separator03,
      View separator04, View separator05, TextView title) {
    this.rootView = rootView;
    this.cloudContainerView = cloudContainerView;
    this.cloudIcon = cloudIcon;
    this.cloudTextView = cloudTextView;
    this.companyLogoImageView = companyLogoImageView;
    this.dropboxConnectButton = dropboxConnectButton;
    this.dropboxConnectedToTextView = dropboxConnectedToTextView;
    this.dropboxGoButton = dropboxGoButton;
    this.googleDriveConnectButton = googleDriveConnectButton;
    this.googleDriveConnectedToTextView = googleDriveConnectedToTextView;
    this.googleDriveGoButton = googleDriveGoButton;
    this.googleSignInButton = googleSignInButton;
    this.googleSignOutButton = googleSignOutButton;
    this.googleSignedInAsTextView = googleSignedInAsTextView;
    this.localIcon = localIcon;
    this.localStorageButton = localStorageButton;
    this.localTextView = localTextView;
    this.oneDriveConnectButton = oneDriveConnectButton;
    this.oneDriveConnectedToTextView = oneDriveConnectedToTextView;
    this.oneDriveGoButton = oneDriveGoButton;
    this.photoPrismConnectButton = photoPrismConnectButton;
    this.photoPrismConnectedToTextView = photoPrismConnectedToTextView;
    this.photoPrismGoButton = photoPrismGoButton;
    this.privacyTextView = privacyTextView;
    this.separator000 = separator000;
    this.separator0000 = separator0000;
    this.separator001 = separator001;
    this.separator003 = separator003;
    this.separator03 = separator03;
    this.separator04 = separator04;
    this.separator05 = separator05;
    this.title = title;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is detached and the layout's own root layout params are
   * ignored.
   */
  public static ActivityProviderSelectionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityProviderSelectionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root, not the parent, reaches bind; attaching is
    // done by addView only on request, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_provider_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityProviderSelectionBinding bind(View rootView) {
    // Look up each required view; the first one missing is reported by its ID.
    int id;
    // Every lookup writes id before searching, so a break carries the ID of the first missing
    // view, checked in the order listed here.
    missingId: {
      // A view found under this ID but of another class fails with a ClassCastException at the
      // assignment rather than breaking out.
      id = R.id.cloudContainerView;
      ConstraintLayout cloudContainerView = ViewBindings.findChildViewById(rootView, id);
      if (cloudContainerView == null) {
        break missingId;
      }

      id = R.id.cloudIcon;
      ImageView cloudIcon = ViewBindings.findChildViewById(rootView, id);
      if (cloudIcon == null) {
        break missingId;
      }

      id = R.id.cloudTextView;
      TextView cloudTextView = ViewBindings.findChildViewById(rootView, id);
      if (cloudTextView == null) {
        break missingId;
      }

      id = R.id.companyLogoImageView;
      ImageView companyLogoImageView = ViewBindings.findChildViewById(rootView, id);
      if (companyLogoImageView == null) {
        break missingId;
      }

      // The dropbox trio is resolved as connect button, connected-to text, then go button; the
      // other provider prefixes follow the same order.
      id = R.id.dropboxConnectButton;
      Button dropboxConnectButton = ViewBindings.findChildViewById(rootView, id);
      if (dropboxConnectButton == null) {
        break missingId;
      }

      id = R.id.dropboxConnectedToTextView;
      TextView dropboxConnectedToTextView = ViewBindings.findChildViewById(rootView, id);
      if (dropboxConnectedToTextView == null) {
        break missingId;
      }

      id = R.id.dropboxGoButton;
      Button dropboxGoButton = ViewBindings.findChildViewById(rootView, id);
      if (dropboxGoButton == null) {
        break missingId;
      }

      // The googleDrive trio uses the same connect, connected-to, go order as dropbox.
      id = R.id.googleDriveConnectButton;
      Button googleDriveConnectButton = ViewBindings.findChildViewById(rootView, id);
      if (googleDriveConnectButton == null) {
        break missingId;
      }

      id = R.id.googleDriveConnectedToTextView;
      TextView googleDriveConnectedToTextView = ViewBindings.findChildViewById(rootView, id);
      if (googleDriveConnectedToTextView == null) {
        break missingId;
      }

      id = R.id.googleDriveGoButton;
      Button googleDriveGoButton = ViewBindings.findChildViewById(rootView, id);
      if (googleDriveGoButton == null) {
        break missingId;
      }

      // googleSignInButton is checked between the googleDrive trio and the sign-out views, so a
      // layout missing several Google views reports the earliest in this sequence.
      id = R.id.googleSignInButton;
      SignInButton googleSignInButton = ViewBindings.findChildViewById(rootView, id);
      if (googleSignInButton == null) {
        break missingId;
      }

      id = R.id.googleSignOutButton;
      Button googleSignOutButton = ViewBindings.findChildViewById(rootView, id);
      if (googleSignOutButton == null) {
        break missingId;
      }

      id = R.id.googleSignedInAsTextView;
      TextView googleSignedInAsTextView = ViewBindings.findChildViewById(rootView, id);
      if (googleSignedInAsTextView == null) {
        break missingId;
      }

      // localIcon, localStorageButton and localTextView are required like the cloud views; a
      // layout variant without them cannot be bound.
      id = R.id.localIcon;
      ImageView localIcon = ViewBindings.findChildViewById(rootView, id);
      if (localIcon == null) {
        break missingId;
      }

      id = R.id.localStorageButton;
      Button localStorageButton = ViewBindings.findChildViewById(rootView, id);
      if (localStorageButton == null) {
        break missingId;
      }

      id = R.id.localTextView;
      TextView localTextView = ViewBindings.findChildViewById(rootView, id);
      if (localTextView == null) {
        break missingId;
      }

      // The oneDrive trio is looked up after the local views and before photoPrism.
      id = R.id.oneDriveConnectButton;
      Button oneDriveConnectButton = ViewBindings.findChildViewById(rootView, id);
      if (oneDriveConnectButton == null) {
        break missingId;
      }

      id = R.id.oneDriveConnectedToTextView;
      TextView oneDriveConnectedToTextView = ViewBindings.findChildViewById(rootView, id);
      if (oneDriveConnectedToTextView == null) {
        break missingId;
      }

      id = R.id.oneDriveGoButton;
      Button oneDriveGoButton = ViewBindings.findChildViewById(rootView, id);
      if (oneDriveGoButton == null) {
        break missingId;
      }

      // photoPrismConnectButton opens the last provider trio; its three lookups run after the
      // oneDrive ones.
      id = R.id.photoPrismConnectButton;
      Button photoPrismConnectButton = ViewBindings.findChildViewById(rootView, id);
      if (photoPrismConnectButton == null) {
        break missingId;
      }

      id = R.id.photoPrismConnectedToTextView;
      TextView photoPrismConnectedToTextView = ViewBindings.findChildViewById(rootView, id);
      if (photoPrismConnectedToTextView == null) {
        break missingId;
      }

      id = R.id.photoPrismGoButton;
      Button photoPrismGoButton = ViewBindings.findChildViewById(rootView, id);
      if (photoPrismGoButton == null) {
        break missingId;
      }

      // privacyTextView sits between the provider views and the separators in lookup order.
      id = R.id.privacyTextView;
      TextView privacyTextView = ViewBindings.findChildViewById(rootView, id);
      if (privacyTextView == null) {
        break missingId;
      }

      // Separators are bound as bare Views and checked one by one like the widgets, so removing
      // any of them from the layout breaks binding.
      id = R.id.separator000;
      View separator000 = ViewBindings.findChildViewById(rootView, id);
      if (separator000 == null) {
        break missingId;
      }

      id = R.id.separator0000;
      View separator0000 = ViewBindings.findChildViewById(rootView, id);
      if (separator0000 == null) {
        break missingId;
      }

      id = R.id.separator001;
      View separator001 = ViewBindings.findChildViewById(rootView, id);
      if (separator001 == null) {
        break missingId;
      }

      id = R.id.separator003;
      View separator003 = ViewBindings.findChildViewById(rootView, id);
      if (separator003 == null) {
        break missingId;
      }

      id = R.id.separator03;
      View separator03 = ViewBindings.findChildViewById(rootView, id);
      if (separator03 == null) {
        break missingId;
      }

      id = R.id.separator04;
      View separator04 = ViewBindings.findChildViewById(rootView, id);
      if (separator04 == null) {
        break missingId;
      }

      id = R.id.separator05;
      View separator05 = ViewBindings.findChildViewById(rootView, id);
      if (separator05 == null) {
        break missingId;
      }

      // title is the last lookup, so it is reported missing only when all thirty other views were
      // found.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only after all thirty-one lookups succeed; the cast requires the layout root to be
      // a LinearLayout.
      return new ActivityProviderSelectionBinding((LinearLayout) rootView, cloudContainerView,
          cloudIcon, cloudTextView, companyLogoImageView, dropboxConnectButton,
          dropboxConnectedToTextView, dropboxGoButton, googleDriveConnectButton,
          googleDriveConnectedToTextView, googleDriveGoButton, googleSignInButton,
          googleSignOutButton, googleSignedInAsTextView, localIcon, localStorageButton,
          localTextView, oneDriveConnectButton, oneDriveConnectedToTextView, oneDriveGoButton,
          photoPrismConnectButton, photoPrismConnectedToTextView, photoPrismGoButton,
          privacyTextView, separator000, separator0000, separator001, separator003, separator03,
          separator04, separator05, title);
    }
    // getResourceName expands the numeric id to its package-qualified name, so the message
    // identifies which required view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
