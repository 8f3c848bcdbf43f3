/*
 * Walks a snapshot of the shared media list on a worker thread and fills in each item's rating,
 * keywords, position and date taken where they are still null. Each item's exif is read at most
 * once and shared by those lookups, and an estimated-location helper built from cached location
 * history then handles every item in list order. Progress, periodic refresh requests and a final
 * finished event are posted over EventBus, and the list is saved to the cache under "Local
 * Storage" at refresh points and once at the end. A static status string and cancel flag are
 * shared by the static start, stop and query methods and by run, which polls the flag once per
 * item.
 */
package com.obvevex.photos.data.loader.provider.local_storage.sub;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.estimated_location.EstimatedLocationHelper;
import com.obvevex.photos.data.exif.ExifHelper;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.provider.MediaItemListCacheHelper;
import com.obvevex.photos.data.loader.utils.worker.FreeTaskForWorker;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.events.FileMetadataLoadingTaskFinishedEvent;
import com.obvevex.photos.events.FileMetadataLoadingTaskProgressUpdateEvent;
import com.obvevex.photos.events.FileMetadataLoadingTaskRefreshRequestEvent;
import com.obvevex.photos.location_history.LocationHistoryCacheHelper;
import com.obvevex.photos.location_history.LocationHistoryDataLists;
import com.obvevex.photos.utils.UriHelper;
import com.obvevex.photos.utils.parser_formatter.ISO6709LocationParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.greenrobot.eventbus.EventBus;

public class FileMetadataLoadingTask extends FreeTaskForWorker {
    /**
     * Shared by all instances; only the exact value "Running" counts as running, and run's finally
     * turns it into "Finished" unless cancellation already set "Canceled".
     */
    public static String mStatus = "Not started";
    /**
     * Set by stopIfRunning and cleared whenever a new task is created; run reads it before each
     * non-null item.
     */
    public static boolean mCancelRequest;
    /**
     * Holds the most recently created task and is replaced on every successful start or get.
     */
    private static FileMetadataLoadingTask singletone;
    /**
     * Becomes true once any item is updated during this run and is reported in the finished event.
     */
    private Boolean somethingChanged = false;
    /**
     * Reset each time a refresh request is posted, so a request goes out only if items changed
     * since the previous one.
     */
    private Boolean somethingChangedSinceLastRefreshRequestUpdate = false;


    public static void startIfNotRunning() {
        Log.d("FileMetadataLoadingTask", "startIfNotRunning");
        if (isRunning()) {
            Log.d("FileMetadataLoadingTask", "Already running");
            // Skip the task if it already running
            return;
        }
        // Cleared before the new task exists so that a stop request left over from an earlier run
        // does not cancel this one at its first item.
        mCancelRequest = false;
        singletone = new FileMetadataLoadingTask();
        mStatus = "Running";
        singletone.start();
    }

    /**
     * This is for the case that the caller has to be able to do some actions with the task object itself
     *
     * @return new task which is not currently running, could be that the caller needs to run it (.start); null if a task is already running
     */
    public static FileMetadataLoadingTask getForRunIfNotRunning() {
        Log.d("FileMetadataLoadingTask", "getForRunIfNotRunning");
        if (isRunning()) {
            Log.d("FileMetadataLoadingTask", "Already running");
            // Skip the task if it already running
            return null;
        }
        // Status becomes "Running" before anything is started, so further start attempts are
        // refused until the caller starts this task and it finishes.
        mCancelRequest = false;
        singletone = new FileMetadataLoadingTask();
        mStatus = "Running";
        return singletone;
    }

    public static void stopIfRunning() {
        Log.d("FileMetadataLoadingTask", "stopIfRunning");
        // Only raises the flag; run stops when it reaches its next non-null item.
        if (isRunning()) {
            mCancelRequest = true;
        }
    }

    public static boolean isRunning() {
        Log.d("FileMetadataLoadingTask", "isRunning");
        return mStatus.equals("Running");
    }

    public static boolean isToRefresh(int value) {
        // True at index 10 and at every multiple of 250, including 0: for example 0, 10, 250 and
        // 500 give true, while 9, 11 and 260 give false.
        return value == 10 || value % 250 == 0;
    }

    @Override
    public void run() {
        Thread.currentThread().setName("FileMetadataLoadingTask");
        Log.d("FileMetadataLoadingTask", "loading...");
        LocationHistoryDataLists locationHistoryDataLists = LocationHistoryCacheHelper.restoreCachedLocationHistoryDataLists();
        // One helper per run, fed every non-null item in list order through treatNextMediaItem.
        EstimatedLocationHelper estimatedLocationHelper = new EstimatedLocationHelper(locationHistoryDataLists);
        try {
            somethingChanged = false;
            // Iterates over a copy of the list, so items added to or removed from the shared list
            // during the run do not affect the loop; the items themselves are shared, so their
            // setters still apply.
            ArrayList<MediaItem> mediaItemArrayList = new ArrayList<>(DataHolderSingleton.mediaDataArrayList);
            // Starts at -1 and is incremented before the null check, so it always equals the
            // current item's index, even after skipped nulls.
            int i = -1;
            int total = mediaItemArrayList.size();
            boolean needToSave = false;
            for (MediaItem currentMediaItem : mediaItemArrayList) {
                i++;
                if (currentMediaItem == null) continue;
                if (mCancelRequest) {
                    // Leave without saving; the finally block still reports the end
                    cancelRequestDetected();
                    // Leaves without the final save, so changes made since the last periodic save
                    // are not written to the cache.
                    return;
                }
                try {
                    onProgressUpdate(i, total);

                    // Shared by the rating, keywords, location and date sections so the exif is
                    // read at most once per item.
                    TiffImageMetadata exifCache = null;
                    // Once reading the exif failed, it is not tried again for this item
                    boolean failedToReadExif = false;

                    // Load rating which may be stored in exif/xmp
                    if (currentMediaItem.getRating() == null && currentMediaItem.canStoreExif()) {
                        try {
                            exifCache = ExifHelper.getExif(MyApplication.get(), currentMediaItem);
                        } catch (Exception exception) {
                            failedToReadExif = true;
                            MyApplication.printStackTrace(exception);
                        }
                        try {
                            Short rating = null;
                            if (!failedToReadExif) {
                                rating = ExifHelper.getRating(MyApplication.get(), currentMediaItem, exifCache);
                            }
                            // The -1 fallback means the rating is no longer null, so later runs do
                            // not look it up again; this also applies when the exif could not be
                            // read.
                            if (rating == null) rating = -1;
                            somethingChanged = needToSave = true;
                            somethingChangedSinceLastRefreshRequestUpdate = true;
                            currentMediaItem.setRating(rating);
                        } catch (Exception exception) {
                            MyApplication.printStackTrace(exception);
                        }
                    }

                    // Load keywords which may be stored in exif/xmp
                    if (currentMediaItem.getKeywords() == null && currentMediaItem.canStoreExif()) {
                        if (exifCache == null && !failedToReadExif) {
                            try {
                                exifCache = ExifHelper.getExif(MyApplication.get(), currentMediaItem);
                            } catch (Exception exception) {
                                failedToReadExif = true;
                                MyApplication.printStackTrace(exception);
                            }
                        }
                        try {
                            String keywords = null;
                            if (!failedToReadExif) {
                                // This call does not take exifCache; the exif is loaded here only
                                // so that the later sections can use it.
                                keywords = ExifHelper.getKeywords(MyApplication.get(), currentMediaItem);
                            }
                            // An empty string marks the keywords as looked up, just as -1 does for
                            // the rating.
                            if (keywords == null) keywords = "";
                            somethingChanged = needToSave = true;
                            somethingChangedSinceLastRefreshRequestUpdate = true;
                            currentMediaItem.setKeywords(keywords);
                        } catch (Exception exception) {
                            MyApplication.printStackTrace(exception);
                        }
                    }

                    // Loading files location which may be stored in exif/xmp
                    if (currentMediaItem.getRawPosition() == null && currentMediaItem.canStoreExif()) {
                        if (exifCache == null && !failedToReadExif) {
                            try {
                                exifCache = ExifHelper.getExif(MyApplication.get(), currentMediaItem);
                            } catch (Exception exception) {
                                failedToReadExif = true;
                                MyApplication.printStackTrace(exception);
                            }
                        }
                        try {
                            LatLng position = null;
                            if (!failedToReadExif) {
                                // A separate stream is opened for the location lookup, and
                                // try-with-resources closes it.
                                try (InputStream locationStream = UriHelper.openInputStreamForMediaStoreUri(MyApplication.get(), currentMediaItem.getUri())) {
                                    position = ExifHelper.getLocationFromEXIF(exifCache, locationStream, currentMediaItem.getName());
                                }
                            }
                            // A position of (0, 0) serves as the "none found" value, so the lookup
                            // is not repeated.
                            if (position == null) position = new LatLng(0, 0);
                            somethingChanged = needToSave = true;
                            somethingChangedSinceLastRefreshRequestUpdate = true;
                            currentMediaItem.setPosition(position);
                        } catch (Exception exception) {
                            MyApplication.printStackTrace(exception);
                        }
                    }

                    // Applies only to videos whose position is still null; the location is read
                    // from the container metadata through a file descriptor instead of from exif.
                    if (currentMediaItem.getPosition() == null && currentMediaItem.getMediaType().byteValue() == MediaItem.MediaType.VIDEO) {
                        try {
                            // Obtain metadata of the media file
                            File file = UriHelper.getFileForUri(MyApplication.get(), currentMediaItem.getUri());
                            FileInputStream inputStream = new FileInputStream(file);
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            try {
                                mmr.setDataSource(inputStream.getFD());

                                String location = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                                if (location != null) {
                                    // The flags are set as soon as a location string exists, even
                                    // if parsing then yields no position.
                                    somethingChanged = needToSave = true;
                                    somethingChangedSinceLastRefreshRequestUpdate = true;
                                    // parse the metadata
                                    float[] loc = ISO6709LocationParser.parse(location);
                                    if (loc != null && loc.length > 0) {
                                        // The first two parsed values are passed to LatLng as
                                        // latitude and longitude.
                                        currentMediaItem.setPosition(new LatLng(loc[0], loc[1]));
                                    }
                                }
                            } finally {
                                // Runs even when setDataSource or extraction throws, so the stream
                                // is closed and the retriever released.
                                inputStream.close();
                                mmr.release();
                            }
                        } catch (Exception exception) {
                            MyApplication.printStackTrace(exception);
                        }
                    }

                    Calendar dateTaken = currentMediaItem.getDateTaken();
                    if (dateTaken == null) {
                        // Unlike the earlier sections, a failure here does not set
                        // failedToReadExif, and the fallback below receives a null exifCache.
                        if (exifCache == null && !failedToReadExif) {
                            try {
                                exifCache = ExifHelper.getExif(MyApplication.get(), currentMediaItem);
                            } catch (Exception exception) {
                                MyApplication.printStackTrace(exception);
                            }
                        }
                        try {
                            try (InputStream dateStream = UriHelper.openInputStreamForMediaStoreUri(MyApplication.get(), currentMediaItem.getUri())) {
                                // The fallback method also receives the media item, so a date can
                                // still come from it when the exif gives none.
                                dateTaken = ExifHelper.getDateTakenFromEXIFOrFallback(exifCache, dateStream, currentMediaItem);
                            }
                            if (dateTaken == null) dateTaken = Calendar.getInstance();
                            // The current date despite the fact it's invalid for the case that this is the best option
                            if (dateTaken != null) {
                                somethingChanged = needToSave = true;
                                somethingChangedSinceLastRefreshRequestUpdate = true;
                                currentMediaItem.setDateTaken(dateTaken);
                            }
                        } catch (Exception exception) {
                            MyApplication.printStackTrace(exception);
                        }
                    }
                    // Called for every non-null item, even those with nothing missing, and returns
                    // whether the estimated location changed.
                    boolean estimatedLocationChanged = estimatedLocationHelper.treatNextMediaItem(currentMediaItem);
                    if (estimatedLocationChanged) {
                        somethingChanged = needToSave = true;
                        somethingChangedSinceLastRefreshRequestUpdate = true;
                    }


                    // Pending changes are saved only at refresh indices; a change at index 3, for
                    // example, is written at index 10, and otherwise at the end.
                    if (needToSave && isToRefresh(i)) {
                        MediaItemListCacheHelper.saveCachedMediaItemArrayList(mediaItemArrayList, "Local Storage");
                        needToSave = false;
                    }
                } catch (Exception exception) {
                    // A failure on one item is logged and the loop moves on to the next item.
                    MyApplication.printStackTrace(exception);
                }
            }
            // Saves any changes left over since the last periodic save.
            if (needToSave) {
                MediaItemListCacheHelper.saveCachedMediaItemArrayList(mediaItemArrayList, "Local Storage");
            }
        } catch (Exception exception) {
            // Errors outside the per-item handling, such as copying the shared list, end the run
            // and are shown as a toast.
            MyApplication.toastSomething(exception);
        } finally {
            // Only "Running" becomes "Finished", so a "Canceled" status set by
            // cancelRequestDetected is kept.
            if (isRunning())
                mStatus = "Finished";
            onPostExecute();
        }
    }

    protected void onProgressUpdate(int i, int total) {
        // The percentage is truncated: i = 49 with total = 200 gives 4900 / 200 = 24.5, posted as
        // 24. Total is never zero here, because this method is called only from inside the loop.
        EventBus.getDefault().post(new FileMetadataLoadingTaskProgressUpdateEvent(i, total, (int) ((i * 100f) / total)));
        // Uses the same indices as the periodic save, so listeners are asked to refresh at the
        // points where the cache has just been written.
        if (somethingChangedSinceLastRefreshRequestUpdate && FileMetadataLoadingTask.isToRefresh(i)) {
            EventBus.getDefault().post(new FileMetadataLoadingTaskRefreshRequestEvent());
            somethingChangedSinceLastRefreshRequestUpdate = false;
        }
    }

    protected void onPostExecute() {
        Log.d("FileMetadataLoadingTask", String.format("Loading done. somethingChanged: %s", somethingChanged));
        // Also posted after cancellation and after a failed run, because run calls this from its
        // finally block.
        EventBus.getDefault().post(new FileMetadataLoadingTaskFinishedEvent(somethingChanged));
    }

    @Override
    protected void cancelRequestDetected() {
        Log.d("FileMetadataLoadingTask", "Cancel requested");
        // Any status other than "Running" makes isRunning false, so a new task can start right
        // away.
        mStatus = "Canceled";
    }

}
