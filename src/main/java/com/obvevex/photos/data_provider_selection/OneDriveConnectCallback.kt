/*
 * Reports the outcome of a OneDrive client request to the selection dialog: success refreshes the
 * dialog's provider states, while a ClientException is only shown as a toast, leaving the states
 * as they were.
 */
package com.obvevex.photos.data_provider_selection

import com.obvevex.photos.MyApplication
import com.obvevex.photos.data.loader.provider.cloud_onedrive.DefaultCallback
import com.onedrive.sdk.core.ClientException
import com.onedrive.sdk.extensions.IOneDriveClient

class OneDriveConnectCallback(private val dialog: DataProviderSelectionDialogActivity) :
    DefaultCallback<IOneDriveClient>() {
    override fun success(result: IOneDriveClient) {
        dialog.refreshStates()
    }

    override fun failure(error: ClientException) {
        MyApplication.toastSomething(error)
    }
}
