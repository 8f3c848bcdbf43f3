/*
 * Chooses one representative item from a list, either by rating or by most recent date. Which
 * rating strategy runs depends on whether the local content provider is active.
 */
package com.obvevex.photos.data.model.helper;

import android.app.Activity;

import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaPicker {

    // Limits how many items are scanned, for performance
    private static final int LIST_LIMIT_FOR_PERFORMANCE = 200;

    /**
     * Returns null only for an empty list; otherwise some item is always returned.
     */
    public static MediaItem getBestRated(CopyOnWriteArrayList<MediaItem> items) {
        MediaItem bestItem = null;
        if (DataProviderSelectionDialogActivity.isLocalContentProvider) {
            // Works on a copy of at most the first 200 items; later items are never considered.
            ArrayList<MediaItem> filteredItems = new ArrayList<>(items.subList(0, Math.min(LIST_LIMIT_FOR_PERFORMANCE, items.size())));
            // Each rating pass scans the whole copy, so a higher rating wins over list position.
            // For ratings [-1, 3, 5] the pass for 5 returns the third item.
            for (int rating = 5; rating >= 0; rating--) {
                for (MediaItem item : filteredItems) {
                    Short currentRating = item.getRating();
                    if (currentRating != null && currentRating == rating) {
                        return item;
                    }
                    // Remembered from the first pass only: the first item that can store EXIF and
                    // whose lowercased title lacks "screenshot".
                    if (bestItem == null && item.canStoreExif() && !item.getTitle().toLowerCase().contains("screenshot")) { // Fallback when no item has a rating
                        bestItem = item;
                    }
                }
            }
        } else {
            for (MediaItem item : items) {
                // Skips titles containing "Screenshot" or "screenshot", since the match leaves out
                // the first letter.
                if (item.getTitle().contains("creenshot")) {
                    continue;
                }
                bestItem = item;
                break;
            }
        }
        if (bestItem == null) {
            if (items.size() > 0) { // Allow at least the first item
                bestItem = items.get(0);
            }
        }
        return bestItem;
    }

    /**
     * Returns the first element after sorting; an empty list gives null.
     */
    public static MediaItem getLatestOne(Activity context, ArrayList<MediaItem> items) {
        MediaItem latest = null;
        MediaItemSorter.simpleDateSortDescending(context, items);
        if (items.size() > 0) {
            latest = items.get(0);
        }
        return latest;
    }
}
