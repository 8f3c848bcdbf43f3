/*
 * Caches the selected provider's media item list with Kryo in app-private storage, keyed by
 * provider, its filter or scan folder, and account, so changing any of these reads a different
 * file. Save, restore and clear all build the name through getCacheFileName and lock on the
 * application object; cachedExists only checks that the file is there. Clearing writes an empty
 * list instead of deleting, so afterwards cachedExists is true and restore returns an empty list,
 * while null from restore means the file is missing or unreadable. Errors are logged and shown as
 * a toast, never thrown.
 */
package com.obvevex.photos.data.loader.provider;

import android.util.Log;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.utils.KryoHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class MediaItemListCacheHelper {
    /**
     * Parts are appended in a fixed order: provider, then filter or folder suffix, then ".dump",
     * then account hash. A save and a restore only meet when every part matches. For example,
     * Local Storage with no folder and no account gives
     * mediaItemArrayList.kryo.local_storage.dump.
     */
    private static String getCacheFileName(String currentProviderName ){
        String cacheFileName = "mediaItemArrayList.kryo." + currentProviderName.toLowerCase().replace(" ", "_");
        if(currentProviderName.equals( "Google Photos")){
            String currentFilter = (String) UserPreferencesHandler.readValue(MyApplication.get(), "pref_google_photos_filter");
            if(currentFilter != null){
                // A null filter and the exclude-archived value both add no suffix, so they share
                // one file. Any unmatched value is taken as an album id, and only its hashCode
                // goes into the name.
                switch (currentFilter){
                    case "__ALL_INCL_ARCHIVED__":{
                        cacheFileName += ".archived.incl";
                        break;
                    }
                    case "__FAVORITES_ONLY__":{
                        cacheFileName += ".favorites";
                        break;
                    }
                    case "__ALL_EXCL_ARCHIVED__": {
                        break;
                    }
                    default:{ //it is an album ID
                        cacheFileName += String.format(".album_id.hash.%s",currentFilter.hashCode());
                        break;
                    }
                }
            }
        }else if (currentProviderName.equals("Local Storage")) {
            String rootDir = (String) UserPreferencesHandler.readValue(MyApplication.get(), "pref_folder_to_scan_local_storage");
            // An empty or unset folder adds nothing, so it shares the plain provider file.
            if(rootDir != null && !rootDir.equals("") ){
                cacheFileName += String.format(".folder.hash.%s",rootDir.hashCode());
            }
        }else {
            String rootDir = (String) UserPreferencesHandler.readValue(MyApplication.get(), "pref_folder_to_scan");
            if(rootDir != null && !rootDir.equals("") ){
                cacheFileName += String.format(".folder.hash.%s",rootDir.hashCode());
            }
        }
        String accountKey = DataProviderSelectionDialogActivity.getProviderAccountKey(MyApplication.get(), currentProviderName);
        cacheFileName = cacheFileName + ".dump";
        if(accountKey != null && !accountKey.isEmpty()){
            cacheFileName = cacheFileName + String.format(".account.hash.%s",accountKey.hashCode());
        }
        return cacheFileName;
    }


    public static void clearCachedMediaItemArrayList(String currentProviderName){
       //Clear cache by saving an empty list
        saveCachedMediaItemArrayList(new ArrayList<MediaItem>(), currentProviderName);
    }


    public static void saveCachedMediaItemArrayList(ArrayList<MediaItem> al, String currentProviderName){
        synchronized (MyApplication.get()) {
            try {
                File cacheDir = MyApplication.get().getFilesDir();
                Log.d("MediaItemListCH", "Saving...");
                String fileName = getCacheFileName(currentProviderName);
                // A shallow copy of the list is handed to the writer, so later changes to the
                // caller's list itself do not reach the object being written.
                KryoHelper.safeWrite(new File(cacheDir, fileName), fileName, new ArrayList<MediaItem>(al));
                Log.d("MediaItemListCH", "Done");
            } catch (Exception e) {
                Log.d("MediaItemListCH", "Error");
                MyApplication.printStackTrace(e);
                // The error is not rethrown, so a caller cannot tell a failed save from a
                // successful one.
                MyApplication.toastSomething(String.format("Error while saving the media items cache! (%s) Please use the feedback menu item to send me the debug information!", e.toString()), "error");
            }
        }
    }


    public static ArrayList<MediaItem> restoreCachedMediaItemArrayList(String currentProviderName ){
        synchronized (MyApplication.get()) {
            Input input = null;
            try {
                File cacheDir = MyApplication.get().getFilesDir();
                Log.d("MediaItemListCH", "Restoring...");
                Kryo kryo = new Kryo();
                String filenameRestored = getCacheFileName(currentProviderName);
                File file = new File(cacheDir, filenameRestored);
                input = new Input(new FileInputStream(file));
                // The element type is not checked here. Each restored item's syncFromSerializable
                // is run, and an exception from it is handled like a read failure, which discards
                // the whole list.
                ArrayList<MediaItem> al = kryo.readObject(input, ArrayList.class);
                for (MediaItem mi : al) {
                    mi.syncFromSerializable();
                }
                Log.d("MediaItemListCH", String.format("Done (from %s)", file));
                return al;
            } catch (FileNotFoundException e) {
                // No file, nothing to do
                return null;
            } catch (Exception e) {
                Log.d("MediaItemListCH", "Error");
                MyApplication.printStackTrace(e);
                MyApplication.toastSomething(String.format("Error while restoring the media items cache! (%s) Please use the feedback menu item to send me the debug information!", e.toString()), "error");
                return null;
            } finally {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
    }


    public static boolean cachedExists(String currentProviderName ){
        File cacheDir = MyApplication.get().getFilesDir();
        String filenameRestored = getCacheFileName(currentProviderName);
        File file = new File(cacheDir, filenameRestored);
        // Does not take the lock or read the file, so an existing but unreadable file still
        // reports true.
        boolean exists = file.exists();
        Log.d("MediaItemListCH", String.format("Exists: %s (from %s)", exists, file));
        return exists;
    }
}
