/*
 * Holds typed references to the child views of the bs_dialog_share layout: a button, check boxes,
 * a spinner, radio buttons inside a radio group, a seek bar, a progress bar, an image view and
 * text views. Control enters through either inflate overload, which inflates the layout and hands
 * its root to bind, or goes straight to bind for a view that was inflated elsewhere. bind resolves
 * each child id in turn and builds the instance only when every lookup succeeds, so every public
 * field is set and non-null for the life of the binding. getRoot returns the view that bind was
 * given.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevex.photos.R;

public final class BsDialogShareBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object that was passed to bind,
   * narrowed to ConstraintLayout there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final CheckBox additionalInfoCheckBox;

  @NonNull
  public final Spinner additionalInfoSelection;

  @NonNull
  public final RadioButton bottomLeft;

  @NonNull
  public final RadioButton bottomRight;

  @NonNull
  public final LinearLayout checkboxesView;

  @NonNull
  public final CheckBox dateCheckBox;

  @NonNull
  public final TextView dialogTitleTextView;

  @NonNull
  public final View dragger;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final CheckBox locationCheckBox;

  @NonNull
  public final TextView otherPhotosCountTextView;

  @NonNull
  public final LinearLayout otherPhotosView;

  @NonNull
  public final TextView plusTextView;

  @NonNull
  public final ImageView previewImageView;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final SeekBar sizeBar;

  @NonNull
  public final RadioButton topLeft;

  @NonNull
  public final RadioButton topRight;

  /**
   * Private so that bind is the only way in; bind calls it only after each lookup has returned a
   * view, which is what keeps the NonNull contract on the fields true.
   */
  private BsDialogShareBinding(@NonNull ConstraintLayout rootView, @NonNull Button acceptButton,
      @NonNull CheckBox additionalInfoCheckBox, @NonNull Spinner additionalInfoSelection,
      @NonNull RadioButton bottomLeft, @NonNull RadioButton bottomRight,
      @NonNull LinearLayout checkboxesView, @NonNull CheckBox dateCheckBox,
      @NonNull TextView dialogTitleTextView, @NonNull View dragger,
      @NonNull ProgressBar loadingProgressBar, @NonNull CheckBox locationCheckBox,
      @NonNull TextView otherPhotosCountTextView, @NonNull LinearLayout otherPhotosView,
      @NonNull TextView plusTextView, @NonNull ImageView previewImageView,
      @NonNull RadioGroup radioGroup, @NonNull SeekBar sizeBar, @NonNull RadioButton topLeft,
      @NonNull RadioButton topRight) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.additionalInfoCheckBox = additionalInfoCheckBox;
    this.additionalInfoSelection = additionalInfoSelection;
    this.bottomLeft = bottomLeft;
    this.bottomRight = bottomRight;
    this.checkboxesView = checkboxesView;
    this.dateCheckBox = dateCheckBox;
    this.dialogTitleTextView = dialogTitleTextView;
    this.dragger = dragger;
    this.loadingProgressBar = loadingProgressBar;
    this.locationCheckBox = locationCheckBox;
    this.otherPhotosCountTextView = otherPhotosCountTextView;
    this.otherPhotosView = otherPhotosView;
    this.plusTextView = plusTextView;
    this.previewImageView = previewImageView;
    this.radioGroup = radioGroup;
    this.sizeBar = sizeBar;
    this.topLeft = topLeft;
    this.topRight = topRight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BsDialogShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflated root gets no layout params from a container and is
    // left detached; the caller must attach getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BsDialogShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the returned view is the layout's
    // own root rather than parent, while parent still supplies layout params; the root is then
    // added by hand below.
    View root = inflater.inflate(R.layout.bs_dialog_share, parent, false);
    // Attaching assumes parent is non-null; passing true with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BsDialogShareBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break it identifies the view that was
    // absent.
    int id;
    // Each lookup below breaks out of this labelled block on its first null result, and later ids
    // are never checked, so only the first missing view in this order is reported. For example, if
    // dateCheckBox is absent, id holds R.id.dateCheckBox at the break and the exception names it,
    // even if views further down are also absent.
    missingId: {
      id = R.id.acceptButton;
      // findChildViewById searches the descendants of rootView, and its generic result is assigned
      // to the declared type, so an id that belongs to a view of another class fails with
      // ClassCastException rather than returning null.
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.additionalInfoCheckBox;
      CheckBox additionalInfoCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (additionalInfoCheckBox == null) {
        break missingId;
      }

      id = R.id.additionalInfoSelection;
      Spinner additionalInfoSelection = ViewBindings.findChildViewById(rootView, id);
      if (additionalInfoSelection == null) {
        break missingId;
      }

      id = R.id.bottomLeft;
      RadioButton bottomLeft = ViewBindings.findChildViewById(rootView, id);
      if (bottomLeft == null) {
        break missingId;
      }

      id = R.id.bottomRight;
      RadioButton bottomRight = ViewBindings.findChildViewById(rootView, id);
      if (bottomRight == null) {
        break missingId;
      }

      id = R.id.checkboxesView;
      LinearLayout checkboxesView = ViewBindings.findChildViewById(rootView, id);
      if (checkboxesView == null) {
        break missingId;
      }

      id = R.id.dateCheckBox;
      CheckBox dateCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (dateCheckBox == null) {
        break missingId;
      }

      id = R.id.dialogTitleTextView;
      TextView dialogTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitleTextView == null) {
        break missingId;
      }

      id = R.id.dragger;
      View dragger = ViewBindings.findChildViewById(rootView, id);
      if (dragger == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.locationCheckBox;
      CheckBox locationCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (locationCheckBox == null) {
        break missingId;
      }

      id = R.id.otherPhotosCountTextView;
      TextView otherPhotosCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (otherPhotosCountTextView == null) {
        break missingId;
      }

      id = R.id.otherPhotosView;
      LinearLayout otherPhotosView = ViewBindings.findChildViewById(rootView, id);
      if (otherPhotosView == null) {
        break missingId;
      }

      id = R.id.plusTextView;
      TextView plusTextView = ViewBindings.findChildViewById(rootView, id);
      if (plusTextView == null) {
        break missingId;
      }

      id = R.id.previewImageView;
      ImageView previewImageView = ViewBindings.findChildViewById(rootView, id);
      if (previewImageView == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.sizeBar;
      SeekBar sizeBar = ViewBindings.findChildViewById(rootView, id);
      if (sizeBar == null) {
        break missingId;
      }

      id = R.id.topLeft;
      RadioButton topLeft = ViewBindings.findChildViewById(rootView, id);
      if (topLeft == null) {
        break missingId;
      }

      id = R.id.topRight;
      RadioButton topRight = ViewBindings.findChildViewById(rootView, id);
      if (topRight == null) {
        break missingId;
      }

      // The root itself is cast to ConstraintLayout; a layout whose top element is another type
      // throws ClassCastException here, after all child lookups have passed.
      return new BsDialogShareBinding((ConstraintLayout) rootView, acceptButton,
          additionalInfoCheckBox, additionalInfoSelection, bottomLeft, bottomRight,
          checkboxesView, dateCheckBox, dialogTitleTextView, dragger, loadingProgressBar,
          locationCheckBox, otherPhotosCountTextView, otherPhotosView, plusTextView,
          previewImageView, radioGroup, sizeBar, topLeft, topRight);
    }
    // Reached only through a break; turns the numeric id into its resource name so the message
    // names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here surfaces a layout mismatch at bind time instead of later, when a field would
    // first be dereferenced.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
