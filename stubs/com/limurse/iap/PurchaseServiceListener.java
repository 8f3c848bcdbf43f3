// Stand-in for the billing library com.limurse.iap (Google Play Billing wrapper), written for
// this app's callers: what an IapConnector reports to.
package com.limurse.iap;

import java.util.List;
import java.util.Map;

public interface PurchaseServiceListener {

    void onPricesUpdated(Map<String, List<DataWrappers.ProductDetails>> iapKeyPrices);

    void onProductPurchased(DataWrappers.PurchaseInfo purchaseInfo);

    void onProductRestored(DataWrappers.PurchaseInfo purchaseInfo);

    void onPurchaseFailed(DataWrappers.PurchaseInfo purchaseInfo, Integer billingResponseCode);
}
