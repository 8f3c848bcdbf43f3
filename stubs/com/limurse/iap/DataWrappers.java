// Stand-in for the billing library com.limurse.iap (Google Play Billing wrapper), written for
// this app's callers: a product's store details and a purchase.
package com.limurse.iap;

public final class DataWrappers {

    private DataWrappers() {
    }

    public static final class ProductDetails {

        private final String price;

        public ProductDetails(final String price) {
            this.price = price;
        }

        /**
         * The formatted price, e.g. "€1.99".
         */
        public String getPrice() {
            return price;
        }
    }

    public static final class PurchaseInfo {

        private final String sku;

        public PurchaseInfo(final String sku) {
            this.sku = sku;
        }

        public String getSku() {
            return sku;
        }
    }
}
