/*
 * Shows a bottom sheet for buying Pro and the extra item packs. It picks a local or cloud layout,
 * then fills in item counts, prices and limit text. Prices come from the product details held by
 * InAppPurchaseHelper. They are read on background threads and written to the buttons on the UI
 * thread, while the purchase flags decide which buttons read "Active" and which are disabled.
 * Every purchase button dismisses the sheet and then hands a product id to the listener, which
 * must be set through newInstance before the view is built.
 */
package com.obvevex.photos.dialogs.purchase_dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseBottomSheetDialogFragment;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.in_app_purchase.InAppPurchaseHelper;
import com.obvevex.photos.in_app_purchase.LimitHelper;
import com.limurse.iap.DataWrappers;

/**
 * Bottom sheet whose content comes from static state in other classes: provider selection,
 * purchase flags, limits and the data holder, all read once while the view is built.
 */
public class PurchaseBSFragment extends BaseBottomSheetDialogFragment {
    /**
     * Receives the chosen product id. It is set only by newInstance and is not stored in the
     * fragment arguments, so a fragment created any other way has it null and closes itself in
     * onCreateView.
     */
    public IPurchaseItemSelectedListener mPurchaseItemSelectedListener;

    /**
     * Creates the sheet and stores the listener directly on the instance; passing null leaves a
     * sheet that dismisses itself as soon as its view is built.
     */
    public static PurchaseBSFragment newInstance(IPurchaseItemSelectedListener purchaseItemSelectedListener) {
        PurchaseBSFragment f = new PurchaseBSFragment();
        f.mPurchaseItemSelectedListener = purchaseItemSelectedListener;
        return f;
    }


    /**
     * Builds and fills the sheet. Texts and enabled states are set synchronously here, but prices
     * arrive later from background threads, so the purchase flags are checked again when the
     * prices are applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        // Local storage gets its own layout and every other provider gets the cloud layout; the
        // two may contain different views, which is why the pack views are null-checked below.
        if (DataProviderSelectionDialogActivity.isLocalContentProvider) {
            v = inflater.inflate(R.layout.bs_dialog_upgrades_local, container, false);
        } else
            v = inflater.inflate(R.layout.bs_dialog_upgrades_cloud, container, false);

        //without a listener no purchase can be handled, so the dialog is closed right away
        if (mPurchaseItemSelectedListener == null) {
            dismiss();
            return v;
        }

        // findViewById returns null for ids missing from the inflated layout. The Pro views and
        // the three limit text views are used without checks, so both layouts must contain them.
        View professionalCardView = v.findViewById(R.id.professionalCardView);
        TextView professionalNumberTextView = v.findViewById(R.id.professionalNumberTextView);
        Button professionalPriceButton = v.findViewById(R.id.professionalPriceButton);

        TextView professionalLimitPack1NumberTextView = v.findViewById(R.id.professionalLimitPack1NumberTextView);
        Button professionalLimitPack1PriceButton = v.findViewById(R.id.professionalLimitPack1PriceButton);

        TextView professionalLimitPack2NumberTextView = v.findViewById(R.id.professionalLimitPack2NumberTextView);
        Button professionalLimitPack2PriceButton = v.findViewById(R.id.professionalLimitPack2PriceButton);

        TextView professionalLimitPack3NumberTextView = v.findViewById(R.id.professionalLimitPack3NumberTextView);
        Button professionalLimitPack3PriceButton = v.findViewById(R.id.professionalLimitPack3PriceButton);

        TextView professionalLimitPack4NumberTextView = v.findViewById(R.id.professionalLimitPack4NumberTextView);
        Button professionalLimitPack4PriceButton = v.findViewById(R.id.professionalLimitPack4PriceButton);

        TextView professionalLimitPack5NumberTextView = v.findViewById(R.id.professionalLimitPack5NumberTextView);
        Button professionalLimitPack5PriceButton = v.findViewById(R.id.professionalLimitPack5PriceButton);

        TextView professionalLimitPackUltimateNumberTextView = v.findViewById(R.id.professionalLimitPackUltimateNumberTextView);
        Button professionalLimitPackUltimatePriceButton = v.findViewById(R.id.professionalLimitPackUltimatePriceButton);

        TextView usedLimitTextView = v.findViewById(R.id.usedLimitTextView);
        TextView noteTextView = v.findViewById(R.id.noteTextView);
        TextView upperLimitTextView = v.findViewById(R.id.upperLimitTextView);

        // Cloud providers show a fixed Pro allowance, for example "20000 items", while local
        // storage shows "Unlimited".
        professionalNumberTextView.setText(!DataProviderSelectionDialogActivity.isLocalContentProvider ? String.format("%d items", 20000) : "Unlimited");
        // Pack 1's count view acts as the marker that the pack rows exist; once it is non-null,
        // every other pack view is assumed non-null too.
        if (professionalLimitPack1NumberTextView != null) {
            // The five regular packs are labelled +10000 items each and the ultimate pack +130000.
            professionalLimitPack1NumberTextView.setText(String.format("+ %d items", 10000));
            professionalLimitPack2NumberTextView.setText(String.format("+ %d items", 10000));
            professionalLimitPack3NumberTextView.setText(String.format("+ %d items", 10000));
            professionalLimitPack4NumberTextView.setText(String.format("+ %d items", 10000));
            professionalLimitPack5NumberTextView.setText(String.format("+ %d items", 10000));
            professionalLimitPackUltimateNumberTextView.setText(String.format("+ %d items", 130000));
        }

        // The Pro price is fetched only when Pro is not owned; otherwise the button keeps the
        // "Active" text set further down.
        if (!InAppPurchaseHelper.purchasedStatePro) {
            try {
                // The product details are read on a new thread and the text is posted back with
                // runOnUiThread, because views may only be changed on the UI thread. "?" appears
                // when the helper holds no details.
                Runnable run = () -> {
                    try {
                        DataWrappers.ProductDetails purchasedProductDetailsPro = MainAppActivity.singletone.mInAppPurchaseHelper.purchasedProductDetailsPro;
                        mActivity.runOnUiThread(() -> professionalPriceButton.setText(purchasedProductDetailsPro != null ? purchasedProductDetailsPro.getPrice() : "?"));
                    } catch (Exception ex) {
                        MyApplication.printStackTrace(ex);
                    }
                };
                (new Thread(run)).start();
            } catch (Exception e) {
                MyApplication.printStackTrace(e);
            }
        }

        if (professionalLimitPack1NumberTextView != null) {
            Button pack1Button = professionalLimitPack1PriceButton;
            Button pack2Button = professionalLimitPack2PriceButton;
            Button pack3Button = professionalLimitPack3PriceButton;
            Button pack4Button = professionalLimitPack4PriceButton;
            Button pack5Button = professionalLimitPack5PriceButton;
            Button ultimatePackButton = professionalLimitPackUltimatePriceButton;

            try {
                // All six pack detail objects are read in one background pass and applied in a
                // single UI-thread post.
                Runnable run = () -> {
                    try {
                        DataWrappers.ProductDetails purchasedProductDetailsProPack1 = MainAppActivity.singletone.mInAppPurchaseHelper.purchasedProductDetailsProPack1;
                        DataWrappers.ProductDetails purchasedProductDetailsProPack2 = MainAppActivity.singletone.mInAppPurchaseHelper.purchasedProductDetailsProPack2;
                        DataWrappers.ProductDetails purchasedProductDetailsProPack3 = MainAppActivity.singletone.mInAppPurchaseHelper.purchasedProductDetailsProPack3;
                        DataWrappers.ProductDetails purchasedProductDetailsProPack4 = MainAppActivity.singletone.mInAppPurchaseHelper.purchasedProductDetailsProPack4;
                        DataWrappers.ProductDetails purchasedProductDetailsProPack5 = MainAppActivity.singletone.mInAppPurchaseHelper.purchasedProductDetailsProPack5;
                        DataWrappers.ProductDetails purchasedProductDetailsProPackUltimate = MainAppActivity.singletone.mInAppPurchaseHelper.purchasedProductDetailsProPackUltimate;

                        mActivity.runOnUiThread(() -> {
                            // This post runs after onCreateView may already have labelled owned
                            // packs "Active". Each pack's purchase flag is therefore checked again
                            // so an owned pack's label is not overwritten by its price, and
                            // missing details again show "?".
                            if (!InAppPurchaseHelper.purchasedStateProPack1)
                                pack1Button.setText(purchasedProductDetailsProPack1 != null ? purchasedProductDetailsProPack1.getPrice() : "?");
                            if (!InAppPurchaseHelper.purchasedStateProPack2)
                                pack2Button.setText(purchasedProductDetailsProPack2 != null ? purchasedProductDetailsProPack2.getPrice() : "?");
                            if (!InAppPurchaseHelper.purchasedStateProPack3)
                                pack3Button.setText(purchasedProductDetailsProPack3 != null ? purchasedProductDetailsProPack3.getPrice() : "?");
                            if (!InAppPurchaseHelper.purchasedStateProPack4)
                                pack4Button.setText(purchasedProductDetailsProPack4 != null ? purchasedProductDetailsProPack4.getPrice() : "?");
                            if (!InAppPurchaseHelper.purchasedStateProPack5)
                                pack5Button.setText(purchasedProductDetailsProPack5 != null ? purchasedProductDetailsProPack5.getPrice() : "?");
                            if (!InAppPurchaseHelper.purchasedStateProPackUltimate)
                                ultimatePackButton.setText(purchasedProductDetailsProPackUltimate != null ? purchasedProductDetailsProPackUltimate.getPrice() : "?");
                        });
                    } catch (Exception ex) {
                        MyApplication.printStackTrace(ex);
                    }
                };
                (new Thread(run)).start();
            } catch (Exception e) {
                MyApplication.printStackTrace(e);
            }
        }

        // Shows how many items the data holder has, adding the current limit only when it is
        // positive. For example, 1500 items with a limit of 20000 give "Items: 1500 of 20000
        // (current limit)", while a limit of 0 or below gives just "Items: 1500".
        try {
            if (LimitHelper.getCurrentLimit() > 0)
                usedLimitTextView.setText(String.format("Items: %s of %s (current limit)", DataHolderSingleton.mediaDataArrayList.size(), LimitHelper.getCurrentLimit()));
            else
                usedLimitTextView.setText(String.format("Items: %s", DataHolderSingleton.mediaDataArrayList.size()));
        } catch (Exception ex) {
            // Failures while reading counts or limits are shown as a toast instead of stopping the
            // view from being built.
            MyApplication.toastSomething(ex);
        }

        try {
            // Shows the value from LimitHelper.getMaxUpperLimit as it is returned; a failure is
            // toasted like the item count above.
            upperLimitTextView.setText(String.format("Max possible upper limit: %s", LimitHelper.getMaxUpperLimit()));
        } catch (Exception ex) {
            MyApplication.toastSomething(ex);
        }

        try {
            // Only the PhotoPrism provider gets the extra note. The name must match exactly, and a
            // null provider name throws here, which the catch turns into a toast.
            if (DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("PhotoPrism")) {
                noteTextView.setText("Note: PhotoPrism is unlimited if all extra packs have been bought (except the last one, that's not needed)");
            }
        } catch (Exception ex) {
            MyApplication.toastSomething(ex);
        }

        // An owned Pro plan locks its button and replaces the price with "Active", so it cannot be
        // bought again.
        if (InAppPurchaseHelper.purchasedStatePro) {
            professionalPriceButton.setEnabled(false);
            professionalPriceButton.setText("Active");
        }

        if (professionalLimitPack1PriceButton != null) {
            // Packs can only be bought on top of Pro. Without Pro, all six pack buttons are
            // disabled but keep their price text; with Pro, only the owned packs are disabled and
            // labelled "Active".
            if (InAppPurchaseHelper.purchasedStatePro) {
                if (InAppPurchaseHelper.purchasedStateProPack1) {
                    professionalLimitPack1PriceButton.setEnabled(false);
                    professionalLimitPack1PriceButton.setText("Active");
                }

                if (InAppPurchaseHelper.purchasedStateProPack2) {
                    professionalLimitPack2PriceButton.setEnabled(false);
                    professionalLimitPack2PriceButton.setText("Active");
                }

                if (InAppPurchaseHelper.purchasedStateProPack3) {
                    professionalLimitPack3PriceButton.setEnabled(false);
                    professionalLimitPack3PriceButton.setText("Active");
                }

                if (InAppPurchaseHelper.purchasedStateProPack4) {
                    professionalLimitPack4PriceButton.setEnabled(false);
                    professionalLimitPack4PriceButton.setText("Active");
                }

                if (InAppPurchaseHelper.purchasedStateProPack5) {
                    professionalLimitPack5PriceButton.setEnabled(false);
                    professionalLimitPack5PriceButton.setText("Active");
                }

                if (InAppPurchaseHelper.purchasedStateProPackUltimate) {
                    professionalLimitPackUltimatePriceButton.setEnabled(false);
                    professionalLimitPackUltimatePriceButton.setText("Active");
                }
            } else {
                professionalLimitPack1PriceButton.setEnabled(false);
                professionalLimitPack2PriceButton.setEnabled(false);
                professionalLimitPack3PriceButton.setEnabled(false);
                professionalLimitPack4PriceButton.setEnabled(false);
                professionalLimitPack5PriceButton.setEnabled(false);
                professionalLimitPackUltimatePriceButton.setEnabled(false);
            }
        }

        // Dismisses the sheet first, then maps the current provider name to a provider-specific
        // Pro product id. For example, "OneDrive" gives "pro_onedrive", and any name not listed
        // falls back to the generic "pro".
        professionalPriceButton.setOnClickListener(v1 -> {
            dismiss();
            String itemId = "";

            switch (DataProviderSelectionDialogActivity.currentProviderMemoryCache) {
                case "Dropbox": {
                    itemId = "pro_dropbox";
                    break;
                }
                case "Google Drive": {
                    itemId = "pro_google_drive";
                    break;
                }
                case "Google Photos": {
                    itemId = "pro_google_photos";
                    break;
                }
                case "OneDrive": {
                    itemId = "pro_onedrive";
                    break;
                }
                case "Local Storage": {
                    itemId = "pro_local_storage";
                    break;
                }
                case "PhotoPrism": {
                    itemId = "pro_photoprism";
                    break;
                }

                default:
                    itemId = "pro";
            }

            // The listener cannot be null here, because onCreateView returned before wiring any
            // click handler when it was null.
            mPurchaseItemSelectedListener.onInputConfirmed(itemId);
        });

        // Pack product ids are the same for every provider, unlike the Pro id above, and the pack
        // handlers are wired only when the pack rows exist.
        if (professionalLimitPack1PriceButton != null) {
            professionalLimitPack1PriceButton.setOnClickListener(v1 -> {
                dismiss();
                mPurchaseItemSelectedListener.onInputConfirmed("pro_ext_pack_1");
            });
            professionalLimitPack2PriceButton.setOnClickListener(v1 -> {
                dismiss();
                mPurchaseItemSelectedListener.onInputConfirmed("pro_ext_pack_2");
            });
            professionalLimitPack3PriceButton.setOnClickListener(v1 -> {
                dismiss();
                mPurchaseItemSelectedListener.onInputConfirmed("pro_ext_pack_3");
            });
            professionalLimitPack4PriceButton.setOnClickListener(v1 -> {
                dismiss();
                mPurchaseItemSelectedListener.onInputConfirmed("pro_ext_pack_4");
            });
            professionalLimitPack5PriceButton.setOnClickListener(v1 -> {
                dismiss();
                mPurchaseItemSelectedListener.onInputConfirmed("pro_ext_pack_5");
            });
            professionalLimitPackUltimatePriceButton.setOnClickListener(v1 -> {
                dismiss();
                mPurchaseItemSelectedListener.onInputConfirmed("pro_ext_pack_ultimate");
            });
        }

        // Returns the filled view, although prices may still be arriving from the background
        // threads started above.
        return v;
    }
}
