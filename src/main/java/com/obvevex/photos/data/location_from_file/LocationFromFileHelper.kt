/*
 * Fills in a missing position for a media item from the GPS data stored in the image file itself.
 * treatNextMediaItem passes the item's title to getLocationFromFileWithName, which strips the
 * extension, finds MediaStore images whose TITLE equals the rest, and reads EXIF from the first
 * match. On a hit the item's position is set, its estimated flag is reset, and the point is added
 * to the shared location history lists, which are then saved asynchronously. A count of failures
 * in a row is kept across calls on the same instance.
 */
package com.obvevex.photos.data.location_from_file

import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import com.google.android.gms.maps.model.LatLng
import com.obvevex.photos.MyApplication
import com.obvevex.photos.data.exif.ExifHelper
import com.obvevex.photos.data.model.MediaItem
import com.obvevex.photos.location_history.LocationHistoryCacheHelper2
import com.obvevex.photos.location_history.LocationHistoryDataLists
import com.obvevex.photos.location_history.LocationHistoryHelper
import com.obvevex.photos.utils.UriHelper
import java.util.Locale

class LocationFromFileHelper(
    private val mLocationHistoryDataLists: LocationHistoryDataLists
) {

    private val mContentResolver: ContentResolver = MyApplication.get().contentResolver
    private var nbrOfItemsWithoutSuccessInARow: Int = 0

    companion object {
        private val CONTENT_URI: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        /**
         * Only the _ID column is read, so cursor index 0 in the query loop is that id.
         */
        private val PROJECTION = arrayOf(
            MediaStore.Images.ImageColumns._ID,
        )
    }

    private fun getLocationFromFileWithName(title: String): LatLng? {
        // ignore certain file types
        if (!MediaItem.exifMimeTypePattern.matcher(title.lowercase(Locale.getDefault())).matches()) {
            return null
        }
        var nameWithoutFormat = title
        // remove format
        if (title.contains(".")) {
            // For example "IMG_1.jpg" becomes "IMG_1", which is compared with the TITLE column.
            nameWithoutFormat = title.replace(
                title.substring(
                    title.lastIndexOf(".")
                ), ""
            )
        }

        // A null cursor throws here; treatNextMediaItem catches it and counts the item as a
        // failure.
        mContentResolver.query(
            CONTENT_URI,
            PROJECTION,
            MediaStore.Images.ImageColumns.TITLE + " = ?",
            arrayOf(nameWithoutFormat),
            null
        )!!.use { cursor ->
            while (cursor.moveToNext()) {
                Log.d("LocationFromFileHelper", "Found photo with name $nameWithoutFormat")
                val id = cursor.getLong(0)
                val uri = ContentUris.withAppendedId(CONTENT_URI, id)
                // A failed EXIF read gives null instead of aborting, and the location lookup below
                // still runs.
                val exif = try {
                    UriHelper.openInputStreamForMediaStoreUri(MyApplication.get(), uri).use { inputStream ->
                        ExifHelper.getExif(inputStream, title)
                    }
                } catch (e: Exception) {
                    Log.d("LocationFromFileHelper", "Exif error")
                    e.printStackTrace()
                    null
                }
                // Only the first row matching the title is used; if it has no location, later rows
                // with the same title are not tried. ExifInterface reads a stream of its own.
                val location = UriHelper.openInputStreamForMediaStoreUri(MyApplication.get(), uri).use { inputStream ->
                    ExifHelper.getLocationFromEXIF(exif, inputStream, title)
                } ?: return null
                Log.d("LocationFromFileHelper", "Found location for photo with name $nameWithoutFormat")
                return location
            }
        }
        return null
    }

    fun treatNextMediaItem(mediaItem: MediaItem): Boolean {
        // Items that already have a position return false without changing the failure counter.
        if(mediaItem.position != null) return false
        var success = false
        try {
            // A null title throws and is caught below, counting as a failure.
            val nameOfFile = mediaItem.title!!
            val locationFromFile = getLocationFromFileWithName(nameOfFile)
            if (locationFromFile != null) {
                nbrOfItemsWithoutSuccessInARow = 0
                success = true

                mediaItem.position = locationFromFile
                mediaItem.resetEstimatedPositionFlag()
                LocationHistoryHelper.insertIntoList(
                    mLocationHistoryDataLists,
                    mediaItem.dateTaken.timeInMillis,
                    ("" + locationFromFile.longitude).plus(" ").plus(locationFromFile.latitude).toString()
                )
                LocationHistoryCacheHelper2.saveCachedLocationHistoryDataListsAsync(mLocationHistoryDataLists)
            }
        } catch (ex: Exception) {
            MyApplication.printStackTrace(ex)
        }

        if (!success) {
            // Reset to zero on each success, so this counts consecutive misses, exceptions
            // included.
            nbrOfItemsWithoutSuccessInARow++
        }
        return success
    }
}
