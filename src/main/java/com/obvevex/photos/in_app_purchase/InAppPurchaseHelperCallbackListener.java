/*
 * Callback for completed pro and pro-pack purchases, each with a show-dialog flag.
 */
package com.obvevex.photos.in_app_purchase;

public interface InAppPurchaseHelperCallbackListener {
    void purchasedPro(Boolean showDialog);
    void purchasedProPack(Boolean showDialog);
}
