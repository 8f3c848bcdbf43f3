/*
 * Saves location history lists to a file in the app's files directory and keeps the last lists
 * saved or read in a static field. Both methods lock on the application object, so a save and a
 * restore never run at the same time. A restore returns the held lists first and reads the file
 * only when none are held. Failures are logged and give null.
 */
package com.obvevex.photos.location_history;

import android.util.Log;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.utils.KryoHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class LocationHistoryCacheHelper {
    /**
     * Shared in-memory copy. Once it is set, restore returns this same instance without reading
     * the file.
     */
    private static LocationHistoryDataLists lastLocationHistoryDataLists;
    private static final String CACHE_FILE_NAME = "locationHistoryDataLists.dump";

    public static void saveCachedLocationHistoryDataLists(LocationHistoryDataLists locationHistoryDataLists) {
        synchronized (MyApplication.get()) {
            try {
                File dir = MyApplication.get().getFilesDir();
                File f = new File(dir, CACHE_FILE_NAME);
                Log.d("LocationHistoryCH", "Saving...");
                KryoHelper.safeWrite(f, CACHE_FILE_NAME, locationHistoryDataLists);
                Log.d("LocationHistoryCH", "Done");
                // Set only after the write returns without throwing, so a failed save leaves the
                // previous copy in place.
                lastLocationHistoryDataLists = locationHistoryDataLists;
            } catch (Exception e) {
                Log.d("LocationHistoryCH", "Error");
                MyApplication.printStackTrace(e);
            }
        }
    }

    public static LocationHistoryDataLists restoreCachedLocationHistoryDataLists() {
        synchronized (MyApplication.get()) {
            if (lastLocationHistoryDataLists != null) {
                return lastLocationHistoryDataLists;
            }
            Input inputStream = null;
            try {
                File dir = MyApplication.get().getFilesDir();
                File f = new File(dir, CACHE_FILE_NAME);
                Log.d("LocationHistoryCH", String.format("Restoring: %s...", f));
                Kryo kryo = new Kryo();
                inputStream = new Input(new FileInputStream(f));
                LocationHistoryDataLists value = kryo.readObject(inputStream, LocationHistoryDataLists.class);
                // Marks lists read from disk. Lists held from a save keep the flag they already
                // had.
                value.fromCache = true;
                Log.d("LocationHistoryCH", "Done");
                lastLocationHistoryDataLists = value;
                return value;
            } catch (FileNotFoundException e) {
                // No cache written yet
                return null;
            } catch (Exception e) {
                Log.d("LocationHistoryCH", "Error");
                MyApplication.printStackTrace(e);
                // On a read or decode failure the field stays null, so the next call tries the
                // file again.
                return null;
            } finally {
                // Runs on every path, and any exception raised while closing is discarded.
                try {
                    inputStream.close();
                } catch (Exception ignored){}
            }
        }
    }
}
