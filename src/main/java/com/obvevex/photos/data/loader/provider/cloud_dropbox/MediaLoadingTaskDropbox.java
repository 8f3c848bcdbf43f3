/*
 * Loads photo metadata from a configured Dropbox folder on a background thread and publishes it
 * into the shared DataHolderSingleton list. run() first restores a saved list when the shared list
 * is empty, then, unless told to stop at the cache, loads country lookups, lists the folder
 * recursively page by page, turns each file into a MediaItem and merges it either into a working
 * list or straight into the shared list. Progress and toast updates fire at intervals chosen by
 * BaseLoader's isToRefresh, and onPostExecute notifies the finished listener and drops both
 * listeners. Cancellation is polled through mCancelRequest between entries and between stages. The
 * insertion counters and change flag are instance fields that are never reset.
 */
package com.obvevex.photos.data.loader.provider.cloud_dropbox;

import android.util.Log;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.RateLimitException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.cache.CountriesORM;
import com.obvevex.photos.data.estimated_location.EstimatedLocationHelper;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.provider.BaseLoader;
import com.obvevex.photos.data.loader.provider.MediaItemListCacheHelper;
import com.obvevex.photos.data.loader.provider.cloud_dropbox.utils.DropboxHosts;
import com.obvevex.photos.data.loader.provider.cloud_dropbox.utils.DropboxPicassoClient;
import com.obvevex.photos.data.loader.provider.cloud_dropbox.utils.PicassoDropboxFileThumbnailRequestHandler;
import com.obvevex.photos.data.loader.utils.LoadingTaskFinishedListener;
import com.obvevex.photos.data.loader.utils.LoadingTaskProgressUpdateListener;
import com.obvevex.photos.data.loader.utils.Requirements;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.utils.DateRestrictionValues;

import java.util.ArrayList;
import java.util.Collections;

public class MediaLoadingTaskDropbox extends BaseLoader {
    /**
     * Format templates whose %s placeholders are filled with String.format-style arguments.
     */
    public static final String EXTERNAL_APP_URL_SEARCH_S = "https://www.dropbox.com/search/personal?query=%s";
    public static final String EXTERNAL_APP_URL_OPEN_ITEMS_S = "https://www.dropbox.com/home/%s?preview=%s";
    public static final String EXTERNAL_APP_URL_OR_OPERATOR = ", ";
    public static final String EXTERNAL_APP_PACKAGE_NAME = "com.dropbox.android";
    public static final String EXTERNAL_APP_URL = "https://www.dropbox.com";
    /**
     * Set whenever an item is added to the working or shared list; run uses it to decide whether
     * to overwrite and re-save the cache, and it is passed to the finished listener.
     */
    private boolean mSomethingChanged = false;
    private LoadingTaskFinishedListener mLoadingTaskFinishedListener;
    private LoadingTaskProgressUpdateListener mLoadingTaskProgressUpdateListener;
    private String mAccessToken;
    private EstimatedLocationHelper mEstimatedLocationHelper;
    private boolean mExcludePNG;
    /**
     * When true and a cache was restored, run skips the Dropbox listing entirely.
     */
    private boolean mCacheOnlyIfAvailable;
    /**
     * Suppresses only the status toasts in run; the running count toast in getFlatPhotoList and
     * the final count and error toasts still appear.
     */
    private boolean mSkipToasts;

    public MediaLoadingTaskDropbox(LoadingTaskFinishedListener loadingTaskFinishedListener, LoadingTaskProgressUpdateListener loadingTaskProgressUpdateListener, String accessToken, boolean skipToasts, boolean cacheOnlyIfAvailable) {
        mLoadingTaskFinishedListener = loadingTaskFinishedListener;
        mLoadingTaskProgressUpdateListener = loadingTaskProgressUpdateListener;
        mAccessToken = accessToken;
        mSkipToasts = skipToasts;
        mCacheOnlyIfAvailable = cacheOnlyIfAvailable;
        mEstimatedLocationHelper = new EstimatedLocationHelper(null);
        // Read once here, so changing the preference later does not affect an already created
        // task.
        mExcludePNG = (Boolean) UserPreferencesHandler.readValue(MyApplication.get(), "pref_exclude_png");
    }

    /**
     * Seeds the working list with a copy of the shared list when it already holds items, so new
     * Dropbox entries are merged into them; passing !cacheWasLoaded as cacheEmpty lets an empty
     * start skip the duplicate check, and a null date restriction makes reaching the limit end the
     * listing.
     */
    private ArrayList<MediaItem> loadMediaItems(Requirements requirements, Boolean isCacheLoaded, DbxClientV2 client) throws Exception {
        boolean cacheWasLoaded = false;
        int itemsLoadedBefore = DataHolderSingleton.mediaDataArrayList.size();
        ArrayList<MediaItem> mediaItemArrayList = new ArrayList<>();
        if (itemsLoadedBefore > 0) {
            mediaItemArrayList = new ArrayList<>(DataHolderSingleton.mediaDataArrayList);
            cacheWasLoaded = true;
        }
        mediaItemArrayList = getFlatPhotoList(mediaItemArrayList, isCacheLoaded, client, requirements, null, !cacheWasLoaded);
        return mediaItemArrayList;
    }



    /**
     * Index in the working list where the next new item goes; it only grows, so new items keep
     * listing order ahead of seeded ones, e.g. seeded [A, B] plus new X, Y gives [X, Y, A, B].
     */
    private int insertPosition = 0;
    /**
     * Same role as insertPosition but for the shared list, used only when a cache was loaded.
     */
    private int globalInsertPosition = 0;
    /**
     * Becomes true once any new item is placed in the shared list; it gates progress publishing
     * after the working list reaches 500 items.
     */
    private boolean shouldRefreshForNewItems = false;

    /**
     * Walks every listing page and returns the working list; early returns on cancel or at the
     * limit hand back a partial list and skip the empty check at the end.
     */
    public ArrayList<MediaItem> getFlatPhotoList(ArrayList<MediaItem> mediaItemArrayList, Boolean isCacheLoaded, DbxClientV2 client, Requirements requirements, DateRestrictionValues dateRestrictionValues, boolean cacheEmpty) throws Exception {
        String pathInAccount = "";
        String pathPicture = "";
        String folderToScan = (String) UserPreferencesHandler.readValue(MyApplication.get(), "pref_folder_to_scan");

        // Maps the preference to a Dropbox path: "/" becomes "" (the account root in the Dropbox
        // API), "photos" becomes "/photos", and "" or "/photos" are used unchanged.
        if (folderToScan.equals("/")) {
            pathPicture = pathInAccount;
        } else {
            if (!folderToScan.equals("") && !folderToScan.startsWith("/")) {
                pathPicture = "/" + folderToScan;
            } else {
                pathPicture = folderToScan;
            }
        }

        // Get file and folder metadata of the configured folder, recursively
        ListFolderResult result = client.files().listFolderBuilder(pathPicture).withIncludeMediaInfo(true).withRecursive(true).start();
        // Each pass handles one page; the loop ends through the break when the server reports no
        // more pages.
        while (result != null) {
            try {
                for (Metadata metadata : result.getEntries()) {
                    // Checked per entry, so a cancel stops mid-page and returns whatever was
                    // collected so far.
                    if (mCancelRequest) {
                        cancelRequestDetected();
                        return mediaItemArrayList;
                    }
                    if (metadata instanceof FileMetadata) {
                        FileMetadata fileMetadata = (FileMetadata) metadata;
                        String pathLower = fileMetadata.getPathLower();
                        // Entries without a lower-case path are skipped.
                        if (pathLower == null) continue;
                        String id = fileMetadata.getId();
                        String fileName = fileMetadata.getName();
                        if (mExcludePNG) {
                            if (fileName.toLowerCase().endsWith(".png")) continue;
                        }
                        // The same key is used to look up a cached country, so it must match how
                        // CountriesORM stored it.
                        int uniqueId = MediaItem.calculateHashCode(MediaItem.MediaType.IMAGE, id, fileName);
                        byte typeId = MediaItem.MediaType.IMAGE;
                        Boolean isVideo = false;
                        Long filesize = fileMetadata.getSize();
                        // Strips the leading slash and the file name, e.g. "/photos/trip/img.jpg"
                        // with name "IMG.jpg" gives "photos/trip".
                        String albumName = pathLower.substring(1).replace("/" + fileName.toLowerCase(), "");
                        // Null when no country is cached for this item.
                        String estimatedLocation = requirements.countriesHM.get(uniqueId);


                        MediaItem mediaItem = new MediaItem(id, fileName, null, typeId, isVideo, albumName, null, filesize, null, null, estimatedLocation, null);

                        mEstimatedLocationHelper.treatNextMediaItem(mediaItem);

                        mediaItem.setUri(PicassoDropboxFileThumbnailRequestHandler.buildPicassoUri(fileMetadata));
                        mediaItem.setPicassoClientActive(true);

                        //only add items that are not already in the list
                        if (cacheEmpty || !mediaItemArrayList.contains(mediaItem)) {
                            // Without a date restriction the listing stops here; with one the last
                            // element is dropped so the size stays at the limit.
                            if (isAtLimit(mediaItemArrayList.size())) {
                                if (dateRestrictionValues == null) {
                                    //!!! only use the first X returned items
                                    return mediaItemArrayList;
                                } else {
                                    //in case we are searching don't store more than X
                                    //first remove last array element and then add all the new stuff to keep date order
                                    mediaItemArrayList.remove(mediaItemArrayList.size() - 1);
                                }
                            }

                            mediaItemArrayList.add(insertPosition, mediaItem);
                            insertPosition++;
                            mSomethingChanged = true;
                        }

                        // Taken after the possible add, so it counts seeded cached items as well.
                        int mediaItemArrayListSize = mediaItemArrayList.size();
                        // Without a cache the shared list is replaced wholesale at each refresh
                        // interval, so observers see a growing snapshot.
                        if (!isCacheLoaded) {
                            //no cache was loaded
                            if (isToRefresh(mediaItemArrayListSize)) {
                                //regularly update filelist
                                DataHolderSingleton.mediaDataArrayList.clear();
                                DataHolderSingleton.mediaDataArrayList.addAll(mediaItemArrayList);
                                publishPartialLoadedProgress(mediaItemArrayList.size());
                            }
                        } else {
                            //cache was loaded get new stuff from Dropbox
                            if (mediaItemArrayListSize < 500) {
                                int index = -1;
                                try {
                                    // An ArrayIndexOutOfBoundsException leaves index at -1, so the
                                    // item is then treated as new.
                                    index = DataHolderSingleton.mediaDataArrayList.indexOf(mediaItem);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                }
                                // Known items only get their URIs refreshed; unknown ones are
                                // inserted at globalInsertPosition and mark the run as changed.
                                if (index >= 0) {
                                    DataHolderSingleton.mediaDataArrayList.get(index).setThumbUri(mediaItem.getThumbUri());
                                    DataHolderSingleton.mediaDataArrayList.get(index).setUri(mediaItem.getUri());
                                } else {
                                    DataHolderSingleton.mediaDataArrayList.add(globalInsertPosition, mediaItem);
                                    globalInsertPosition++;
                                    shouldRefreshForNewItems = true;
                                    mSomethingChanged = true;
                                }
                            } else {
                                //from 500 items on only refresh the progress
                                if (isToRefresh(mediaItemArrayListSize) && shouldRefreshForNewItems) {
                                    publishPartialLoadedProgress(DataHolderSingleton.mediaDataArrayList.size());
                                }
                            }
                        }


                        // Shown whenever the UI is in the foreground, regardless of mSkipToasts.
                        if (MyApplication.uiInForeground && mediaItemArrayListSize > 0 && isToRefresh(mediaItemArrayListSize))
                            MyApplication.toastSomethingShort(MyApplication.get().getString(R.string.loading) + " " + mediaItemArrayListSize, "info");
                    }
                }

                if (!result.getHasMore()) {
                    break;
                }

                // Fetches the next page from the cursor of the page just processed.
                result = client.files().listFolderContinue(result.getCursor());
            } catch (RateLimitException ex) {
                // Waits the server-given backoff and retries the same cursor; a second rate limit
                // here propagates to run, which shows it as a toast.
                Thread.sleep(ex.getBackoffMillis());
                result = client.files().listFolderContinue(result.getCursor());
            }
        }

        if (mediaItemArrayList.size() == 0) {
            // Caught in run and shown as a toast; the shared list is then left as it was.
            throw new Exception(String.format("No photos found in %s", pathPicture));
        }

        return mediaItemArrayList;
    }

    /**
     * Loads the country map on a separate thread and joins it, so the caller blocks until the map
     * is ready.
     */
    private Requirements getRequirements() throws InterruptedException {
        Log.d("MediaLoadingTaskDropbox", "Loading requirements...");
        Requirements requirements = new Requirements();
        Thread loaderThread = new Thread(() -> {
            requirements.countriesHM = CountriesORM.getCountries();
        });
        loaderThread.start();
        loaderThread.join();
        Log.d("MediaLoadingTaskDropbox", "Loading requirements done");
        return requirements;
    }


    /**
     * Passes the same value as progress and total, so the reported percentage is 100, e.g. 250
     * items give 250, 250, 100.
     */
    private void publishPartialLoadedProgress(int mediaItemArrayListSize) {
        //do this on both loading scenarios: with and without cache
        onProgressUpdate(mediaItemArrayListSize, mediaItemArrayListSize);
    }


    @Override
    public void run() {
        Thread.currentThread().setName("MediaLoadingTaskDropbox");
        mStatus = "Running";
        Log.d("MediaLoadingTaskDropbox", "Loading...");
        boolean cacheWasLoaded = false;

        // Decides whether to try the saved cache; a non-empty shared list is treated as already
        // loaded.
        boolean cacheEmpty = (DataHolderSingleton.mediaDataArrayList.size() == 0);
        // Create Dropbox client
        DbxRequestConfig config = DropboxHosts.requestConfig(MyApplication.get().getString(R.string.dropboxAppKey));
        DbxClientV2 client = new DbxClientV2(config, mAccessToken);
        // Hands the client to DropboxPicassoClient before any items with Picasso URIs are created
        // below.
        DropboxPicassoClient.init(MyApplication.get(), client);

        if (cacheEmpty) {
            if (!mSkipToasts)
                MyApplication.toastSomethingShort(MyApplication.get().getString(R.string.loading) + " (cache)", "info");
            // try to load just cache
            ArrayList<MediaItem> cachedMediaItemArrayList = MediaItemListCacheHelper.restoreCachedMediaItemArrayList("Dropbox");
            if (cachedMediaItemArrayList != null && cachedMediaItemArrayList.size() > 0) {
                DataHolderSingleton.mediaDataArrayList.addAll(cachedMediaItemArrayList);
                // Flags are set on the same objects that were just added to the shared list.
                for (MediaItem mediaItem : cachedMediaItemArrayList) {
                    mediaItem.setPicassoClientActive(true);
                }
                cacheWasLoaded = true;
                if (!mSkipToasts)
                    MyApplication.toastSomethingShort(cachedMediaItemArrayList.size() + " (cache)", "success");
                publishPartialLoadedProgress(cachedMediaItemArrayList.size());
            } else {
                if (!mSkipToasts)
                    MyApplication.toastSomethingShort("(not yet cached)", "info");
            }
        }

        try {
            // Skips the network listing only when a cache was restored and mCacheOnlyIfAvailable
            // is true.
            if (!cacheWasLoaded || !mCacheOnlyIfAvailable) {
                if (!mSkipToasts)
                    MyApplication.toastSomethingShort("Loading requirements...", "info");

                Requirements requirements = getRequirements();

                // A cancel during requirement loading skips the listing; the finally block still
                // runs.
                if (!mCancelRequest) {
                    if (!mSkipToasts)
                        MyApplication.toastSomethingShort(MyApplication.get().getString(R.string.loading), "info");

                    ArrayList<MediaItem> mediaItemArrayList = loadMediaItems(requirements, cacheWasLoaded, client);

                    if (!mCancelRequest) {
                        // The count toast is skipped when the list hit the limit.
                        if (!isAtLimit(mediaItemArrayList.size())) {
                            MyApplication.toastSomethingShort(String.valueOf(mediaItemArrayList.size()), "success");
                        }

                        // Replaces the shared list with the merged working list, removes null
                        // entries, and saves the result as the new cache.
                        if (mSomethingChanged) {
                            DataHolderSingleton.mediaDataArrayList.clear();
                            DataHolderSingleton.mediaDataArrayList.addAll(mediaItemArrayList);
                            try {
                                DataHolderSingleton.mediaDataArrayList.removeAll(Collections.singleton(null));
                            } catch (Exception e) {
                                MyApplication.printStackTrace(e);
                            }
                            MediaItemListCacheHelper.saveCachedMediaItemArrayList(DataHolderSingleton.mediaDataArrayList, "Dropbox");
                        }
                    }
                }
            }
        } catch (Exception e) {
            MyApplication.toastSomething(e);
        } finally {
            // A canceled run keeps the "Canceled" status set by cancelRequestDetected.
            if (!mCancelRequest)
                mStatus = "Finished";
            onPostExecute();
        }
    }


    /**
     * Starts at 1, so a first update with progress 1 is not sent.
     */
    private int lastProgressUpdateI = 1;

    protected void onProgressUpdate(int progress, int mediaItemArrayListSize) {
        if (mLoadingTaskProgressUpdateListener != null) {
            if (lastProgressUpdateI != progress) {
                //only notify when the progress value changed
                mLoadingTaskProgressUpdateListener.onProgressUpdate(null, progress, mediaItemArrayListSize, (int) (progress * 100.0f / mediaItemArrayListSize));
                lastProgressUpdateI = progress;
            }
        }
    }


    /**
     * Marks data as loaded even when canceled, but only calls the finished listener when not
     * canceled; nulling the listeners makes later progress calls no-ops.
     */
    protected void onPostExecute() {
        // finished
        Log.d("MediaLoadingTaskDropbox", String.format("Loading done. something changed: %s", mSomethingChanged));

        DataHolderSingleton.dataLoaded = true;
        if (!mCancelRequest) {
            // using a (post-execution) callback method
            DataHolderSingleton.dataLoaded = true;
            if (mLoadingTaskFinishedListener != null) {
                mLoadingTaskFinishedListener.onTaskFinished(mSomethingChanged);
            }
        }

        mLoadingTaskFinishedListener = null;
        mLoadingTaskProgressUpdateListener = null;
    }


    @Override
    protected void cancelRequestDetected() {
        Log.d("MediaLoadingTaskDropbox", "Cancel requested");
        mStatus = "Canceled";
    }

}
