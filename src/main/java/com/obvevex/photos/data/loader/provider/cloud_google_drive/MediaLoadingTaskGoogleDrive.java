package com.obvevex.photos.data.loader.provider.cloud_google_drive;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.cache.CountriesORM;
import com.obvevex.photos.data.estimated_location.EstimatedLocationHelper;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.provider.BaseLoader;
import com.obvevex.photos.data.loader.provider.MediaItemListCacheHelper;
import com.obvevex.photos.data.loader.provider.cloud_google_drive.utils.GoogleDriveFile;
import com.obvevex.photos.data.loader.utils.LoadingTaskFinishedListener;
import com.obvevex.photos.data.loader.utils.LoadingTaskProgressUpdateListener;
import com.obvevex.photos.data.loader.utils.Requirements;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.in_app_purchase.InAppPurchaseHelper;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.utils.DateHelper;
import com.obvevex.photos.utils.UriPair;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Fills DataHolderSingleton.mediaDataArrayList from the Google Drive folder(s) named by
 * pref_folder_to_scan, walking their subfolders. At start-up the cached list is restored first;
 * the cache is saved only when an item was added.
 */
public class MediaLoadingTaskGoogleDrive extends BaseLoader {
    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    private static final String ITEM_FIELDS = "id,name,mimeType,size,description,createdTime,thumbnailLink,webContentLink,imageMediaMetadata(time,location)";

    private LoadingTaskFinishedListener mLoadingTaskFinishedListener;
    private LoadingTaskProgressUpdateListener mLoadingTaskProgressUpdateListener;
    private Drive mDrive;
    private List<GoogleDriveFile> mFolderFiles;
    private boolean mMayOmitFolderFiles;
    private boolean mCacheOnlyIfAvailable;
    private boolean mExcludePNG;
    private boolean mSomethingChanged = false;
    private EstimatedLocationHelper mEstimatedLocationHelper;
    private int insertPosition = 0;
    private int globalInsertPosition = 0;
    private boolean shouldRefreshForNewItems = false;
    private int lastProgressUpdateI = 1;

    /**
     * EXIF style "2019:05:12 14:33:10" in local time, as Drive reports imageMediaMetadata.time.
     * Only used on the loader thread.
     */
    private final SimpleDateFormat mExifTimeFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);

    /**
     * folderFiles are the folders found by getDriveFolder. When they are missing and
     * mayOmitFolderFiles is set (the lookup failed and was reported), only the cache is shown.
     */
    public MediaLoadingTaskGoogleDrive(LoadingTaskFinishedListener loadingTaskFinishedListener, LoadingTaskProgressUpdateListener loadingTaskProgressUpdateListener, Drive drive, List<GoogleDriveFile> folderFiles, boolean mayOmitFolderFiles, boolean cacheOnlyIfAvailable) {
        mLoadingTaskFinishedListener = loadingTaskFinishedListener;
        mLoadingTaskProgressUpdateListener = loadingTaskProgressUpdateListener;
        mDrive = drive;
        mFolderFiles = folderFiles;
        mMayOmitFolderFiles = mayOmitFolderFiles;
        mCacheOnlyIfAvailable = cacheOnlyIfAvailable;
        mEstimatedLocationHelper = new EstimatedLocationHelper(null);
        mExcludePNG = (Boolean) UserPreferencesHandler.readValue(MyApplication.get(), "pref_exclude_png");
        mExifTimeFormat.setLenient(false);
    }

    /**
     * The folders named by pref_folder_to_scan. An empty setting (or "/") gives the drive's root.
     * "Pictures" gives every folder named so; "Pictures/2020" gives the folders "2020" inside
     * those. Returns an empty list when none is found. The Google auth IOExceptions
     * (UserRecoverableAuthIOException, GoogleAuthIOException) pass to the caller.
     */
    public static List<GoogleDriveFile> getDriveFolder(Context context, Drive drive) throws IOException {
        String folderToScan = (String) UserPreferencesHandler.readValue(context, "pref_folder_to_scan");
        List<GoogleDriveFile> folders = new ArrayList<>();

        List<String> names = new ArrayList<>();
        for (String name : folderToScan.split("/")) {
            if (name.trim().length() > 0) names.add(name.trim());
        }

        if (names.isEmpty()) {
            File root = drive.files().get("root").setFields("id,name").execute();
            folders.add(new GoogleDriveFile(root.getId(), root.getName()));
            return folders;
        }

        for (int i = 0; i < names.size() && (i == 0 || !folders.isEmpty()); i++) {
            String q = "mimeType = '" + FOLDER_MIME_TYPE + "' and trashed = false and name = '" + escapeQueryValue(names.get(i)) + "'";
            if (i > 0) {
                StringBuilder parents = new StringBuilder();
                for (GoogleDriveFile parent : folders) {
                    if (parents.length() > 0) parents.append(" or ");
                    parents.append("'").append(escapeQueryValue(parent.id)).append("' in parents");
                }
                q += " and (" + parents + ")";
            }

            List<GoogleDriveFile> found = new ArrayList<>();
            String pageToken = null;
            do {
                FileList fileList = drive.files().list().setQ(q).setFields("nextPageToken,files(id,name)").setPageToken(pageToken).execute();
                if (fileList.getFiles() != null) {
                    for (File file : fileList.getFiles()) {
                        found.add(new GoogleDriveFile(file.getId(), file.getName()));
                    }
                }
                pageToken = fileList.getNextPageToken();
            } while (pageToken != null);
            folders = found;
        }

        return folders;
    }

    /**
     * Asks Drive again for the file's links, as thumbnail links expire after some hours. Null
     * when no Drive service is set.
     */
    public static UriPair getRefreshedMediaItemUri(MediaItem mediaItem, Drive drive) throws Exception {
        if (drive == null) return null;
        File file = drive.files().get(mediaItem.getKey()).setFields("id,thumbnailLink,webContentLink").execute();
        return parseUris(file, drive.getBaseUrl());
    }

    /**
     * The download link (webContentLink, else the API's files/{id}?alt=media) is the main uri and
     * thumbnailLink the thumbnail; without a thumbnail the main uri serves for both.
     */
    private static UriPair parseUris(File file, String baseUrl) {
        Uri uri = file.getWebContentLink() != null ? Uri.parse(file.getWebContentLink()) : Uri.parse(baseUrl + "files/" + file.getId() + "?alt=media");
        Uri thumbnailUri = file.getThumbnailLink() != null ? Uri.parse(file.getThumbnailLink()) : uri;
        return new UriPair(uri, thumbnailUri);
    }

    /**
     * In Drive queries, backslashes and single quotes inside a quoted value are escaped.
     */
    private static String escapeQueryValue(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * imageMediaMetadata.time when it parses, else the file's creation time, else null.
     */
    private Calendar getDateTaken(File file) {
        File.ImageMediaMetadata imageMediaMetadata = file.getImageMediaMetadata();
        if (imageMediaMetadata != null && imageMediaMetadata.getTime() != null) {
            try {
                return DateHelper.getInstance(mExifTimeFormat.parse(imageMediaMetadata.getTime()).getTime());
            } catch (ParseException e) {
                MyApplication.printStackTrace(e);
            }
        }
        return file.getCreatedTime() != null ? DateHelper.getInstance(file.getCreatedTime().getValue()) : null;
    }

    private static LatLng getPosition(File file) {
        File.ImageMediaMetadata imageMediaMetadata = file.getImageMediaMetadata();
        if (imageMediaMetadata == null || imageMediaMetadata.getLocation() == null) return null;
        File.ImageMediaMetadata.Location location = imageMediaMetadata.getLocation();
        if (location.getLatitude() == null || location.getLongitude() == null) return null;
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    private ArrayList<MediaItem> loadMediaItems(Requirements requirements, boolean isCacheLoaded, List<GoogleDriveFile> folders) throws Exception {
        int itemsLoadedBefore = DataHolderSingleton.mediaDataArrayList.size();
        ArrayList<MediaItem> mediaItemArrayList = itemsLoadedBefore > 0 ? new ArrayList<>(DataHolderSingleton.mediaDataArrayList) : new ArrayList<>();
        return getFlatPhotoList(mediaItemArrayList, isCacheLoaded, requirements, folders, itemsLoadedBefore == 0);
    }

    /**
     * Walks the folders breadth first, page by page; each subfolder is queued once with its path
     * from the scanned folder (e.g. "Pictures/2020"), which becomes its items' folder name.
     * Images are always taken, videos only with the pro purchase (as for PhotoPrism).
     */
    private ArrayList<MediaItem> getFlatPhotoList(ArrayList<MediaItem> mediaItemArrayList, boolean isCacheLoaded, Requirements requirements, List<GoogleDriveFile> folders, boolean cacheEmpty) throws Exception {
        String baseUrl = mDrive.getBaseUrl();
        LinkedList<GoogleDriveFile> queue = new LinkedList<>(folders);
        HashSet<String> visited = new HashSet<>();

        while (!queue.isEmpty()) {
            GoogleDriveFile folder = queue.removeFirst();
            if (!visited.add(folder.id)) continue;

            String q = "'" + escapeQueryValue(folder.id) + "' in parents and trashed = false and (mimeType = '" + FOLDER_MIME_TYPE + "' or mimeType contains 'image/' or mimeType contains 'video/')";
            String pageToken = null;
            do {
                FileList fileList = mDrive.files().list()
                        .setQ(q)
                        .setOrderBy("createdTime desc")
                        .setPageSize(1000)
                        .setFields("nextPageToken,files(" + ITEM_FIELDS + ")")
                        .setPageToken(pageToken)
                        .execute();
                List<File> files = fileList.getFiles() != null ? fileList.getFiles() : Collections.<File>emptyList();

                for (File file : files) {
                    if (mCancelRequest) {
                        cancelRequestDetected();
                        return mediaItemArrayList;
                    }

                    String mimeType = file.getMimeType() != null ? file.getMimeType() : "";
                    if (mimeType.equals(FOLDER_MIME_TYPE)) {
                        queue.add(new GoogleDriveFile(file.getId(), folder.name + "/" + file.getName()));
                        continue;
                    }

                    boolean isPhoto = mimeType.startsWith("image/");
                    if (!isPhoto && !InAppPurchaseHelper.purchasedStatePro) continue;
                    if (mExcludePNG && mimeType.equals("image/png")) continue;

                    byte mediaType = isPhoto ? MediaItem.MediaType.IMAGE : MediaItem.MediaType.VIDEO;
                    // Same kind, id and name as the MediaItem below: the key of the cached country.
                    int hashCode = MediaItem.calculateHashCode(mediaType, file.getId(), file.getName());

                    MediaItem mediaItem = new MediaItem(file.getId(), file.getName(), file.getDescription(), mediaType, false, folder.name, getDateTaken(file), file.getSize(), getPosition(file), null, requirements.countriesHM.get(hashCode), null);
                    mEstimatedLocationHelper.treatNextMediaItem(mediaItem);

                    UriPair uriPair = parseUris(file, baseUrl);
                    mediaItem.setThumbUri(uriPair.thumbnailUri);
                    mediaItem.setUri(uriPair.uri);

                    // A known item (the list holds the same objects as the restored shared list)
                    // only gets its fresh links; a new one goes in front, in listing order.
                    int existingIndex = cacheEmpty ? -1 : mediaItemArrayList.indexOf(mediaItem);
                    if (existingIndex >= 0) {
                        mediaItemArrayList.get(existingIndex).setThumbUri(uriPair.thumbnailUri);
                        mediaItemArrayList.get(existingIndex).setUri(uriPair.uri);
                    } else {
                        if (isAtLimit(mediaItemArrayList.size())) {
                            return mediaItemArrayList;
                        }
                        mediaItemArrayList.add(insertPosition, mediaItem);
                        insertPosition++;
                        mSomethingChanged = true;
                    }

                    int mediaItemArrayListSize = mediaItemArrayList.size();
                    if (!isCacheLoaded) {
                        // no cache: the shared list is replaced at each refresh point
                        if (existingIndex < 0 && isToRefresh(mediaItemArrayListSize)) {
                            DataHolderSingleton.mediaDataArrayList.clear();
                            DataHolderSingleton.mediaDataArrayList.addAll(mediaItemArrayList);
                            publishPartialLoadedProgress(mediaItemArrayListSize);
                        }
                    } else if (mediaItemArrayListSize < 500) {
                        // cache shown: new items are put in front of it right away
                        if (existingIndex < 0) {
                            DataHolderSingleton.mediaDataArrayList.add(globalInsertPosition, mediaItem);
                            globalInsertPosition++;
                            shouldRefreshForNewItems = true;
                        }
                    } else if (isToRefresh(mediaItemArrayListSize) && shouldRefreshForNewItems) {
                        publishPartialLoadedProgress(DataHolderSingleton.mediaDataArrayList.size());
                    }

                    if (MyApplication.uiInForeground && mediaItemArrayListSize > 0 && isToRefresh(mediaItemArrayListSize))
                        MyApplication.toastSomethingShort(MyApplication.get().getString(R.string.loading) + " " + mediaItemArrayListSize, "info");
                }

                pageToken = fileList.getNextPageToken();
            } while (pageToken != null);
        }

        if (mediaItemArrayList.size() == 0) {
            throw new Exception(String.format("No photos found in %s", folders.get(0).name));
        }

        return mediaItemArrayList;
    }

    /**
     * join blocks until countriesHM is assigned.
     */
    private Requirements getRequirements() throws InterruptedException {
        Log.d("MediaLoadingTaskGD", "Loading requirements...");
        Requirements requirements = new Requirements();
        Thread loaderThread = new Thread(() -> requirements.countriesHM = CountriesORM.getCountries());
        loaderThread.start();
        loaderThread.join();
        Log.d("MediaLoadingTaskGD", "Loading requirements done");
        return requirements;
    }

    private void publishPartialLoadedProgress(int mediaItemArrayListSize) {
        onProgressUpdate(mediaItemArrayListSize, mediaItemArrayListSize);
    }

    @Override
    public void run() {
        Thread.currentThread().setName("MediaLoadingTaskGoogleDrive");
        mStatus = "Running";
        Log.d("MediaLoadingTaskGD", "Loading...");
        boolean cacheWasLoaded = false;

        // The cache is restored only into an empty shared list.
        if (DataHolderSingleton.mediaDataArrayList.size() == 0) {
            MyApplication.toastSomethingShort(MyApplication.get().getString(R.string.loading) + " (cache)", "info");
            ArrayList<MediaItem> cachedMediaItemArrayList = MediaItemListCacheHelper.restoreCachedMediaItemArrayList("Google Drive");
            if (cachedMediaItemArrayList != null && cachedMediaItemArrayList.size() > 0) {
                DataHolderSingleton.mediaDataArrayList.addAll(cachedMediaItemArrayList);
                cacheWasLoaded = true;
                MyApplication.toastSomethingShort(cachedMediaItemArrayList.size() + " (cache)", "success");
                publishPartialLoadedProgress(cachedMediaItemArrayList.size());
            } else {
                MyApplication.toastSomethingShort("(not yet cached)", "info");
            }
        }

        try {
            // Cache-only mode, no Drive service, or a failed folder lookup that was already
            // reported: loading stops with what is shown; finally still calls onPostExecute.
            if (cacheWasLoaded && mCacheOnlyIfAvailable) return;
            if (mDrive == null) return;
            if (mFolderFiles == null || mFolderFiles.isEmpty()) {
                if (mMayOmitFolderFiles) return;
                throw new Exception(String.format("Folder %s not found in your Google Drive", (String) UserPreferencesHandler.readValue(MyApplication.get(), "pref_folder_to_scan")));
            }

            MyApplication.toastSomethingShort("Loading requirements...", "info");
            Requirements requirements = getRequirements();
            if (mCancelRequest) return;

            MyApplication.toastSomethingShort(MyApplication.get().getString(R.string.loading), "info");
            ArrayList<MediaItem> mediaItemArrayList = loadMediaItems(requirements, cacheWasLoaded, mFolderFiles);
            if (mCancelRequest) return;

            // At the limit the size is not the full count, so no count toast is shown.
            if (!isAtLimit(mediaItemArrayList.size())) {
                MyApplication.toastSomethingShort(String.valueOf(mediaItemArrayList.size()), "success");
            }

            if (mSomethingChanged) {
                DataHolderSingleton.mediaDataArrayList.clear();
                DataHolderSingleton.mediaDataArrayList.addAll(mediaItemArrayList);
                try {
                    DataHolderSingleton.mediaDataArrayList.removeAll(Collections.singleton(null));
                } catch (Exception e) {
                    MyApplication.printStackTrace(e);
                }
                MediaItemListCacheHelper.saveCachedMediaItemArrayList(DataHolderSingleton.mediaDataArrayList, "Google Drive");
            }
        } catch (Exception e) {
            MyApplication.toastSomething(e);
        } finally {
            // A cancelled task keeps its "Canceled" status.
            if (!mCancelRequest) mStatus = "Finished";
            onPostExecute();
        }
    }

    /**
     * Repeated values are not sent again; starting at 1, a first update of 1 is not sent either.
     */
    protected void onProgressUpdate(int progress, int max) {
        if (mLoadingTaskProgressUpdateListener != null && lastProgressUpdateI != progress) {
            mLoadingTaskProgressUpdateListener.onProgressUpdate(null, progress, max, (int) (progress * 100f / max));
            lastProgressUpdateI = progress;
        }
    }

    /**
     * dataLoaded is set even after a cancel, but the listener is told only when not cancelled.
     * The listeners are dropped afterwards.
     */
    protected void onPostExecute() {
        Log.d("MediaLoadingTaskGD", String.format("Loading done. something changed: %s", mSomethingChanged));
        DataHolderSingleton.dataLoaded = true;
        if (!mCancelRequest && mLoadingTaskFinishedListener != null) {
            mLoadingTaskFinishedListener.onTaskFinished(mSomethingChanged);
        }
        mLoadingTaskFinishedListener = null;
        mLoadingTaskProgressUpdateListener = null;
    }

    @Override
    protected void cancelRequestDetected() {
        Log.d("MediaLoadingTaskGD", "Cancel requested");
        mStatus = "Canceled";
    }
}
