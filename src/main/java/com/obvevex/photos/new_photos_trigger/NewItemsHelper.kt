/*
 * Reacts to a newly appeared media item given by a URI, doing all work on a background coroutine.
 * After checking media read permissions and resolving the URI to a file, it handles each path hash
 * at most once. It can write GPS into the description, checks today's camera items for a missing
 * location, and refreshes the main activity. Adding a location history entry is the slower step
 * and is throttled by a shared flag. A sleeping thread resets that flag 30 seconds after each run.
 * The entry uses the item's EXIF location if present, otherwise
 * LocationHistoryHelper.addLocationToLocationHistory.
 */
package com.obvevex.photos.new_photos_trigger

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log

import androidx.core.app.ActivityCompat

import com.obvevex.photos.MainAppActivity
import com.obvevex.photos.MyApplication
import com.obvevex.photos.data.exif.ExifHelper
import com.obvevex.photos.data.loader.provider.cloud_google_photos.utils.LocationFromDescriptionHelper
import com.obvevex.photos.data.model.MediaItem
import com.obvevex.photos.location_history.LocationHistoryHelper
import com.obvevex.photos.missing_photo_location.MissingPhotoLocationHelper
import com.obvevex.photos.preferences.handling.UserPreferencesHandler
import com.obvevex.photos.utils.DateHelper
import com.obvevex.photos.utils.GPSHelper
import com.obvevex.photos.utils.UriHelper

import java.util.Calendar

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Suppress("unused")
object NewItemsHelper {
    private const val TAG = "NewItemsHelper"
    /**
     * In milliseconds: 30 * 1000 = 30000, which the log shows as 30 seconds.
     */
    private const val MAX_MILLIS_UNTIL_NEXT_EVENT = 30 * 1000 //Limit the number of events that trigger too slow operations to every 30 seconds
    /**
     * Hash codes of absolute paths already handled. The list only grows, and it is read and
     * written only while synchronized on itself. Matching uses String.hashCode, not the path text.
     */
    private val handledPathHashesList = ArrayList<Int>()
    @Volatile
    private var blockNextSlowOperation = false

    @JvmStatic
    fun handleNewItem(context: Context, originalUri: Uri) {
        Log.d(TAG, String.format("File URI: %s", originalUri))
        GlobalScope.launch {
            try {
                // Both READ_MEDIA_IMAGES and READ_MEDIA_VIDEO must be granted; if either is
                // missing, the item is only logged.
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_MEDIA_IMAGES
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_MEDIA_VIDEO
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    Log.d(TAG, "Permission denied!")
                } else {
                    val newFileValue = UriHelper.getFileForUri(context, originalUri)
                    if (newFileValue == null) {
                        Log.d(TAG, "File not found!")
                    } else {
                        val newFile = newFileValue
                        val path = newFile.absolutePath
                        val pathHash: Int = path.hashCode()
                        // The check and the add happen under one lock, so two coroutines with the
                        // same path cannot both pass. Returning from launch ends the whole
                        // coroutine and skips everything below.
                        synchronized(handledPathHashesList) {
                            if (handledPathHashesList.contains(pathHash)) {
                                Log.d(TAG, "Skipping same item...")
                                return@launch
                            }
                            handledPathHashesList.add(pathHash)
                        }
                        // The preference value is cast to Boolean; anything else makes the cast
                        // throw, and the outer catch ends handling of this item.
                        val writePositionEvenBetterIntoDescription =
                            UserPreferencesHandler.readValue(
                                context,
                                "pref_write_position_into_description"
                            ) as Boolean
                        if (writePositionEvenBetterIntoDescription) {
                            Log.d(TAG, "Handling write into description feature...")
                            LocationFromDescriptionHelper.writeGPSIntoDescription(context, newFile)
                        } else {
                            Log.d(TAG, "Write into description feature disabled")
                        }
                        // The missing-location check and the view refresh run for every new path,
                        // before the throttle below and whatever its outcome.
                        handleMissingLocations(context, originalUri, path)
                        refreshViewIfNeeded()

                        // Reads the old flag and sets it to true in one synchronized step, so only
                        // the first caller in a window sees false. Example: items at 0 s and 10 s;
                        // the first sees false and starts the 30-second timer, the second sees
                        // true and stops here; an item at 31 s sees false again.
                        if (synchronized(NewItemsHelper) {
                                blockNextSlowOperation.also { blockNextSlowOperation = true }
                            }) {
                            Log.d(TAG, "Skipping too fast events...")
                            return@launch
                        } else {
                            Log.d(TAG, "Locked for slow operations")
                            Log.d(
                                TAG, String.format(
                                    "For %s seconds...",
                                    (MAX_MILLIS_UNTIL_NEXT_EVENT / 1000)
                                )
                            )
                            // A plain thread sleeps 30000 ms and then clears the flag; if
                            // interrupted, it logs the exception and clears the flag at once.
                            Thread {
                                try {
                                    Thread.sleep(MAX_MILLIS_UNTIL_NEXT_EVENT.toLong())
                                } catch (e: InterruptedException) {
                                    MyApplication.printStackTrace(e)
                                }
                                blockNextSlowOperation = false
                                Log.d(TAG, "Unlocked for slow operations")
                            }.start()
                        }
                        // Stays false when there is no EXIF location or reading it throws, which
                        // triggers the fallback below.
                        var inserted = false
                        try {
                            val tagLocation = ExifHelper.getLocation(MyApplication.get(), originalUri)

                            //If the item has a GPS tag, take that one
                            if (tagLocation != null) {
                                Log.d(TAG, "Inserting from new file")
                                // The timestamp is the current time from DateHelper, not the
                                // item's date. The location string is longitude, a space, then
                                // latitude.
                                LocationHistoryHelper.insertLocationToLocationHistory(
                                    DateHelper.getInstance().timeInMillis,
                                    tagLocation.longitude.toString() + " " + tagLocation.latitude
                                )
                                inserted = true
                            }
                        } catch (e: Exception) {
                            MyApplication.printStackTrace(e)
                        }

                        //If there is no GPS tag, take the last location
                        if (!inserted) {
                            Log.d(TAG, "Inserting from last known location")
                            try {
                                LocationHistoryHelper.addLocationToLocationHistory(context)
                            } catch (e: Exception) {
                                MyApplication.printStackTrace(e)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                MyApplication.printStackTrace(e)
            }
        }
    }

    //Ensure that the view is refreshed if the main activity is running
    private fun refreshViewIfNeeded() {
        try {
            // The refresh is posted to the UI thread because this runs on a coroutine worker
            // thread; with no running instance, nothing is refreshed.
            if (MainAppActivity.singletone != null) {
                Log.d(TAG, "Refreshing views...")
                MainAppActivity.singletone.runOnUiThread(Runnable {
                    MainAppActivity.singletone.refreshManually()
                })
            } else {
                Log.d(TAG, "Refresh views skipped because MainActivity is not running")
            }
        } catch (e: Exception) {
            MyApplication.printStackTrace(e)
        }
    }

    /**
     * Only paths containing "camera" in any letter case are checked. An item is passed on only if
     * it can store EXIF, its taken date is today or unknown, and it has no EXIF location. The GPS
     * state then picks handleUntaggedItem when enabled, handleDisabledLocationServices when
     * disabled, and nothing when null. Exceptions are logged and not rethrown.
     */
    private fun handleMissingLocations(context: Context, uri: Uri, path: String) {
        try {
            val lowerPath = path.lowercase()
            if (lowerPath.contains("camera")) {
                Log.d(TAG, "Handling missing location notification...")
                Log.d(TAG, "Checking if GPS Information are missing")
                val item = MediaItem.fromUri(context, uri)
                if (item.canStoreExif()) {
                    Log.d(TAG, "New item seems to be able to store EXIF information")
                    val date: Calendar? = ExifHelper.getDateTaken(context, item)
                    // A null date is not treated as too old, so such an item still goes on to the
                    // location check.
                    if (date != null) {
                        val today = Calendar.getInstance()
                        // Compares calendar days, not elapsed time: an item taken yesterday at
                        // 23:59 and checked today at 00:01 counts as old and is skipped.
                        if (!DateHelper.isSameDay(date, today)) {
                            Log.d(TAG, "New item is too old. Skipping")
                            return
                        }
                    }
                    Log.d(TAG, "New item seems to be got taken today")
                    val latLon = ExifHelper.getLocation(context, item)
                    if (latLon == null) {
                        Log.d(TAG, "But the GPS Information are empty!")

                        val canGPSBeDetermined: Boolean? = GPSHelper.isGPSEnabled(context)
                        if (canGPSBeDetermined != null) {
                            Log.d(TAG, "Device seems to be able to determine GPS data")
                            if (canGPSBeDetermined) {
                                Log.d(TAG, "And GPS is enabled!")
                                MissingPhotoLocationHelper.handleUntaggedItem(
                                    context,
                                    item,
                                    uri,
                                    path
                                )
                            } else {
                                Log.d(TAG, "I see, GPS is disabled")
                                MissingPhotoLocationHelper.handleDisabledLocationServices(
                                    context
                                )
                            }
                        } else {
                            Log.d(TAG, "Device doesn't seem to be able to determine GPS data!")
                        }
                    } else {
                        Log.d(TAG, "Ok, GPS Information found")
                    }
                } else {
                    Log.d(TAG, "New item doesn't seem to be able to store EXIF information")
                }
            }
        } catch (e: Exception) {
            MyApplication.printStackTrace(e)
        }
    }
}
