/*
 * Logs in to PhotoPrism with the given credentials and refreshes the dialog's states; a failed
 * login skips the refresh and is shown as a toast.
 */
package com.obvevex.photos.data_provider_selection

import com.obvevex.photos.MainAppActivity
import com.obvevex.photos.MyApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DataProviderSelectionDialogActivity.loginToPhotoPrismAndRefresh(user: String, password: String, appPassword: String) {
    try {
        MainAppActivity.loginToPhotoPrism(this@loginToPhotoPrismAndRefresh, user, password, appPassword)
        // Views are touched, so the refresh runs on Main.
        withContext(Dispatchers.Main) {
            refreshStates()
        }
    } catch (e: Exception) {
        MyApplication.toastSomething(e)
    }
}
