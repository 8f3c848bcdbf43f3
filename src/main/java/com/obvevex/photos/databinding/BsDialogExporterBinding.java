/*
 * Binds the exporter bottom-sheet layout: a title and a mode TextView, a dragger view, a
 * RadioGroup, two RadioButtons and a Button, all under a ConstraintLayout root. inflate creates
 * the tree and passes its root to bind. bind looks the seven views up alphabetically and stops at
 * the first one absent, throwing with that view's resource name. Only bind calls the constructor,
 * so every instance carries all seven references. They are final and never reassigned.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevex.photos.R;

public final class BsDialogExporterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dialogTitleTextView;

  /**
   * A plain View, so any view class with this id is accepted.
   */
  @NonNull
  public final View dragger;

  @NonNull
  public final RadioButton embeddedInHTML;

  @NonNull
  public final TextView mode;

  /**
   * Typed as Button, so the lookup accepts any Button subclass carrying this id.
   */
  @NonNull
  public final Button openStreetMapRadioButton;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton savedAsFiles;

  private BsDialogExporterBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dialogTitleTextView, @NonNull View dragger,
      @NonNull RadioButton embeddedInHTML, @NonNull TextView mode,
      @NonNull Button openStreetMapRadioButton, @NonNull RadioGroup radioGroup,
      @NonNull RadioButton savedAsFiles) {
    this.rootView = rootView;
    this.dialogTitleTextView = dialogTitleTextView;
    this.dragger = dragger;
    this.embeddedInHTML = embeddedInHTML;
    this.mode = mode;
    this.openStreetMapRadioButton = openStreetMapRadioButton;
    this.radioGroup = radioGroup;
    this.savedAsFiles = savedAsFiles;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BsDialogExporterBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BsDialogExporterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, supplies layout params only. Attaching is separate so that the layout
    // root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.bs_dialog_exporter, parent, false);
    if (attachToParent) {
      // Appends the root as the parent's last child. A null parent fails here when attachToParent
      // is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BsDialogExporterBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.dialogTitleTextView;
      // Descendants of rootView are searched. A view with a matching id but an incompatible class
      // throws ClassCastException here instead of reaching the missing-id path.
      TextView dialogTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitleTextView == null) {
        break missingId;
      }

      id = R.id.dragger;
      View dragger = ViewBindings.findChildViewById(rootView, id);
      if (dragger == null) {
        break missingId;
      }

      id = R.id.embeddedInHTML;
      RadioButton embeddedInHTML = ViewBindings.findChildViewById(rootView, id);
      if (embeddedInHTML == null) {
        break missingId;
      }

      id = R.id.mode;
      TextView mode = ViewBindings.findChildViewById(rootView, id);
      if (mode == null) {
        break missingId;
      }

      id = R.id.openStreetMapRadioButton;
      Button openStreetMapRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (openStreetMapRadioButton == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.savedAsFiles;
      RadioButton savedAsFiles = ViewBindings.findChildViewById(rootView, id);
      if (savedAsFiles == null) {
        break missingId;
      }

      // Only a ConstraintLayout root survives this cast.
      return new BsDialogExporterBinding((ConstraintLayout) rootView, dialogTitleTextView, dragger,
          embeddedInHTML, mode, openStreetMapRadioButton, radioGroup, savedAsFiles);
    }
    // For example, if dialogTitleTextView, dragger and embeddedInHTML exist but mode and
    // radioGroup are both absent, the loop stops at mode. The message then names only mode, and
    // openStreetMapRadioButton onward is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
