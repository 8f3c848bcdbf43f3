/*
 * Works out how many media items may be loaded, from the purchase flags and the current data
 * provider, and gives the highest limit any purchase can reach, for display. A limit of -1 means
 * no limit. The SKU constants are the product identifiers of the purchasable items.
 */
package com.obvevex.photos.in_app_purchase;

import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;

public class LimitHelper {
    /**
     * Applies whenever pro is not purchased, for every provider.
     */
    public static final int TRIAL_VERSION_LOAD_ITEMS_LIMIT = 500;
    public static final int PROFESSIONAL_VERSION_LOAD_ITEMS_LIMIT = 20000;
    /**
     * Each pack adds its number on top of the 20000 pro base; the ultimate pack adds 130000.
     */
    public static final int PROFESSIONAL_PACK_1_ADDITIONAL_LOAD_ITEMS_NUMBER = 10000;
    public static final int PROFESSIONAL_PACK_2_ADDITIONAL_LOAD_ITEMS_NUMBER = 10000;
    public static final int PROFESSIONAL_PACK_3_ADDITIONAL_LOAD_ITEMS_NUMBER = 10000;
    public static final int PROFESSIONAL_PACK_4_ADDITIONAL_LOAD_ITEMS_NUMBER = 10000;
    public static final int PROFESSIONAL_PACK_5_ADDITIONAL_LOAD_ITEMS_NUMBER = 10000;
    public static final int PROFESSIONAL_PACK_ULTIMATE_ADDITIONAL_LOAD_ITEMS_NUMBER = 130000;

    /**
     * An older product identifier, kept next to the current SKUs.
     */
    public static final String OLD_REMOVE_AD_BANNER_SKU = "remove_ad_banner";
    public static final String PRO_SKU = "pro";
    public static final String PROFESSIONAL_PACK_1_SKU = "pro_ext_pack_1";
    public static final String PROFESSIONAL_PACK_2_SKU = "pro_ext_pack_2";
    public static final String PROFESSIONAL_PACK_3_SKU = "pro_ext_pack_3";
    public static final String PROFESSIONAL_PACK_4_SKU = "pro_ext_pack_4";
    public static final String PROFESSIONAL_PACK_5_SKU = "pro_ext_pack_5";
    public static final String PROFESSIONAL_PACK_ULTIMATE_SKU = "pro_ext_pack_ultimate";
    public static final String PRO_LOCAL_STORAGE_SKU = "pro_local_storage";
    public static final String PRO_PHOTOPRISM_SKU = "pro_photoprism";
    public static final String PRO_GOOGLE_PHOTOS_SKU = "pro_google_photos";
    public static final String PRO_ONEDRIVE_SKU = "pro_onedrive";
    public static final String PRO_GOOGLE_DRIVE_SKU = "pro_google_drive";
    public static final String PRO_DROPBOX_SKU = "pro_dropbox";
    /**
     * Without pro the limit is 500. With pro, the local provider is unlimited (-1). PhotoPrism is
     * also unlimited once packs 1 to 5 are all bought; the ultimate pack is not needed for that.
     * Otherwise the limit is a sum, for example pro plus packs 1 and 3 gives 20000 + 10000 + 10000
     * = 40000.
     */
    public static int getCurrentLimit() {
        if (!InAppPurchaseHelper.purchasedStatePro)
            return TRIAL_VERSION_LOAD_ITEMS_LIMIT;
        else {
            if (DataProviderSelectionDialogActivity.isLocalContentProvider)
                return -1;
            else if (DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("PhotoPrism") &&
                    InAppPurchaseHelper.purchasedStateProPack1 &&
                    InAppPurchaseHelper.purchasedStateProPack2 &&
                    InAppPurchaseHelper.purchasedStateProPack3 &&
                    InAppPurchaseHelper.purchasedStateProPack4 &&
                    InAppPurchaseHelper.purchasedStateProPack5)
                return -1;
            else {
                // With every pack and ultimate this reaches 20000 + 5 × 10000 + 130000 = 200000.
                int limit = 0;
                limit += PROFESSIONAL_VERSION_LOAD_ITEMS_LIMIT;
                limit += InAppPurchaseHelper.purchasedStateProPack1 ? PROFESSIONAL_PACK_1_ADDITIONAL_LOAD_ITEMS_NUMBER : 0;
                limit += InAppPurchaseHelper.purchasedStateProPack2 ? PROFESSIONAL_PACK_2_ADDITIONAL_LOAD_ITEMS_NUMBER : 0;
                limit += InAppPurchaseHelper.purchasedStateProPack3 ? PROFESSIONAL_PACK_3_ADDITIONAL_LOAD_ITEMS_NUMBER : 0;
                limit += InAppPurchaseHelper.purchasedStateProPack4 ? PROFESSIONAL_PACK_4_ADDITIONAL_LOAD_ITEMS_NUMBER : 0;
                limit += InAppPurchaseHelper.purchasedStateProPack5 ? PROFESSIONAL_PACK_5_ADDITIONAL_LOAD_ITEMS_NUMBER : 0;
                limit += InAppPurchaseHelper.purchasedStateProPackUltimate ? PROFESSIONAL_PACK_ULTIMATE_ADDITIONAL_LOAD_ITEMS_NUMBER : 0;
                return limit;
            }
        }
    }

    /**
     * Ignores purchase state entirely. It returns "Unlimited" for the local provider or
     * PhotoPrism, and otherwise the full sum as text, "200000".
     */
    public static String getMaxUpperLimit() {
        if (DataProviderSelectionDialogActivity.isLocalContentProvider || DataProviderSelectionDialogActivity.currentProviderMemoryCache.equals("PhotoPrism"))
            return "Unlimited";
        else
            return Integer.toString(PROFESSIONAL_VERSION_LOAD_ITEMS_LIMIT
                    + PROFESSIONAL_PACK_1_ADDITIONAL_LOAD_ITEMS_NUMBER
                    + PROFESSIONAL_PACK_2_ADDITIONAL_LOAD_ITEMS_NUMBER
                    + PROFESSIONAL_PACK_3_ADDITIONAL_LOAD_ITEMS_NUMBER
                    + PROFESSIONAL_PACK_4_ADDITIONAL_LOAD_ITEMS_NUMBER
                    + PROFESSIONAL_PACK_5_ADDITIONAL_LOAD_ITEMS_NUMBER
                    + PROFESSIONAL_PACK_ULTIMATE_ADDITIONAL_LOAD_ITEMS_NUMBER);
    }
}
