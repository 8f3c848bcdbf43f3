/*
 * Builds a confirmation dialog whose yes handler, on a background GlobalScope coroutine, asks for
 * a Google access token for the last signed-in account. A UserRecoverableAuthException makes owner
 * start the intent it carries, with request code 1, so the user can allow access.
 */
package com.obvevex.photos.data_provider_selection

import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.obvevex.photos.MainAppActivity
import com.obvevex.photos.R
import com.obvevex.photos.dialogs.sure_dialog.SureDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Asks for confirmation, then requests access to Google Photos.
 */
fun googlePhotosConnectSureDialog(act: DataProviderSelectionDialogActivity, owner: DataProviderSelectionDialogActivity) = SureDialog(act,
        owner.getString(R.string.google_photos_permission),
        yesClickedListener = { _, _ ->
            GlobalScope.launch {
                try {
                    //attempting to auth for cloud access
                    val account = GoogleSignIn.getLastSignedInAccount(act)
                    // No signed-in account means no token request and no prompt.
                    if (account != null) {
                        // The returned token is not kept here.
                        MainAppActivity.getGoogleAccessToken(act, account)
                    }
                } catch (e: UserRecoverableAuthException) {
                    //need user to explicitly allow cloud permission
                    owner.startActivityForResult(e.intent, 1)
                }
            }
        })
