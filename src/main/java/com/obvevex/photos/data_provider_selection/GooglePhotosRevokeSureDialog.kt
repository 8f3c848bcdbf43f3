/*
 * Builds a confirmation dialog that, on yes, clears the given token in a background coroutine and
 * at once opens the revoke URL, without waiting for the clear to finish.
 */
package com.obvevex.photos.data_provider_selection

import android.content.Intent
import android.net.Uri
import com.obvevex.photos.MainAppActivity
import com.obvevex.photos.MyApplication
import com.obvevex.photos.R
import com.obvevex.photos.dialogs.sure_dialog.SureDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * tokenIfConnected may be null and is passed on unchanged.
 */
fun googlePhotosRevokeSureDialog(act: DataProviderSelectionDialogActivity, owner: DataProviderSelectionDialogActivity, tokenIfConnected: String?) = SureDialog(act, null, yesClickedListener = { _, _ ->
    try {
        GlobalScope.launch {
            try {
                //attempting to clear cloud permission
                MainAppActivity.clearGoogleAuthToken(act, tokenIfConnected)
            } catch (ex: Exception) {
                // Failures while clearing are toasted inside the coroutine, so they never reach
                // the outer catch.
                MyApplication.toastSomething(ex)
            }
        }

        //offer to allow user to revoke the permissions outside the app
        val i = Intent(Intent.ACTION_VIEW)
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        i.data = Uri.parse(owner.getString(R.string.revoke_google_api_permission_url))
        owner.startActivity(i)
    } catch (ex: Exception) {
        // This catch covers building and starting the intent, such as when no activity can open
        // the URL.
        MyApplication.toastSomething(ex)
    }
})
