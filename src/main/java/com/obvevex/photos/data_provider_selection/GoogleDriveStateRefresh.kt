/*
 * Syncs the Google Drive controls with two flags: connection picks both texts, and connection or
 * cached data enables and shows the go button.
 */
package com.obvevex.photos.data_provider_selection

import android.view.View
import com.obvevex.photos.R

internal fun refreshGoogleDriveStates(dialog: DataProviderSelectionDialogActivity, isConnected: Boolean, cachedExists: Boolean) {
    val mContext = dialog
    // Each !! throws if that view is not bound yet.
    dialog.googleDriveConnectButton!!.text = mContext.getString(when {
        isConnected -> R.string.disconnect_from_google_drive
        else -> R.string.connect_to_google_drive
    })
    // Cached data can still be opened while disconnected
    dialog.googleDriveGoButton!!.isEnabled =
        isConnected || cachedExists
    dialog.googleDriveConnectedToTextView!!.text = mContext.getString(when {
        isConnected -> R.string.connected_to_google_drive
        else -> R.string.not_connected_to_google_drive
    })
    // With both flags false the button is GONE, taking no layout space.
    dialog.googleDriveGoButton!!.visibility =
        if (isConnected || cachedExists) View.VISIBLE else View.GONE
}
