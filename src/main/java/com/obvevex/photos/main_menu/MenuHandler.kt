/*
 * Maps main-menu selections from MainAppActivity to actions by menu item id, ignoring any id not
 * listed. Most entries hand off to the activity or to other helpers. The clear-cache entry first
 * asks for confirmation. It then stops loading, clears the cached media list for the configured
 * data provider, resets the shared main list, notifies subscribers and reloads. The help,
 * more-apps and tell-a-friend actions each build an intent, start it, and turn any exception into
 * a toast.
 */
package com.obvevex.photos.main_menu

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.obvevex.photos.MainAppActivity
import com.obvevex.photos.MyApplication
import com.obvevex.photos.R
import com.obvevex.photos.data.holder.DataHolderSingleton
import com.obvevex.photos.data.loader.provider.MediaItemListCacheHelper
import com.obvevex.photos.dialogs.procs_dialog.BackgroundProcSupervisorHelper
import com.obvevex.photos.dialogs.sure_dialog.SureDialog
import com.obvevex.photos.events.DataChangedEvent
import com.obvevex.photos.exporter.ExporterHelper
import com.obvevex.photos.feedback.FeedbackHelper
import com.obvevex.photos.in_app_purchase.FreeTrialPurchaseHelper
import com.obvevex.photos.preferences.PreferencesAppActivity
import com.obvevex.photos.preferences.handling.UserPreferencesHandler

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus

@Suppress("unused")
object MenuHandler {
    @JvmStatic
    fun onClick(mainAppActivity: MainAppActivity, menuItem: MenuItem) {
        when (menuItem.itemId) {
            R.id.action_more_apps -> onMoreAppsAction()
            R.id.menu_item_help -> onHelpAction()
            R.id.menu_item_tell_a_friend -> onTellFriendAction(mainAppActivity)
            R.id.menu_item_feedback -> FeedbackHelper.onFeedbackAction(
                mainAppActivity,
                null,
                null
            )
            R.id.action_preferences -> mainAppActivity.startActivity(Intent(mainAppActivity, PreferencesAppActivity::class.java))
            R.id.action_reload -> {
                // The flag is set before refreshManually so the refresh already runs with
                // mCacheOnlyIfAvailable true; what it changes lies in the activity.
                mainAppActivity.mCacheOnlyIfAvailable = true
                mainAppActivity.refreshManually()
            }
            // Nothing is cleared until the user confirms; all clearing steps run inside the first
            // callback passed to SureDialog.
            R.id.action_clear_cache_and_reload -> SureDialog(
                mainAppActivity,
                mainAppActivity.getString(R.string.sure_clear_cache),
                { _, _ ->
                    try {
                        // Any running media load is stopped before the cached list for the current
                        // provider is cleared, keeping this order of steps.
                        mainAppActivity.stopMediaLoadingTaskIfRunning()
                        // The provider key comes from the pref_data_provider preference and is
                        // cast to String; any other value makes the cast throw, which the catch
                        // below reports as a toast.
                        MediaItemListCacheHelper.clearCachedMediaItemArrayList(UserPreferencesHandler.readValue(mainAppActivity,
                            "pref_data_provider"
                        ) as String)
                        mainAppActivity.cancelRefreshIfRunning()
                        // The shared main list is emptied and a DataChangedEvent posted on the
                        // default EventBus so subscribers see the cleared data before the reload
                        // refills it.
                        DataHolderSingleton.resetMainList()
                        EventBus.getDefault().post(DataChangedEvent())
                        mainAppActivity.mCacheOnlyIfAvailable = true
                        mainAppActivity.refreshManually()
                    } catch (e: Exception) {
                        MyApplication.toastSomething(e)
                    }
                },
                null
            )
            R.id.action_import_layer_file -> mainAppActivity.selectImportLayerFile()
            R.id.action_import_location_history_file -> mainAppActivity.askToDownloadLocationHistoryFile(false)
            R.id.action_background_procs -> BackgroundProcSupervisorHelper.showDialog(mainAppActivity as AppCompatActivity)
            R.id.action_pro -> FreeTrialPurchaseHelper.clickHandler(mainAppActivity as AppCompatActivity, mainAppActivity.mInAppPurchaseHelper)
        }
    }

    /**
     * Opens the URL from the help_url string resource with ACTION_VIEW, started from the
     * application context. FLAG_ACTIVITY_NEW_TASK is needed because that context is not an
     * activity.
     */
    private fun onHelpAction() {
        try {
            val browserIntent =
                Intent(Intent.ACTION_VIEW)
            browserIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK
            browserIntent.data =
                Uri.parse(MyApplication.get().getString(R.string.help_url))
            MyApplication.get().startActivity(browserIntent)
        } catch (e: Exception) {
            MyApplication.toastSomething(e)
        }
    }


    /**
     * Copies a store link built from this app's package name to the clipboard and shows a success
     * toast. It then offers the same link through a share chooser started from the given activity,
     * using ExporterHelper.getExportFileName as the subject.
     */
    private fun onTellFriendAction(activity: Activity) {
        try {
            val uri = Uri.parse(
                "https://play.google.com/store/apps/details?id=" + MyApplication.get().packageName
            )
            val clipboard =
                MyApplication.get().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("Share Text", uri.toString())
            // If the clipboard service is absent, the !! throws before anything is shared, and the
            // catch turns it into a toast.
            clipboard!!.setPrimaryClip(clip)
            MyApplication.toastSomething("Copied to clipboard", "success") // View to display "copied to clipboard" message..
            val suggestedAnswer = ExporterHelper.getExportFileName(MyApplication.get())
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_SUBJECT, suggestedAnswer)
            intent.putExtra(Intent.EXTRA_TEXT, uri.toString())
            intent.type = "text/*"
            activity.startActivity(
                Intent.createChooser(
                    intent,
                    MyApplication.get().getResources().getString(R.string.action_tell_a_friend)
                )
            )
        } catch (e: Exception) {
            MyApplication.toastSomething(e)
        }
    }

    /**
     * Opens the developer store page built from the google_dev_id string resource, with the same
     * new-task flag and toast-on-error handling as onHelpAction.
     */
    private fun onMoreAppsAction() {
        try {
            val browserIntent =
                Intent(Intent.ACTION_VIEW)
            browserIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK
            browserIntent.data = Uri.parse(
                "https://play.google.com/store/apps/dev?id=" +
                        MyApplication.get().getString(
                            R.string.google_dev_id
                        )
            )
            MyApplication.get().startActivity(browserIntent)
        } catch (e: Exception) {
            MyApplication.toastSomething(e)
        }
    }

}
