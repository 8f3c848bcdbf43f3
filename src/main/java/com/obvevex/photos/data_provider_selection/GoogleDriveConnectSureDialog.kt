/*
 * Builds a confirmation dialog whose yes handler, on a background GlobalScope coroutine, takes the
 * last signed-in Google account, builds a Drive service from it and calls getDriveFolder. If that
 * raises UserRecoverableAuthIOException, owner starts the intent the exception carries, with
 * request code 1, so the user can grant access.
 */
package com.obvevex.photos.data_provider_selection

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.obvevex.photos.MainAppActivity
import com.obvevex.photos.R
import com.obvevex.photos.data.loader.provider.cloud_google_drive.MediaLoadingTaskGoogleDrive
import com.obvevex.photos.dialogs.sure_dialog.SureDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Asks for confirmation, then requests access to Google Drive.
 */
fun googleDriveConnectSureDialog(act: DataProviderSelectionDialogActivity, owner: DataProviderSelectionDialogActivity) = SureDialog(act,
        owner.getString(R.string.google_drive_permission),
        yesClickedListener = { _, _ ->
            GlobalScope.launch {
                // Only UserRecoverableAuthIOException is caught, so any other exception from these
                // calls leaves the coroutine unhandled here.
                try {
                    //attempting to auth for cloud access
                    val account = GoogleSignIn.getLastSignedInAccount(act)
                    // With no signed-in account nothing is requested and no prompt is shown.
                    if (account != null) {
                        val googleDriveService = MainAppActivity.getGoogleDriveService(act, account)
                        MediaLoadingTaskGoogleDrive.getDriveFolder(act, googleDriveService)
                    }
                } catch (e: UserRecoverableAuthIOException) {
                    //need user to explicitly allow cloud permission
                    owner.startActivityForResult(e.intent, 1)
                }
            }
        })
