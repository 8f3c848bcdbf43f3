package com.obvevex.photos.dialogs.buy_more_reload_dialog;

import android.content.Context;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obvevex.photos.R;

public class BuyMoreReloadDialog
{

    /**
     * This dialog offers to purchase more or to reload everything after an upgrade
     *
     * @param inputListener The calling class will have to implement this interface
     */
    public BuyMoreReloadDialog(final Context context, final IBuyMoreReloadConfirmedListener inputListener)
    {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        // Back and outside taps are ignored, so the dialog closes only through a button, and
        // exactly one listener method runs.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.purchase_more, (dialogInterface, which) -> inputListener.onBuyMore());
        builder.setNegativeButton(R.string.done_reload_all, (dialogInterface, which) -> inputListener.onClearCacheAndReload());
        builder.setTitle(R.string.upgrade_completed_successfully);
        builder.show();
    }

}
