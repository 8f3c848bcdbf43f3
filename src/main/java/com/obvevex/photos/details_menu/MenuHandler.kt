/*
 * Handles a details-screen menu selection for a single media item by sending it to the matching
 * action: delete, hide, move, location and date editing, rotation, info, sharing, external
 * viewing, maps and location checks. onClick switches on the menu item id, and most branches open
 * a dialog or picker whose callback does the work later. After a change, these callbacks update
 * the shared data holder or the cached list, post a DataChangedEvent on the EventBus, and then
 * either finish the activity or ask the listener to refresh. Most branches catch exceptions and
 * show them as toasts. onClick returns true for each handled id and false otherwise.
 */
package com.obvevex.photos.details_menu

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.obvevex.photos.MyApplication
import com.obvevex.photos.R
import com.obvevex.photos.data.holder.DataHolderSingleton
import com.obvevex.photos.data.loader.provider.MediaItemListCacheHelper2
import com.obvevex.photos.data.model.MediaItem
import com.obvevex.photos.data.operations.MediaItemOperations
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity
import com.obvevex.photos.details.DetailsAppActivity
import com.obvevex.photos.dialogs.OkFeedbackMessageDialog
import com.obvevex.photos.dialogs.delete_dialog.DeleteDialog
import com.obvevex.photos.dialogs.file_info_dialog.InfoDialogBuilder
import com.obvevex.photos.dialogs.hide_dialog.HideDialog
import com.obvevex.photos.dialogs.location_fixer_dialog.LocationFixerDialog
import com.obvevex.photos.dialogs.share_dialog.ShareDialog
import com.obvevex.photos.events.DataChangedEvent
import com.obvevex.photos.events.ShowOnMapEvent
import com.obvevex.photos.missing_location_checker.LocationCheckerHelper
import com.obvevex.photos.preferences.handling.UserPreferencesHandler
import com.obvevex.photos.utils.DateHelper
import com.obvevex.photos.utils.ExternalAppHelper
import com.obvevex.photos.utils.UriHelper
import com.obvevex.photos.utils.generic_progress_dialog.GenericProgressDialogAsyncTask
import com.obvevex.photos.utils.generic_progress_dialog.ProgressExecutor
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import java.io.File
import java.util.Calendar
import java.util.Locale

import net.rdrei.android.dirchooser.DirectoryChooserConfig
import net.rdrei.android.dirchooser.DirectoryChooserFragment

import org.greenrobot.eventbus.EventBus

/**
 * Holds no state; every input arrives through the parameters of onClick.
 */
object MenuHandler {
    /**
     * Returns true once a known id is handled, even when the action only shows a warning; false
     * lets the caller deal with ids this switch lacks. Work inside dialog and picker callbacks
     * runs after this method has already returned.
     */
    @JvmStatic
    fun onClick(
        activity: AppCompatActivity,
        menuItem: MenuItem,
        dataHolder: DataHolderSingleton.DataHolder,
        mediaItem: MediaItem,
        onShouldRefreshListener: IOnShouldRefreshListener
    ): Boolean {
        when (menuItem.itemId) {
            // Deletion runs in the dialog's callback in a fixed order: delete the media, drop it
            // from the shared holder, save the cache in the background, then notify subscribers.
            R.id.action_delete -> DeleteDialog(
                activity
            ) { _: DialogInterface?, _: Int ->
                try {
                    MediaItemOperations.deleteMedia(activity, mediaItem)
                    DataHolderSingleton.removeMediaItem(mediaItem)
                    MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync()
                    EventBus.getDefault().post(DataChangedEvent(true, false, true))

                    // The holder's list is checked after removal; when it is empty (for example,
                    // the last of 1 items was deleted) there is nothing left to show, so the
                    // screen closes instead of refreshing.
                    if (dataHolder.mediaDataArrayList.size < 1) {
                        activity.finish()
                    } else {
                        onShouldRefreshListener.shouldRefresh()
                    }
                } catch (ex: Exception) {
                    MyApplication.toastSomething(ex)
                }
            }

            // Same steps as delete but without MediaItemOperations.deleteMedia, so the item leaves
            // only the in-memory holder and the cache.
            R.id.action_hide -> HideDialog(activity) { _: DialogInterface?, _: Int ->
                try {
                    DataHolderSingleton.removeMediaItem(mediaItem)
                    MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync()
                    EventBus.getDefault().post(DataChangedEvent(true, false, true))

                    if (dataHolder.mediaDataArrayList.size < 1) {
                        activity.finish()
                    } else {
                        onShouldRefreshListener.shouldRefresh()
                    }
                } catch (ex: Exception) {
                    MyApplication.toastSomething(ex)
                }
            }

            // Move lets the user pick a folder or create one (default name "New Folder", editable)
            // and moves the media there.
            R.id.action_move -> {
                val fragment = DirectoryChooserFragment.newInstance(
                    DirectoryChooserConfig.builder()
                        .newDirectoryName("New Folder")
                        .allowNewDirectoryNameModification(true)
                        .build()
                )

                fragment.setDirectoryChooserListener(object : DirectoryChooserFragment.OnFragmentInteractionListener {
                    // Cancelling only closes the chooser; the item is untouched.
                    override fun onCancelChooser() {
                        fragment.dismiss()
                    }

                    override fun onSelectDirectory(path: String) {
                        try {
                            val newPath = MediaItemOperations.moveMedia(
                                activity,
                                mediaItem,
                                path
                            )

                            mediaItem.setKey(Uri.fromFile(File(newPath)).toString())
                            MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync()
                            // Move and date changes post false as the third event flag, unlike
                            // delete, hide and rotate, which post true.
                            EventBus.getDefault().post(DataChangedEvent(true, false, false))

                            MyApplication.toastSomething(
                                String.format(
                                    "%s %s --> %s",
                                    mediaItem.name,
                                    activity.getString(R.string.changed),
                                    path
                                ), "success"
                            )

                            onShouldRefreshListener.shouldRefresh()
                        } catch (ex: Exception) {
                            MyApplication.toastSomething(ex)
                        }

                        // Reached after both success and failure, because the catch does not
                        // return, so the chooser always closes once a folder is chosen.
                        fragment.dismiss()
                    }
                })

                // The chooser is shown through the platform fragmentManager, while the date and
                // time pickers below use supportFragmentManager.
                fragment.show(activity.fragmentManager, null)
            }

            // run is inline, so return true leaves onClick itself. Location editing is allowed
            // when the item can store EXIF data or the provider is not local; otherwise a warning
            // is shown and the branch falls through to the final return true.
            R.id.action_set_location -> run {
                if (mediaItem.canStoreExif() || !DataProviderSelectionDialogActivity.isLocalContentProvider) {
                    // The safe call passes a null path when no file backs the item's URI.
                    LocationFixerDialog(
                        activity,
                        mediaItem.hashCode(),
                        mediaItem.name,
                        UriHelper.getFileForUri(activity, mediaItem.uri)?.absolutePath
                    )
                    return true
                }

                MyApplication.toastSomething(
                    "No EXIF Information supported by activity item",
                    "warning"
                )
            }

            R.id.action_set_date -> {
                // Date editing needs EXIF support; without it only a warning is shown.
                if (!mediaItem.canStoreExif()) {
                    MyApplication.toastSomething(
                        "No EXIF Information supported by activity item",
                        "warning"
                    )
                    return true
                }

                // newDate is fetched once, before any picker opens, and is overwritten field by
                // field inside the time callback; fields not set there, such as milliseconds, keep
                // whatever getInstance returned.
                val newDate = DateHelper.getInstance()
                // Picking happens in two stages: the date callback opens the time picker, and only
                // the time callback writes the date, so cancelling either picker leaves the item
                // unchanged. Both pickers start from the item's current dateTaken, and the final
                // true argument puts the time picker in 24-hour mode.
                DatePickerDialog.newInstance(
                    { _: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                        TimePickerDialog.newInstance(
                            { _: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int ->
                                try {
                                    // Picker values go into the Calendar unchanged, so the picked
                                    // month must use the same numbering as Calendar.MONTH, which
                                    // dateTaken also supplies as the initial value.
                                    newDate[Calendar.YEAR] = year
                                    newDate[Calendar.MONTH] = monthOfYear
                                    newDate[Calendar.DAY_OF_MONTH] = dayOfMonth
                                    newDate[Calendar.HOUR_OF_DAY] = hourOfDay
                                    newDate[Calendar.MINUTE] = minute
                                    newDate[Calendar.SECOND] = second

                                    MediaItemOperations.setDate(
                                        activity,
                                        mediaItem,
                                        newDate
                                    )

                                    MediaItemListCacheHelper2.saveCachedMediaItemArrayListAsync()
                                    EventBus.getDefault().post(DataChangedEvent(true, false, false))

                                    MyApplication.toastSomething(
                                        String.format(
                                            "%s %s",
                                            mediaItem.name,
                                            activity.getString(R.string.changed)
                                        ), "success"
                                    )

                                    onShouldRefreshListener.shouldRefresh()
                                } catch (ex: Exception) {
                                    MyApplication.toastSomething(ex)
                                }
                            },
                            mediaItem.dateTaken[Calendar.HOUR_OF_DAY],
                            mediaItem.dateTaken[Calendar.MINUTE],
                            mediaItem.dateTaken[Calendar.SECOND],
                            true
                        ).show(activity.supportFragmentManager, "Timepickerdialog")
                    },
                    mediaItem.dateTaken[Calendar.YEAR],
                    mediaItem.dateTaken[Calendar.MONTH],
                    mediaItem.dateTaken[Calendar.DAY_OF_MONTH]
                ).show(activity.supportFragmentManager, "Datepickerdialog")
            }

            // One branch serves both rotations; the direction flag is true only for
            // action_rotate_right. Unlike move and date, this branch saves no cache.
            R.id.action_rotate_left, R.id.action_rotate_right -> {
                if (!mediaItem.canStoreExif()) {
                    MyApplication.toastSomething(
                        "No EXIF Information supported by activity item",
                        "warning"
                    )
                    return true
                }

                try {
                    MediaItemOperations.rotateMediaItem(
                        activity,
                        mediaItem,
                        menuItem.itemId == R.id.action_rotate_right
                    )

                    EventBus.getDefault().post(DataChangedEvent(true, false, true))

                    onShouldRefreshListener.shouldRefresh()
                } catch (ex: Exception) {
                    MyApplication.toastSomething(ex)
                }
            }

            // Only constructs the info builder; the branch then returns true.
            R.id.action_info -> InfoDialogBuilder(activity, mediaItem)
            R.id.action_share -> try {
                // An anonymous ArrayList subclass whose init block adds the item, giving a
                // one-element list for the share dialog.
                ShareDialog(activity, object : ArrayList<MediaItem>() {
                    init {
                        this.add(mediaItem)
                    }
                })
            } catch (ex: Exception) {
                MyApplication.toastSomething(ex)
            }

            R.id.action_open_external_app -> {
                // This explicit return gives the same result as reaching the final return true.
                ExternalAppHelper.openExternalApp(activity as Activity, mediaItem)
                return true
            }

            R.id.action_show_on_google_maps -> try {
                // The null check guards the !! reads below; without a position, an error toast is
                // shown instead of launching anything.
                if (mediaItem.getPosition() != null) {
                    val googleMaps = Intent(Intent.ACTION_VIEW)
                    googleMaps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The stored map-type preference is lowercased to fill the basemap parameter.
                    val mapType =
                        UserPreferencesHandler.readValue<String>(activity, "pref_map_type").lowercase(Locale.getDefault())

                    // For example, latitude 48.1, longitude 11.5 and type "Satellite" fill center
                    // with 48.1,11.5 and basemap with satellite.
                    googleMaps.setData(
                        Uri.parse(
                            String.format(
                                "https://www.google.com/maps/@?api=1&map_action=map&center=%s,%s&zoom=100&basemap=%s",
                                mediaItem.getPosition()!!.latitude,
                                mediaItem.getPosition()!!.longitude,
                                mapType
                            )
                        )
                    )

                    activity.startActivity(googleMaps)
                } else {
                    MyApplication.toastSomething(R.string.details_not_found, "error")
                }
            } catch (ex: Exception) {
                MyApplication.toastSomething(ex)
            }

            // Same as the map view, but builds a directions request with the item's position as
            // the destination.
            R.id.action_navigate_on_google_maps -> {
                try {
                    if (mediaItem.getPosition() != null) {
                        val googleMaps = Intent(Intent.ACTION_VIEW)
                        googleMaps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        val mapType =
                            UserPreferencesHandler.readValue<String>(activity, "pref_map_type")
                                .lowercase(Locale.getDefault())

                        googleMaps.setData(
                            Uri.parse(
                                String.format(
                                    "https://www.google.com/maps/dir/?api=1&destination=%s,%s&basemap=%s",
                                    mediaItem.getPosition()!!.latitude,
                                    mediaItem.getPosition()!!.longitude,
                                    mapType
                                )
                            )
                        )

                        activity.startActivity(googleMaps)
                    } else {
                        MyApplication.toastSomething(R.string.details_not_found, "error")
                    }
                } catch (ex: Exception) {
                    MyApplication.toastSomething(ex)
                }
            }

            // This is a labeled run, so return@sub leaves only this block and onClick still
            // returns true.
            R.id.action_show_on_map -> run sub@{
                if (mediaItem.getPosition() == null) {
                    MyApplication.toastSomething(R.string.details_not_found, "error")

                    // This mirrors the test in action_set_location: with a local provider and no
                    // EXIF support there is nothing to fix, so only the error toast remains.
                    if (!mediaItem.canStoreExif() && DataProviderSelectionDialogActivity.isLocalContentProvider) {
                        return@sub
                    }

                    // When the URI maps to a file, the location fixer opens on its path; otherwise
                    // the place picker is used.
                    val file = UriHelper.getFileForUri(activity, mediaItem.uri)
                    if (file != null) {
                        LocationFixerDialog(
                            activity,
                            mediaItem.hashCode(),
                            mediaItem.name,
                            file.absolutePath
                        )
                        return@sub
                    }

                    DetailsAppActivity.openPlacePicker(
                        (activity as Activity), mediaItem.getPosition()
                    )

                    return@sub
                }

                // With a position, the details screen closes and a ShowOnMapEvent carries the item
                // to any subscriber.
                activity.finish()

                EventBus.getDefault()
                    .post(ShowOnMapEvent(mediaItem))
            }

            R.id.action_open_with -> try {
                // Sends ACTION_ATTACH_DATA with the item's URI and MIME type, also passed as the
                // mimeType extra, wrapped in a chooser so the user picks the target app.
                val viewIntent = Intent(Intent.ACTION_ATTACH_DATA)
                viewIntent.addCategory(Intent.CATEGORY_DEFAULT)
                viewIntent.setDataAndType(mediaItem.uri, mediaItem.getMimeType(activity))
                viewIntent.putExtra("mimeType", mediaItem.getMimeType(activity))
                activity.startActivity(
                    Intent.createChooser(
                        viewIntent, activity.resources
                            .getString(R.string.action_open_with)
                    )
                )
            } catch (ex: Exception) {
                MyApplication.toastSomething(ex)
            }

            R.id.check_location_issues -> try {
                // The location check runs under a generic progress dialog: execute stores the
                // reason text in dialog.result, and postExecuteUIThread shows it in a message
                // dialog only when result is non-null.
                GenericProgressDialogAsyncTask(
                    (activity as Activity),
                    R.string.loading,
                    activity.getString(R.string.check_location_issues),
                    0,
                    true,
                    object : ProgressExecutor {
                        override fun execute(dialog: GenericProgressDialogAsyncTask) {
                            try {
                                dialog.result = LocationCheckerHelper.getReasonTextForUnmappedMediaItem(
                                    activity, mediaItem
                                )
                            } catch (ex: Exception) {
                                // If the helper throws, the error is toasted and this code assigns
                                // no result.
                                MyApplication.toastSomething(ex)
                            }
                        }

                        override fun postExecuteUIThread(dialog: GenericProgressDialogAsyncTask) {
                            if (dialog.result != null) {
                                OkFeedbackMessageDialog.show(
                                    activity,
                                    activity.getString(R.string.check_location_issues),
                                    dialog.result.toString(), null
                                )
                            }
                        }
                    }).start()
            } catch (ex: Exception) {
                MyApplication.toastSomething(ex)
            }

            else -> return false
        }

        // Reached by every handled id, including branches that only showed a warning or opened a
        // dialog.
        return true
    }
}
