/*
 * Gives typed access to the views in the grid_linear_show_more layout so callers can set the
 * image, check mark and two text labels without looking each one up again. Callers either inflate
 * the layout through one of the two inflate methods or wrap a view that already exists with bind.
 * Both inflate paths end in bind, which finds every required child and throws if one is absent.
 * The root ConstraintLayout also serves as mainLayout, so getRoot and mainLayout return the same
 * object.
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

import com.obvevex.photos.R;
import com.obvevex.photos.utils.SquareImageView;

public final class GridLinearShowMoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SquareImageView image;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final ImageView mediaChecked;

  @NonNull
  public final TextView showMoreTextFix;

  @NonNull
  public final TextView showMoreTextView;

  private GridLinearShowMoreBinding(@NonNull ConstraintLayout rootView, @NonNull SquareImageView image,
      @NonNull ConstraintLayout mainLayout, @NonNull ImageView mediaChecked,
      @NonNull TextView showMoreTextFix, @NonNull TextView showMoreTextView) {
    this.rootView = rootView;
    this.image = image;
    this.mainLayout = mainLayout;
    this.mediaChecked = mediaChecked;
    this.showMoreTextFix = showMoreTextFix;
    this.showMoreTextView = showMoreTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridLinearShowMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridLinearShowMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is passed only so the inflater can build layout params that suit it;
    // attaching is done by hand below instead of by the inflater.
    View root = inflater.inflate(R.layout.grid_linear_show_more, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridLinearShowMoreBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.image;
      // Lookups run in a fixed order, and the first absent view is the one reported: if both image
      // and show_more_text_fix were missing, the exception would name image.
      SquareImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The root doubles as mainLayout, and a root that is not a ConstraintLayout fails this cast
      // with a ClassCastException before the later lookups run.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.media_checked;
      ImageView mediaChecked = ViewBindings.findChildViewById(rootView, id);
      if (mediaChecked == null) {
        break missingId;
      }

      id = R.id.show_more_text_fix;
      TextView showMoreTextFix = ViewBindings.findChildViewById(rootView, id);
      if (showMoreTextFix == null) {
        break missingId;
      }

      id = R.id.show_more_text_view;
      TextView showMoreTextView = ViewBindings.findChildViewById(rootView, id);
      if (showMoreTextView == null) {
        break missingId;
      }

      return new GridLinearShowMoreBinding((ConstraintLayout) rootView, image, mainLayout,
          mediaChecked, showMoreTextFix, showMoreTextView);
    }
    // Here id still holds the value of the lookup that failed, for example
    // R.id.show_more_text_view when the first three views were found, and getResourceName turns it
    // into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
