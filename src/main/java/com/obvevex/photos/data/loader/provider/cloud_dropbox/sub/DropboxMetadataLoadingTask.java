/*
 * Fills in missing date-taken and GPS position for JPEG items in a copy of the shared media list
 * by asking the Dropbox API for each file's media info, and saves the updated list to the
 * "Dropbox" cache. One task at a time is tracked through the static status string and instance:
 * startIfNotRunning builds and starts a task, getForRunIfNotRunning builds one and returns it
 * without starting it, and stopIfRunning sets a flag that the loop checks before each item.
 * Progress, view-refresh requests and completion are posted on the default EventBus. Items with no
 * metadata get the current time and position (0, 0).
 */
package com.obvevex.photos.data.loader.provider.cloud_dropbox.sub;

import android.util.Log;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.GpsCoordinates;
import com.dropbox.core.v2.files.MediaInfo;
import com.dropbox.core.v2.files.MediaMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.provider.MediaItemListCacheHelper;
import com.obvevex.photos.data.loader.provider.cloud_dropbox.MediaLoadingTaskDropbox;
import com.obvevex.photos.data.loader.provider.cloud_dropbox.utils.DropboxHosts;
import com.obvevex.photos.data.loader.utils.worker.FreeTaskForWorker;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.events.DropboxMetadataLoadingTaskFinishedEvent;
import com.obvevex.photos.events.DropboxMetadataLoadingTaskProgressUpdateEvent;
import com.obvevex.photos.events.DropboxMetadataLoadingTaskRefreshRequestEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class DropboxMetadataLoadingTask extends FreeTaskForWorker {

    private static final String TAG = "DropboxMetadataLoading";

    /**
     * Holds the most recently created task and is replaced on each new start.
     */
    private static DropboxMetadataLoadingTask singletone;
    /**
     * Only "Running" counts as active for isRunning. Both factory methods set it before returning,
     * so a second call made after that sees the task as running.
     */
    public static String mStatus = "Not started";
    /**
     * Static, so a stop request reaches whichever instance is looping; reset to false on each new
     * start.
     */
    public static boolean mCancelRequest;
    /**
     * Becomes true once any item gets a date or position in this run, and is reported in the
     * finished event.
     */
    private Boolean somethingChanged = false;
    /**
     * Cleared each time a refresh request is posted, so requests go out only after new changes.
     */
    private Boolean somethingChangedSinceLastRefreshRequestUpdate = false;
    private String mAccessToken;

    public static void startIfNotRunning(String accessToken) {
        Log.d(TAG, "startIfNotRunning");
        if (isRunning()) {
            Log.d(TAG, "Already running");
            return;
        }

        mCancelRequest = false;
        singletone = new DropboxMetadataLoadingTask();
        singletone.mAccessToken = accessToken;
        mStatus = "Running";
        singletone.start();
    }

    /**
     * Same setup as startIfNotRunning but the task is not started. Returns null when a task is
     * already running.
     */
    public static DropboxMetadataLoadingTask getForRunIfNotRunning(String accessToken) {
        Log.d(TAG, "getForRunIfNotRunning");
        if (isRunning()) {
            Log.d(TAG, "Already running");
            return null;
        }

        mCancelRequest = false;
        singletone = new DropboxMetadataLoadingTask();
        singletone.mAccessToken = accessToken;

        mStatus = "Running";

        return singletone;
    }

    /**
     * Only raises the flag; the loop stops at its next item check and the status becomes
     * "Canceled" there.
     */
    public static void stopIfRunning() {
        Log.d(TAG, "stopIfRunning");
        if (isRunning()) {
            mCancelRequest = true;
        }
    }

    public static boolean isRunning() {
        Log.d(TAG, "isRunning");
        return mStatus.equals("Running");
    }

    @Override
    public void run() {
        Thread.currentThread().setName("DropboxMetadataLoading");

        Log.d(TAG, "loading...");

        try {
            somethingChanged = false;

            boolean dirtyFlag = false;

            // The copy can be iterated while the shared list changes, but it holds the same
            // MediaItem objects, so the setters below change items in the shared list too.
            ArrayList<MediaItem> mediaCachedList = new ArrayList<>(DataHolderSingleton.mediaDataArrayList);

            int imageCount = mediaCachedList.size();

            // Starts at -1 and is incremented before the null check, so it matches each item's
            // position in the list, null items included.
            int index = -1;
            // init the client
            DbxRequestConfig config = DropboxHosts.requestConfig(MyApplication.get().getString(R.string.dropboxAppKey));
            DbxClientV2 client = new DbxClientV2(config, mAccessToken);

            for (MediaItem mCurrMedia : mediaCachedList) {
                index++;

                if (mCurrMedia == null)
                    continue;

                if (mCancelRequest) {
                    cancelRequestDetected();
                    return;
                }

                // errors on a single item are logged and the loop goes on
                try {
                    // Posted for every non-null item, including those skipped below.
                    onProgressUpdate(index, imageCount);

                    // Only items missing a date or a position cost a network request; the rest go
                    // straight to the save check.
                    if (mCurrMedia.getDateTaken() == null || mCurrMedia.getRawPosition() == null) {
                        String title = mCurrMedia.getTitle().toLowerCase();

                        if (title.endsWith(".jpg") || title.endsWith(".jpeg")) {
                            Calendar dateTaken = null;

                            // For example, title "a.jpg" in folder "Trip" gives "/Trip/a.jpg". The
                            // title is compared in lower case, so the root case matches only when
                            // the folder name is lower case too.
                            String path = (title.equals(mCurrMedia.getFolderName()) ? "" : "/" + mCurrMedia.getFolderName()) + "/" + mCurrMedia.getTitle(); // a file in the scanned root has its name as folder name
                            Metadata mMetaData = client.files()
                                    .getMetadataBuilder(path)
                                    .withIncludeMediaInfo(true)
                                    .start();

                            LatLng location = null;
                            // Any other Metadata subtype leaves both values null, so the fallbacks
                            // below apply.
                            if (mMetaData != null && mMetaData instanceof FileMetadata) {
                                FileMetadata metaData = (FileMetadata)mMetaData;
                                MediaInfo mediaInfo = metaData.getMediaInfo();

                                if (mediaInfo != null) {
                                    MediaMetadata metaDetails = mediaInfo.getMetadataValue();

                                    if (metaDetails != null) {
                                        Date timeTaken = metaDetails.getTimeTaken();
                                        if (timeTaken != null)
                                            dateTaken = toCalendar(timeTaken);
                                        GpsCoordinates gpsLocation = metaDetails.getLocation();
                                        if (gpsLocation != null) {
                                            double lat = gpsLocation.getLatitude();
                                            double lng = gpsLocation.getLongitude();
                                            location = new LatLng(lat, lng);
                                        }
                                    }
                                }
                            }

                            if (dateTaken == null)
                                dateTaken = Calendar.getInstance();

                            // Existing values are never overwritten; only a missing date is set.
                            if (mCurrMedia.getDateTaken() == null) {
                                somethingChanged = true;
                                somethingChangedSinceLastRefreshRequestUpdate = true;
                                dirtyFlag = true;
                                mCurrMedia.setDateTaken(dateTaken);
                            }

                            // A position is still set, so the item is not requested again on a
                            // later run.
                            if (location == null)
                                location = new LatLng(0, 0);

                            if (mCurrMedia.getRawPosition() == null) {
                                somethingChanged = true;
                                somethingChangedSinceLastRefreshRequestUpdate = true;
                                dirtyFlag = true;
                                mCurrMedia.setPosition(location);
                            }
                        } else {
                            // Skips the save check for this index; pending changes wait for a
                            // later index or the final save.
                            continue;
                        }
                    }

                    // Saving only at the indices isToRefresh accepts limits cache writes.
                    // dirtyFlag carries over until one of them is reached.
                    if (dirtyFlag && MediaLoadingTaskDropbox.isToRefresh(index)) {
                        MediaItemListCacheHelper.saveCachedMediaItemArrayList(mediaCachedList, "Dropbox");
                        dirtyFlag = false;
                    }
                } catch (Exception ex) {
                    MyApplication.printStackTrace(ex);
                }
            }

            // Writes the changes made after the last periodic save.
            if (dirtyFlag)
                MediaItemListCacheHelper.saveCachedMediaItemArrayList(mediaCachedList, "Dropbox");
        } catch (Exception ex) {
            // Reached for failures outside the per-item try, such as building the client.
            MyApplication.toastSomething(ex);
        } finally {
            // After a cancel, mStatus is set to "Canceled".
            if (!mCancelRequest)
                mStatus = "Finished";
            else
                mStatus = "Canceled";

            // Runs on normal end, cancel and error alike, so listeners always get a finished
            // event.
            onPostExecute();
        }
    }

    /**
     * Uses the default time zone and locale of Calendar.getInstance.
     */
    public static Calendar toCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * totalItems is the list size and is always at least 1 here, because this is only called
     * inside the loop. For example, index 5 of 20 gives 25 percent. The first item gives 0 and the
     * last gives less than 100 (19 of 20 gives 95).
     */
    protected void onProgressUpdate(int currentIndex, int totalItems) {
        DropboxMetadataLoadingTaskProgressUpdateEvent event = new DropboxMetadataLoadingTaskProgressUpdateEvent(
                currentIndex,
                totalItems,
                (int)((100f*currentIndex)/totalItems));

        EventBus.getDefault().post(event);

        //raise a request to refresh the view if something changed since the last request
        if (somethingChangedSinceLastRefreshRequestUpdate && MediaLoadingTaskDropbox.isToRefresh(currentIndex)) {
            EventBus.getDefault().post(new DropboxMetadataLoadingTaskRefreshRequestEvent());
            somethingChangedSinceLastRefreshRequestUpdate = false;
        }
    }

    /**
     * Reports whether any item changed, so listeners can tell if a reload is worth it.
     */
    protected void onPostExecute() {
        Log.d(TAG, String.format("Loading done. somethingChanged: %s", somethingChanged));
        EventBus.getDefault().post(new DropboxMetadataLoadingTaskFinishedEvent(somethingChanged));
    }

    /**
     * Called just before run returns. The finally block then sets "Canceled" again and posts the
     * finished event.
     */
    @Override
    protected void cancelRequestDetected() {
        Log.d(TAG, "Cancel requested");
        mStatus = "Canceled";
    }
}
