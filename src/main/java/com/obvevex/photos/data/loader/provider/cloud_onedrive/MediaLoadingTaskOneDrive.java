/*
 * Loads OneDrive photos into DataHolderSingleton.mediaDataArrayList on a background run. At
 * startup it restores a cached list and may stop there. Otherwise it loads the country table on a
 * helper thread and requests delta pages of the drive root, or of a configured folder, newest
 * created first. Each page goes to a callback from getFlatPhotoList that filters images, builds
 * MediaItems, inserts them and asks for the next page. Meanwhile the run thread blocks on a
 * MySimpleWaiter until the chain signals. mSomethingChanged, set by those callbacks, decides
 * whether the shared list is replaced and the cache saved. onPostExecute reports to the listener
 * unless a cancel was requested.
 */
package com.obvevex.photos.data.loader.provider.cloud_onedrive;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.cache.CountriesORM;
import com.obvevex.photos.data.estimated_location.EstimatedLocationHelper;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.provider.BaseLoader;
import com.obvevex.photos.data.loader.provider.MediaItemListCacheHelper;
import com.obvevex.photos.data.loader.utils.LoadingTaskFinishedListener;
import com.obvevex.photos.data.loader.utils.LoadingTaskProgressUpdateListener;
import com.obvevex.photos.data.loader.utils.Requirements;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.utils.DateRestrictionValues;
import com.obvevex.photos.utils.MySimpleWaiter;
import com.obvevex.photos.utils.UriPair;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IDeltaCollectionPage;
import com.onedrive.sdk.extensions.IItemRequestBuilder;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ThumbnailSet;
import com.onedrive.sdk.options.Option;
import com.onedrive.sdk.options.QueryOption;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MediaLoadingTaskOneDrive extends BaseLoader
{
    private LoadingTaskFinishedListener mLoadingTaskFinishedListener;
    private LoadingTaskProgressUpdateListener mLoadingTaskProgressUpdateListener;

    private IOneDriveClient mOneDriveClient;

    /**
     * Set by the page callbacks when an item is added. The final replace-and-save step in run runs
     * only when this is true.
     */
    private Boolean mSomethingChanged = false;

    /**
     * When true and a cache was restored at startup, run stops after the restore.
     */
    private boolean mCacheOnlyIfAvailable;

    /**
     * Read once in the constructor, so a changed preference applies from the next task.
     */
    private boolean mExcludePNG;

    /**
     * Set only on the cached path when an item not yet in the shared list is inserted. It enables
     * partial progress reports once the list has 500 or more entries.
     */
    private boolean shouldRefreshForNewItems = false;

    /**
     * onProgressUpdate drops a report equal to the previous count. Because this starts at 1, a
     * first report of 1 is dropped too.
     */
    private int lastProgressUpdateI = 1;

    @SuppressWarnings("FieldCanBeLocal")
    private EstimatedLocationHelper mEstimatedLocationHelper;


    public static final String EXTERNAL_APP_PACKAGE_NAME = "com.microsoft.skydrive";
    public static final String EXTERNAL_APP_URL = "https://onedrive.live.com";
    public static final String EXTERNAL_APP_URL_SEARCH_S = "https://onedrive.live.com/?id=root&qt=search&q=%s";
    public static final String EXTERNAL_APP_URL_OPEN_ITEMS_S = "https://onedrive.live.com/?id=%s";
    public static final String EXTERNAL_APP_URL_OR_OPERATOR = " ";


    public MediaLoadingTaskOneDrive(LoadingTaskFinishedListener loadingTaskFinishedListener, LoadingTaskProgressUpdateListener loadingTaskProgressUpdateListener, IOneDriveClient oneDriveClient, boolean cacheOnlyIfAvailable)
    {
        this.mLoadingTaskFinishedListener = loadingTaskFinishedListener;
        this.mLoadingTaskProgressUpdateListener = loadingTaskProgressUpdateListener;
        this.mOneDriveClient = oneDriveClient;
        this.mCacheOnlyIfAvailable = cacheOnlyIfAvailable;

        mEstimatedLocationHelper = new EstimatedLocationHelper(null);

        mExcludePNG = (Boolean) UserPreferencesHandler.readValue(MyApplication.get(), "pref_exclude_png");
    }

    /**
     * The small thumbnail becomes the thumbnail URI and the large one the full URI. If reading the
     * large one throws, the small one is used for both. An exception from the small one propagates
     * to the caller.
     */
    private static UriPair parseUris(ThumbnailSet set)
    {
        Uri thumbnailUri;
        Uri uri;

        thumbnailUri = Uri.parse(set.small.url);

        try {
            uri = Uri.parse(set.large.url);
        }
        catch (Exception e)
        {
            MyApplication.printStackTrace(e);
            uri = thumbnailUri;
        }

        return new UriPair(uri, thumbnailUri);
    }

    /**
     * The one-element array lets the anonymous callback hand its result back. The result stays
     * null if the request fails, if the item has no thumbnails (the NullPointerException is
     * caught), or if the wait bounded by 1000L ends before the callback sets it.
     */
    public static UriPair getRefreshedMediaItemUri(MediaItem mediaItem, IOneDriveClient oneDriveClient) throws Exception
    {
        final MySimpleWaiter waiter = new MySimpleWaiter();
        final UriPair[] uriPair = {null};

        oneDriveClient.getDrive()
                .getItems(mediaItem.getKey())
                .buildRequest()
                .select("id")
                .expand("thumbnails")
                .get(new ICallback<Item>() {
                    @Override
                    public void success(final Item item) {
                        try {
                            uriPair[0] = parseUris(item.thumbnails.getCurrentPage().get(0));
                        } catch (NullPointerException e) {
                            MyApplication.printStackTrace(e);
                        }
                        waiter.signal();
                    }
                    @Override
                    public void failure(ClientException ex) {
                        ex.printStackTrace();
                        waiter.signal();
                    }
                });

        waiter.waitForSignal(1000L);

        return uriPair[0];
    }

    /**
     * If the shared list already has items, work starts on a copy of it. The date restriction is
     * then taken from its first item's date taken. wasEmpty (oldSize == 0) lets the callbacks skip
     * the contains check.
     */
    private ArrayList<MediaItem> loadMediaItems(final Requirements requirements, final boolean cacheWasFound, final IOneDriveClient oneDriveClient) throws Exception
    {
        int oldSize = DataHolderSingleton.mediaDataArrayList.size();

        ArrayList<MediaItem> mediaItemArrayList;
        DateRestrictionValues dateRestrictionValues;

        if (oldSize > 0)
        {
            Calendar calendar = DataHolderSingleton.mediaDataArrayList.get(0).getDateTaken();
            dateRestrictionValues = calendar != null ? new DateRestrictionValues(calendar) : null;
            mediaItemArrayList = new ArrayList<>(DataHolderSingleton.mediaDataArrayList);
        }
        else
        {
            mediaItemArrayList = new ArrayList<>();
            dateRestrictionValues = null;
        }

        final MySimpleWaiter waiter = new MySimpleWaiter();

        List<Option> options = new LinkedList<>();
        options.add(new QueryOption("orderby", "createdDateTime desc"));

        IItemRequestBuilder iItemRequestBuilder = oneDriveClient.getDrive().getRoot();

        String folder_to_scan = (String) UserPreferencesHandler.readValue(MyApplication.get(), "pref_folder_to_scan");
        // An empty preference scans the drive root. A path without a leading slash gets one, so
        // "Camera" becomes "/Camera".
        if (!folder_to_scan.equals(""))
        {
            if (!folder_to_scan.startsWith("/"))
            {
                folder_to_scan = "/" + folder_to_scan;
            }

            iItemRequestBuilder = iItemRequestBuilder.getItemWithPath(folder_to_scan);
        }

        iItemRequestBuilder
                .getDelta(null)
                .buildRequest(options)
                .select("id,name,size,location,folder,photo,parentReference,createdDateTime")
                .expand("thumbnails")
                .get(getFlatPhotoList(mediaItemArrayList, cacheWasFound, oneDriveClient, requirements, dateRestrictionValues, new ArrayList<MediaItem>(), null, waiter, oldSize == 0));

        // Blocks until the callback chain signals, after the last page, on cancellation or on a failure.
        waiter.waitForSignal();


        // Also reached when the chain failed or was cancelled before anything was collected. run
        // catches this and shows it as a toast.
        if (mediaItemArrayList.size() == 0)
        {
            throw new Exception(String.format("No photos found in %s", folder_to_scan));
        }


        return mediaItemArrayList;
    }

    /**
     * Callback for one delta page. After processing a page it requests the next page with a new
     * callback built from the same arguments. Only the last page, a cancellation or a failure
     * signals the waiter.
     */
    private ICallback<IDeltaCollectionPage> getFlatPhotoList(final ArrayList<MediaItem> mediaItemArrayList, final boolean cacheWasFound, final IOneDriveClient oneDriveClient, final Requirements requirements, final DateRestrictionValues dateRestrictionValues, final ArrayList<MediaItem> mediaItemsToFixLocation, final MediaItem mediaItemWithLastKnownLocation, final MySimpleWaiter waiter, final boolean wasEmpty)
    {
        return new ICallback<IDeltaCollectionPage>()
        {
            @Override
            public void success(IDeltaCollectionPage deltaCollectionPage)
            {
                List<Item> items = deltaCollectionPage.getCurrentPage();

                for (Item i : items)
                {
                    // Cancellation is checked once per item. Signalling the waiter unblocks
                    // loadMediaItems, and run then sees mCancelRequest and returns.
                    if (mCancelRequest)
                    {
                        cancelRequestDetected();
                        waiter.signal();
                        return;
                    }

                    // Keeps only items that are not folders and that carry photo metadata.
                    if (i.folder == null && i.photo != null)
                    {
                        String key = i.id;
                        String value = i.name;
                        boolean skip = false;

                        // Each rule only adds a reason to skip. "IMG_1.JPG" is kept because the
                        // name contains ".jp". "a.png" is kept unless PNGs are excluded.
                        // "clip.mp4" is skipped, and so are "folder.jpg" and "folder.jpeg" in any
                        // case.
                        skip = mExcludePNG && value.toLowerCase().endsWith(".png");
                        skip = skip || (value.toLowerCase().contains(".jp") || value.toLowerCase().endsWith(".png")) == false;
                        skip = skip || (value.toLowerCase().equals("folder.jpg") || value.toLowerCase().equals("folder.jpeg"));


                        if (!skip)
                        {
                            // The hash of type, id and name is the key into
                            // requirements.countriesHM that supplies the item's country.
                            int countryHashCode = MediaItem.calculateHashCode(MediaItem.MediaType.IMAGE, key, value);

                            LatLng gps = null;
                            try
                            {
                                if (i.location != null) {
                                    gps = new LatLng(i.location.latitude, i.location.longitude);
                                }
                            }
                            catch (Exception e)
                            {
                                MyApplication.printStackTrace(e);
                            }

                            // Strips the root prefix, so "/drive/root:/Pictures/Trips" becomes
                            // "Pictures/Trips". A null path gives an empty name.
                            String parentName = i.parentReference.path != null ? i.parentReference.path.replace("/drive/root:/", "") : "";

                            // Uses the photo's taken time when present, else the item's creation
                            // time.
                            Calendar date = i.photo != null && i.photo.takenDateTime != null ? i.photo.takenDateTime : i.createdDateTime;

                            MediaItem mediaItem = new MediaItem(key, value, null, MediaItem.MediaType.IMAGE, false, parentName, date, i.size, gps, null, requirements.countriesHM.get(countryHashCode), null);

                            mEstimatedLocationHelper.treatNextMediaItem(mediaItem);

                            try
                            {
                                //Parse urls
                                UriPair uriPair = parseUris(i.thumbnails.getCurrentPage().get(0));
                                mediaItem.setThumbUri(uriPair.thumbnailUri);
                                mediaItem.setUri(uriPair.uri);
                            }
                            catch (Exception e)
                            {
                                MyApplication.printStackTrace(e);
                                continue;
                            }


                            // Relies on MediaItem equality for the duplicate check, which is
                            // skipped when loading started from an empty list.
                            if (wasEmpty || !mediaItemArrayList.contains(mediaItem))
                            {
                                // At the limit with no date restriction, break ends this page's
                                // loop only; the next page is still requested below. With a
                                // restriction, the last entry is removed to make room instead.
                                if (BaseLoader.isAtLimit(mediaItemArrayList.size()))
                                {
                                    if (dateRestrictionValues == null)
                                    {
                                        break;
                                    }
                                    else
                                    {
                                        // continue as latest date was set and there could be an entry with same date that changed (orientation)
                                        // so remove last one from the list, which will be replaced later
                                        mediaItemArrayList.remove(mediaItemArrayList.size() - 1);
                                    }
                                }

                                mediaItemArrayList.add(0, mediaItem);
                                mSomethingChanged = true;
                            }

                            int currentSize = mediaItemArrayList.size();

                            // Without a cache, the shared list is replaced by the working list at
                            // each refresh point, so the UI can show partial results.
                            if (!cacheWasFound)
                            {
                                if (BaseLoader.isToRefresh(currentSize))
                                {
                                    DataHolderSingleton.mediaDataArrayList.clear();
                                    DataHolderSingleton.mediaDataArrayList.addAll(mediaItemArrayList);
                                    publishPartialLoadedProgress(mediaItemArrayList.size());
                                }
                            }
                            else if (currentSize < 500)
                            {
                                int index = -1;
                                try
                                {
                                    index = DataHolderSingleton.mediaDataArrayList.indexOf(mediaItem);
                                }
                                catch (ArrayIndexOutOfBoundsException e)
                                {
                                }


                                if (index >= 0)
                                {
                                    DataHolderSingleton.mediaDataArrayList.get(index).setThumbUri(mediaItem.getThumbUri());
                                    DataHolderSingleton.mediaDataArrayList.get(index).setUri(mediaItem.getUri());
                                }
                                else
                                {
                                    DataHolderSingleton.mediaDataArrayList.add(0, mediaItem);
                                    shouldRefreshForNewItems = true;

                                    //Make sure the cache is updated
                                    mSomethingChanged = true;
                                }

                            }
                            else if (BaseLoader.isToRefresh(currentSize) && shouldRefreshForNewItems)
                            {
                                publishPartialLoadedProgress(DataHolderSingleton.mediaDataArrayList.size());
                            }

                            if (MyApplication.uiInForeground && currentSize > 0 && BaseLoader.isToRefresh(currentSize))
                            {
                                MyApplication.toastSomethingShort(MyApplication.get().getString(R.string.loading) + " " + currentSize, "info");
                            }
                        }
                    }
                }

                // The next page gets a new callback with the same lists and waiter, so results
                // build up across pages. Only the last page signals.
                if (deltaCollectionPage.getNextPage() != null)
                {
                    deltaCollectionPage.getNextPage().buildRequest().get(getFlatPhotoList(mediaItemArrayList, cacheWasFound, oneDriveClient, requirements, dateRestrictionValues, mediaItemsToFixLocation, mediaItemWithLastKnownLocation, waiter, wasEmpty));
                }
                else
                {
                    waiter.signal();
                }
            }

            // The run continues with whatever was collected before the failure.
            @Override
            public void failure(ClientException ex)
            {
                MyApplication.toastSomething(ex);

                waiter.signal();
            }
        };
    }

    /**
     * Loads the country table on a separate thread and joins it, so the caller blocks until the
     * table is set. join can throw InterruptedException.
     */
    private Requirements getRequirements() throws InterruptedException
    {
        Log.d("MediaLoadingTaskOD", "Loading requirements...");

        final Requirements requirements = new Requirements();

        Thread t = new Thread(() -> requirements.countriesHM = CountriesORM.getCountries());

        t.start();
        t.join();

        Log.d("MediaLoadingTaskOD", "Loading requirements done");

        return requirements;
    }

    /**
     * Passing the count as both current and maximum makes the reported percentage 100.
     */
    private void publishPartialLoadedProgress(int numberOfImages)
    {
        onProgressUpdate(numberOfImages, numberOfImages);
    }

    @Override
    public void run()
    {
        Thread.currentThread().setName("MediaLoadingTaskOneDrive");

        mStatus = "Running";

        Log.d("MediaLoadingTaskOD", "Loading...");

        boolean cacheWasFound = false;

        // An empty shared list means a first load, so the cache is tried.
        boolean startUp = DataHolderSingleton.mediaDataArrayList.size() == 0;

        if (startUp)
        {
            MyApplication.toastSomethingShort(MyApplication.get().getString(R.string.loading) + " (cache)", "info");

            //Try to restore cached mediaItems
            ArrayList<MediaItem> mediaItemArrayListCache = MediaItemListCacheHelper.restoreCachedMediaItemArrayList("OneDrive");

            if (mediaItemArrayListCache != null && mediaItemArrayListCache.size() > 0)
            {
                cacheWasFound = true;

                DataHolderSingleton.mediaDataArrayList.addAll(mediaItemArrayListCache);

                MyApplication.toastSomethingShort(mediaItemArrayListCache.size() + " (cache)", "success");

                publishPartialLoadedProgress(mediaItemArrayListCache.size());
            }
            else
            {
                MyApplication.toastSomethingShort("(not yet cached)", "info");
            }
        }

        try
        {
            // These early returns still pass through finally, so onPostExecute runs.
            if (cacheWasFound && mCacheOnlyIfAvailable)
            {
                return;
            }

            if (mOneDriveClient == null)
            {
                return;
            }

            MyApplication.toastSomethingShort("Loading requirements...", "info");

            Requirements requirements = getRequirements();

            if (mCancelRequest)
            {
                // was already canceled
                return;
            }


            MyApplication.toastSomethingShort(MyApplication.get().getString(R.string.loading), "info");

            ArrayList<MediaItem> mediaItemArrayList = loadMediaItems(requirements, cacheWasFound, mOneDriveClient);

            if (mCancelRequest)
            {
                // was already canceled
                return;
            }

            // The count toast is left out when the list is at the limit.
            if (!isAtLimit(mediaItemArrayList.size()))
            {
                MyApplication.toastSomethingShort(String.valueOf(mediaItemArrayList.size()), "success");
            }


            // The shared list is replaced only when a callback changed something. Null entries are
            // removed, then the cache is saved under the same "OneDrive" key used for the restore.
            if (mSomethingChanged)
            {
                DataHolderSingleton.mediaDataArrayList.clear();
                DataHolderSingleton.mediaDataArrayList.addAll(mediaItemArrayList);

                // Remove null entries
                try
                {
                    DataHolderSingleton.mediaDataArrayList.removeAll(Collections.singleton(null));
                }
                catch (Exception e)
                {
                    MyApplication.printStackTrace(e);
                }


                // Save cache
                MediaItemListCacheHelper.saveCachedMediaItemArrayList(DataHolderSingleton.mediaDataArrayList, "OneDrive");
            }

        }
        catch (Exception e)
        {
            MyApplication.toastSomething(e);
        }
        finally
        {
            // Status stays as set by cancelRequestDetected on cancel. onPostExecute runs on every
            // path, including errors.
            if (!mCancelRequest)
            {
                mStatus = "Finished";
            }

            onPostExecute();
        }
    }

    /**
     * The percentage is 100 * current / max in float, cut to an int, so 250 of 1000 gives 25.
     */
    protected void onProgressUpdate(int currentProgress, int maxProgress)
    {
        if (mLoadingTaskProgressUpdateListener != null && lastProgressUpdateI != currentProgress)
        {
            mLoadingTaskProgressUpdateListener.onProgressUpdate(null, currentProgress, maxProgress, (int)((100F * currentProgress) / maxProgress));

            lastProgressUpdateI = currentProgress;
        }
    }

    /**
     * dataLoaded is set even after a cancel, but the listener hears only when no cancel was
     * requested. Both listeners are cleared afterwards, so later progress or finish calls reach
     * nobody.
     */
    protected void onPostExecute()
    {
        Log.d("MediaLoadingTaskOD", String.format("Loading done. something changed: %s", mSomethingChanged));

        DataHolderSingleton.dataLoaded = true;

        if (!mCancelRequest)
        {
            DataHolderSingleton.dataLoaded = true;

            if (mLoadingTaskFinishedListener != null)
            {
                mLoadingTaskFinishedListener.onTaskFinished(mSomethingChanged);
            }
        }

        mLoadingTaskFinishedListener = null;
        mLoadingTaskProgressUpdateListener = null;
    }

    @Override
    protected void cancelRequestDetected()
    {
        Log.d("MediaLoadingTaskOD", "Cancel requested");

        mStatus = "Canceled";
    }
}
