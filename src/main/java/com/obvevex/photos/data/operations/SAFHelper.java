package com.obvevex.photos.data.operations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.storage_access.SAFHelpActivity;
import com.obvevex.photos.utils.UriHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Write access to files on removable storage through the Storage Access Framework. The user grants
 * a document tree (normally the SD card's root) once; the granted trees are kept in
 * pref_uri_sd_card, joined by "::::::::", and files below them are reached as DocumentFiles.
 */
public class SAFHelper {
    private static final String TAG = "SAFHelper";
    private static final String SAF_URI_SEPARATOR = "::::::::";
    private static final String EXTERNAL_STORAGE_DOCUMENTS_AUTHORITY = "com.android.externalstorage.documents";
    private static final String PRIMARY_VOLUME_ID = "primary";

    /**
     * Walks from the granted tree down to the file. Returns null when the file is not below
     * treeUri, when the tree is no longer writable, or when a part of the path does not exist. With
     * writeAccessAsked true the caller is about to write a new file, so missing parts are created
     * instead (folders, and the file itself unless isDirectory).
     */
    public static DocumentFile getDocumentFile(Context context, File file, boolean isDirectory, Uri treeUri, Boolean writeAccessAsked) {
        if (file == null || treeUri == null) {
            return null;
        }
        try {
            String[] volumeIdAndPath = getVolumeIdAndRelativePath(context, file);
            if (volumeIdAndPath == null) {
                return null;
            }

            // A tree document id reads "<volume id>:<path below the volume root>", e.g.
            // "1A2B-3C4D:" for a whole SD card or "1A2B-3C4D:DCIM" for one folder.
            String treeDocumentId = DocumentsContract.getTreeDocumentId(treeUri);
            int colon = treeDocumentId.indexOf(':');
            if (colon < 0 || !treeDocumentId.substring(0, colon).equals(volumeIdAndPath[0])) {
                return null;
            }
            String treePath = treeDocumentId.substring(colon + 1);
            String relativePath = volumeIdAndPath[1];
            if (!treePath.isEmpty()) {
                if (relativePath.equals(treePath)) {
                    relativePath = "";
                } else if (relativePath.startsWith(treePath + "/")) {
                    relativePath = relativePath.substring(treePath.length() + 1);
                } else {
                    return null;
                }
            }

            DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
            if (document == null || !document.canWrite()) {
                return null;
            }

            boolean createMissing = Boolean.TRUE.equals(writeAccessAsked);
            String[] parts = relativePath.isEmpty() ? new String[0] : relativePath.split("/");
            for (int i = 0; i < parts.length; i++) {
                DocumentFile next = document.findFile(parts[i]);
                if (next == null) {
                    if (!createMissing) {
                        return null;
                    }
                    if (i < parts.length - 1 || isDirectory) {
                        next = document.createDirectory(parts[i]);
                    } else {
                        next = document.createFile(getMimeType(parts[i]), parts[i]);
                    }
                    if (next == null) {
                        return null;
                    }
                }
                document = next;
            }
            return document;
        } catch (Exception e) {
            MyApplication.printStackTrace(e);
            return null;
        }
    }

    /**
     * Opens the guide that lets the user pick the storage's root folder. The picker starts at the
     * root of the volume holding uri's file when that is known, else at uri itself.
     */
    public static void askToGainWriteAccess(Context context, Uri uri) {
        String initialUri = uri != null ? uri.toString() : "";
        try {
            File file = uri != null ? UriHelper.getFileForUri(context, uri) : null;
            String[] volumeIdAndPath = file != null ? getVolumeIdAndRelativePath(context, file) : null;
            if (volumeIdAndPath != null) {
                initialUri = DocumentsContract.buildDocumentUri(EXTERNAL_STORAGE_DOCUMENTS_AUTHORITY, volumeIdAndPath[0] + ":").toString();
            }
        } catch (Exception e) {
            MyApplication.printStackTrace(e);
        }

        Log.d(TAG, String.format("Asking for write access, starting at %s", initialUri));
        try {
            Intent intent = new Intent(context, SAFHelpActivity.class);
            intent.putExtra("uri", initialUri);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            MyApplication.toastSomething(e);
        }
    }

    /**
     * Handles the folder picker's answer: keeps the permission across restarts and adds the tree to
     * pref_uri_sd_card. Trees whose permission is gone are dropped from the list at the same time.
     * A null result (picker left without a choice) changes nothing.
     */
    public static void storageAccessActivityResult(Activity activity, Intent resultData) {
        Uri treeUri = resultData != null ? resultData.getData() : null;
        if (treeUri == null) {
            MyApplication.toastSomething("No folder selected, write access not granted", "warning");
            return;
        }

        try {
            int flags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (flags == 0) {
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            }
            activity.getContentResolver().takePersistableUriPermission(treeUri, flags);
        } catch (Exception e) {
            MyApplication.toastSomething(e);
            return;
        }

        ArrayList<String> persistedUris = new ArrayList<>();
        for (UriPermission permission : activity.getContentResolver().getPersistedUriPermissions()) {
            if (permission.isWritePermission()) {
                persistedUris.add(permission.getUri().toString());
            }
        }

        ArrayList<String> treeUris = new ArrayList<>();
        String stored = UserPreferencesHandler.readValue(activity, UserPreferencesHandler.PREF_KEY_SAF_URI);
        if (stored != null) {
            for (String s : stored.split(SAF_URI_SEPARATOR)) {
                if (!s.isEmpty() && persistedUris.contains(s) && !treeUris.contains(s)) {
                    treeUris.add(s);
                }
            }
        }
        if (!treeUris.contains(treeUri.toString())) {
            treeUris.add(treeUri.toString());
        }

        UserPreferencesHandler.writeValue(activity, UserPreferencesHandler.PREF_KEY_SAF_URI, TextUtils.join(SAF_URI_SEPARATOR, treeUris));
        // readValue caches; drop the old list so the next write attempt sees the new tree.
        UserPreferencesHandler.CACHE.remove(UserPreferencesHandler.PREF_KEY_SAF_URI);

        Log.d(TAG, String.format("Write access granted for %s", treeUri));
        MyApplication.toastSomething("Write access granted, please repeat the last action", "success");
    }

    /**
     * Returns {volume id, path below the volume root} for a file on shared storage, or null when
     * the file lies on none of the app's storage volumes. The ids are the ones the external storage
     * documents provider uses: "primary" for the built-in storage, else the volume's folder name
     * under /storage (its file system UUID).
     */
    private static String[] getVolumeIdAndRelativePath(Context context, File file) throws IOException {
        String path = file.getCanonicalPath();
        String primaryRoot = Environment.getExternalStorageDirectory().getCanonicalPath();

        for (File filesDir : context.getExternalFilesDirs(null)) {
            if (filesDir == null) {
                continue;
            }
            // Each entry is "<volume root>/Android/data/<package>/files".
            String filesDirPath = filesDir.getCanonicalPath();
            int index = filesDirPath.indexOf("/Android/data/");
            if (index <= 0) {
                continue;
            }
            String root = filesDirPath.substring(0, index);
            if (path.equals(root) || path.startsWith(root + "/")) {
                String volumeId = root.equals(primaryRoot) ? PRIMARY_VOLUME_ID : new File(root).getName();
                String relativePath = path.length() > root.length() ? path.substring(root.length() + 1) : "";
                return new String[]{volumeId, relativePath};
            }
        }
        return null;
    }

    private static String getMimeType(String fileName) {
        String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase() : "";
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The documents provider keeps the name as given for this type, so nothing is appended.
        return mimeType != null ? mimeType : "application/octet-stream";
    }
}
