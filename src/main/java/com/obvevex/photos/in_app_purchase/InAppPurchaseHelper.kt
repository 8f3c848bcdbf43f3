/*
 * Connects the app to a billing connector. getInAppPurchases builds the connector for a fixed list
 * of product ids and registers this object as its purchase listener, and purchase starts a buy
 * flow through it. The connector then calls back with prices, purchases, restores and failures.
 * Purchases and restores set static flags in the companion object, persist them as boolean
 * preferences, and notify the optional callback listener. The companion fields are shared by all
 * instances and read directly from Java, so purchase state outlives any one helper.
 * getInAppPurchases must run before purchase, since purchase dereferences the connector with !!.
 */
package com.obvevex.photos.in_app_purchase

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity

import com.obvevex.photos.MyApplication
import com.obvevex.photos.R
import com.obvevex.photos.preferences.handling.UserPreferencesHandler
import com.obvevex.photos.utils.LogUtil
import com.limurse.iap.DataWrappers
import com.limurse.iap.IapConnector
import com.limurse.iap.PurchaseServiceListener

/**
 * mCallbackListener may be null, and every notification is guarded, so a null listener only
 * silences callbacks while flags and preferences still update.
 */
class InAppPurchaseHelper(private val mCallbackListener: InAppPurchaseHelperCallbackListener?) :

    PurchaseServiceListener {
    /**
     * Null until getInAppPurchases runs; each call replaces it with a new connector that also
     * registers this listener.
     */
    private var mIapConnector: IapConnector? = null
    fun getInAppPurchases(activity: AppCompatActivity) {
        LogUtil.d("InAppPurchaseHelper", "InAppPurchaseHelper: getInAppPurchases")
        // Pro already known from the static flag is reported before the connector exists, with
        // false meaning it was not just bought; the method still goes on to create the connector.
        if (purchasedStatePro) {
            LogUtil.d("InAppPurchaseHelper", "InAppPurchaseHelper: --> already purchasedStatePro")
            if (mCallbackListener != null) {
                mCallbackListener.purchasedPro(false)
            }
        }
        LogUtil.d("InAppPurchaseHelper", "InAppPurchaseHelper: Creating connector...")
        // This id list must match the keys handled in onPricesUpdated and onProductPurchased,
        // which ignore any other id.
        mIapConnector = IapConnector(
            activity,
            listOf(
                "pro",
                "pro_local_storage",
                "pro_google_photos",
                "pro_google_drive",
                "pro_onedrive",
                "pro_dropbox",
                "pro_photoprism",
                "remove_ad_banner",
                "pro_ext_pack_1",
                "pro_ext_pack_2",
                "pro_ext_pack_3",
                "pro_ext_pack_4",
                "pro_ext_pack_5",
                "pro_ext_pack_ultimate"
            ),
            key = MyApplication.get().getString(R.string.inAppPurchaseBase64PublicRSAKey)
        )
        mIapConnector!!.addPurchaseListener(this)

        // Each pack flag is checked on its own, so a user holding several packs gets
        // purchasedProPack(false) once per pack; for example, packs 1 and 3 give two calls.
        if (purchasedStateProPack1) {
            LogUtil.d("InAppPurchaseHelper", "InAppPurchaseHelper: --> already purchasedStateProPack1")
            if (mCallbackListener != null) {
                mCallbackListener.purchasedProPack(false)
            }
        }
        if (purchasedStateProPack2) {
            LogUtil.d("InAppPurchaseHelper", "InAppPurchaseHelper: --> already purchasedStateProPack2")
            if (mCallbackListener != null) {
                mCallbackListener.purchasedProPack(false)
            }
        }
        if (purchasedStateProPack3) {
            LogUtil.d("InAppPurchaseHelper", "InAppPurchaseHelper: --> already purchasedStateProPack3")
            if (mCallbackListener != null) {
                mCallbackListener.purchasedProPack(false)
            }
        }
        if (purchasedStateProPack4) {
            LogUtil.d("InAppPurchaseHelper", "InAppPurchaseHelper: --> already purchasedStateProPack4")
            if (mCallbackListener != null) {
                mCallbackListener.purchasedProPack(false)
            }
        }
        if (purchasedStateProPack5) {
            LogUtil.d("InAppPurchaseHelper", "InAppPurchaseHelper: --> already purchasedStateProPack5")
            if (mCallbackListener != null) {
                mCallbackListener.purchasedProPack(false)
            }
        }
        if (purchasedStateProPackUltimate) {
            LogUtil.d("InAppPurchaseHelper", "InAppPurchaseHelper: --> already purchasedStateProPackUltimate")
            if (mCallbackListener != null) {
                mCallbackListener.purchasedProPack(false)
            }
        }
    }


    /**
     * Keeps the first product details per id. If an id maps to an empty list, value[0] throws, the
     * catch turns that into a toast, and the remaining ids are not processed.
     */
    override fun onPricesUpdated(iapKeyPrices: Map<String, List<DataWrappers.ProductDetails>>) {
        try {
            for ((key, value) in iapKeyPrices) {
                LogUtil.d("InAppPurchaseHelper", "InAppPurchaseHelper: onInAppProductsFetched: $key")
                when (key) {
                    "pro_photoprism", "pro_google_photos", "pro_google_drive", "pro", "pro_onedrive", "pro_dropbox", "pro_local_storage", "remove_ad_banner" -> {
                        // All eight non-pack ids share one slot, so the details kept are from
                        // whichever of them the map iterates last; with both pro and
                        // remove_ad_banner present, only the later entry survives.
                        purchasedProductDetailsPro = value[0]
                    }

                    "pro_ext_pack_ultimate" -> {
                        purchasedProductDetailsProPackUltimate = value[0]
                    }

                    "pro_ext_pack_1" -> {
                        purchasedProductDetailsProPack1 = value[0]
                    }

                    "pro_ext_pack_2" -> {
                        purchasedProductDetailsProPack2 = value[0]
                    }

                    "pro_ext_pack_3" -> {
                        purchasedProductDetailsProPack3 = value[0]
                    }

                    "pro_ext_pack_4" -> {
                        purchasedProductDetailsProPack4 = value[0]
                    }

                    "pro_ext_pack_5" -> {
                        purchasedProductDetailsProPack5 = value[0]
                    }
                }
            }

            LogUtil.d("InAppPurchaseHelper", "InAppPurchaseHelper: getAllPurchases")
        } catch (e: Exception) {
            MyApplication.toastSomething(e)
        }
    }

    /**
     * Each matched id sets its static flag, writes the matching boolean preference under
     * pref_purchases_*, then notifies the listener with justPurchased; ids not in the when only
     * reset justPurchased.
     */
    override fun onProductPurchased(purchaseInfo: DataWrappers.PurchaseInfo) {
        try {
            LogUtil.d("InAppPurchaseHelper", "InAppPurchaseHelper: onProductPurchased: " + purchaseInfo.sku)
            when (purchaseInfo.sku) {
                // Every product that is not an extension pack unlocks pro
                "pro_photoprism", "pro_google_photos", "pro_google_drive", "pro", "pro_onedrive", "pro_dropbox", "pro_local_storage", "remove_ad_banner" -> {
                    LogUtil.d(
                        "InAppPurchaseHelper",
                        "InAppPurchaseHelper: --> purchasedStatePro purchased callback"
                    )
                    purchasedStatePro = true
                    UserPreferencesHandler.writeValue(
                        MyApplication.get(),
                        "pref_purchases_pro",
                        true
                    )
                    if (mCallbackListener != null) {
                        // justPurchased is true here only if purchase() was called and no purchase
                        // or restore callback has reset it since.
                        mCallbackListener.purchasedPro(justPurchased)
                    }
                }

                "pro_ext_pack_ultimate" -> {
                    LogUtil.d(
                        "InAppPurchaseHelper",
                        "InAppPurchaseHelper: --> purchasedStateProPackUltimate purchased callback"
                    )
                    UserPreferencesHandler.writeValue(
                        MyApplication.get(),
                        "pref_purchases_pro_pack_ultimate",
                        true
                    )
                    purchasedStateProPackUltimate = true
                    if (mCallbackListener != null) {
                        mCallbackListener.purchasedProPack(justPurchased)
                    }
                }

                "pro_ext_pack_1" -> {
                    LogUtil.d(
                        "InAppPurchaseHelper",
                        "InAppPurchaseHelper: --> purchasedStateProPack1 purchased callback"
                    )
                    purchasedStateProPack1 = true
                    UserPreferencesHandler.writeValue(
                        MyApplication.get(),
                        "pref_purchases_pro_pack_1",
                        true
                    )
                    if (mCallbackListener != null) {
                        mCallbackListener.purchasedProPack(justPurchased)
                    }
                }

                "pro_ext_pack_2" -> {
                    LogUtil.d(
                        "InAppPurchaseHelper",
                        "InAppPurchaseHelper: --> purchasedStateProPack2 purchased callback"
                    )
                    purchasedStateProPack2 = true
                    UserPreferencesHandler.writeValue(
                        MyApplication.get(),
                        "pref_purchases_pro_pack_2",
                        true
                    )
                    if (mCallbackListener != null) {
                        mCallbackListener.purchasedProPack(justPurchased)
                    }
                }

                "pro_ext_pack_3" -> {
                    LogUtil.d(
                        "InAppPurchaseHelper",
                        "InAppPurchaseHelper: --> purchasedStateProPack3 purchased callback"
                    )
                    purchasedStateProPack3 = true
                    UserPreferencesHandler.writeValue(
                        MyApplication.get(),
                        "pref_purchases_pro_pack_3",
                        true
                    )
                    if (mCallbackListener != null) {
                        mCallbackListener.purchasedProPack(justPurchased)
                    }
                }

                "pro_ext_pack_4" -> {
                    LogUtil.d(
                        "InAppPurchaseHelper",
                        "InAppPurchaseHelper: --> purchasedStateProPack4 purchased callback"
                    )
                    purchasedStateProPack4 = true
                    UserPreferencesHandler.writeValue(
                        MyApplication.get(),
                        "pref_purchases_pro_pack_4",
                        true
                    )
                    if (mCallbackListener != null) {
                        mCallbackListener.purchasedProPack(justPurchased)
                    }
                }

                "pro_ext_pack_5" -> {
                    LogUtil.d(
                        "InAppPurchaseHelper",
                        "InAppPurchaseHelper: --> purchasedStateProPack5 purchased callback"
                    )
                    UserPreferencesHandler.writeValue(
                        MyApplication.get(),
                        "pref_purchases_pro_pack_5",
                        true
                    )
                    purchasedStateProPack5 = true
                    if (mCallbackListener != null) {
                        mCallbackListener.purchasedProPack(justPurchased)
                    }
                }
            }
            // Reset after any callback, matched or not, so only the first purchase or restore
            // delivered after purchase() reports true; purchase("pro") followed by
            // onProductPurchased for pro gives purchasedPro(true), and a later restore gives
            // false.
            justPurchased = false
        } catch (e: Exception) {
            // If writing preferences or the listener throws, the reset above is skipped and
            // justPurchased keeps its value.
            MyApplication.toastSomething(e)
        }
    }

    override fun onProductRestored(purchaseInfo: DataWrappers.PurchaseInfo) {
        // Restores follow the same path as new purchases, so flags and preferences are rewritten
        // and the listener is called, normally with justPurchased false.
        onProductPurchased(purchaseInfo)
    }

    override fun onPurchaseFailed(purchaseInfo: DataWrappers.PurchaseInfo?, billingResponseCode: Int?) {
        // Only reports the billing response code in a toast; justPurchased is not reset here, so
        // it stays true after a failed purchase() until the next purchase or restore callback.
        MyApplication.toastSomething("Purchase failed: $billingResponseCode", "error")
    }

    fun purchase(activity: Activity, productId: String) {
        LogUtil.d("InAppPurchaseHelper", "InAppPurchaseHelper: purchase: $productId")

        // Set before starting the flow so that the matching onProductPurchased can tell the
        // listener this was a fresh purchase.
        justPurchased = true
        // Throws NullPointerException if getInAppPurchases has not created the connector yet.
        mIapConnector!!.purchase(activity, productId)
    }

    companion object {
        /**
         * True between purchase() and the next purchase or restore callback.
         */
        @JvmField
        var justPurchased = false
        /**
         * In this class the flags are only ever set to true, by onProductPurchased; the
         * ProductDetails fields stay null until onPricesUpdated sees their ids.
         */
        @JvmField
        var purchasedStatePro = false
        @JvmField
        var purchasedProductDetailsPro: DataWrappers.ProductDetails? = null
        @JvmField
        var purchasedStateProPack1 = false
        @JvmField
        var purchasedProductDetailsProPack1: DataWrappers.ProductDetails? = null
        @JvmField
        var purchasedStateProPack2 = false
        @JvmField
        var purchasedProductDetailsProPack2: DataWrappers.ProductDetails? = null
        @JvmField
        var purchasedStateProPack3 = false
        @JvmField
        var purchasedProductDetailsProPack3: DataWrappers.ProductDetails? = null
        @JvmField
        var purchasedStateProPack4 = false
        @JvmField
        var purchasedProductDetailsProPack4: DataWrappers.ProductDetails? = null
        @JvmField
        var purchasedStateProPack5 = false
        @JvmField
        var purchasedProductDetailsProPack5: DataWrappers.ProductDetails? = null
        /**
         * Ultimate has its own flag and preference; nothing here makes it set the numbered pack
         * flags.
         */
        @JvmField
        var purchasedStateProPackUltimate = false
        @JvmField
        var purchasedProductDetailsProPackUltimate: DataWrappers.ProductDetails? = null
    }
}
