/*
 * Shows a dialog where the user picks a media source: local storage, Google Drive, OneDrive,
 * Dropbox or PhotoPrism. The user can also connect or disconnect each cloud account here. onCreate
 * binds the views and click handlers, then calls refreshStates, and onResume calls it again after
 * storing any new Dropbox token. refreshStates reads the Google sign-in, stored tokens and cached
 * item lists to set each button's text, enabled state and visibility. Connect handlers run a
 * sign-in flow or a confirmation, then refresh again. The Go handlers call providerSelected, which
 * stores the choice, updates the companion's static flags and posts ProviderSelectedEvent, and
 * then the dialog finishes.
 */
package com.obvevex.photos.data_provider_selection

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dropbox.core.android.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.obvevex.photos.MainAppActivity
import com.obvevex.photos.MyApplication
import com.obvevex.photos.MyApplication.Companion.printStackTrace
import com.obvevex.photos.MyApplication.Companion.toastSomething
import com.obvevex.photos.R
import com.obvevex.photos._framework.BaseDialogActivity
import com.obvevex.photos.data.loader.provider.MediaItemListCacheHelper
import com.obvevex.photos.data.loader.provider.cloud_google_drive.MediaLoadingTaskGoogleDrive
import com.obvevex.photos.dialogs.photoprism_connect_dialog.PhotoPrismConnectDialog
import com.obvevex.photos.dialogs.sure_dialog.SureDialog
import com.obvevex.photos.events.ProviderSelectedEvent
import com.obvevex.photos.preferences.handling.UserPreferencesHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Outside touches are ignored and back does nothing, so this dialog closes only through finish()
 * in the local-storage and Go handlers.
 */
class DataProviderSelectionDialogActivity : BaseDialogActivity() {

    private lateinit var localStorageButton: Button
    private lateinit var privacyTextView: TextView
    private lateinit var googleSignInButton: SignInButton
    private lateinit var googleSignOutButton: Button
    /**
     * Internal rather than private so that refreshGoogleDriveStates, which receives this activity,
     * can set the Drive button and label.
     */
    internal lateinit var googleDriveConnectButton: Button
    internal lateinit var googleDriveGoButton: Button
    private lateinit var oneDriveConnectButton: Button
    private lateinit var oneDriveGoButton: Button
    private lateinit var dropboxConnectButton: Button
    private lateinit var dropboxGoButton: Button
    private lateinit var photoPrismConnectButton: Button
    private lateinit var photoPrismGoButton: Button

    private lateinit var googleSignedInAsTextView: TextView
    internal lateinit var googleDriveConnectedToTextView: TextView
    private lateinit var oneDriveConnectedToTextView: TextView
    private lateinit var dropboxConnectedToTextView: TextView
    private lateinit var photoPrismConnectedToTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set ahead of super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        forceLight = true
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_provider_selection)

        //region Get GUI references

        localStorageButton = findViewById(R.id.localStorageButton)
        privacyTextView = findViewById(R.id.privacyTextView)

        googleSignInButton = findViewById(R.id.googleSignInButton)
        googleSignOutButton = findViewById(R.id.googleSignOutButton)
        googleDriveConnectButton = findViewById(R.id.googleDriveConnectButton)
        googleDriveGoButton = findViewById(R.id.googleDriveGoButton)

        oneDriveConnectButton = findViewById(R.id.oneDriveConnectButton)
        oneDriveGoButton = findViewById(R.id.oneDriveGoButton)

        dropboxConnectButton = findViewById(R.id.dropboxConnectButton)
        dropboxGoButton = findViewById(R.id.dropboxGoButton)

        photoPrismConnectButton = findViewById(R.id.photoPrismConnectButton)
        photoPrismGoButton = findViewById(R.id.photoPrismGoButton)

        googleSignedInAsTextView = findViewById(R.id.googleSignedInAsTextView)
        googleDriveConnectedToTextView = findViewById(R.id.googleDriveConnectedToTextView)
        oneDriveConnectedToTextView = findViewById(R.id.oneDriveConnectedToTextView)
        dropboxConnectedToTextView = findViewById(R.id.dropboxConnectedToTextView)
        photoPrismConnectedToTextView = findViewById(R.id.photoPrismConnectedToTextView)

        //endregion

        title = null
        val b = this
        // Together with the empty onBackPressed, this keeps the user in the dialog until a
        // provider is chosen.
        setFinishOnTouchOutside(false)

        //region Button click events

        localStorageButton.setOnClickListener { b.useLocalStorageButtonClicked() }
        privacyTextView.setOnClickListener { b.privacyTextViewClicked() }

        googleSignInButton.setOnClickListener { b.googleSignInButtonClicked() }
        googleSignOutButton.setOnClickListener { b.googleSignOutButtonClicked() }
        googleDriveConnectButton.setOnClickListener { b.googleDriveConnectButtonClicked() }
        googleDriveGoButton.setOnClickListener { b.googleDriveGoButtonClicked() }

        oneDriveConnectButton.setOnClickListener { b.oneDriveConnectButtonClicked() }
        oneDriveGoButton.setOnClickListener { b.oneDriveGoButtonClicked() }

        dropboxConnectButton.setOnClickListener { b.dropboxConnectButtonClicked() }
        dropboxGoButton.setOnClickListener { b.dropboxGoButtonClicked() }

        photoPrismConnectButton.setOnClickListener { b.photoPrismConnectButtonClicked() }
        photoPrismGoButton.setOnClickListener { b.photoPrismGoButtonClicked() }

        //endregion

        refreshStates()
    }

    /**
     * The Dropbox OAuth flow started in dropboxConnectButtonClicked returns the user to this
     * activity, so the token is collected here rather than in a result callback.
     */
    override fun onResume() {
        super.onResume()

        //Get access token. This should only be executed once after successful authentication,
        //can be empty otherwise
        val accessToken = UserPreferencesHandler.readValue(this, "pref_key_dropbox_access_token") as String?
        if (accessToken.isNullOrEmpty()) {
            // A token is stored only while the saved one is null or empty, so an existing token is
            // never overwritten. After a disconnect writes "", a token that Auth still returns can
            // be stored again.
            Auth.getOAuth2Token()?.let {
                UserPreferencesHandler.writeValue(this, "pref_key_dropbox_access_token", it)
            }
        }

        // Refreshing on every resume picks up sign-ins and token changes made while this activity
        // was in the background.
        refreshStates()
    }

    /**
     * Each provider is updated inside its own try block, so an exception for one provider shows a
     * toast but still lets the later providers update. The outer try only guards the Google
     * account lookup.
     */
    internal fun refreshStates() {
        try {
            val googleAccount = GoogleSignIn.getLastSignedInAccount(this)
            val googleSignedIn = googleAccount != null

            try {
                googleSignInButton.isEnabled = !googleSignedIn
                // Reads the sign-in button's enabled state just set above, so these two lines must
                // stay in this order; the sign-out button is visible exactly when the user is
                // signed in.
                googleSignOutButton.isEnabled = !googleSignInButton.isEnabled
                googleSignOutButton.visibility = if (googleSignInButton.isEnabled) View.GONE else View.VISIBLE
                // The email comes through a safe call, so an account without an email shows the
                // label followed by "null".
                googleSignedInAsTextView.text = if (googleSignedIn) "${getString(R.string.signed_in_as_x)} ${googleAccount?.email}" else getString(R.string.not_signed_in)
            } catch (e: Exception) { toastSomething(e) }

            try {
                // The cache check runs on the calling thread before the coroutine starts, and its
                // value is captured for the later main-thread update.
                val googleDriveCacheFileExists = MediaItemListCacheHelper.cachedExists("Google Drive")

                // Both Drive buttons follow the sign-in state here; their final text and
                // visibility when signed in are set later by refreshGoogleDriveStates.
                googleDriveConnectButton.isEnabled = googleSignedIn
                googleDriveGoButton.isEnabled = googleSignedIn

                if (googleSignedIn) {
                    // isConnectedToGoogleDrive makes blocking service calls, so it runs in a
                    // background coroutine and only the view update switches back to
                    // Dispatchers.Main.
                    GlobalScope.launch {
                        val connectedToGoogleDrive = isConnectedToGoogleDrive()

                        withContext(Dispatchers.Main) {
                            refreshGoogleDriveStates(this@DataProviderSelectionDialogActivity, connectedToGoogleDrive, googleDriveCacheFileExists)
                        }
                    }
                } else {
                    googleDriveConnectButton.text = getString(R.string.connect_to_google_drive)
                    googleDriveConnectedToTextView.text = "${getString(R.string.not_connected_to_google_drive)}. ${getString(R.string.sign_in_first)}"
                    googleDriveGoButton.visibility = View.GONE
                }
            } catch (e: Exception) { toastSomething(e) }

            try {
                val oneDriveCacheFileExists = MediaItemListCacheHelper.cachedExists("OneDrive")
                oneDriveGoButton.isEnabled = oneDriveCacheFileExists

                val connectedToOneDrive = isConnectedToOneDrive()

                oneDriveConnectButton.text = if (connectedToOneDrive) getString(R.string.disconnect_from_onedrive) else getString(R.string.connect_to_onedrive)
                oneDriveGoButton.isEnabled = connectedToOneDrive || oneDriveCacheFileExists
                oneDriveConnectedToTextView.text = if (connectedToOneDrive) getString(R.string.connected_to_onedrive) else getString(R.string.not_connected_to_onedrive)
                // Go stays available when only a cache exists. For example, disconnected with a
                // cached list gives a visible, enabled Go button next to a "connect" label.
                oneDriveGoButton.visibility = if (connectedToOneDrive || oneDriveCacheFileExists) View.VISIBLE else View.GONE
            } catch (e: Exception) { toastSomething(e) }

            try {
                val dropboxCacheFileExists = MediaItemListCacheHelper.cachedExists("Dropbox")
                dropboxGoButton.isEnabled = dropboxCacheFileExists

                val connectedToDropbox = isConnectedToDropbox()

                dropboxConnectButton.text = if (connectedToDropbox) getString(R.string.disconnect_from_dropbox) else getString(R.string.connect_to_dropbox)
                dropboxGoButton.isEnabled = connectedToDropbox || dropboxCacheFileExists
                dropboxConnectedToTextView.text = if (connectedToDropbox) getString(R.string.connected_to_dropbox) else getString(R.string.not_connected_to_dropbox)
                dropboxGoButton.visibility = if (connectedToDropbox || dropboxCacheFileExists) View.VISIBLE else View.GONE
            } catch (e: Exception) { toastSomething(e) }

            try {
                // URL and user are read only for the label, shown as "user@url" when connected.
                val photoPrismUrl = UserPreferencesHandler.readValue(this, "pref_key_photoprism_url") as String?
                val photoPrismUser = UserPreferencesHandler.readValue(this, "pref_key_photoprism_user") as String?
                val photoPrismCacheFileExists = MediaItemListCacheHelper.cachedExists("PhotoPrism")
                photoPrismGoButton.isEnabled = photoPrismCacheFileExists

                val connectedToPhotoPrism = isConnectedToPhotoPrism()

                photoPrismConnectButton.text = if (connectedToPhotoPrism) getString(R.string.disconnect_from_photoPrism) else getString(R.string.connect_to_photoPrism)
                photoPrismGoButton.isEnabled = connectedToPhotoPrism || photoPrismCacheFileExists
                photoPrismConnectedToTextView.text = if (connectedToPhotoPrism) "${getString(R.string.connected_to_photoPrism)} ($photoPrismUser@$photoPrismUrl)" else getString(R.string.not_connected_to_photoPrism)
                photoPrismGoButton.visibility = if (connectedToPhotoPrism || photoPrismCacheFileExists) View.VISIBLE else View.GONE
            } catch (e: Exception) { toastSomething(e) }
        } catch (e: Exception) { toastSomething(e) }
    }

    /**
     * Returns the Google access token for the last signed-in account. It returns null when nobody
     * is signed in or the token call throws, so null means "not connected".
     */
    private fun isConnectedToGooglePhotos(): String? {
        val googleAccount = GoogleSignIn.getLastSignedInAccount(this)
        if (googleAccount != null) {
            val accessToken: String?

            try {
                accessToken = MainAppActivity.getGoogleAccessToken(this, googleAccount)
            } catch (e: Exception) {
                return null
            }

            return accessToken
        } else {
            return null
        }
    }

    /**
     * Counts as connected only when the Drive service is built and getDriveFolder completes
     * without throwing; any exception yields false. Both calls block, so callers invoke this from
     * coroutines.
     */
    private fun isConnectedToGoogleDrive(): Boolean {
        val googleAccount = GoogleSignIn.getLastSignedInAccount(this)
        if (googleAccount != null) {
            try {
                val googleDriveService = MainAppActivity.getGoogleDriveService(this, googleAccount)
                MediaLoadingTaskGoogleDrive.getDriveFolder(this, googleDriveService)

                return true
            } catch (e: Exception) {
                return false
            }
        } else {
            return false
        }
    }

    /**
     * OneDrive state is read from the private "DisambiguationAuthenticatorPrefs" file: any stored
     * accountType, even an empty one, counts as connected.
     */
    private fun isConnectedToOneDrive(): Boolean {
        val oneDriveConnectionStatePrefs = getSharedPreferences("DisambiguationAuthenticatorPrefs", Context.MODE_PRIVATE)
        val accountType = oneDriveConnectionStatePrefs.getString("accountType", null)
        return accountType != null
    }

    /**
     * Null and empty both mean disconnected, which is why the disconnect handler writes "" instead
     * of removing the key.
     */
    private fun isConnectedToDropbox(): Boolean {
        val accessToken = UserPreferencesHandler.readValue(this, "pref_key_dropbox_access_token") as String?
        return (accessToken ?: "").isNotEmpty()
    }

    /**
     * Both the access token and the download token must be non-empty; the early return skips
     * reading the download token when the access token is missing.
     */
    private fun isConnectedToPhotoPrism(): Boolean {
        val accessToken = UserPreferencesHandler.readValue(this, "pref_key_photoprism_access_token") as String?
        val accessTokenConnected = (accessToken ?: "").isNotEmpty()
        if (!accessTokenConnected) return false
        val downloadToken = UserPreferencesHandler.readValue(this, "pref_key_photoprism_download_token") as String?
        val downloadTokenConnected = (downloadToken ?: "").isNotEmpty()

        return accessTokenConnected && downloadTokenConnected
    }

    //region BUTTON CLICKS

    private fun useLocalStorageButtonClicked() {
        // Picking local storage needs no connection check.
        providerSelected(this, "Local Storage")
        finish()
    }

    private fun privacyTextViewClicked() {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            var url = getString(R.string.privacyPolicyURL)
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://$url"
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: Exception) { toastSomething(e) }
    }

    private fun googleSignInButtonClicked() {
        try {
            // Requests the email on top of the default sign-in so refreshStates and
            // getProviderAccountKey can show and use the address.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()

            val googleSignInClient = GoogleSignIn.getClient(this, gso)

            val googleSignInIntent = googleSignInClient.signInIntent

            // This local code equals the companion's RC_GOOGLE_SIGN_IN (0), which is how
            // onActivityResult routes the sign-in result.
            val RC_SIGN_IN = 0
            startActivityForResult(googleSignInIntent, RC_SIGN_IN)
        }catch (e: Exception){toastSomething(e)}
    }

    private fun googleSignOutButtonClicked() {
        try {
            val b = this

            // Sign-out and refresh run only inside the confirmation callback passed to SureDialog.
            SureDialog(this, null, { _, _ ->
                MainAppActivity.googleSignOut(b)
                b.refreshStates()
            })
        }catch (e: Exception){toastSomething(e)}
    }

    /**
     * Fetches the Photos token off the main thread; on success it refreshes the views, otherwise
     * it shows a "not signed in" toast on the main thread.
     */
    private fun googlePhotosConnectButtonClicked() {
        val b = this

        GlobalScope.launch {
            try {
                val accountToken = isConnectedToGooglePhotos()

                if (accountToken != null) {
                    withContext(Dispatchers.Main) {
                        b.refreshStates()
                    }
                }
                else {
                    withContext(Dispatchers.Main) {
                        toastSomething(Exception(getString(R.string.not_signed_in)))
                    }
                }
            }catch (e: Exception){toastSomething(e)}
        }
    }

    /**
     * "Connecting" to Drive only probes access through isConnectedToGoogleDrive. Success re-runs
     * refreshStates, and failure shows a "not connected" toast.
     */
    private fun googleDriveConnectButtonClicked() {
        val b = this

        GlobalScope.launch {
            try {
                if (isConnectedToGoogleDrive()) {
                    withContext(Dispatchers.Main) {
                        b.refreshStates()
                    }
                }
                else {
                    withContext(Dispatchers.Main) {
                        toastSomething(Exception(getString(R.string.not_connected_to_google_drive)))
                    }
                }
            }catch (e: Exception){toastSomething(e)}
        }
    }

    /**
     * When already connected, the dialog from createOneDriveConnectDialog is shown on the main
     * thread. Otherwise getOneDriveClient starts the connection from the background coroutine and
     * reports to OneDriveConnectCallback.
     */
    private fun oneDriveConnectButtonClicked() {
        val b = this

        GlobalScope.launch {
            try {
                if (isConnectedToOneDrive()) {
                    withContext(Dispatchers.Main) {
                        b.createOneDriveConnectDialog()
                    }
                }
                else {
                    MainAppActivity.getOneDriveClient(b, OneDriveConnectCallback(b))
                }
            }catch (e: Exception){toastSomething(e)}
        }
    }

    private fun dropboxConnectButtonClicked() {
        // Disconnecting clears the stored token after confirmation. Connecting starts the Dropbox
        // OAuth flow, whose token is saved in onResume.
        if (isConnectedToDropbox()) {
            val b = this

            SureDialog(this, null, { _, _ ->
                try {
                    UserPreferencesHandler.writeValue(b, "pref_key_dropbox_access_token", "")
                    b.refreshStates()
                }catch (e: Exception){toastSomething(e)}
            })
        } else {
            Auth.startOAuth2Authentication(this, getString(R.string.dropboxAppKey))
        }
    }

    private fun photoPrismConnectButtonClicked() {
        // Disconnect clears both tokens but keeps the stored URL and user. Connect opens
        // PhotoPrismConnectDialog and passes the entered user, password and bearer to
        // loginToPhotoPrismAndRefresh in a background coroutine.
        if (isConnectedToPhotoPrism()) {
            val b = this

            SureDialog(this, null, { _, _ ->
                try {
                    UserPreferencesHandler.writeValue(b, "pref_key_photoprism_access_token", "")
                    UserPreferencesHandler.writeValue(b, "pref_key_photoprism_download_token", "")
                    b.refreshStates()
                }catch (e: Exception){toastSomething(e)}
            })
        } else {
            val b = this

            PhotoPrismConnectDialog(this, {_, user, password, bearer ->
                GlobalScope.launch {
                    b.loginToPhotoPrismAndRefresh(user, password, bearer)
                }
            })
        }
    }

    private fun googlePhotosGoButtonClicked() {
        providerSelected(this, "Google Photos")
        finish()
    }

    /**
     * The provider strings passed here must match those compared in refreshMemoryCache,
     * getProviderAccountKey and the cache names used in refreshStates. For example, "Dropbox"
     * turns providerLoadsPositionByTask on.
     */
    private fun googleDriveGoButtonClicked() {
        providerSelected(this, "Google Drive")
        finish()
    }

    private fun oneDriveGoButtonClicked() {
        providerSelected(this, "OneDrive")
        finish()
    }

    private fun dropboxGoButtonClicked() {
        providerSelected(this, "Dropbox")
        finish()
    }

    private fun photoPrismGoButtonClicked() {
        providerSelected(this, "PhotoPrism")
        finish()
    }

    //endregion

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 0 is the sign-in started in googleSignInButtonClicked, and 1 only triggers
        // a refresh. resultCode is not consulted for either; all other codes go to the base class.
        when (requestCode) {
            RC_GOOGLE_SIGN_IN ->
            {
                try {
                    val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                    // getResult throws ApiException when sign-in fails, and its status code is
                    // turned into readable text for the toast.
                    task.getResult(ApiException::class.java)// The Task returned from this call is always completed, no need to attach a listener.
                    refreshStates()
                } catch (e: ApiException) {
                    toastSomething(Exception(GoogleSignInStatusCodes.getStatusCodeString(e.statusCode)))
                }catch (e: Exception){toastSomething(e)}
            }
            RC_GOOGLE_REQUEST_AUTHORIZATION -> { refreshStates() }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * super is not called, so the system back action never closes the dialog.
     */
    override fun onBackPressed() {
        // Back is ignored, a provider has to be chosen
    }

    companion object {
        private const val RC_GOOGLE_REQUEST_AUTHORIZATION = 1
        private const val RC_GOOGLE_SIGN_IN = 0

        /**
         * These flags are a memory copy of the stored provider, so other code can test them
         * without a preference read. They are correct only after refreshMemoryCache has run for
         * the current value.
         */
        @JvmField
        var isLocalContentProvider = false
        @JvmField
        var isPhotoPrismContentProvider = false
        @JvmField
        var providerLoadsPositionByTask = false
        @JvmField
        var currentProviderMemoryCache = ""

        @JvmStatic
        fun providerSelected(context: Context, provider: String) {
            // The choice is written through the application context, not the passed one. The write
            // must happen before refreshMemoryCache reads it back, and the event is posted last so
            // subscribers see the updated flags.
            UserPreferencesHandler.writeValue(MyApplication.get(), "pref_data_provider", provider)
            refreshMemoryCache(context)
            EventBus.getDefault().post(ProviderSelectedEvent(provider))
        }

        @JvmStatic
        fun refreshMemoryCache(context: Context): String {
            // For example, "Dropbox" sets the cache to "Dropbox", both content-provider flags to
            // false and providerLoadsPositionByTask to true.
            val provider = currentProvider
            currentProviderMemoryCache = provider
            isLocalContentProvider = provider == "Local Storage"
            isPhotoPrismContentProvider = provider == "PhotoPrism"
            providerLoadsPositionByTask = provider == "Local Storage" || provider == "Dropbox"
            return provider
        }

        /**
         * The result is cast with `as String`, so a null or non-String stored value throws here.
         */
        @JvmStatic
        val currentProvider: String
            get() { return UserPreferencesHandler.readValue(MyApplication.get(), "pref_data_provider") as String }

        @JvmStatic
        fun getProviderAccountKey(context: Context, provider: String): String? {
            try {
                when (provider) {
                    "Local Storage" -> return ""
                    "Google Photos", "Google Drive" -> { val account = GoogleSignIn.getLastSignedInAccount(context); if (account != null) { return account.email } }
                    "PhotoPrism" -> { val url = UserPreferencesHandler.readValue(context, "pref_key_photoprism_url") as String?; val nick = UserPreferencesHandler.readValue(context, "pref_key_photoprism_user") as String?; if ((url != null) && (nick != null)) return (url + nick) }
                }
            } catch (e: Exception) { printStackTrace(e) }

            // Reached for any other provider, for Google with nobody signed in, for PhotoPrism
            // with a missing URL or user, and after an exception.
            return ""
        }
    }
}
