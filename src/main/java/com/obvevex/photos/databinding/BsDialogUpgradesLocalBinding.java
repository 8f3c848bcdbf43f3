/*
 * Binds the nine child views of R.layout.bs_dialog_upgrades_local to typed fields, following the
 * same inflate, bind and getRoot flow as BsDialogUpgradesCloudBinding but without noteTextView or
 * the pack groups. inflate inflates the layout and passes its root to bind. bind looks up each id
 * in order and throws a NullPointerException naming the first missing one; otherwise it constructs
 * an immutable instance. All nine ids also appear in the cloud binding, yet each class searches
 * only the tree it is given.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvevex.photos.R;

/**
 * Created only via bind, since the constructor is private; each field is set once and points into
 * the tree under rootView.
 */
public final class BsDialogUpgradesLocalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dialogDescriptionTextView;

  @NonNull
  public final TextView dialogTitleTextView;

  @NonNull
  public final View dragger;

  @NonNull
  public final ConstraintLayout professionalCardView;

  @NonNull
  public final TextView professionalNumberTextView;

  @NonNull
  public final TextView professionalNumberTextView0;

  @NonNull
  public final Button professionalPriceButton;

  @NonNull
  public final TextView upperLimitTextView;

  @NonNull
  public final TextView usedLimitTextView;

  /**
   * Takes the views in the order bind passes them. Several parameters share the TextView type, so
   * a swapped argument still compiles, and the order must be kept in step with bind.
   */
  private BsDialogUpgradesLocalBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dialogDescriptionTextView, @NonNull TextView dialogTitleTextView,
      @NonNull View dragger, @NonNull ConstraintLayout professionalCardView,
      @NonNull TextView professionalNumberTextView, @NonNull TextView professionalNumberTextView0,
      @NonNull Button professionalPriceButton, @NonNull TextView upperLimitTextView,
      @NonNull TextView usedLimitTextView) {
    this.rootView = rootView;
    this.dialogDescriptionTextView = dialogDescriptionTextView;
    this.dialogTitleTextView = dialogTitleTextView;
    this.dragger = dragger;
    this.professionalCardView = professionalCardView;
    this.professionalNumberTextView = professionalNumberTextView;
    this.professionalNumberTextView0 = professionalNumberTextView0;
    this.professionalPriceButton = professionalPriceButton;
    this.upperLimitTextView = upperLimitTextView;
    this.usedLimitTextView = usedLimitTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BsDialogUpgradesLocalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Same contract as the cloud binding: parent must be non-null whenever attachToParent is true,
   * because addView is called on it directly.
   */
  @NonNull
  public static BsDialogUpgradesLocalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bs_dialog_upgrades_local, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BsDialogUpgradesLocalBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out with id still set to the missing view's id. For instance, a
    // layout without R.id.dragger passes the first two lookups and then fails naming dragger.
    missingId: {
      id = R.id.dialogDescriptionTextView;
      TextView dialogDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (dialogDescriptionTextView == null) {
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

      id = R.id.professionalCardView;
      ConstraintLayout professionalCardView = ViewBindings.findChildViewById(rootView, id);
      if (professionalCardView == null) {
        break missingId;
      }

      id = R.id.professionalNumberTextView;
      TextView professionalNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (professionalNumberTextView == null) {
        break missingId;
      }

      id = R.id.professionalNumberTextView0;
      TextView professionalNumberTextView0 = ViewBindings.findChildViewById(rootView, id);
      if (professionalNumberTextView0 == null) {
        break missingId;
      }

      id = R.id.professionalPriceButton;
      Button professionalPriceButton = ViewBindings.findChildViewById(rootView, id);
      if (professionalPriceButton == null) {
        break missingId;
      }

      id = R.id.upperLimitTextView;
      TextView upperLimitTextView = ViewBindings.findChildViewById(rootView, id);
      if (upperLimitTextView == null) {
        break missingId;
      }

      id = R.id.usedLimitTextView;
      TextView usedLimitTextView = ViewBindings.findChildViewById(rootView, id);
      if (usedLimitTextView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all nine lookups succeed, so a root
      // of another type throws ClassCastException rather than the missing-id error.
      return new BsDialogUpgradesLocalBinding((ConstraintLayout) rootView, dialogDescriptionTextView,
          dialogTitleTextView, dragger, professionalCardView, professionalNumberTextView,
          professionalNumberTextView0, professionalPriceButton, upperLimitTextView,
          usedLimitTextView);
    }
    // Resolves the id to its resource name so the thrown message identifies the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
