/*
 * Builds a message telling the user why a media item has no map position. An item that already has
 * a position returns at once. Otherwise a first part is chosen by the provider name cached in
 * DataProviderSelectionDialogActivity. For local storage, it checks media type, exif support, SDK
 * level, the media location permission and the item's exif GPS. For Dropbox, it checks whether
 * metadata loading is still running. A second part from the cached location history is then
 * appended. It says whether the item's date falls after the last record, before the first, or too
 * far from its nearest neighbours.
 */
package com.obvevex.photos.missing_location_checker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.estimated_location.EstimatedLocationHelper;
import com.obvevex.photos.data.estimated_location.LocationHelperReturnValue;
import com.obvevex.photos.data.exif.ExifHelper;
import com.obvevex.photos.data.loader.provider.cloud_dropbox.sub.DropboxMetadataLoadingTask;
import com.obvevex.photos.data.loader.provider.local_storage.sub.FileMetadataLoadingTask;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.location_history.LocationHistoryCacheHelper;
import com.obvevex.photos.location_history.LocationHistoryDataLists;
import com.obvevex.photos.utils.DateHelper;
import com.obvevex.photos.utils.parser_formatter.DateTimeFormatter;

import javax.annotation.Nullable;

public class LocationCheckerHelper {
    /**
     * Each return path in this method yields a non-null string, at worst an empty start followed
     * by the appended history text.
     */
    @Nullable
    public static String getReasonTextForUnmappedMediaItem(Context context, MediaItem item){
        // Stays empty for Google Photos with a non-empty history, or when reading exif throws, so
        // the result then starts with the blank lines of the history part.
        String text = "";

        if(item.getPosition() != null) return "Everything looks good (Position found)";

        //Restore the cached location history
        LocationHistoryDataLists lp = LocationHistoryCacheHelper.restoreCachedLocationHistoryDataLists();
        EstimatedLocationHelper locHlp = new EstimatedLocationHelper(lp);

        // The switch compares exact provider names, and any other name falls to default; each
        // break only leaves the switch, so the history part below is still appended.
        switch (DataProviderSelectionDialogActivity.currentProviderMemoryCache){
            case "Local Storage":{
                if(item.getMediaType() == MediaItem.MediaType.VIDEO){
                    text = "Videos doesn't support exif information, so no GPS information are available.";
                    break;
                }

                if (!item.canStoreExif()) {
                    text = String.format("This item doesn't support exif information (Filetype: %s).", item.getMimeType(context));
                    break;
                }

                // Below Android Q (API 29) a fixed message is used and the item's exif is not
                // read.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                    text = "This item supports exif information but the GPS information are empty. You can fix it using the menu (copy into Media Store).";
                    break;
                }

                // From Android Q on, reading location from media needs ACCESS_MEDIA_LOCATION, so
                // exif is only read once that permission is granted.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    text = "\nAttention! Media location permission not granted on Android >= Q. That should never happen. To fix it, please check the App permissions.";
                    break;
                }


                try {
                    // Exif holds a location but the item has none. If the loading task is running
                    // and the raw position is still null, the data is still arriving; otherwise
                    // the cached copy lacks it.
                    if (ExifHelper.getLocation(context, item) != null) {
                        if(FileMetadataLoadingTask.isRunning() && item.getRawPosition() == null){
                            text = "The location information (and other exif information) are still being loaded. Please check the background procs (Drawer Menu) to see the progress.";
                        }else{
                            text = "This item contains exif information but the item is cached without the location. To fix it, please clear the cache (Drawer Menu) and let me reload.";
                        }
                    } else {
                        text = "This item supports exif information but the GPS information are empty. To fix it, please assign a location manually using the menu.";
                    }
                } catch (Exception e) {
                    // The exception is shown as a toast and text stays empty.
                    MyApplication.toastSomething(e);
                }


                break;
            }
            case "Google Photos":{
                // A null history and an empty one get different messages; a non-empty history adds
                // no provider-specific text.
                if(lp == null){
                    text = "This item can't be mapped without location history.";
                    break;
                }

                if(lp.locationSortedList.size() == 0) {
                    text = "This item can't be mapped with an empty location history.";
                }
                break;
            }
            case "Dropbox":{
                // Same still-loading test as for local storage, using the Dropbox metadata task.
                if(DropboxMetadataLoadingTask.isRunning() && item.getRawPosition() == null){
                    text = "The location information (and others) are still being loaded. Please check the background procs (Drawer Menu) to see the progress.";
                }else{
                    text = String.format("Your item doesn't seem to contain any GPS information. Please check it inside your %s. To fix it, you can download the item, tag it, and upload it again or assign a location manually using the menu.", DataProviderSelectionDialogActivity.currentProviderMemoryCache);
                    text += "\nAttention! I observed that manually uploaded photos using the Dropbox app on Android seems to strip off the location information.";
                }
                break;
            }
            default:{
                text = String.format("Your item doesn't seem to contain any GPS information. Please check it inside your %s. To fix it, you can download the item, tag it, and upload it again or assign a location manually using the menu.", DataProviderSelectionDialogActivity.currentProviderMemoryCache);
            }
        }

        // A null result goes to the final else, as does a null history.
        LocationHelperReturnValue hr = locHlp.getResultFromLocationHistoryForMediaItem(item);

        if(hr != null && lp != null) {
            // nearestIndex is compared with both ends of the timestamp list: with 5 records, index
            // 4 means after the last record and index 0 before the first. With a single record,
            // index 0 matches both, and the latest-record text wins because it is checked first.
            boolean isLatestRecord = hr.nearestIndex == lp.timestampSortedList.size() - 1;
            boolean isFirstRecord = hr.nearestIndex == 0;

            if (isLatestRecord) {
                text += String.format("\n\nThis item can't be mapped using your location history because it has been taken %s after your last location history record (max is %s). To fix it, download and import a new location history file or assign a location manually using the menu.", DateTimeFormatter.secondsToIntelligentString(hr.seconds), DateTimeFormatter.secondsToIntelligentString(hr.maxSeconds));
            } else if (isFirstRecord) {
                text += String.format("\n\nThis item can't be mapped using your location history because it has been taken %s before your first location history record (max is %s). To fix it, please assign a location manually using the menu.", DateTimeFormatter.secondsToIntelligentString(hr.seconds), DateTimeFormatter.secondsToIntelligentString(hr.maxSeconds));
            } else {
                text += String.format("\n\nThis item can't be mapped using your location history because the time difference to the nearest photo is %s (max is %s).", DateTimeFormatter.secondsToIntelligentString(hr.seconds), DateTimeFormatter.secondsToIntelligentString(hr.maxSeconds));
                // The records at hr.index and hr.index + 1 are shown as the ones around the date
                // taken; e.g. index 3 shows records 3 and 4. Any failure, such as an index past
                // the list end, is logged and only the timeline is left out.
                try {
                    long test = lp.timestampSortedList.get(hr.index);
                    // Seconds between the date taken and the previous record, formatted below with
                    // secondsToIntelligentString.
                    long secondsBackwards = DateHelper.getDiffInSeconds(item.getDateTaken().getTimeInMillis(), test);
                    long test2 = lp.timestampSortedList.get(hr.index + 1);
                    long secondsForwards = DateHelper.getDiffInSeconds(item.getDateTaken().getTimeInMillis(), test2);

                    text += String.format("\n\nTimeline:\nprevious record: %s\n %s\nDate Taken: %s\n %s\nnext record: %s\n\n"
                            , DateTimeFormatter.getFormattedDateTime(DateHelper.getInstance(test), false)
                            , DateTimeFormatter.secondsToIntelligentString(secondsBackwards)
                            , DateTimeFormatter.getFormattedDateTime(item.getDateTaken(), false)
                            , DateTimeFormatter.secondsToIntelligentString(secondsForwards)
                            , DateTimeFormatter.getFormattedDateTime(DateHelper.getInstance(test2), false)
                    );
                } catch (Exception e) {
                    MyApplication.printStackTrace(e);
                }
                text += "\n\nTo fix it, feel free to import your location history using the main menu.";
            }
        }else{
            // Covers both a missing history result and a null cached history.
            text += "\n\nThis item can't be mapped using your location history due to an unknown reason (No position found in your location history).";
        }

        return text;
    }
}
