// Stand-in for the billing library com.limurse.iap (Google Play Billing wrapper), written for
// this app's callers. There is no store here, so it answers "unpaid": no product details are
// known (prices stay unknown), no purchase is ever restored, and a purchase never completes: it
// is reported as failed with Play Billing's BILLING_UNAVAILABLE (3) on the main thread.
// Kotlin because the caller passes `key` as a named argument.
package com.limurse.iap

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

class IapConnector(context: Context, nonConsumableKeys: List<String>, key: String?) {

    private val listeners = CopyOnWriteArrayList<PurchaseServiceListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        Log.d(TAG, "Billing unavailable: ${nonConsumableKeys.size} products of ${context.packageName} stay unpaid")
    }

    fun addPurchaseListener(purchaseServiceListener: PurchaseServiceListener) {
        listeners.add(purchaseServiceListener)
    }

    fun purchase(activity: Activity, sku: String) {
        Log.d(TAG, "Billing unavailable: purchase of $sku from ${activity.localClassName} does not complete")
        mainHandler.post {
            for (listener in listeners) {
                listener.onPurchaseFailed(null, BILLING_UNAVAILABLE)
            }
        }
    }

    private companion object {
        const val TAG = "IapConnector"
        const val BILLING_UNAVAILABLE = 3
    }
}
