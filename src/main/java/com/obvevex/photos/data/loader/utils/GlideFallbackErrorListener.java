/*
 * Glide request listener that recovers failed image loads by retrying them with refreshed URIs.
 * Each failure either goes straight to FallbackExecutor or, when a collect time limit was given
 * and the current provider is listed here, is queued in a shared list watched by a
 * CollectorHandler thread, which sends the queue as one batch once the last entry has waited past
 * that limit. Recycled views are detached from queued entries with clearEntriesUsingImageView, and
 * destroy stops the collector thread.
 */
package com.obvevex.photos.data.loader.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.utils.DateHelper;
import com.obvevex.photos.utils.GlideUrlNoToken;
import com.obvevex.photos.utils.MySimpleWaiter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GlideFallbackErrorListener implements RequestListener {

    public final static int MILLI_SECONDS_UNTIL_REQUEST_NORMAL = 600;
    public final static int MILLI_SECONDS_UNTIL_REQUEST_FAST = 300;
    public final static int MILLI_SECONDS_UNTIL_REQUEST_SUPER_FAST = 100;

    /**
     * Cap on queued failures; adding the 51st entry drops the oldest one at index 0, keeping 50.
     */
    private final static int MAX_ENTRIES = 50;

    /**
     * Only these providers use batch mode; the name is compared with the current provider's cached
     * name, and FallbackExecutor's batch path handles just this one.
     */
    private final static ArrayList<String> PROVIDERS_SUPPORTING_COLLECTORS_MODE = new ArrayList<String>(){{
        add("Google Photos");
    }};

    private WeakReference<Activity> mActivity;
    private RequestManager glideResourceManager;
    private Integer overrideWidth;
    private Integer overrideHeight;
    private boolean useFullSizeUri;
    private boolean centerCrop;
    private boolean greyscale;
    private Integer collectModeTimeLimitInMillis;
    private final ArrayList<CollectionEntry> mCollectedEntries;
    private final Thread mCollectorHandlerThread;
    private final CollectorHandler mCollectorHandler;
    private final MySimpleWaiter mCollectorWaiter;

    public GlideFallbackErrorListener(Activity activity, RequestManager glideResourceManager, boolean useFullSizeUri) {
       this(activity, glideResourceManager, useFullSizeUri, null, null, false, false, null);
    }

    public GlideFallbackErrorListener(Activity activity, RequestManager glideResourceManager, boolean useFullSizeUri, Integer collectModeTimeLimitInMillis) {
       this(activity, glideResourceManager, useFullSizeUri, null, null, false, false, collectModeTimeLimitInMillis);
    }

    public GlideFallbackErrorListener(Activity activity, RequestManager glideResourceManager, boolean useFullSizeUri, boolean centerCrop, Integer collectModeTimeLimitInMillis) {
        this(activity, glideResourceManager, useFullSizeUri, null, null, centerCrop, false, collectModeTimeLimitInMillis);
    }

    public GlideFallbackErrorListener(Activity activity, RequestManager glideResourceManager, boolean useFullSizeUri, Integer overrideWidth, Integer overrideHeight, boolean centerCrop, boolean greyscale, Integer collectModeTimeLimitInMillis) {

        this.mActivity = new WeakReference<>(activity);
        this.glideResourceManager = glideResourceManager;
        this.useFullSizeUri = useFullSizeUri;
        this.overrideWidth = overrideWidth;
        this.overrideHeight = overrideHeight;
        this.centerCrop = centerCrop;
        this.greyscale = greyscale;
        this.collectModeTimeLimitInMillis = collectModeTimeLimitInMillis;

        mCollectorWaiter = new MySimpleWaiter();
        mCollectedEntries = new ArrayList<>();

        mCollectorHandler = new CollectorHandler(mCollectorWaiter, mActivity, glideResourceManager, mCollectedEntries, collectModeTimeLimitInMillis, useFullSizeUri, centerCrop, greyscale, overrideWidth, overrideHeight);
        mCollectorHandlerThread = new Thread(mCollectorHandler);


        // The list, waiter and handler always exist, but the collector thread starts only when a
        // time limit is given; otherwise every failure is retried directly.
        if(this.collectModeTimeLimitInMillis != null){
            Log.d("GlideFallbackErrorListe", "Staring collector thread...");
            mCollectorHandlerThread.start();
        }
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {


        // The model must be a GlideUrlNoToken, which carries the media item and view of the failed
        // load.
        GlideUrlNoToken modelNew = (GlideUrlNoToken) model;
        MediaItem mediaItem = modelNew.mMediaItem;
        ImageView imageView = modelNew.mImageView;

        if (collectModeTimeLimitInMillis != null && PROVIDERS_SUPPORTING_COLLECTORS_MODE.contains(DataProviderSelectionDialogActivity.currentProviderMemoryCache)) {

            Log.d("GlideFallbackErrorListe", "Adding to fallback collector list...");

            // add to list
            if (addToCollectedEntries(new CollectionEntry(DateHelper.getInstance().getTimeInMillis(), mediaItem, imageView, target))) { // refresh
                // The collector is woken only when an entry was added or reattached; a duplicate
                // of an entry that still holds its view stays silent.
                mCollectorWaiter.signal(); // tell handler to keep watching - and it will decide if it should fire the request
            }

        } else {

            Log.d("GlideFallbackErrorListe", "Using direct fallback...");

            FallbackExecutor.useFallbackForMediaItem(mActivity, glideResourceManager, mediaItem, imageView, target, useFullSizeUri, centerCrop, greyscale, overrideWidth, overrideHeight);
        }

        // Returning true tells Glide the failure is handled, so the target's own failure callback
        // is not called and the retry can fill it.
        return true;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide deliver the image to the target as usual.
        return false;
    }

    /**
     * Entries are matched by media item key. An existing entry whose view was cleared takes over
     * the new view, target and time and counts as added; one still holding a view makes the call
     * return false and the new entry is discarded.
     */
    private boolean addToCollectedEntries(CollectionEntry entry) {

        synchronized (mCollectedEntries) {

            // an item already in the list is only refreshed if its image view had been cleared
            for(CollectionEntry candidate : mCollectedEntries){
                if(candidate.mediaItem.getKey().equals(entry.mediaItem.getKey())){
                    if(candidate.imageView==null) {
                        candidate.imageView = entry.imageView;
                        candidate.target = entry.target;
                        candidate.dateAdded = entry.dateAdded;
                        Log.d("GlideFallbackErrorListe", "Cleared image view refreshed of an existing collection entry");
                        return true;
                    }

                    else {
                        return false;
                    }
                }
            }

            mCollectedEntries.add(entry);

            if (mCollectedEntries.size() > MAX_ENTRIES) {
                Log.d("GlideFallbackErrorListe", String.format("Dropping first one because list exceeds the limit of %s...", MAX_ENTRIES));
                mCollectedEntries.remove(0);
            }

            return true;
        }
    }


    /**
     * Detaches a recycled view from the first entry that uses it, so the batch will not load into
     * it; a later failure for the same item can reattach a view through addToCollectedEntries.
     */
    public void clearEntriesUsingImageView(ImageView imageView){
        for(CollectionEntry e : mCollectedEntries){
            if(e.imageView == imageView){
                e.imageView = null;
                Log.d("GlideFallbackErrorListe", "Cleared the image view of a collection entry");
                break;
            }
        }
    }

    public void destroy(){
        // Signalling after setting stop wakes a collector blocked in waitForSignal so it sees the
        // flag and exits.
        mCollectorHandler.stop = true;
        mCollectorWaiter.signal();
        synchronized (mCollectedEntries) {
            mCollectedEntries.clear();
        }
    }

}
