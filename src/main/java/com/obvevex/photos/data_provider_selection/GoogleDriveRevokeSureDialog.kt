package com.obvevex.photos.data_provider_selection

import android.content.Intent
import android.net.Uri
import com.obvevex.photos.MyApplication
import com.obvevex.photos.R
import com.obvevex.photos.dialogs.sure_dialog.SureDialog

/**
 * Asks for confirmation, then opens the page where the Google API permission can be revoked.
 */
fun googleDriveRevokeSureDialog(act: DataProviderSelectionDialogActivity, owner: DataProviderSelectionDialogActivity) = SureDialog(act, null, yesClickedListener = { _, _ ->
    try {
        // Opens the revoke page in a browser; the Google permission can only be withdrawn there,
        // not from inside the app.
        val i = Intent(Intent.ACTION_VIEW)
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        i.data = Uri.parse(owner.getString(R.string.revoke_google_api_permission_url))
        owner.startActivity(i)
    } catch (ex: Exception) {
        // Covers cases such as no app being able to handle the URL; the error is only shown as a
        // toast.
        MyApplication.toastSomething(ex)
    }
})
