/*
 * Runs on a background thread and decides when a batch of failed image loads is sent for URI
 * refresh. It shares its entry list with GlideFallbackErrorListener and locks on that list,
 * sleeping on a MySimpleWaiter until the listener signals a new or reattached entry. Once the
 * entry at the end of the list has waited longer than the time limit, the whole list is copied to
 * FallbackExecutor and emptied, so failures that arrive close together go out as one request.
 */
package com.obvevex.photos.data.loader.utils;

import android.app.Activity;
import android.util.Log;

import com.bumptech.glide.RequestManager;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.utils.DateHelper;
import com.obvevex.photos.utils.MySimpleWaiter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class CollectorHandler implements Runnable {

    private MySimpleWaiter mSimpleWaiter;
    private final WeakReference<Activity> mActivity;
    private final RequestManager glideResourceManager;
    private final ArrayList<CollectionEntry> mCollectedEntries;
    private final Integer mCollectModeTimeLimitInMillis;
    private Integer overrideWidth;
    private Integer overrideHeight;
    private boolean useFullSizeUri;
    /**
     * Set from another thread by GlideFallbackErrorListener.destroy, which then signals the waiter
     * so a blocked loop wakes up and sees it.
     */
    public boolean stop;
    private boolean centerCrop;
    private boolean greyscale;

    public CollectorHandler(MySimpleWaiter simpleWaiter, WeakReference<Activity> activity, RequestManager glideResourceManager, ArrayList<CollectionEntry> collectedEntries, Integer collectModeTimeLimitInMillis, boolean useFullSizeUri, boolean centerCrop, boolean greyscale, Integer overrideWidth, Integer overrideHeight) {
        mSimpleWaiter = simpleWaiter;
        mActivity = activity;
        this.glideResourceManager = glideResourceManager;
        mCollectedEntries = collectedEntries;
        mCollectModeTimeLimitInMillis = collectModeTimeLimitInMillis;
        this.useFullSizeUri = useFullSizeUri;
        this.overrideWidth = overrideWidth;
        this.overrideHeight = overrideHeight;
        this.centerCrop = centerCrop;
        this.greyscale = greyscale;
        stop = false;
    }

    @Override
    public void run() {


        boolean hasEntriesToCheck;

        while(!stop) {

            hasEntriesToCheck = false;
            Log.d("CollectorHandler", "Checking...");
            synchronized (mCollectedEntries) {
                if (mCollectedEntries.size() > 0) {

                    // Only the entry at the end of the list is timed, so each appended entry
                    // restarts the wait for the whole batch; e.g. limit 300 and last entry at
                    // 1000: at 1250 the diff is 250 and it polls again, at 1350 it is 350 and the
                    // batch fires.
                    CollectionEntry potentiallyLastEntry = mCollectedEntries.get(mCollectedEntries.size() - 1);

                    long now = DateHelper.getInstance().getTimeInMillis();
                    long diffSeconds = DateHelper.getDiffInMilliSeconds(potentiallyLastEntry.dateAdded, now);

                    Log.d("CollectorHandler", String.format("Diff in milli seconds until last added item: %s. Size: %s", diffSeconds, mCollectedEntries.size()));

                    if (diffSeconds > mCollectModeTimeLimitInMillis) {
                        // executing

                        Log.d("CollectorHandler", "Ok, it's time to fire the request...");

                        // A copy is handed over because the list is cleared right after and the
                        // executor reads it on its own thread.
                        FallbackExecutor.useFallbackForMediaItemList(mActivity, glideResourceManager, (ArrayList<CollectionEntry>) mCollectedEntries.clone(), useFullSizeUri, centerCrop, greyscale, overrideWidth, overrideHeight);
                        mCollectedEntries.clear();
                    }
                    else {
                        // more entries may still come in, check again shortly
                        hasEntriesToCheck = true;
                    }
                }
            }
            if(hasEntriesToCheck){
                try {
                    Log.d("CollectorHandler", "Trying again...");
                    // Polls every 100 ms while entries are pending, since no signal arrives when
                    // the time limit passes.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    MyApplication.printStackTrace(e);
                    // An interrupt ends the loop.
                    stop = true;
                }
            }
            else {
                Log.d("CollectorHandler", "Waiting...");
                mSimpleWaiter.waitForSignal(); // wait for the fallback listener to signal that there's something to check
            }
        }

        Log.d("CollectorHandler", "Stopped");
    }
}
