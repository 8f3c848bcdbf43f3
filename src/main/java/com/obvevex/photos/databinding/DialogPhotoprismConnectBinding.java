/*
 * Binds the dialog_photoprism_connect layout, whose ScrollView root holds four EditText fields, an
 * icon, a text label and two separator views. inflate inflates the layout and passes the root to
 * bind. bind looks up all eight children by ID in field order and builds the binding, or throws
 * naming the first one not found. Because the root is a ScrollView, getRoot returns that type.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevex.photos.R;

public final class DialogPhotoprismConnectBinding implements ViewBinding {
  /**
   * Top-level ScrollView of the layout; getRoot returns it with that type, so callers can use it
   * without a cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText appPasswordEditView;

  @NonNull
  public final ImageView localIcon;

  @NonNull
  public final TextView localTextView;

  @NonNull
  public final EditText passwordEditView;

  @NonNull
  public final View separator0000;

  @NonNull
  public final View separator0001;

  @NonNull
  public final EditText urlEditView;

  @NonNull
  public final EditText userEditView;

  private DialogPhotoprismConnectBinding(@NonNull ScrollView rootView,
      @NonNull EditText appPasswordEditView, @NonNull ImageView localIcon,
      @NonNull TextView localTextView, @NonNull EditText passwordEditView,
      @NonNull View separator0000, @NonNull View separator0001, @NonNull EditText urlEditView,
      @NonNull EditText userEditView) {
    this.rootView = rootView;
    this.appPasswordEditView = appPasswordEditView;
    this.localIcon = localIcon;
    this.localTextView = localTextView;
    this.passwordEditView = passwordEditView;
    this.separator0000 = separator0000;
    this.separator0001 = separator0001;
    this.urlEditView = urlEditView;
    this.userEditView = userEditView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPhotoprismConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; the caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPhotoprismConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach. When attachToParent is true, the explicit addView does
    // it, and parent must then be non-null.
    View root = inflater.inflate(R.layout.dialog_photoprism_connect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPhotoprismConnectBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each of the eight lookups, so breaking out of this block leaves it set
    // to the first ID not found. The order is appPasswordEditView, localIcon, localTextView,
    // passwordEditView, separator0000, separator0001, urlEditView, userEditView.
    missingId: {
      id = R.id.appPasswordEditView;
      EditText appPasswordEditView = ViewBindings.findChildViewById(rootView, id);
      if (appPasswordEditView == null) {
        break missingId;
      }

      id = R.id.localIcon;
      ImageView localIcon = ViewBindings.findChildViewById(rootView, id);
      if (localIcon == null) {
        break missingId;
      }

      id = R.id.localTextView;
      TextView localTextView = ViewBindings.findChildViewById(rootView, id);
      if (localTextView == null) {
        break missingId;
      }

      id = R.id.passwordEditView;
      EditText passwordEditView = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditView == null) {
        break missingId;
      }

      id = R.id.separator0000;
      View separator0000 = ViewBindings.findChildViewById(rootView, id);
      if (separator0000 == null) {
        break missingId;
      }

      id = R.id.separator0001;
      View separator0001 = ViewBindings.findChildViewById(rootView, id);
      if (separator0001 == null) {
        break missingId;
      }

      id = R.id.urlEditView;
      EditText urlEditView = ViewBindings.findChildViewById(rootView, id);
      if (urlEditView == null) {
        break missingId;
      }

      id = R.id.userEditView;
      EditText userEditView = ViewBindings.findChildViewById(rootView, id);
      if (userEditView == null) {
        break missingId;
      }

      // Cast to ScrollView: a layout whose root is another view type fails here with
      // ClassCastException.
      return new DialogPhotoprismConnectBinding((ScrollView) rootView, appPasswordEditView,
          localIcon, localTextView, passwordEditView, separator0000, separator0001, urlEditView,
          userEditView);
    }
    // getResourceName maps the numeric ID back to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
