/*
 * Builds an explicit intent for DetailsAppActivity that carries the data holder id and start
 * position as extras, adds a title extra only when one is given, and starts it from the caller.
 */
package com.obvevex.photos.details

import android.app.Activity
import android.content.Intent

object DetailsHelper {
    @JvmStatic
    @JvmOverloads
    fun startActivity(
            activity: Activity,
            dataHolderId: Int,
            initPosition: Int,
            fixedTitle: String? = null)
    {
        val intent = Intent(activity, DetailsAppActivity::class.java).apply {
            putExtra("dataHolderId", dataHolderId)
            putExtra("initPosition", initPosition)

            if (fixedTitle != null) {
                putExtra("fixedTitle", fixedTitle)
            }
        }

        activity.startActivity(intent)
    }
}
