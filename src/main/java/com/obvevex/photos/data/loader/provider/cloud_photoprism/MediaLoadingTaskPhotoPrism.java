/*
 * Loads the media list from a PhotoPrism server into the shared DataHolderSingleton list, starting
 * from a locally cached copy when the shared list is empty. run() restores the cache, loads the
 * country map on a helper thread, then pages through /api/v1/photos 1000 entries at a time. Each
 * entry becomes a MediaItem with thumbnail URIs and is merged into a working copy of the shared
 * list. Progress and toasts fire at the sizes isToRefresh selects. When anything changed, the
 * shared list is replaced and saved back to the cache. The finally block of run() calls
 * onPostExecute, which notifies the finished listener unless the mCancelRequest flag was raised,
 * and then drops both listeners.
 */
package com.obvevex.photos.data.loader.provider.cloud_photoprism;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.api.client.util.DateTime;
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
import com.obvevex.photos.in_app_purchase.InAppPurchaseHelper;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.utils.DateHelper;
import com.obvevex.photos.utils.DateRestrictionValues;
import com.obvevex.photos.utils.UriPair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaLoadingTaskPhotoPrism extends BaseLoader {

    /**
     * Size segment placed after the hash in the larger of the two thumbnail URLs built in
     * getFlatPhotoList; the other URL uses tile_224.
     */
    public static final String THUMB_SIZE = "fit_1920";
    public static final String EXTERNAL_APP_URL_SEARCH_S = "/library/photos?q=%s";
    public static final String EXTERNAL_APP_URL_OPEN_ITEMS_S = "/library/photos?q=filename:%s";
    public static final String EXTERNAL_APP_URL_OR_OPERATOR = " | ";
    public static final String EXTERNAL_APP_PACKAGE_NAME = "com.photoprism.photoprism";
    public static final String EXTERNAL_APP_URL = "/photos";
    private LoadingTaskFinishedListener mLoadingTaskFinishedListener;
    private LoadingTaskProgressUpdateListener mLoadingTaskProgressUpdateListener;
    private String mAccessToken;

    private EstimatedLocationHelper mEstimatedLocationHelper;

    /**
     * Set whenever an item is inserted into the working list or the shared list; it decides
     * whether run() replaces and re-caches the shared list, and it is handed to the finished
     * listener.
     */
    private boolean mSomethingChanged = false;
    private boolean mSkipToasts;
    private boolean mCacheOnlyIfAvailable;
    private int insertPosition = 0;
    private int globalInsertPosition = 0;

    /**
     * Becomes true once a cache-backed load inserts an unseen item into the shared list; only then
     * are progress updates published for working lists of 500 or more.
     */
    private boolean shouldRefreshForNewItems = false;
    private boolean mExcludePNG;
    /**
     * Last progress value sent to the listener; because it starts at 1, a first update with
     * progress 1 is suppressed.
     */
    private int lastProgressUpdateI = 1;

    public MediaLoadingTaskPhotoPrism(LoadingTaskFinishedListener loadingTaskFinishedListener, LoadingTaskProgressUpdateListener loadingTaskProgressUpdateListener, String accessToken, boolean skipToasts, boolean cacheOnlyIfAvailable) {
        this.mLoadingTaskFinishedListener = loadingTaskFinishedListener;
        this.mLoadingTaskProgressUpdateListener = loadingTaskProgressUpdateListener;
        this.mAccessToken = accessToken;
        this.mSkipToasts = skipToasts;
        this.mCacheOnlyIfAvailable = cacheOnlyIfAvailable;
        mEstimatedLocationHelper = new EstimatedLocationHelper(null);
        // Read once at construction, so a later preference change only affects tasks created
        // afterwards.
        mExcludePNG = (Boolean) UserPreferencesHandler.readValue(MyApplication.get(), "pref_exclude_png");
    }

    /**
     * True at size 10 and at every multiple of 50, for example 50, 100 and 150, and also at 0
     * because 0 % 50 is 0.
     */
    public static boolean isToRefresh(int imageCount) {
        return imageCount == 10 || imageCount % 50 == 0;
    }

    /**
     * Works on a copy so the shared list is untouched until run() swaps it; firstLoad is true only
     * when the shared list is empty, which turns off the duplicate check in getFlatPhotoList.
     */
    private ArrayList<MediaItem> loadMediaItems(Requirements requirements, Boolean skipBecauseCache) throws Exception {
        int currentSize = DataHolderSingleton.mediaDataArrayList.size();
        ArrayList<MediaItem> _mediaDataArrayList = (currentSize > 0 ? new ArrayList<>(DataHolderSingleton.mediaDataArrayList) : new ArrayList<>());
        return getFlatPhotoList(_mediaDataArrayList, skipBecauseCache, requirements, null, currentSize == 0);
    }

    /**
     * New items are inserted at the front in arrival order (first at 0, second at 1, ...), ahead
     * of items already in target; returns on cancellation, when isAtLimit stops it without a date
     * restriction, when a known item at or before the start date is reached, or after an empty
     * page; a non-200 reply or a body that is not a JSON array throws.
     */
    public ArrayList<MediaItem> getFlatPhotoList(ArrayList<MediaItem> target, Boolean skipBecauseCache, Requirements requirements, DateRestrictionValues DateRestrictionValues, boolean firstLoad) throws Exception {
        // offset advances by queryCount after each full page, so requests use offsets 0, 1000,
        // 2000 and so on.
        int offset = 0, queryCount = 1000;
        int listInsertPosition = 0, globalListInsertPosition = 0, lastToastSize = 0;
        // The session token is read once, while the host preference is re-read for every page.
        String authToken = (String) UserPreferencesHandler.readValue(MyApplication.get(), "pref_key_photoprism_access_token");

        while (true) {
            String host = (String) UserPreferencesHandler.readValue(MyApplication.get(), "pref_key_photoprism_url");
            String urlWithParams = String.format("%s/api/v1/photos", host);
            urlWithParams += "?count=" + queryCount;
            urlWithParams += "&offset=" + offset;
            urlWithParams += "&merged=true";
            urlWithParams += "&public=true";
            Log.d("MediaLoadingTaskGP", "Requesting Url: " + urlWithParams);
            Request getPhotosRequest = new Request.Builder().url(urlWithParams).addHeader("X-Session-Id", authToken).build();
            // A new client with 20-second connect, write and read timeouts is built for each page.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
            Response getPhotosResponse = client.newCall(getPhotosRequest).execute();
            if (getPhotosResponse.code() == 200) {
                String response = getPhotosResponse.body().string();
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(response);
                } catch (JSONException e) {
                    // The raw body becomes the exception message, which run() shows as a toast.
                    throw new Exception(response);
                }
                // An empty page means the server has no more items, so the loop ends and target is
                // returned.
                if (jsonArray.length() == 0) {
                    break;
                }
                boolean done = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Checked before each item, so a cancel returns the partly filled target and
                    // run() skips replacing the shared list.
                    if (mCancelRequest) {
                        cancelRequestDetected();
                        return target;
                    }
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String type = jsonObject.optString("Type");
                    // Any Type other than "video" or "live" counts as a photo, including a missing
                    // Type, for which optString yields an empty string.
                    boolean isPhoto = !(type.equals("video") || type.equals("live"));
                    // Videos and live items are only kept when the pro purchase flag is set.
                    if (InAppPurchaseHelper.purchasedStatePro || isPhoto) {
                        String photoId = jsonObject.getString("UID");
                        String fileName = jsonObject.getString("FileName");
                        // Keeps only the last path segment, so "sub/dir/a.jpg" becomes "a.jpg".
                        if (fileName.contains("/")) {
                            fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                        }
                        if (mExcludePNG) {
                            if (fileName.toLowerCase().endsWith(".png")) {
                                continue;
                            }
                        }
                        // Built from media type, UID and file name; it is the key for the country
                        // lookup below.
                        int hashCode = MediaItem.calculateHashCode((isPhoto ? MediaItem.MediaType.IMAGE : MediaItem.MediaType.VIDEO), photoId, fileName);
                        String description = jsonObject.optString("Description");
                        Calendar takenAt = null;
                        // An unparsable TakenAt is logged and leaves the date null; the item is
                        // still kept.
                        try {
                            takenAt = DateHelper.getInstance(DateTime.parseRfc3339(jsonObject.getString("TakenAt")).getValue());
                        } catch (Exception e) {
                            MyApplication.printStackTrace(e);
                        }
                        Double latitude = jsonObject.getDouble("Lat");
                        Double longitude = jsonObject.getDouble("Lng");
                        LatLng latLng = null;
                        // 0/0 means the item has no location
                        if (latitude != 0 || longitude != 0) {
                            latLng = new LatLng(latitude, longitude);
                        }
                        String path = jsonObject.optString("Path");
                        Short rating = null;
                        // A favorite maps to rating 5; other items get no rating.
                        if (jsonObject.optBoolean("Favorite")) {
                            rating = (Short) (short) 5;
                        }
                        MediaItem mediaItem = new MediaItem(photoId, fileName, description, (isPhoto ? MediaItem.MediaType.IMAGE : MediaItem.MediaType.VIDEO), false, path, takenAt, null, latLng, (rating != null ? (short) rating : null), requirements.countriesHM.get(hashCode), null);
                        mEstimatedLocationHelper.treatNextMediaItem(mediaItem);
                        String hash = jsonObject.getString("Hash");
                        // Both URIs keep a literal %s between the hash and the size segment
                        // because %%s survives String.format.
                        UriPair uriPair = new UriPair(Uri.parse(String.format("%s/api/v1/t/%s/%%s/%s", host, hash, THUMB_SIZE)), Uri.parse(String.format("%s/api/v1/t/%s/%%s/tile_224", host, hash)));
                        mediaItem.setThumbUri(uriPair.thumbnailUri);
                        mediaItem.setUri(uriPair.uri);

                        // Items already present (by contains) are not added again; with a start
                        // date, meeting one dated on or before it sets done, and loading stops
                        // once this item has been handled.
                        if (!firstLoad && target.contains(mediaItem)) {
                            if (DateRestrictionValues != null && DateRestrictionValues.startDate != null) {
                                if (mediaItem.getDateTaken() != null && mediaItem.getDateTaken().compareTo(DateRestrictionValues.startDate) <= 0) {
                                    done = true;
                                }
                            }
                        } else {
                            // At the limit, a plain load returns what it has; a date-restricted
                            // load drops the last element to make room for the new one.
                            if (isAtLimit(target.size())) {
                                if (DateRestrictionValues == null) {
                                    // page limit case
                                    return target;
                                } else {
                                    // date restriction case
                                    target.remove(target.size() - 1);
                                }
                            }
                            target.add(listInsertPosition, mediaItem);
                            listInsertPosition++;
                            mSomethingChanged = true;
                        }

                        // Cache-backed load: while the working list is under 500 items, each item
                        // is also merged into the shared list, refreshing URIs of known entries
                        // and inserting unseen ones at the front; past that, only progress is
                        // published at refresh sizes.
                        if (skipBecauseCache) {
                            if (target.size() < 500) {
                                int indexInCache = -1;
                                try {
                                    // If this exception is thrown, the index stays -1 and the item
                                    // is inserted as new.
                                    indexInCache = DataHolderSingleton.mediaDataArrayList.indexOf(mediaItem);
                                } catch (ArrayIndexOutOfBoundsException ignore) {
                                }
                                if (indexInCache >= 0) {
                                    DataHolderSingleton.mediaDataArrayList.get(indexInCache).setThumbUri(mediaItem.getThumbUri());
                                    DataHolderSingleton.mediaDataArrayList.get(indexInCache).setUri(mediaItem.getUri());
                                } else {
                                    DataHolderSingleton.mediaDataArrayList.add(globalListInsertPosition, mediaItem);
                                    globalListInsertPosition++;
                                    shouldRefreshForNewItems = true;
                                    mSomethingChanged = true;
                                }
                            } else if (isToRefresh(target.size()) && shouldRefreshForNewItems) {
                                publishPartialLoadedProgress(DataHolderSingleton.mediaDataArrayList.size());
                            }
                        } else {
                            // Without a cache, the shared list is replaced by the working list at
                            // refresh sizes so partial results become visible.
                            if (isToRefresh(target.size())) {
                                DataHolderSingleton.mediaDataArrayList.clear();
                                DataHolderSingleton.mediaDataArrayList.addAll(target);
                                publishPartialLoadedProgress(target.size());
                            }
                        }
                        // The same size can recur when known items are skipped, so lastToastSize
                        // keeps one toast per size; toasts only show while the UI is in the
                        // foreground.
                        if (MyApplication.uiInForeground && target.size() > 0) {
                            if (isToRefresh(target.size()) && target.size() != lastToastSize) {
                                lastToastSize = target.size();
                                MyApplication.toastSomethingShort(MyApplication.get().getString(R.string.loading) + " " + target.size(), "info");
                            }
                        }
                        // Checked after the item is fully processed, so it still counts toward
                        // progress and toasts.
                        if (done) return target;
                    }
                }

                // Reached only after a whole page was read without returning.
                offset += queryCount;

            } else {
                // Any status other than 200 throws with the response body as the message.
                throw new Exception(getPhotosResponse.body().string());
            }
        }
        return target;
    }

    /**
     * Starts one thread and joins it at once, so the caller blocks until the country map is
     * loaded; an interrupt while waiting throws InterruptedException.
     */
    private Requirements getRequirements() throws InterruptedException {
        Log.d("MediaLoadingTaskPhotoPr", "Loading requirements...");
        Requirements requirements = new Requirements();
        Thread t1 = new Thread(() -> requirements.countriesHM = CountriesORM.getCountries());
        t1.start();
        t1.join();
        Log.d("MediaLoadingTaskPhotoPr", "Loading requirements done");
        return requirements;
    }

    /**
     * Passes size as both progress and max, so the reported percent is 100; a size of 0 gives 0 *
     * 100f / 0, which is NaN and casts to 0.
     */
    private void publishPartialLoadedProgress(int size) {
        onProgressUpdate(size, size);
    }

    @Override
    public void run() {
        Thread.currentThread().setName("MediaLoadingTaskPhotoPr");
        mStatus = "Running";

        Log.d("MediaLoadingTaskPhotoPr", "Loading...");
        boolean skipBecauseCache = false;
        // The cache is only consulted when the shared list is empty, and skipBecauseCache stays
        // true only if the cache yielded items.
        if (DataHolderSingleton.mediaDataArrayList.size() == 0) {
            skipBecauseCache = true;
            if (!mSkipToasts) {
                MyApplication.toastSomethingShort(MyApplication.get().getString(R.string.loading) + " (cache)", "info");
            }
            ArrayList<MediaItem> cachedList = MediaItemListCacheHelper.restoreCachedMediaItemArrayList("PhotoPrism");
            if (cachedList != null && cachedList.size() > 0) {
                DataHolderSingleton.mediaDataArrayList.addAll(cachedList);
                if (!mSkipToasts) {
                    MyApplication.toastSomethingShort(cachedList.size() + " (cache)", "success");
                }
                publishPartialLoadedProgress(cachedList.size());
            } else {
                skipBecauseCache = false;
                if (!mSkipToasts) {
                    MyApplication.toastSomethingShort("(not yet cached)", "info");
                }
            }
        }

        try {
            // The network load is skipped only when cached items were restored and
            // mCacheOnlyIfAvailable is set.
            if (!skipBecauseCache || !mCacheOnlyIfAvailable) {

                if (!mSkipToasts) {
                    MyApplication.toastSomethingShort("Loading requirements...", "info");
                }
                Requirements requirements = getRequirements();
                if (!mCancelRequest) {
                    if (!mSkipToasts) {
                        MyApplication.toastSomethingShort(MyApplication.get().getString(R.string.loading), "info");
                    }
                    ArrayList<MediaItem> loadedMediaItems = loadMediaItems(requirements, skipBecauseCache);
                    if (!mCancelRequest) {
                        // This count toast is not gated by mSkipToasts, and it is left out when
                        // the result sits at the limit.
                        if (!isAtLimit(loadedMediaItems.size())) {
                            MyApplication.toastSomethingShort(String.valueOf(loadedMediaItems.size()), "success");
                        }
                        // The shared list is replaced only when something changed, null entries
                        // are removed, and the result is saved as the "PhotoPrism" cache.
                        if (mSomethingChanged) {
                            DataHolderSingleton.mediaDataArrayList.clear();
                            DataHolderSingleton.mediaDataArrayList.addAll(loadedMediaItems);
                            try {
                                DataHolderSingleton.mediaDataArrayList.removeAll(Collections.singleton(null));
                            } catch (Exception e) {
                                MyApplication.printStackTrace(e);
                            }
                            MediaItemListCacheHelper.saveCachedMediaItemArrayList(DataHolderSingleton.mediaDataArrayList, "PhotoPrism");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during loading, including a server error body, ends up as a toast.
            MyApplication.toastSomething(e);
        } finally {
            // The status stays "Canceled" only if cancelRequestDetected ran; otherwise a cancel
            // leaves it at "Running".
            if (!mCancelRequest) mStatus = "Finished";
            onPostExecute();
        }
    }

    protected void onProgressUpdate(int progress, int max) {
        // Repeated values are dropped; for example, progress 250 with max 500 reports 50 percent.
        if (mLoadingTaskProgressUpdateListener != null && lastProgressUpdateI != progress) {
            mLoadingTaskProgressUpdateListener.onProgressUpdate(null, progress, max, (int) (progress * 100f / max));
            lastProgressUpdateI = progress;
        }
    }

    protected void onPostExecute() {
        Log.d("MediaLoadingTaskPhotoPr", String.format("Loading done. something changed: %s", mSomethingChanged));
        // dataLoaded is set even on cancellation, but the listener is only notified when not
        // cancelled.
        DataHolderSingleton.dataLoaded = true;
        if (!mCancelRequest) {
            DataHolderSingleton.dataLoaded = true;
            if (mLoadingTaskFinishedListener != null) {
                mLoadingTaskFinishedListener.onTaskFinished(mSomethingChanged);
            }
        }
        // Dropping the listeners means later progress calls on this task are ignored by the null
        // check.
        mLoadingTaskFinishedListener = null;
        mLoadingTaskProgressUpdateListener = null;
    }

    @Override
    protected void cancelRequestDetected() {
        // Called from the item loop when mCancelRequest is seen.
        Log.d("MediaLoadingTaskPhotoPr", "Cancel requested");
        mStatus = "Canceled";
    }
}
