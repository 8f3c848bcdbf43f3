/*
 * Loads photos, and videos for pro users, from the Android MediaStore content provider into the
 * shared DataHolderSingleton.mediaDataArrayList, reusing a list restored from
 * MediaItemListCacheHelper when one exists. run restores the cache if the shared list is empty,
 * gathers Requirements on two parallel threads, then calls loadMediaItems once per media-type
 * loader. loadMediaItems builds a working copy of the shared list and a date bound from its first
 * entry. _loadMediaItems walks the newest-first cursor, inserts unseen rows at the head and then
 * checks the leading entries against the file system. Progress and completion go to the two
 * listeners, which onPostExecute releases.
 */
package com.obvevex.photos.data.loader.provider.local_storage;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.cache.CountriesORM;
import com.obvevex.photos.data.exif.ExifHelper;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.provider.BaseLoader;
import com.obvevex.photos.data.loader.provider.MediaItemListCacheHelper;
import com.obvevex.photos.data.loader.provider.local_storage.cp_media_type_loader.BaseCPLoader;
import com.obvevex.photos.data.loader.provider.local_storage.cp_media_type_loader.images.CPImageLoader;
import com.obvevex.photos.data.loader.provider.local_storage.cp_media_type_loader.videos.CPVideoLoader;
import com.obvevex.photos.data.loader.utils.LoadingTaskFinishedListener;
import com.obvevex.photos.data.loader.utils.LoadingTaskProgressUpdateListener;
import com.obvevex.photos.data.loader.utils.Requirements;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.in_app_purchase.InAppPurchaseHelper;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.utils.DateRestrictionValues;
import com.obvevex.photos.utils.UriHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class MediaLoadingTaskLocalContentProvider extends BaseLoader {
    /**
     * With " DESC" appended at the query, rows arrive newest-added first; the loop relies on this
     * to insert new rows at the head and to stop once it reaches a known row dated at or before
     * the newest cached date.
     */
    private static final String ORDER_BY = MediaStore.MediaColumns.DATE_ADDED;
    private LoadingTaskFinishedListener mLoadingTaskFinishedListener;
    private LoadingTaskProgressUpdateListener mLoadingTaskProgressUpdateListener;
    /**
     * Set whenever an item is added to or removed from the working or shared list; run uses it to
     * decide whether to replace the shared list and save the cache, and it is passed to the
     * finished listener.
     */
    private Boolean mSomethingChanged = false;
    /**
     * Overwritten by each _loadMediaItems call, so progress reported after the video pass carries
     * the video loader's type.
     */
    private Byte mediaType;
    private boolean mSkipToasts;
    /**
     * When true and the cache restore filled the shared list, run skips the content provider query
     * entirely.
     */
    private boolean mCacheOnlyIfAvailable;
    /**
     * Becomes true once an item is inserted into the shared list in parallel mode, or when
     * verification removes an item; it gates partial progress publishing once the list holds 500
     * or more entries.
     */
    private boolean shouldRefreshForNewItems = false;

    /**
     * Either listener may be null, since each use checks it; skipToasts silences only the cache
     * and requirements toasts in run, not the count toasts.
     */
    public MediaLoadingTaskLocalContentProvider(LoadingTaskFinishedListener loadingTaskFinishedListener, LoadingTaskProgressUpdateListener loadingTaskProgressUpdateListener, boolean skipToasts, boolean cacheOnlyIfAvailable) {
        this.mLoadingTaskFinishedListener = loadingTaskFinishedListener;
        this.mLoadingTaskProgressUpdateListener = loadingTaskProgressUpdateListener;
        this.mSkipToasts = skipToasts;
        this.mCacheOnlyIfAvailable = cacheOnlyIfAvailable;
    }

    /**
     * Mutates mediaItemList in place and returns it. If nothingWasCachedBefore is true, every row
     * is loaded without a membership test; a non-null dateRestrictionValues enables the early stop
     * and makes room at the limit by dropping the last entry.
     */
    private ArrayList<MediaItem> _loadMediaItems(ArrayList<MediaItem> mediaItemList, boolean mayRunInParallelWithThumbs, BaseCPLoader loader, int loaderOffset, DateRestrictionValues dateRestrictionValues, boolean nothingWasCachedBefore) {
        this.mediaType = loader.getMediaType();

        Cursor mediaCursor = null;

        try {
            String[] PROJECTION = loader.getProjection();
            String SELECTION = loader.getSelection();
            Uri EXTERNAL_CONTENT_URI = loader.getUri();

            ContentResolver contentResolver = MyApplication.get().getContentResolver();

            mediaCursor = contentResolver.query(EXTERNAL_CONTENT_URI, PROJECTION, SELECTION, null, ORDER_BY + " DESC");

            // A null cursor only raises an error toast; the verification pass below still runs.
            if (mediaCursor == null) {
                MyApplication.toastSomething(String.format("load %s: ", loader.getMediaType()) + "Cursor is null!!!", "error");
            } else if (mediaCursor.moveToFirst()) {
                mediaCursor.getCount();
                // index is the insertion point in the working list, and the second counter is the
                // insertion point in the shared list; both start at 0, so new rows keep cursor
                // order ahead of cached ones, e.g. cache [C1,C2] plus new rows N1,N2 gives
                // [N1,N2,C1,C2].
                int index = 0;
                int mediaDataArrayListMediaDataIndex = index;
                do {
                    // Checked once per row; break leaves the cursor loop, but the verification
                    // pass still runs afterwards.
                    if (mCancelRequest) {
                        cancelRequestDetected();
                        break;
                    }
                    try {
                        // The row is first read with getItemWithKey for the membership test and
                        // date check, and getItem is called only for rows that pass that test.
                        MediaItem partialMediaItem = loader.getItemWithKey(mediaCursor);
                        Calendar dateTaken = partialMediaItem.getDateTaken();
                        if (nothingWasCachedBefore || !mediaItemList.contains(partialMediaItem)) {
                            // At the limit, with no date bound loading stops; with one, the last
                            // entry is removed so the new item fits and the size stays at the
                            // limit.
                            if (isAtLimit(mediaItemList.size())) {
                                if (dateRestrictionValues == null) {
                                    break;
                                } else {
                                    mediaItemList.remove(mediaItemList.size() - 1);
                                }
                            }
                            MediaItem mediaItem = loader.getItem(MyApplication.get(), contentResolver, mediaCursor);
                            // continue in a do-while jumps to the moveToNext condition, so a row
                            // with no item is simply skipped.
                            if (mediaItem == null) {
                                continue;
                            }
                            // Only the first item added to an empty working list has its date
                            // re-read through ExifHelper; if that throws, it keeps the row's date.
                            // This item ends up at position 0, whose date the next loader pass
                            // uses as its bound.
                            if (mediaItemList.size() == 0) {
                                try {
                                    dateTaken = ExifHelper.getDateTaken(MyApplication.get(), mediaItem);
                                } catch (Exception e) {
                                    MyApplication.printStackTrace(e);
                                }
                                mediaItem.setDateTaken(dateTaken);
                            }
                            mediaItemList.add(index, mediaItem);
                            ++index;
                            mSomethingChanged = true;
                            // from here on the fully loaded item is used
                            partialMediaItem = mediaItem;
                        } else {
                            // For an already known row, a date taken at or before the bound means
                            // the rest of the cursor is treated as cached; e.g. bound 10:00 and
                            // row 10:00 gives compareTo 0 and the loop stops.
                            if (dateRestrictionValues != null && dateRestrictionValues.startDate != null && partialMediaItem.getDateTaken() != null) {
                                if (partialMediaItem.getDateTaken().compareTo(dateRestrictionValues.startDate) <= 0) {
                                    break;
                                }
                            }
                        }
                        int datasetLength = mediaItemList.size();
                        // Parallel mode exists only when this run restored the cache, and then the
                        // shared list is edited per row instead of being replaced.
                        if (mayRunInParallelWithThumbs) {
                            // From 500 entries on, the shared list is no longer touched per row;
                            // progress is published only when isToRefresh accepts the size and new
                            // items were inserted.
                            if (datasetLength >= 500) {
                                if (isToRefresh(datasetLength) && shouldRefreshForNewItems) {
                                    publishPartialLoadedProgress(DataHolderSingleton.mediaDataArrayList.size());
                                }
                            } else {
                                int updateMediaIndex = -1;
                                try {
                                    // If indexOf throws ArrayIndexOutOfBoundsException, the index
                                    // stays -1 and the item is then inserted as new.
                                    updateMediaIndex = DataHolderSingleton.mediaDataArrayList.indexOf(partialMediaItem);
                                } catch (ArrayIndexOutOfBoundsException ignored) {
                                }
                                // A match in the shared list only takes the thumb and uri of the
                                // processed item; otherwise the item goes in at the running
                                // shared-list position.
                                if (updateMediaIndex >= 0) {
                                    //update existing item with thumb and uri from the loaded item
                                    DataHolderSingleton.mediaDataArrayList.get(updateMediaIndex).setThumbUri(partialMediaItem.getThumbUri());
                                    DataHolderSingleton.mediaDataArrayList.get(updateMediaIndex).setUri(partialMediaItem.getUri());
                                } else {
                                    DataHolderSingleton.mediaDataArrayList.add(mediaDataArrayListMediaDataIndex, partialMediaItem);
                                    ++mediaDataArrayListMediaDataIndex;
                                    shouldRefreshForNewItems = true;
                                    mSomethingChanged = true;
                                }
                            }
                        } else {
                            // Outside parallel mode, the shared list is replaced wholesale by the
                            // working list whenever isToRefresh accepts the size, and progress is
                            // then published.
                            if (isToRefresh(datasetLength)) {
                                DataHolderSingleton.mediaDataArrayList.clear();
                                DataHolderSingleton.mediaDataArrayList.addAll(mediaItemList);
                                publishPartialLoadedProgress(mediaItemList.size());
                            }
                        }
                        // This count toast depends only on foreground state and isToRefresh, not
                        // on mSkipToasts.
                        if (MyApplication.uiInForeground) {
                            if (datasetLength > 0) {
                                if (isToRefresh(datasetLength)) {
                                    String text = MyApplication.get().getString(R.string.loading) + " " + datasetLength;
                                    MyApplication.toastSomethingShort(text, "info");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure on one row is logged and the loop moves on to the next row.
                        MyApplication.printStackTrace(e);
                    }
                } while (mediaCursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure of the query itself is toasted; the finally block still closes the cursor.
            MyApplication.toastSomething(e);
        } finally {
            if (mediaCursor != null && !mediaCursor.isClosed()) {
                try {
                    mediaCursor.close();
                } catch (Exception e) {
                    MyApplication.printStackTrace(e);
                }
            }
        }
        //verify the first entries
        //remove moved or deleted ones
        try {
            // Checks entries from the head, stopping after 20 consecutive existing files; each
            // removal resets the counter, and i stays put because the next item shifts into it.
            // E.g. entries 0–2 missing and 3–22 present gives three removals, then 20 checks, and
            // the loop ends at i=23. Null entries are dropped without resetting the counter.
            for (int verifications = 0, i = 0, NumberOfVerificationsPerTime = 20; verifications < NumberOfVerificationsPerTime && mediaItemList.size() > 0 && i < mediaItemList.size(); ) {
                MediaItem mediaItem = mediaItemList.get(i);
                if (mediaItem == null) {
                    mediaItemList.remove(i);
                    continue;
                }
                // A null file for the item's uri is taken to mean the media was moved or deleted,
                // so it leaves both lists.
                if (UriHelper.getFileForUri(MyApplication.get(), mediaItem.getUri()) == null) {
                    mediaItemList.remove(i);
                    try {
                        DataHolderSingleton.mediaDataArrayList.remove(mediaItem);
                    } catch (Exception ignored) {
                    }
                    shouldRefreshForNewItems = true;
                    mSomethingChanged = true;
                    int count = mediaItemList.size();
                    if (MyApplication.uiInForeground) {
                        if (count > 0) {
                            if (isToRefresh(count)) {
                                MyApplication.toastSomethingShort(MyApplication.get().getString(R.string.loading) + " " + count, "warning");
                            }
                        }
                    }
                    //restart the verification count
                    verifications = 0;
                } else {
                    ++verifications;
                    ++i;
                }
            }
        } catch (Exception e) {
            MyApplication.printStackTrace(e);
        }
        return mediaItemList;
    }

    /**
     * Passes count as both progress and total, so the listener sees 100 percent, or 0 when count
     * is 0 because the float NaN casts to 0.
     */
    private void publishPartialLoadedProgress(int count) {
        onProgressUpdate(count, count);
    }

    /**
     * Reads the hidden-folders preference and the countries on two threads and joins both, so both
     * fields are assigned before return. If the preference read throws, this code leaves
     * hiddenFoldersHM unassigned. An InterruptedException from join propagates to run's catch.
     */
    private Requirements getRequirements() throws InterruptedException {
        Log.d("MediaLoadingTaskLocalCP", "Loading requirements...");
        Requirements requirements = new Requirements();

        Thread threadHiddenFolders = new Thread(() -> {
            try {
                requirements.hiddenFoldersHM = new HashSet<String>((Collection<String>) UserPreferencesHandler.readValue(MyApplication.get(), "pref_hidden_folders"));
            } catch (Exception e) {
                MyApplication.printStackTrace(e);
            }
        });
        Thread threadCountries = new Thread(() -> {
            requirements.countriesHM = CountriesORM.getCountries();
        });

        threadHiddenFolders.start();
        threadCountries.start();

        threadHiddenFolders.join();
        threadCountries.join();

        // Read on the calling thread after both joins.
        requirements.externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();

        Log.d("MediaLoadingTaskLocalCP", "Loading requirements done");
        return requirements;
    }

    @Override
    public void run() {
        Thread.currentThread().setName("MediaLoadingTaskLocalContentProvider");
        mStatus = "Running";
        Log.d("MediaLoadingTaskLocalCP", "Loading...");

        boolean mayRunInParallelWithThumbs = false;
        // Parallel mode is kept only if the cache actually delivered items; an empty or missing
        // cache falls back to a full load.
        if (DataHolderSingleton.mediaDataArrayList.size() == 0) {
            mayRunInParallelWithThumbs = true;
            if (!mSkipToasts) MyApplication.toastSomethingShort(MyApplication.get().getString(R.string.loading) + " (cache)", "info");
            ArrayList<MediaItem> mediaItemArrayList = MediaItemListCacheHelper.restoreCachedMediaItemArrayList("Local Storage");
            if (mediaItemArrayList != null && mediaItemArrayList.size() > 0) {
                DataHolderSingleton.mediaDataArrayList.clear();
                DataHolderSingleton.mediaDataArrayList.addAll(mediaItemArrayList);

                if (!mSkipToasts) MyApplication.toastSomethingShort(mediaItemArrayList.size() + " (cache)", "success");
                publishPartialLoadedProgress(mediaItemArrayList.size());
            } else {
                if (!mSkipToasts) MyApplication.toastSomethingShort("(not yet cached)", "info");
                mayRunInParallelWithThumbs = false;
            }
        }

        try {
            // The query is skipped only when the cache was restored and cacheOnlyIfAvailable is
            // set; the finally block still calls onPostExecute, with mSomethingChanged false.
            if (!mayRunInParallelWithThumbs || !mCacheOnlyIfAvailable) {
                if (!mSkipToasts) MyApplication.toastSomethingShort("Loading requirements...", "info");
                Requirements requirements = getRequirements();
                if (!mCancelRequest) {
                    if (!mSkipToasts) MyApplication.toastSomethingShort(MyApplication.get().getString(R.string.loading), "info");
                    // Images load first; if anything changed, the shared list takes their result,
                    // so the video pass copies it and bounds itself by its first entry's date.
                    ArrayList<MediaItem> mediaItemArrayList = loadMediaItems(new CPImageLoader(requirements), 0, mayRunInParallelWithThumbs);
                    if (mSomethingChanged) {
                        DataHolderSingleton.mediaDataArrayList.clear();
                        DataHolderSingleton.mediaDataArrayList.addAll(mediaItemArrayList);
                    }
                    if (InAppPurchaseHelper.purchasedStatePro) {
                        // The video pass runs only when the pro purchase flag is set, and receives
                        // the image count as its offset.
                        mediaItemArrayList = loadMediaItems(new CPVideoLoader(requirements), mediaItemArrayList.size(), mayRunInParallelWithThumbs);
                    }
                    if (!mCancelRequest) {
                        if (mediaItemArrayList.size() == 0) {
                            MyApplication.toastSomethingShort(MyApplication.get().getString(R.string.no_photos_found), "info");
                        } else {
                            // The final count is toasted only when the list is below the limit.
                            if (!isAtLimit(mediaItemArrayList.size())) {
                                String message = String.valueOf(mediaItemArrayList.size());
                                MyApplication.toastSomethingShort(message, "success");
                            }
                        }
                        if (mSomethingChanged) {
                            DataHolderSingleton.mediaDataArrayList.clear();
                            DataHolderSingleton.mediaDataArrayList.addAll(mediaItemArrayList);
                            try {
                                // Null entries are stripped before the list is written to the
                                // cache.
                                DataHolderSingleton.mediaDataArrayList.removeAll(Collections.singleton(null));
                            } catch (Exception e) {
                                MyApplication.printStackTrace(e);
                            }

                            MediaItemListCacheHelper.saveCachedMediaItemArrayList(DataHolderSingleton.mediaDataArrayList, "Local Storage");
                        }
                    }
                }
            }
        } catch (Exception e) {
            MyApplication.toastSomething(e);
        } finally {
            // Status becomes Finished unless a cancel was requested; onPostExecute runs in every
            // case, including after an exception.
            if (!mCancelRequest) mStatus = "Finished";
            onPostExecute();
        }
    }

    /**
     * Chooses a full load when the shared list is empty, otherwise an incremental one. The working
     * list is a copy, so only the parallel-mode steps write the shared list before run copies the
     * result back.
     */
    private ArrayList<MediaItem> loadMediaItems(BaseCPLoader loader, int loaderOffset, boolean mayRunInParallelWithThumbs) {
        ArrayList<MediaItem> mediaItemList;
        DateRestrictionValues dateRestrictionValues = null;
        //try to speed up loading by using cache
        boolean nothingWasCachedBefore = DataHolderSingleton.mediaDataArrayList.size() == 0;
        if (!nothingWasCachedBefore) {
            //load items that are newer than the newest cached item
            Calendar calendar = DataHolderSingleton.mediaDataArrayList.get(0).getDateTaken();
            if (calendar != null) {
                dateRestrictionValues = new DateRestrictionValues(calendar);
            }
            mediaItemList = new ArrayList<>(DataHolderSingleton.mediaDataArrayList);
        } else {
            //load everything
            mediaItemList = new ArrayList<>();
        }
        return _loadMediaItems(mediaItemList, mayRunInParallelWithThumbs, loader, loaderOffset, dateRestrictionValues, nothingWasCachedBefore);
    }

    protected void onProgressUpdate(int progress, int total) {
        if (mLoadingTaskProgressUpdateListener != null) {
            // Computed in float and truncated, e.g. 250 of 1000 gives 25.
            int percentage = (int) ((float) progress * 100 / total);
            mLoadingTaskProgressUpdateListener.onProgressUpdate(mediaType, progress, total, percentage);
        }
    }

    /**
     * dataLoaded is set even on cancel, but the finished listener fires only without a cancel.
     * Both listeners are nulled afterwards, so it fires at most once per instance and later
     * progress calls do nothing.
     */
    protected void onPostExecute() {
        Log.d("MediaLoadingTaskLocalCP", String.format("Loading done. something changed: %s", mSomethingChanged));
        DataHolderSingleton.dataLoaded = true;
        if(!mCancelRequest) {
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
        Log.d("MediaLoadingTaskLocalCP", "Cancel requested");
        mStatus = "Canceled";
    }
}
