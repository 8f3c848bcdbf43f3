/*
 * Caches a provider's album list in app-private storage with Kryo, using one file for each
 * provider name and account. Saves go through KryoHelper.safeWrite and restores read the file back
 * as an ArrayList. Both lock on the application object, the same monitor the media item cache
 * uses, so a read and a write in this process never overlap. Failures are logged and never thrown;
 * a failed restore returns null.
 */
package com.obvevex.photos.data.loader.provider;

import android.util.Log;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.Album;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.utils.KryoHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class AlbumsListCacheHelper {
    /**
     * Builds the name from the lower-cased provider name with spaces turned to underscores, then
     * ".dump", then the account key's hashCode if there is a key. For example, "Local Storage"
     * with no account gives albums.kryo.local_storage.dump, and with an account gives
     * albums.kryo.local_storage.dump.account.hash.<n>, so each account keeps its own cache.
     */
    private static String getCacheFileName(String dataProviderName){
        String cacheFileName = "albums.kryo." + dataProviderName.toLowerCase().replace(" ", "_");
        String accountKey = DataProviderSelectionDialogActivity.getProviderAccountKey(MyApplication.get(), dataProviderName);
        cacheFileName = cacheFileName + ".dump";
        if (accountKey != null && !accountKey.isEmpty()) {
            cacheFileName = cacheFileName + String.format(".account.hash.%s", accountKey.hashCode());
        }
        return cacheFileName;
    }

    public static void saveCachedAlbumsArrayList(ArrayList<Album> al, String dataProviderName){
        synchronized (MyApplication.get()) {
            try {
                File cacheDir = MyApplication.get().getFilesDir();
                Log.d("AlbumsListCacheHelper", "Saving...");
                String fileName = getCacheFileName(dataProviderName);
                KryoHelper.safeWrite(new File(cacheDir, fileName), fileName, al);
                Log.d("AlbumsListCacheHelper", "Done");
            } catch (Exception e) {
                Log.d("AlbumsListCacheHelper", "Error");
                MyApplication.printStackTrace(e);
            }
        }
    }

    public static ArrayList<Album> restoreCachedAlbumsArrayList(String dataProviderName){
        synchronized (MyApplication.get()) {
            Input input = null;
            try {
                Log.d("AlbumsListCacheHelper", "Restoring...");
                Kryo kryo = new Kryo();
                File cacheDir = MyApplication.get().getFilesDir();
                File file = new File(cacheDir, getCacheFileName(dataProviderName));
                input = new Input(new FileInputStream(file));
                // Null comes back when the file is missing or unreadable, so callers must treat
                // null as "no cache". The empty catch in finally also absorbs the failed close
                // when opening threw and input is still null.
                ArrayList<Album> al = kryo.readObject(input, ArrayList.class);
                Log.d("AlbumsListCacheHelper", String.format("Done (from %s)", file));
                return al;
            } catch (FileNotFoundException e) {
                // No file, nothing to do
                return null;
            } catch (Exception e) {
                MyApplication.printStackTrace(e);
                return null;
            } finally {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
