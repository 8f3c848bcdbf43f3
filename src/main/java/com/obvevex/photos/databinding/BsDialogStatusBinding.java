/*
 * Binds the bs_dialog_status layout to typed fields: two text views for title and explanation,
 * another text view, an image view, a MaterialButton, a plain View named dragger and a nested
 * ConstraintLayout. Either inflate overload inflates the layout and passes its root to bind. bind
 * resolves all seven child ids in a fixed order and constructs the binding only if each one is
 * present; otherwise it throws, naming the first missing id. getRoot returns the view that bind
 * received.
 */
package com.obvevex.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.obvevex.photos.R;

public final class BsDialogStatusBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dialogTitleTextView;

  @NonNull
  public final View dragger;

  @NonNull
  public final TextView gpsEnabledExplanationTextView;

  @NonNull
  public final MaterialButton gpsEnabledFixButton;

  @NonNull
  public final ImageView gpsEnabledImageView;

  @NonNull
  public final TextView gpsEnabledTextView;

  @NonNull
  public final ConstraintLayout gpsEnabledView;

  /**
   * Only bind calls this, and only once every lookup has returned a view, so no field is ever
   * null.
   */
  private BsDialogStatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dialogTitleTextView, @NonNull View dragger,
      @NonNull TextView gpsEnabledExplanationTextView, @NonNull MaterialButton gpsEnabledFixButton,
      @NonNull ImageView gpsEnabledImageView, @NonNull TextView gpsEnabledTextView,
      @NonNull ConstraintLayout gpsEnabledView) {
    this.rootView = rootView;
    this.dialogTitleTextView = dialogTitleTextView;
    this.dragger = dragger;
    this.gpsEnabledExplanationTextView = gpsEnabledExplanationTextView;
    this.gpsEnabledFixButton = gpsEnabledFixButton;
    this.gpsEnabledImageView = gpsEnabledImageView;
    this.gpsEnabledTextView = gpsEnabledTextView;
    this.gpsEnabledView = gpsEnabledView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BsDialogStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BsDialogStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so that root is the layout's own top view; it is
    // added below only on request, and a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.bs_dialog_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BsDialogStatusBinding bind(@NonNull View rootView) {
    int id;
    // The first null lookup breaks out with id still set to that view's id; for example, a missing
    // gpsEnabledFixButton stops the checks before gpsEnabledImageView is looked up.
    missingId: {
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

      id = R.id.gpsEnabledExplanationTextView;
      TextView gpsEnabledExplanationTextView = ViewBindings.findChildViewById(rootView, id);
      if (gpsEnabledExplanationTextView == null) {
        break missingId;
      }

      id = R.id.gpsEnabledFixButton;
      MaterialButton gpsEnabledFixButton = ViewBindings.findChildViewById(rootView, id);
      if (gpsEnabledFixButton == null) {
        break missingId;
      }

      id = R.id.gpsEnabledImageView;
      ImageView gpsEnabledImageView = ViewBindings.findChildViewById(rootView, id);
      if (gpsEnabledImageView == null) {
        break missingId;
      }

      id = R.id.gpsEnabledTextView;
      TextView gpsEnabledTextView = ViewBindings.findChildViewById(rootView, id);
      if (gpsEnabledTextView == null) {
        break missingId;
      }

      id = R.id.gpsEnabledView;
      // The nested ConstraintLayout is a descendant distinct from rootView, since
      // findChildViewById searches only below the root.
      ConstraintLayout gpsEnabledView = ViewBindings.findChildViewById(rootView, id);
      if (gpsEnabledView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, which throws ClassCastException if the layout's top
      // element is another type.
      return new BsDialogStatusBinding((ConstraintLayout) rootView, dialogTitleTextView, dragger,
          gpsEnabledExplanationTextView, gpsEnabledFixButton, gpsEnabledImageView,
          gpsEnabledTextView, gpsEnabledView);
    }
    // Reached only after a break; the resource name makes the exception message identify the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
