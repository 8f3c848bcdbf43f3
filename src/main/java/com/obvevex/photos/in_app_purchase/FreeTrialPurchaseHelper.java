/*
 * Opens a PurchaseDialog whose selection callback passes the chosen SKU to handleClick.
 * handleClick starts the purchase on the given InAppPurchaseHelper, or on
 * MainAppActivity.singletone's helper when that is null. Any exception from the purchase call is
 * shown as a toast instead of propagating.
 */
package com.obvevex.photos.in_app_purchase;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.dialogs.purchase_dialog.PurchaseDialog;

public class FreeTrialPurchaseHelper {
    public static void clickHandler(AppCompatActivity activity, InAppPurchaseHelper inAppPurchaseHelper) {
        new PurchaseDialog(activity, skuDetails -> handleClick(activity, skuDetails, inAppPurchaseHelper));
    }

    private static void handleClick(Activity activity, String sku, InAppPurchaseHelper inAppPurchaseHelper) {
        Log.d("handleClick", sku);
        try {
            (inAppPurchaseHelper == null ? MainAppActivity.singletone.mInAppPurchaseHelper : inAppPurchaseHelper).purchase(activity, sku);
        } catch (Exception e) {
            MyApplication.toastSomething(e);
        }
    }
}
