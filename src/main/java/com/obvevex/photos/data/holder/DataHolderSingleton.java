/*
 * Holds app-wide media state in static fields: the main list of all loaded items and a registry of
 * DataHolder views keyed by integer ids. pushNewDataHolder hands out the next id, wraps the
 * caller's list in a new holder and registers it, and popDataHolder unregisters it. Each holder
 * keeps its own concurrent list and a sort mode, which picks both the view-mode preference and the
 * sort order. removeMediaItem deletes an item from the main list and from the list of every
 * registered holder.
 */
package com.obvevex.photos.data.holder;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataHolderSingleton {
    public static Boolean dataLoaded = false;
    public static final ArrayList<MediaItem> mediaDataArrayList = new ArrayList<>();

    /**
     * Starts at -1 so the first holder gets id 0; ids only grow and are never reused after a pop.
     */
    public static int idCnt = -1;
    public static SparseArray<DataHolder> DATA_HOLDER_MAP = new SparseArray<>();

    public static DataHolder getDataHolderById(int id)
    {
        // An unknown or already popped id yields null.
        return DATA_HOLDER_MAP.get(id, null);
    }
    public static DataHolder pushNewDataHolder(MediaItemSorter.SortMode sortMode, CopyOnWriteArrayList<MediaItem> list) {
        DataHolderSingleton.idCnt++;
        DataHolder dh = new DataHolder(DataHolderSingleton.idCnt, sortMode);
        dh.setMediaDataArrayList(list);
        // SparseArray.append is fastest when the key is larger than all existing keys, which holds
        // because idCnt only increases.
        DATA_HOLDER_MAP.append(DataHolderSingleton.idCnt, dh);
        return dh;
    }
    public static void popDataHolder(int id){
        DATA_HOLDER_MAP.remove(id);
    }

    public static void resetMainList() {
        mediaDataArrayList.clear();
    }

    public static class DataHolder {
        private MediaItemSorter.SortMode sortMode;
        private Integer id;
        private CopyOnWriteArrayList<MediaItem> mediaDataArrayList;

        public DataHolder(Integer id, MediaItemSorter.SortMode sortMode) {
            this.id = id;
            this.sortMode = sortMode;
        }

        public int getId() {
            return this.id;
        }

        public MediaItemSorter.SortMode getSortMode() {
            return this.sortMode;
        }

        public void setSortMode(MediaItemSorter.SortMode sortMode) {
            this.sortMode = sortMode;
        }

        public String getViewMode(Context context) {
            // A holder with no sort mode uses the folder view-mode preference, like TITLE; any
            // mode not listed falls to "grid".
            if (this.sortMode == null) {
                return (String) UserPreferencesHandler.readValue(context, "pref_folder_view_mode");
            }
            switch (this.sortMode) {
                case RATING: {
                    return (String) UserPreferencesHandler.readValue(context, "pref_rating_view_mode");
                }
                case DATE: {
                    return (String) UserPreferencesHandler.readValue(context, "pref_date_view_mode");
                }
                case TITLE: {
                    return (String) UserPreferencesHandler.readValue(context, "pref_folder_view_mode");
                }
                default: {
                    return "grid";
                }
            }
        }

        public void sortMediaDataArrayList(Context context) {
            CopyOnWriteArrayList<MediaItem> list = getMediaDataArrayList();

            // The sort runs on a plain ArrayList copy and the result is copied back, so between
            // clear and addAll a reader of this list can briefly see it empty.
            ArrayList<MediaItem> tmpList = new ArrayList<>(list);
            MediaItemSorter.genericSort(context, this.getSortMode(), tmpList);

            list.clear();
            list.addAll(tmpList);
        }

        public CopyOnWriteArrayList<MediaItem> getMediaDataArrayList() {
            // Created lazily so callers always get a list, never null.
            if (this.mediaDataArrayList == null) {
                this.mediaDataArrayList = new CopyOnWriteArrayList<>();
            }
            return this.mediaDataArrayList;
        }
        public void setMediaDataArrayList(CopyOnWriteArrayList<MediaItem> mediaDataArrayList) {
            this.mediaDataArrayList = mediaDataArrayList;
        }
    }

    public static void removeMediaItem(MediaItem item) {
        Log.d("LEVLOG", "DataHolderSingleton: Removing MediaItem from memory...");
        mediaDataArrayList.remove(item);

        //Remove the item from the list of every data holder
        for (int i = 0; i < DATA_HOLDER_MAP.size(); i++) {
            // Keys are holder ids, not positions, so each entry is fetched through keyAt; removal
            // matches the item by equals.
            DATA_HOLDER_MAP.get(DATA_HOLDER_MAP.keyAt(i)).getMediaDataArrayList().remove(item);
        }
    }
}
