/*
 * Loads the user's media from the Google Photos Library API into the shared DataHolderSingleton
 * list, seeding it first from the on-disk cache. run() restores cached items when the shared list
 * is empty, then gathers requirements (the cached countries map) and calls loadMediaItems, which
 * picks a full or incremental load before handing off to getFlatPhotoList. That method pages
 * through the plain listing or the search endpoint, builds MediaItems with location data, inserts
 * new ones at the front and, on an incremental load, stops at already known items after dropping
 * ones the API no longer returns. The shared list and cache are rewritten only when
 * mSomethingChanged is set, and onPostExecute then notifies the finished listener. Static helpers
 * re-fetch base URLs for known items and page through albums.
 */
package com.obvevex.photos.data.loader.provider.cloud_google_photos;

import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.util.DateTime;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.cache.CountriesORM;
import com.obvevex.photos.data.estimated_location.EstimatedLocationHelper;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.provider.BaseLoader;
import com.obvevex.photos.data.loader.provider.MediaItemListCacheHelper;
import com.obvevex.photos.data.loader.provider.cloud_google_photos.utils.LocationFromDescriptionHelper;
import com.obvevex.photos.data.loader.utils.APIQuotaLimitException;
import com.obvevex.photos.data.loader.utils.LoadingTaskFinishedListener;
import com.obvevex.photos.data.loader.utils.LoadingTaskProgressUpdateListener;
import com.obvevex.photos.data.loader.utils.Requirements;
import com.obvevex.photos.data.location_from_file.LocationFromFileHelper;
import com.obvevex.photos.data.model.Album;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.in_app_purchase.InAppPurchaseHelper;
import com.obvevex.photos.location_history.LocationHistoryDataLists;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.utils.DateHelper;
import com.obvevex.photos.utils.DateRestrictionValues;
import com.obvevex.photos.utils.UriPair;
import com.obvevex.photos.utils.WindowHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs once per instance: onPostExecute clears both listeners, so a second run would notify
 * nobody.
 */
public class MediaLoadingTaskGooglePhotos extends BaseLoader {
    /**
     * Format string taking one search term; EXTERNAL_APP_URL_SEARCH_S further down holds the same
     * text.
     */
    public static final String EXTERNAL_APP_URL_OPEN_ITEMS_S = "https://photos.google.com/search/%s";
    public static final String EXTERNAL_APP_URL = "https://photos.google.com";
    public static final String EXTERNAL_APP_PACKAGE_NAME = "com.google.android.apps.photos";
    /**
     * Set whenever the working list or the shared list gains or loses an item; run() rewrites the
     * shared list and cache only when it is true, and it is passed on to the finished listener.
     */
    private boolean mSomethingChanged = false;
    /**
     * Used only when items were restored from cache; becomes true once an unknown item is inserted
     * into the shared list, and from then on progress is published past the first 500 items.
     */
    private boolean shouldRefreshForNewItems = false;
    private LoadingTaskFinishedListener mLoadingTaskFinishedListener;
    private LoadingTaskProgressUpdateListener mLoadingTaskProgressUpdateListener;
    private String mAccessToken;
    private boolean mSkipToasts;
    /**
     * When true and the cache restore succeeded, run() skips the network load entirely.
     */
    private boolean mCacheOnlyIfAvailable;
    private LocationFromFileHelper mLocationFromFileHelper;
    private EstimatedLocationHelper mEstimatedLocationHelper;
    /**
     * Read once here, so a change to the preference during a load has no effect until the next
     * task.
     */
    private boolean mExcludePNG;

    /**
     * Both location helpers are built over the same location history lists and keep per-load state
     * for the items passed to them.
     */
    public MediaLoadingTaskGooglePhotos(LoadingTaskFinishedListener loadingTaskFinishedListener, LoadingTaskProgressUpdateListener loadingTaskProgressUpdateListener, LocationHistoryDataLists locationHistoryDataLists, String accessToken, boolean skipToasts, boolean cacheOnlyIfAvailable){
        mLoadingTaskFinishedListener = loadingTaskFinishedListener;
        mLoadingTaskProgressUpdateListener = loadingTaskProgressUpdateListener;
        mAccessToken = accessToken;
        mSkipToasts = skipToasts;
        mCacheOnlyIfAvailable = cacheOnlyIfAvailable;

        // Init helpers for estimated location and location from file, specific to the loaded media items
        mEstimatedLocationHelper = new EstimatedLocationHelper(locationHistoryDataLists);
        mLocationFromFileHelper = new LocationFromFileHelper(locationHistoryDataLists);

        // Unboxed directly, so the stored preference value must be a Boolean.
        mExcludePNG = (boolean)UserPreferencesHandler.readValue(MyApplication.get(), "pref_exclude_png");
    }

    /**
     * A missing filter preference counts as unfiltered; a favorites filter or an album ID returns
     * false, which forces loadMediaItems to reload from an empty list.
     */
    public static boolean canRefreshNewPhotosOnly(){
        // Only the unfiltered listings (incl. or excl. archived) can be refreshed with new items only
        final String pref_google_photos_filter = (String)UserPreferencesHandler.readValue(MyApplication.get(), "pref_google_photos_filter");
        return (pref_google_photos_filter == null || pref_google_photos_filter.equals("__ALL_EXCL_ARCHIVED__") || pref_google_photos_filter.equals("__ALL_INCL_ARCHIVED__"));
    }

    /**
     * For an incremental refresh, the working list starts as a copy of the shared list and the
     * date of its first item becomes the cut-off; e.g. 300 cached items whose first is dated on
     * some day make the load stop once a page reaches known items dated on or before that day.
     * Otherwise the list starts empty.
     */
    private ArrayList<MediaItem> loadMediaItems(Requirements requirements, boolean restoredItems) throws Exception {
        int alreadyFoundCount = DataHolderSingleton.mediaDataArrayList.size();
        ArrayList<MediaItem> result;
        DateRestrictionValues dateRestrictionValues = null;
        if (alreadyFoundCount > 0 && canRefreshNewPhotosOnly()) {
            // Index 0 is taken as the newest item, which holds because new items are always
            // inserted at the front; a null date leaves dateRestrictionValues null, so reaching
            // the item limit ends the load instead of evicting.
            Calendar newestItemCalendar = DataHolderSingleton.mediaDataArrayList.get(0).getDateTaken();
            if (newestItemCalendar != null)
                dateRestrictionValues = new DateRestrictionValues(newestItemCalendar);
            result = new ArrayList<>(DataHolderSingleton.mediaDataArrayList);
        }else
            result = new ArrayList<>();

        // mediaItemListWasEmpty is based on the shared list, not the working list, so a filtered
        // reload of a non-empty shared list still runs the contains check against its empty
        // working list.
        return getFlatPhotoList(result, restoredItems, mAccessToken, requirements, dateRestrictionValues, alreadyFoundCount==0);
    }

    /** The Photos Library API's base URL: the system property google.photos.baseUrl (e.g. a stand-in server), else Google's. */
    private static String apiUrl() { return System.getProperty("google.photos.baseUrl", "https://photoslibrary.googleapis.com"); }

    /**
     * Builds both URIs by appending a size parameter (=s1500 and =s200) to the same base URL; a
     * null base URL yields null.
     */
    private static UriPair parseUris(String baseUrl) {
        if(baseUrl == null)
            return null;
        else
            return new UriPair(Uri.parse(baseUrl+"=s1500"), Uri.parse(baseUrl+"=s200"));
    }

    /**
     * Blocking request for a single item's baseUrl, using its key as the media item ID and the
     * fields mask to trim the response; any status other than 200 throws with the response body as
     * message.
     */
    public static UriPair getRefreshedMediaItemUri(MediaItem mediaItem, String accessToken) throws Exception {
        StringBuilder requestURL = new StringBuilder(String.format(apiUrl() + "/v1/mediaItems/%s?fields=baseUrl", mediaItem.getKey()));
        Request request = new Request.Builder()
                .url(requestURL.toString())
                .addHeader("Authorization", "Bearer " + accessToken)
                .build();
        Response response = new OkHttpClient().newCall(request).execute();
        if (response.code() == 200) {
            JSONObject jsonObject = new JSONObject(response.body().string());
            String baseUrl = jsonObject.getString("baseUrl");
            return parseUris(baseUrl);
        }else
            throw new Exception(response.body().string());
    }

    /**
     * Requests every item in one batchGet call by repeating mediaItemIds; each result without a
     * mediaItem or baseUrl adds null, so a failure at the second of three results gives [pair,
     * null, pair] instead of shifting later entries.
     */
    public static ArrayList<UriPair> getRefreshedMediaItemListUri(ArrayList<MediaItem> mediaItems, String accessToken) throws Exception {
        StringBuilder requestURL = new StringBuilder(apiUrl() + "/v1/mediaItems:batchGet?fields=mediaItemResults/mediaItem/baseUrl");
        for(MediaItem mediaItem:mediaItems)
            requestURL.append("&mediaItemIds=").append(mediaItem.getKey());
        Log.d("MediaLoadingTaskGP", "Requesting Url: "+requestURL);
        Request request = new Request.Builder()
                .url(requestURL.toString())
                .addHeader("Authorization", "Bearer " + accessToken)
                .build();
        Response response = new OkHttpClient().newCall(request).execute();
        if (response.code() == 200) {
            JSONObject jsonObject = new JSONObject(response.body().string());
            ArrayList<UriPair> result = new ArrayList<>();
            JSONArray mediaItemResults = jsonObject.getJSONArray("mediaItemResults");
            for(int i=0;i<mediaItemResults.length();i++){
                JSONObject mediaItemResult = mediaItemResults.getJSONObject(i);
                try {
                    String baseUrl = mediaItemResult.getJSONObject("mediaItem").getString("baseUrl");
                    result.add(parseUris(baseUrl));
                }catch(Exception ex){
                    MyApplication.printStackTrace(ex);
                    result.add(null);
                }
            }
            return result;
        }else
            throw new Exception(response.body().string());
    }

    /**
     * Pages through albums 50 at a time; optString returns an empty string when nextPageToken is
     * absent, which ends the loop.
     */
    public static ArrayList<Album> loadAlbums(String accessToken) throws Exception {
        ArrayList<Album> albums = new ArrayList<>();
        boolean endOfPageReached;
        String nextPageToken=null;
        do {
            String requestURL;
            if (nextPageToken != null)
                requestURL = apiUrl() + "/v1/albums?pageSize=50&pageToken=" + nextPageToken;
            else
                requestURL = apiUrl() + "/v1/albums?pageSize=50";
            Log.d("MediaLoadingTaskGP", "Requesting Url: "+requestURL);
            Request request = new Request.Builder()
                    .url(requestURL)
                    .addHeader("Authorization", "Bearer " + accessToken)
                    .build();
            // A new client per page with 20-second connect, write and read limits.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            Response response = client.newCall(request).execute();
            JSONObject jsonObject;
            if (response.code() == 200) {
                jsonObject = new JSONObject(response.body().string());
                if(jsonObject.has("albums")){
                    JSONArray jsonArray = jsonObject.getJSONArray("albums");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject file = jsonArray.getJSONObject(i);
                        // Absent fields fall back to defaults, e.g. a missing title becomes
                        // "Untitled" and a missing count becomes an empty string.
                        Album album = new Album(tryToGet(file, "id",""), tryToGet(file, "title","Untitled"), tryToGet(file, "productUrl",""), tryToGet(file, "mediaItemsCount",""), tryToGet(file, "coverPhotoBaseUrl",""), tryToGet(file, "coverPhotoMediaItemId",""));
                        albums.add(album);
                    }
                }
            } else
                throw new Exception(response.body().string());
            nextPageToken = jsonObject.optString("nextPageToken");
            endOfPageReached = nextPageToken == null || nextPageToken.length() <= 0;
        }while(!endOfPageReached);
        return albums;
    }

    /**
     * Android's org.json getString also converts non-string values such as numeric counts to text.
     */
    private static String tryToGet(JSONObject jsonObject, String id, String defaultValue) throws JSONException {
        if(jsonObject.has(id))
            return (jsonObject.getString(id));
        else
            return defaultValue;
    }

    /**
     * Google Photos loading process
     * @param mediaDataArrayList - collection that will hold the data
     * @param restoredItems - boolean to know whether the data was restored from the cache
     * @throws Exception - if necessary :)
     */
    public ArrayList<MediaItem> getFlatPhotoList(ArrayList<MediaItem> mediaDataArrayList, boolean restoredItems, String accessToken, Requirements requirements, DateRestrictionValues dateRestrictionValues, boolean mediaItemListWasEmpty) throws Exception {
        // Filter values: null or "__ALL_EXCL_ARCHIVED__" use the plain listing,
        // "__FAVORITES_ONLY__" and "__ALL_INCL_ARCHIVED__" use a search with a feature or archive
        // filter, and any other value is used as an album ID.
        String googlePhotosFilter = (String)UserPreferencesHandler.readValue(MyApplication.get(), "pref_google_photos_filter");
        boolean onlyFavorites = (googlePhotosFilter != null && googlePhotosFilter.equals("__FAVORITES_ONLY__"));
        boolean includeArchived = googlePhotosFilter != null && googlePhotosFilter.equals("__ALL_INCL_ARCHIVED__");
        boolean excludeArchived = googlePhotosFilter != null && googlePhotosFilter.equals("__ALL_EXCL_ARCHIVED__");
        // Stays null for the plain listing; a non-null body switches the request to a POST on the
        // search endpoint.
        String searchPostRequestBody = null;
        if(onlyFavorites){
            // Search for all Favorites
            // Fix a page size of 100
            searchPostRequestBody = "{\n" +
                    "  \"pageSize\": 100,\n" +
                    "  \"filters\" : {\n" +
                    "    \"featureFilter\": {\n" +
                    "      \"includedFeatures\": [\n" +
                    "        \"FAVORITES\"\n" +
                    "      ]\n" +
                    "    }\n" +
                    "  }\n" +
                    "}";
        }else if(includeArchived || excludeArchived){
            // Search for all items INCL or EXCL archived
            // Fix a page size of 100
            if(includeArchived) {
                searchPostRequestBody = "{\n" +
                        "  \"pageSize\": 100,\n" +
                        "  \"filters\" : {\n" +
                        "    \"includeArchivedMedia\": true\n" +
                        "  }\n" +
                        "}";
            }//excludeArchived is Default
        }else if(googlePhotosFilter != null){
            // Search for Album ID googlePhotosFilter
            // Fix a page size of 100
            searchPostRequestBody = String.format("{\n" +
                    "  \"pageSize\": 100,\n" +
                    "  \"albumId\": \"%s\"\n" +
                    "}", googlePhotosFilter);
        }
        // nextPageToken stays null while the first page is processed, which the deletion detection
        // below uses to tell the first page from later ones.
        String nextPageToken=null;
        boolean endOfPageReached=false;
        // insertPos is the next front slot in the working list, so new items keep API order ahead
        // of older ones: cached [C1..C300] plus a page N1, N2, C1 gives [N1, N2, C1, ...].
        // newItemsFound plays the same role in the shared list when items were restored.
        int insertPos=0, newItemsFound=0;
        do {
            // The fields mask limits each item to id, filename, mimeType, creationTime, baseUrl
            // and description, plus the page token.
            String requestURL = String.format(apiUrl() + "/v1/mediaItems?pageSize=100&%s", "fields=mediaItems(id,filename,mimeType,mediaMetadata/creationTime,baseUrl,description),nextPageToken");
            if (nextPageToken != null)
                requestURL += "&pageToken=" + nextPageToken;
            Log.d("MediaLoadingTaskGP", "Requesting Url: "+requestURL);
            Log.d("MediaLoadingTaskGP", "Search: "+searchPostRequestBody);
            Request.Builder requestBuilder = new Request.Builder()
                    .url(requestURL)
                    .addHeader("Authorization", "Bearer " + accessToken);
            if(searchPostRequestBody != null) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), searchPostRequestBody);
                requestBuilder.post(requestBody);
                // Keeps the query string and only swaps the path to mediaItems:search for the
                // POST.
                requestBuilder.url(requestURL.replace("mediaItems?", "mediaItems:search?"));
            }
            Request request = requestBuilder.build();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            Response response = client.newCall(request).execute();
            JSONObject jsonObject;
            if (response.code() == 200) {
                jsonObject = new JSONObject(response.body().string());
                if(jsonObject.has("mediaItems")){
                JSONArray jsonArray = jsonObject.getJSONArray("mediaItems");
                ArrayList<MediaItem> loadedTodayList = new ArrayList<>();
                boolean allLoadedTodayItemsAlreadyFoundInArrayList = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Checked per item; on cancel the partial list is returned and run() skips all
                    // shared-list and cache updates.
                    if (mCancelRequest) {
                        cancelRequestDetected();
                        return mediaDataArrayList;
                    }
                    JSONObject file = jsonArray.getJSONObject(i);

                    boolean isImage;
                    String mimeType = file.optString("mimeType");
                    // An empty mimeType counts as an image; non-images are skipped unless the pro
                    // purchase is active.
                    isImage = mimeType.startsWith(GD_IMAGE_MIMETYPE) || mimeType.isEmpty();
                    if(!InAppPurchaseHelper.purchasedStatePro && (!isImage))
                        continue;

                    String key = file.getString("id");
                    String title = file.getString("filename");
                    // PNGs are matched by file name extension, case-insensitively.
                    if(mExcludePNG && title.toLowerCase().endsWith(".png"))
                        continue;

                    // The hash combines type, key and title and is the key into
                    // requirements.countriesHM, so the country lookup finds cached entries only
                    // for items hashed the same way.
                    final int hashCode = MediaItem.calculateHashCode(isImage ? MediaItem.MediaType.IMAGE : MediaItem.MediaType.VIDEO, key, title);

                    Calendar dateTaken = null;
                    // A missing or unparsable creationTime leaves dateTaken null; the item is
                    // still kept.
                    try {
                        DateTime dateTaken_ = DateTime.parseRfc3339(file.getJSONObject("mediaMetadata").getString("creationTime"));
                        dateTaken = DateHelper.getInstance(dateTaken_.getValue());
                    } catch (Exception ignored) {
                        MyApplication.printStackTrace(ignored);
                    }
                    String snippet = file.optString("description");

                    LatLng latLng = LocationFromDescriptionHelper.tryToExtractGPSFromDescription(snippet);

                    // Set for every non-null filter, including the favorites and archive values,
                    // from the stored album-name preference.
                    String foldername = null;
                    if(googlePhotosFilter != null){
                        // MediaItem list is filtered for a specific Album
                        foldername = (String)UserPreferencesHandler.readValue(MyApplication.get(), "pref_google_photos_filter_album_name");
                    }

                    MediaItem mediaDataItem = new MediaItem(key, title, snippet, isImage ? MediaItem.MediaType.IMAGE : MediaItem.MediaType.VIDEO, false, foldername, dateTaken, null, latLng, null, requirements.countriesHM.get(hashCode), null);

                    // Try to extract GPS from older file if necessary
                    mLocationFromFileHelper.treatNextMediaItem(mediaDataItem);

                    // Fallback Method
                    mEstimatedLocationHelper.treatNextMediaItem(mediaDataItem);

                    // getString throws when baseUrl is missing, which aborts the whole load and
                    // reaches run()'s generic error toast.
                    UriPair uriPair = parseUris(file.getString("baseUrl"));
                    if(uriPair != null) {
                        mediaDataItem.setThumbUri(uriPair.thumbnailUri);
                        mediaDataItem.setUri(uriPair.uri);
                        // Every item on this page with a URI goes into loadedTodayList, which the
                        // deletion detection compares against after the page.
                        loadedTodayList.add(mediaDataItem);

                        // contains relies on MediaItem equality; on a load from an empty list it
                        // is ignored and every item is added.
                        boolean alreadyInArrayList = mediaDataArrayList.contains(mediaDataItem);
                        if (mediaItemListWasEmpty || !alreadyInArrayList) {
                            // At the limit, a full load returns what it has, while an incremental
                            // load drops the last, oldest entry to make room for the newer one.
                            if (isAtLimit(mediaDataArrayList.size())) {
                                if (dateRestrictionValues == null)
                                    return mediaDataArrayList;
                                else
                                    // Remove last item to get space
                                    mediaDataArrayList.remove(mediaDataArrayList.size() - 1);
                            }
                            mediaDataArrayList.add(insertPos, mediaDataItem);
                            insertPos++;
                            mSomethingChanged = true;
                        } else {
                            // A known item dated on or before the cut-off means this page has
                            // reached already loaded data; the rest of the page is still processed
                            // before the detection below runs.
                            if (dateRestrictionValues != null && dateRestrictionValues.startDate != null && mediaDataItem.getDateTaken() != null && mediaDataItem.getDateTaken().compareTo(dateRestrictionValues.startDate) <= 0) {
                                allLoadedTodayItemsAlreadyFoundInArrayList = true;
                            }
                        }

                        int size = mediaDataArrayList.size();
                        // On a fresh load the shared list is replaced with a snapshot whenever
                        // isToRefresh allows it, so the UI can show partial results.
                        if(!restoredItems) {
                            if(isToRefresh(size)) {
                                DataHolderSingleton.mediaDataArrayList.clear();
                                DataHolderSingleton.mediaDataArrayList.addAll(mediaDataArrayList);
                                publishPartialLoadedProgress(mediaDataArrayList.size());
                            }
                        }else{
                            // After a cache restore, items within the first 500 refresh the URIs
                            // of their matching cached entry in the shared list, and unknown ones
                            // are inserted at its front; past 500 only progress is published, and
                            // only if new items were found.
                            if (size < 500) {
                                int posInDataHolderSingleton = -1;
                                try {
                                    // An ArrayIndexOutOfBoundsException here leaves the position
                                    // at -1, so the item is treated as new.
                                    posInDataHolderSingleton = DataHolderSingleton.mediaDataArrayList.indexOf(mediaDataItem);
                                }catch(ArrayIndexOutOfBoundsException ignored){
                                }
                                if (posInDataHolderSingleton >= 0) {
                                    DataHolderSingleton.mediaDataArrayList.get(posInDataHolderSingleton).setThumbUri(mediaDataItem.getThumbUri());
                                    DataHolderSingleton.mediaDataArrayList.get(posInDataHolderSingleton).setUri(mediaDataItem.getUri());
                                } else {
                                    DataHolderSingleton.mediaDataArrayList.add(newItemsFound, mediaDataItem);
                                    newItemsFound++;
                                    shouldRefreshForNewItems = true;
                                    mSomethingChanged = true;
                                }
                            } else if (isToRefresh(size) && shouldRefreshForNewItems) {
                                publishPartialLoadedProgress(DataHolderSingleton.mediaDataArrayList.size());
                            }
                        }
                        // Progress toasts appear only while the UI is in the foreground.
                        if(MyApplication.uiInForeground && size>0 && isToRefresh(size)) {
                            // Display loading progress info toast
                            MyApplication.toastSomethingShort(MyApplication.get().getString(R.string.loading) + " " + size, "info");
                        }
                    }
                }
                // Deletion detection: with 100 loaded items, the first 110 of the list are copied
                // and sorted newest-first, then every entry from the last loaded item back to the
                // newest (or to index 0 on the first page) that was not returned is removed from
                // the working list. Errors here are only logged.
                if(allLoadedTodayItemsAlreadyFoundInArrayList){
                    try {
                        boolean shouldScan = nextPageToken == null;
                        // Work on a slightly larger, date-sorted slice of the list and remove
                        // the items within the loaded range that were not returned anymore
                        ArrayList<MediaItem> listForDetection = new ArrayList<>(mediaDataArrayList.subList(0, loadedTodayList.size() + 10));
                        MediaItemSorter.simpleDateSortDescending(MyApplication.get(), listForDetection);
                        MediaItem newestItem = loadedTodayList.get(0);
                        MediaItem endOfTodaysData = loadedTodayList.get(loadedTodayList.size() - 1);
                        int endIndex = listForDetection.indexOf(endOfTodaysData);
                        int startIndex = shouldScan ? 0 : listForDetection.indexOf(newestItem);
                        if (endIndex > 0) {
                            if (startIndex >= 0) {
                                for (int i = endIndex; i >= startIndex; i--) {
                                    MediaItem removeThis = listForDetection.get(i);
                                    if (!loadedTodayList.contains(removeThis)) {
                                        mediaDataArrayList.remove(removeThis);
                                        mSomethingChanged = true;
                                    }
                                }
                            }
                        }
                    }catch(Exception ex){
                        MyApplication.printStackTrace(ex);
                    }
                    // Returns without fetching later pages, since everything older is taken to be
                    // in the list already.
                    return mediaDataArrayList;
                }
                }
            }else if(response.code() == 429){
                // Error 429 equals Too Many Requests, being restricted due to Google API Rate Limit Exceeded
                String message = "The Google API Limit of 10k requests per day is reached. Please wait some hours for the reset.\n" +
                        "Hopefully Google accepts my Partner Program request!" + (mediaDataArrayList.size()>0?"\n" +
                        "Please don't clear your cache, it won't help!":"");
                throw new APIQuotaLimitException(message);
            }else
                throw new Exception(response.body().string());
            // Reached only after a 200 response, so jsonObject is always assigned here.
            nextPageToken = jsonObject.optString("nextPageToken");
            endOfPageReached = nextPageToken == null || nextPageToken.length() <= 0;
        }while(!endOfPageReached);
        return mediaDataArrayList;
    }

    /**
     * Collects all required requirements on a separate thread
     * @return collected requirements
     * @throws Exception - if necessary :)
     */
    private Requirements getRequirements() throws Exception {
        Log.d("MediaLoadingTaskGP","Loading requirements...");
        Requirements requirements = new Requirements();

        // CACHE: Collect required data from cache
        final Thread thread = new Thread(() -> {
            requirements.countriesHM = CountriesORM.getCountries();
        });
        thread.start();
        thread.join();

        Log.d("MediaLoadingTaskGP","Loading requirements done");
        return requirements;
    }

    /**
     * Passes the count as both progress and maximum, so the listener gets 100 percent for each
     * partial result.
     */
    private void publishPartialLoadedProgress(int size) {
        onProgressUpdate(size, size);
    }

    @Override
    public void run() {
        Thread.currentThread().setName("MediaLoadingTaskGooglePhotos");
        mStatus = "Running";
        Log.d("MediaLoadingTaskGP","Loading...");

        boolean restoredItems = false;
        // The cache is consulted only when the shared list is empty; otherwise loadMediaItems
        // works incrementally from the list in memory.
        if(DataHolderSingleton.mediaDataArrayList.size()==0){
            if(!mSkipToasts)
                MyApplication.toastSomethingShort(MyApplication.get().getString(R.string.loading)+" (cache)","info");
            // Restore from Cache Mechanism
            ArrayList<MediaItem> restoredCacheItems = MediaItemListCacheHelper.restoreCachedMediaItemArrayList("Google Photos");
            if(restoredCacheItems != null && restoredCacheItems.size()>0) {
                DataHolderSingleton.mediaDataArrayList.addAll(restoredCacheItems);
                if(!mSkipToasts)
                    MyApplication.toastSomethingShort(restoredCacheItems.size()+" (cache)", "success");
                publishPartialLoadedProgress(restoredCacheItems.size());
                restoredItems = true;
            }else if(!mSkipToasts)
                MyApplication.toastSomethingShort("(not yet cached)", "info");
        }

        try {
            // With no access token nothing is fetched, but onPostExecute still runs through
            // finally.
            if(!(restoredItems && mCacheOnlyIfAvailable)) {
                if(mAccessToken!=null) {

                    if(!mSkipToasts)
                        MyApplication.toastSomethingShort("Loading requirements...", "info");
                    Requirements requirements = getRequirements();
                    if (!mCancelRequest) {
                        if(!mSkipToasts)
                            MyApplication.toastSomethingShort(MyApplication.get().getString(R.string.loading), "info");

                        ArrayList<MediaItem> mediaDataArrayList = loadMediaItems(requirements, restoredItems);
                        if (!mCancelRequest) {
                            // An empty result shows a favorites-specific or general message; a
                            // result at the item limit shows no count.
                            if(mediaDataArrayList.size()==0) {
                                String googlePhotosFilter = (String)UserPreferencesHandler.readValue(MyApplication.get(), "pref_google_photos_filter");
                                boolean onlyFavorites = (googlePhotosFilter != null && googlePhotosFilter.equals("__FAVORITES_ONLY__"));
                                MyApplication.toastSomethingShort(MyApplication.get().getString(onlyFavorites?R.string.no_favorite_photos_found:R.string.no_photos_found), "info");
                            }else if(!isAtLimit(mediaDataArrayList.size()))
                                MyApplication.toastSomethingShort(String.valueOf(mediaDataArrayList.size()), "success");

                            // Nulls are stripped after the copy, and the cache is saved under the
                            // same "Google Photos" key used for the restore above.
                            if(mSomethingChanged) {
                                DataHolderSingleton.mediaDataArrayList.clear();
                                DataHolderSingleton.mediaDataArrayList.addAll(mediaDataArrayList);
                                try {
                                    // Remove all null entries
                                    DataHolderSingleton.mediaDataArrayList.removeAll(Collections.singleton(null));
                                } catch (Exception e) {
                                    MyApplication.printStackTrace(e);
                                }
                                MediaItemListCacheHelper.saveCachedMediaItemArrayList(DataHolderSingleton.mediaDataArrayList, "Google Photos");
                            }
                        }
                    }
                }
            }
        }catch(APIQuotaLimitException apiQuotaLimitException) {
            // Shows the quota message on the main layout with up to ten text lines and an OK
            // action; without the activity or on any error it falls back to a toast.
            if(MainAppActivity.singletone != null) {
                try {
                    Snackbar snackbar = Snackbar.make(MainAppActivity.singletone.mMainLayout, apiQuotaLimitException.getMessage(), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(MyApplication.get().getString(android.R.string.ok), view -> snackbar.dismiss());
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setMaxLines(10);
                    WindowHelper.displaySnackbarWithBottomMargin(MyApplication.get(), snackbar);
                }catch(Exception ignored){
                    MyApplication.toastSomething(apiQuotaLimitException);
                }
            }else
                MyApplication.toastSomething(apiQuotaLimitException);
        } catch (Exception e) {
            MyApplication.toastSomething(e);
        }finally{
            // A canceled run keeps the "Canceled" status set by cancelRequestDetected.
            if(!mCancelRequest)
                mStatus = "Finished";
            onPostExecute();
        }
    }

    /**
     * Repeated values are dropped; the percentage uses float math, e.g. 250 of 500 gives 50.
     */
    protected void onProgressUpdate(int progress, int max) {
        if(mLoadingTaskProgressUpdateListener != null && lastProgressUpdateI!=progress) {
            mLoadingTaskProgressUpdateListener.onProgressUpdate(null, progress, max, (int)(progress*100f/max));
            lastProgressUpdateI = progress;
        }
    }

    /**
     * Holds the last progress value sent, for the repeat check.
     */
    private int lastProgressUpdateI=1;

    /**
     * dataLoaded is set even when canceled, but the listener is notified only for runs that were
     * not canceled; both listeners are cleared afterwards.
     */
    protected void onPostExecute() {
        Log.d("MediaLoadingTaskGP", String.format("Loading done. something changed: %s",mSomethingChanged));
        DataHolderSingleton.dataLoaded = true;

        if(!mCancelRequest) {
            DataHolderSingleton.dataLoaded = true;
            if (mLoadingTaskFinishedListener != null)
                mLoadingTaskFinishedListener.onTaskFinished(mSomethingChanged);
        }

        //some cleanup
        mLoadingTaskFinishedListener = null;
        mLoadingTaskProgressUpdateListener = null;
    }

    /**
     * Compared as a prefix of the mimeType, so any image subtype counts as an image.
     */
    protected static final String GD_IMAGE_MIMETYPE = "image";
    public static final String EXTERNAL_APP_URL_SEARCH_S = "https://photos.google.com/search/%s";
    public static final String EXTERNAL_APP_URL_OR_OPERATOR = " OR ";

    @Override
    protected void cancelRequestDetected() {
        Log.d("MediaLoadingTaskGP","Cancel requested");
        mStatus = "Canceled";
    }
}
