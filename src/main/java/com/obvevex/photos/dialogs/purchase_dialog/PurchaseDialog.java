/*
 * Constructing this object opens the purchase bottom sheet on the caller's support fragment
 * manager, tagged "PurchaseBSFragment", with the listener passed through newInstance.
 */
package com.obvevex.photos.dialogs.purchase_dialog;

import androidx.appcompat.app.AppCompatActivity;

public class PurchaseDialog {
    public PurchaseDialog(AppCompatActivity caller, IPurchaseItemSelectedListener listener) {
        final PurchaseBSFragment addGroupBSFragment = PurchaseBSFragment.newInstance(listener);
        addGroupBSFragment.show(caller.getSupportFragmentManager(), "PurchaseBSFragment");
    }
}
