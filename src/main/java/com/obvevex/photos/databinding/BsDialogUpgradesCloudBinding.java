/*
 * Binds the views of the layout R.layout.bs_dialog_upgrades_cloud to typed fields so callers reach
 * them without repeated lookups. The static inflate methods inflate that layout and hand its root
 * to bind. bind looks up each of the 34 child views by id and throws a NullPointerException naming
 * the first id not found; otherwise it builds one immutable instance through the private
 * constructor. Callers then read the public final fields directly and use getRoot as the content
 * to show. No state is shared between instances, and each bind call performs fresh lookups.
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
 * Instances exist only through bind, directly or via inflate, because the constructor is private;
 * once built, every field references a view found under the same root and none is ever reassigned.
 */
public final class BsDialogUpgradesCloudBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which satisfies the ViewBinding contract; typed
   * as ConstraintLayout because bind casts the root to that type before constructing.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dialogDescriptionTextView;

  @NonNull
  public final TextView dialogTitleTextView;

  /**
   * Declared as plain View, so bind accepts any view class for this id and callers get only View
   * methods without a cast.
   */
  @NonNull
  public final View dragger;

  /**
   * Present here but not in BsDialogUpgradesLocalBinding, whose bind never looks up this id.
   */
  @NonNull
  public final TextView noteTextView;

  @NonNull
  public final ConstraintLayout professionalCardView;

  /**
   * The numbered packs 1 to 5 and the Ultimate pack each contribute the same four fields in the
   * same order: a ConstraintLayout card, a TextView for the number, a Button for the price and a
   * TextView whose name ends in 0. Code that handles one pack can follow that pattern for the
   * others.
   */
  @NonNull
  public final ConstraintLayout professionalLimitPack1CardView;

  @NonNull
  public final TextView professionalLimitPack1NumberTextView;

  @NonNull
  public final Button professionalLimitPack1PriceButton;

  /**
   * Typed as TextView while professionalLimitPack1PriceButton is a Button, so bind only requires a
   * TextView or a subclass at this id.
   */
  @NonNull
  public final TextView professionalLimitPack1PriceButton0;

  @NonNull
  public final ConstraintLayout professionalLimitPack2CardView;

  @NonNull
  public final TextView professionalLimitPack2NumberTextView;

  @NonNull
  public final Button professionalLimitPack2PriceButton;

  @NonNull
  public final TextView professionalLimitPack2PriceButton0;

  @NonNull
  public final ConstraintLayout professionalLimitPack3CardView;

  @NonNull
  public final TextView professionalLimitPack3NumberTextView;

  @NonNull
  public final Button professionalLimitPack3PriceButton;

  @NonNull
  public final TextView professionalLimitPack3PriceButton0;

  @NonNull
  public final ConstraintLayout professionalLimitPack4CardView;

  @NonNull
  public final TextView professionalLimitPack4NumberTextView;

  @NonNull
  public final Button professionalLimitPack4PriceButton;

  @NonNull
  public final TextView professionalLimitPack4PriceButton0;

  @NonNull
  public final ConstraintLayout professionalLimitPack5CardView;

  @NonNull
  public final TextView professionalLimitPack5NumberTextView;

  @NonNull
  public final Button professionalLimitPack5PriceButton;

  @NonNull
  public final TextView professionalLimitPack5PriceButton0;

  /**
   * Same four-part shape as the numbered packs, but bound from ids with Ultimate in place of a
   * number.
   */
  @NonNull
  public final ConstraintLayout professionalLimitPackUltimateCardView;

  @NonNull
  public final TextView professionalLimitPackUltimateNumberTextView;

  @NonNull
  public final Button professionalLimitPackUltimatePriceButton;

  @NonNull
  public final TextView professionalLimitPackUltimatePriceButton0;

  /**
   * professionalNumberTextView and professionalNumberTextView0 are separate TextViews with
   * separate ids, and bind requires both to exist.
   */
  @NonNull
  public final TextView professionalNumberTextView;

  @NonNull
  public final TextView professionalNumberTextView0;

  @NonNull
  public final Button professionalPriceButton;

  /**
   * upperLimitTextView and usedLimitTextView are the last two lookups in bind, so a layout missing
   * either fails only after all earlier ids were found.
   */
  @NonNull
  public final TextView upperLimitTextView;

  @NonNull
  public final TextView usedLimitTextView;

  private BsDialogUpgradesCloudBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dialogDescriptionTextView, @NonNull TextView dialogTitleTextView,
      @NonNull View dragger, @NonNull TextView noteTextView,
      @NonNull ConstraintLayout professionalCardView,
      @NonNull ConstraintLayout professionalLimitPack1CardView,
      @NonNull TextView professionalLimitPack1NumberTextView,
      @NonNull Button professionalLimitPack1PriceButton,
      @NonNull TextView professionalLimitPack1PriceButton0,
      @NonNull ConstraintLayout professionalLimitPack2CardView,
      @NonNull TextView professionalLimitPack2NumberTextView,
      @NonNull Button professionalLimitPack2PriceButton,
      @NonNull TextView professionalLimitPack2PriceButton0,
      @NonNull ConstraintLayout professionalLimitPack3CardView,
      @NonNull TextView professionalLimitPack3NumberTextView,
      @NonNull Button professionalLimitPack3PriceButton,
      @NonNull TextView professionalLimitPack3PriceButton0,
      @NonNull ConstraintLayout professionalLimitPack4CardView,
      @NonNull TextView professionalLimitPack4NumberTextView,
      @NonNull Button professionalLimitPack4PriceButton,
      @NonNull TextView professionalLimitPack4PriceButton0,
      @NonNull ConstraintLayout professionalLimitPack5CardView,
      @NonNull TextView professionalLimitPack5NumberTextView,
      @NonNull Button professionalLimitPack5PriceButton,
      @NonNull TextView professionalLimitPack5PriceButton0,
      @NonNull ConstraintLayout professionalLimitPackUltimateCardView,
      @NonNull TextView professionalLimitPackUltimateNumberTextView,
      @NonNull Button professionalLimitPackUltimatePriceButton,
      @NonNull TextView professionalLimitPackUltimatePriceButton0,
      @NonNull TextView professionalNumberTextView, @NonNull TextView professionalNumberTextView0,
      @NonNull Button professionalPriceButton, @NonNull TextView upperLimitTextView,
      @NonNull TextView usedLimitTextView) {
    this.rootView = rootView;
    this.dialogDescriptionTextView = dialogDescriptionTextView;
    this.dialogTitleTextView = dialogTitleTextView;
    this.dragger = dragger;
    this.noteTextView = noteTextView;
    this.professionalCardView = professionalCardView;
    this.professionalLimitPack1CardView = professionalLimitPack1CardView;
    this.professionalLimitPack1NumberTextView = professionalLimitPack1NumberTextView;
    this.professionalLimitPack1PriceButton = professionalLimitPack1PriceButton;
    this.professionalLimitPack1PriceButton0 = professionalLimitPack1PriceButton0;
    this.professionalLimitPack2CardView = professionalLimitPack2CardView;
    this.professionalLimitPack2NumberTextView = professionalLimitPack2NumberTextView;
    this.professionalLimitPack2PriceButton = professionalLimitPack2PriceButton;
    this.professionalLimitPack2PriceButton0 = professionalLimitPack2PriceButton0;
    this.professionalLimitPack3CardView = professionalLimitPack3CardView;
    this.professionalLimitPack3NumberTextView = professionalLimitPack3NumberTextView;
    this.professionalLimitPack3PriceButton = professionalLimitPack3PriceButton;
    this.professionalLimitPack3PriceButton0 = professionalLimitPack3PriceButton0;
    this.professionalLimitPack4CardView = professionalLimitPack4CardView;
    this.professionalLimitPack4NumberTextView = professionalLimitPack4NumberTextView;
    this.professionalLimitPack4PriceButton = professionalLimitPack4PriceButton;
    this.professionalLimitPack4PriceButton0 = professionalLimitPack4PriceButton0;
    this.professionalLimitPack5CardView = professionalLimitPack5CardView;
    this.professionalLimitPack5NumberTextView = professionalLimitPack5NumberTextView;
    this.professionalLimitPack5PriceButton = professionalLimitPack5PriceButton;
    this.professionalLimitPack5PriceButton0 = professionalLimitPack5PriceButton0;
    this.professionalLimitPackUltimateCardView = professionalLimitPackUltimateCardView;
    this.professionalLimitPackUltimateNumberTextView = professionalLimitPackUltimateNumberTextView;
    this.professionalLimitPackUltimatePriceButton = professionalLimitPackUltimatePriceButton;
    this.professionalLimitPackUltimatePriceButton0 = professionalLimitPackUltimatePriceButton0;
    this.professionalNumberTextView = professionalNumberTextView;
    this.professionalNumberTextView0 = professionalNumberTextView0;
    this.professionalPriceButton = professionalPriceButton;
    this.upperLimitTextView = upperLimitTextView;
    this.usedLimitTextView = usedLimitTextView;
  }

  /**
   * Returns the same root instance on every call; this is the view to hand to a dialog or
   * container, since all other fields were found beneath it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload for when no parent is known: it passes a null parent and false, so the
   * root gets no layout params from a parent and stays detached.
   */
  @NonNull
  public static BsDialogUpgradesCloudBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching and then, if attachToParent is true, adds the root to parent
   * itself. attachToParent may only be true when parent is non-null, because parent.addView is
   * called unguarded.
   */
  @NonNull
  public static BsDialogUpgradesCloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build layout params from parent
    // while still returning the inflated root rather than parent, and bind needs that root as its
    // argument.
    View root = inflater.inflate(R.layout.bs_dialog_upgrades_cloud, parent, false);
    if (attachToParent) {
      // Adding happens before bind, so if bind then throws for a missing id, the root is already
      // attached to parent.
      parent.addView(root);
    }
    // The returned binding wraps the root inflated just above; nothing is cached between calls.
    return bind(root);
  }

  /**
   * Accepts any already inflated view and checks ids one at a time in a fixed order. rootView must
   * be a ConstraintLayout, since the constructor call casts it; a wrong type there throws
   * ClassCastException only after all 34 lookups succeed.
   */
  @NonNull
  public static BsDialogUpgradesCloudBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block turns every failed lookup into the same exit: break jumps past the return
    // to the error path below, and because id was assigned before the lookup, it still holds the
    // id that failed.
    missingId: {
      // Example: if the layout lacked dialogTitleTextView, this first lookup succeeds, id is then
      // set to R.id.dialogTitleTextView, that lookup returns null, and the message names that id
      // rather than any later one.
      id = R.id.dialogDescriptionTextView;
      // findChildViewById searches the views under rootView. The result is cast to the declared
      // local type at assignment, so a view of an incompatible class at this id throws
      // ClassCastException instead of being returned.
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
      // Since the local is a plain View, any view class at R.id.dragger passes.
      View dragger = ViewBindings.findChildViewById(rootView, id);
      if (dragger == null) {
        break missingId;
      }

      id = R.id.noteTextView;
      TextView noteTextView = ViewBindings.findChildViewById(rootView, id);
      if (noteTextView == null) {
        break missingId;
      }

      id = R.id.professionalCardView;
      // professionalCardView is looked up before the pack groups, which follow in the order 1 to 5
      // and then Ultimate, matching the constructor's parameter order.
      ConstraintLayout professionalCardView = ViewBindings.findChildViewById(rootView, id);
      if (professionalCardView == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack1CardView;
      ConstraintLayout professionalLimitPack1CardView = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack1CardView == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack1NumberTextView;
      TextView professionalLimitPack1NumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack1NumberTextView == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack1PriceButton;
      Button professionalLimitPack1PriceButton = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack1PriceButton == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack1PriceButton0;
      TextView professionalLimitPack1PriceButton0 = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack1PriceButton0 == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack2CardView;
      ConstraintLayout professionalLimitPack2CardView = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack2CardView == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack2NumberTextView;
      TextView professionalLimitPack2NumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack2NumberTextView == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack2PriceButton;
      Button professionalLimitPack2PriceButton = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack2PriceButton == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack2PriceButton0;
      TextView professionalLimitPack2PriceButton0 = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack2PriceButton0 == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack3CardView;
      ConstraintLayout professionalLimitPack3CardView = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack3CardView == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack3NumberTextView;
      TextView professionalLimitPack3NumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack3NumberTextView == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack3PriceButton;
      Button professionalLimitPack3PriceButton = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack3PriceButton == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack3PriceButton0;
      TextView professionalLimitPack3PriceButton0 = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack3PriceButton0 == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack4CardView;
      ConstraintLayout professionalLimitPack4CardView = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack4CardView == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack4NumberTextView;
      TextView professionalLimitPack4NumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack4NumberTextView == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack4PriceButton;
      Button professionalLimitPack4PriceButton = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack4PriceButton == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack4PriceButton0;
      TextView professionalLimitPack4PriceButton0 = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack4PriceButton0 == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack5CardView;
      ConstraintLayout professionalLimitPack5CardView = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack5CardView == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack5NumberTextView;
      TextView professionalLimitPack5NumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack5NumberTextView == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack5PriceButton;
      Button professionalLimitPack5PriceButton = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack5PriceButton == null) {
        break missingId;
      }

      id = R.id.professionalLimitPack5PriceButton0;
      TextView professionalLimitPack5PriceButton0 = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPack5PriceButton0 == null) {
        break missingId;
      }

      id = R.id.professionalLimitPackUltimateCardView;
      ConstraintLayout professionalLimitPackUltimateCardView = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPackUltimateCardView == null) {
        break missingId;
      }

      id = R.id.professionalLimitPackUltimateNumberTextView;
      TextView professionalLimitPackUltimateNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPackUltimateNumberTextView == null) {
        break missingId;
      }

      id = R.id.professionalLimitPackUltimatePriceButton;
      Button professionalLimitPackUltimatePriceButton = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPackUltimatePriceButton == null) {
        break missingId;
      }

      id = R.id.professionalLimitPackUltimatePriceButton0;
      TextView professionalLimitPackUltimatePriceButton0 = ViewBindings.findChildViewById(rootView, id);
      if (professionalLimitPackUltimatePriceButton0 == null) {
        break missingId;
      }

      // These last five lookups also appear in BsDialogUpgradesLocalBinding, with the same R.id
      // constants.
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

      // Reached only when all lookups returned non-null. The arguments must line up one for one
      // with the constructor parameters; since many share a type, a swapped pair would still
      // compile but bind the wrong views.
      return new BsDialogUpgradesCloudBinding((ConstraintLayout) rootView, dialogDescriptionTextView,
          dialogTitleTextView, dragger, noteTextView, professionalCardView,
          professionalLimitPack1CardView, professionalLimitPack1NumberTextView,
          professionalLimitPack1PriceButton, professionalLimitPack1PriceButton0,
          professionalLimitPack2CardView, professionalLimitPack2NumberTextView,
          professionalLimitPack2PriceButton, professionalLimitPack2PriceButton0,
          professionalLimitPack3CardView, professionalLimitPack3NumberTextView,
          professionalLimitPack3PriceButton, professionalLimitPack3PriceButton0,
          professionalLimitPack4CardView, professionalLimitPack4NumberTextView,
          professionalLimitPack4PriceButton, professionalLimitPack4PriceButton0,
          professionalLimitPack5CardView, professionalLimitPack5NumberTextView,
          professionalLimitPack5PriceButton, professionalLimitPack5PriceButton0,
          professionalLimitPackUltimateCardView, professionalLimitPackUltimateNumberTextView,
          professionalLimitPackUltimatePriceButton, professionalLimitPackUltimatePriceButton0,
          professionalNumberTextView, professionalNumberTextView0, professionalPriceButton,
          upperLimitTextView, usedLimitTextView);
    }
    // getResourceName turns the numeric id into its full resource name in package:type/entry form,
    // so the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException whenever a required view is absent, so callers see the
    // failure at bind time instead of a null field later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
