/*
 * Fills in the resolved location name of each item in the main list by reverse-geocoding its
 * position, stores each change in CountriesORM and the list cache, and reports progress and
 * completion through EventBus. The static status string and cancel flag form a one-run guard
 * shared by all instances: startIfNotRunning and getForRunIfNotRunning create a fresh instance and
 * mark it "Running", while stopIfRunning only raises the cancel flag that run checks before each
 * item. run works on a snapshot of the main list and, once done or cancelled, records the final
 * status and posts a finished event saying whether any location changed.
 */
package com.obvevex.photos.data.loader.common_sub;

import android.util.Log;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.cache.CountriesORM;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.provider.BaseLoader;
import com.obvevex.photos.data.loader.provider.MediaItemListCacheHelper;
import com.obvevex.photos.data.loader.utils.worker.FreeTaskForWorker;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.events.GeoResolverFinishedEvent;
import com.obvevex.photos.events.GeoResolverProgressUpdateEvent;
import com.obvevex.photos.geocoder.GeocoderHelper;
import com.obvevex.photos.geocoder.GeocoderResult;
import com.obvevex.photos.utils.parser_formatter.LocationHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class GeoResolverLoadingTask extends FreeTaskForWorker {

    private final static String TAG = "GeoResolverLoadingTask";

    // Set when any item's location is changed; carried by the finished event.
    private Boolean somethingChanged = false;
    private Boolean mForceReload;
    // Last percentage posted, so a progress event goes out only when the whole-number percentage
    // moves.
    private Integer lastPercentage = null;

    public static String mStatus = "Not started";
    public static boolean mCancelRequest = false;

    private static GeoResolverLoadingTask singletone;

    // Starts the task at once; a second call while the status is "Running" is ignored.
    public static void startIfNotRunning(Boolean forceReload){
        Log.d(TAG, "startIfNotRunning");
        if (mStatus.equals("Running")) {
            Log.d(TAG, "Already running");
            return; //Already running
        }
        // Cleared so a cancel left over from an earlier run does not stop this one.
        mCancelRequest = false;
        singletone = new GeoResolverLoadingTask();
        singletone.mForceReload = forceReload;
        mStatus = "Running";
        singletone.start();
    }
    // Unlike startIfNotRunning, the task is returned configured and marked "Running" but not
    // started; the caller must run it, and null means a run is already active.
    public static GeoResolverLoadingTask getForRunIfNotRunning(Boolean forceReload) {
        Log.d(TAG, "getForRunIfNotRunning");
        if (isRunning()) {
            Log.d(TAG, "Already running");
            return null; //Already running
        }
        mCancelRequest = false;
        singletone = new GeoResolverLoadingTask();
        singletone.mForceReload = forceReload;
        mStatus = "Running";
        return singletone;
    }
    // Cancellation is cooperative: the running loop notices the flag only before its next item.
    public static void stopIfRunning(){
        Log.d(TAG, "stopIfRunning");
        if (!mStatus.equals("Running")) return; //Not running
        mCancelRequest = true;
    }
    public static boolean isRunning(){
        Log.d(TAG, "isRunning");
        return mStatus.equals("Running");
    }


    @Override
    public void run() {

        Thread.currentThread().setName("GeoResolverLoadingTask");
        Log.d(TAG, "run...");

        //Track if somethingChanged

        try {
            somethingChanged = false;

            /////////////////////////////////
            //START OF ASYNC
            /////////////////////////////////
            ArrayList<MediaItem> currentMediaArray = new ArrayList<>(DataHolderSingleton.mediaDataArrayList);
            int currentMediaArraySize = currentMediaArray.size();
            // Starts at -1 and is incremented first, so it always equals the item's index,
            // including skipped null items.
            int i = -1;
            //Set while there are changes not yet written to the cache
            boolean saveItem = false;

            // The loop walks a copy of the list, so items added meanwhile are not visited, but the
            // item objects are shared, so location updates show up in the main list too.
            for (MediaItem dataItem : currentMediaArray) {
                i++;
                if (dataItem == null) continue;

                //region Check if cancel is requested...
                if (mCancelRequest) {
                    cancelRequestDetected();
                    // Returning here still runs the outer finally, which sets "Canceled" and posts
                    // the finished event.
                    return;
                }
                //endregion
                String location = dataItem.getResolvedLocationName();
                try {
                    onProgressUpdate(i, currentMediaArraySize);
                    // Geocodes only items never resolved (null), or, with forced reload, items
                    // whose earlier lookup gave an empty string; an item already named is kept
                    // either way.
                    if (location == null || (mForceReload != null && mForceReload && location.isEmpty())) {
                        if (dataItem.getPosition() != null){
                            GeocoderResult res = GeocoderHelper.geocode(dataItem.getPosition());
                            if (res != null) {
                                location = LocationHelper.getLocationString(res);
                            }
                        }
                    }
                    // An item with no position or no geocoder result gets "", marking it as tried
                    // so later unforced runs skip it.
                    if (location == null)
                        location = "";
                } catch (Exception ex) {
                    MyApplication.printStackTrace(ex);
                } finally {
                    // Runs even when geocoding throws, so a null location is still stored as "".
                    if (location == null)
                        location = "";
                    // Writes only when the value differs, e.g. stored null and new "" counts as a
                    // change, stored "Paris" and new "Paris" does not.
                    if (!(dataItem.getResolvedLocationName() != null && dataItem.getResolvedLocationName().equals(location))) {
                        saveItem = true;
                        somethingChanged = true;
                        dataItem.setResolvedLocationName(location);
                        try{
                            // The per-item cache entry is keyed by the item's hashCode.
                            CountriesORM.insertOrUpdate(dataItem.hashCode(), location);
                        } catch (Exception ex){
                            MyApplication.printStackTrace(ex);
                        }
                    }
                }
                // Pending changes are written as the whole snapshot only at indexes where
                // BaseLoader.isToRefresh allows, limiting how often the cache file is rewritten.
                if (saveItem && BaseLoader.isToRefresh(i)) {
                    MediaItemListCacheHelper.saveCachedMediaItemArrayList(
                            currentMediaArray,
                            DataProviderSelectionDialogActivity.currentProviderMemoryCache);
                    saveItem = false;
                }
            }
            //Save the latest if required
            if (saveItem) {
                // Writes changes made after the last periodic save.
                MediaItemListCacheHelper.saveCachedMediaItemArrayList(
                        currentMediaArray,
                        DataProviderSelectionDialogActivity.currentProviderMemoryCache);
            }
            /////////////////////////////////
            //END OF ASYNC
            /////////////////////////////////
        }
        catch (Exception ex){
            MyApplication.printStackTrace(ex);
        }
        finally {
            // A cancelled run ends with the "Canceled" status. The
            // finished event is posted in both cases.
            mStatus = mCancelRequest ? "Canceled" : "Finished";
            // Posted on every exit path, including cancellation and errors.
            onPostExecute();
        }
    }

    protected void onProgressUpdate(int i, int size) {
        // Whole-number percentage truncated toward zero, e.g. i=49 of 200 gives 24.5, posted as
        // 24; an empty list never reaches this, so size is not zero here.
        int iPercentage = (int)(((float)i * 100F) / ((float)size));
        if (lastPercentage == null || lastPercentage != iPercentage) {
            lastPercentage = iPercentage;
            EventBus.getDefault().post(new GeoResolverProgressUpdateEvent(i, size, iPercentage));
        }
    }

    protected void onPostExecute() {
        Log.d(TAG, String.format("Loading done. somethingChanged: %s", somethingChanged));

        GeoResolverFinishedEvent event = new GeoResolverFinishedEvent(somethingChanged);
        EventBus.getDefault().post(event);
    }

    @Override
    protected void cancelRequestDetected() {
        Log.d(TAG, "Cancel requested");
        // The outer finally sets the same status again after run returns.
        mStatus = "Canceled";
    }
}
