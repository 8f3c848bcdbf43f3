/*
 * Callback that receives the product id the user picked in the purchase sheet.
 */
package com.obvevex.photos.dialogs.purchase_dialog;

public interface IPurchaseItemSelectedListener {
    void onInputConfirmed(String purchaseId);
}
