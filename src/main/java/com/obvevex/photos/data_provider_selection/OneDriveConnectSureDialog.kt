/*
 * Builds a confirmation dialog whose confirm action signs out of OneDrive and passes the result to
 * OneDriveRefreshCallback.
 */
package com.obvevex.photos.data_provider_selection

import android.content.DialogInterface
import com.obvevex.photos.MainAppActivity
import com.obvevex.photos.MyApplication
import com.obvevex.photos.dialogs.sure_dialog.SureDialog

internal fun DataProviderSelectionDialogActivity.createOneDriveConnectDialog(): SureDialog =
    SureDialog(this, null, DialogInterface.OnClickListener { _, _ ->
        try {
            val oneDriveConfig = MainAppActivity.getOneDriveConfig()
            val authenticator = oneDriveConfig.authenticator
            // Init runs on every confirm before logout, binding the authenticator to this activity
            // and the config's executors, HTTP provider and logger.
            authenticator.init(
                oneDriveConfig.executors,
                oneDriveConfig.httpProvider,
                this@createOneDriveConnectDialog,
                oneDriveConfig.logger
            )
            authenticator.logout(
                OneDriveRefreshCallback(
                    this@createOneDriveConnectDialog
                )
            )
        } catch (e: Exception) {
            // Errors from config lookup, init or logout only raise a toast.
            MyApplication.toastSomething(e)
        }
    })
