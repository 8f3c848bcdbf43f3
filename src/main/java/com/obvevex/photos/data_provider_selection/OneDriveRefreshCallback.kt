/*
 * Handles the result of a OneDrive call: success refreshes the activity's states, failure shows
 * the exception as a toast.
 */
package com.obvevex.photos.data_provider_selection

import com.obvevex.photos.MyApplication
import com.onedrive.sdk.concurrency.ICallback
import com.onedrive.sdk.core.ClientException

class OneDriveRefreshCallback(private val activity: DataProviderSelectionDialogActivity) : ICallback<Void> {

    override fun success(aVoid: Void?) {
        activity.refreshStates()
    }

    override fun failure(ex: ClientException) {
        MyApplication.toastSomething(ex)
    }
}
