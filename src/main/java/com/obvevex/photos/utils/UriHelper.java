package com.obvevex.photos.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.obvevex.photos.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens and resolves the URIs of local media items: file URIs and content URIs (MediaStore).
 */
public class UriHelper {

    /**
     * The file behind a file URI, or behind a content URI whose provider reports its path in the
     * DATA column. Null when there is no such file (any more), so callers use it to find deleted
     * items.
     */
    @Nullable
    public static File getFileForUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } catch (Exception e) {
                MyApplication.printStackTrace(e);
            }
        }
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    /**
     * Reads a media item. From Android Q on, MediaStore removes the location from the EXIF data it
     * hands out unless the original is asked for, which needs ACCESS_MEDIA_LOCATION; it is asked
     * for whenever that permission is granted. Returns null, after logging, when the item can't be
     * opened.
     */
    @Nullable
    public static InputStream openInputStreamForMediaStoreUri(Context context, Uri uri) {
        try {
            return context.getContentResolver().openInputStream(getOriginalUriIfAllowed(context, uri));
        } catch (Exception e) {
            MyApplication.printStackTrace(e);
            return null;
        }
    }

    public static InputStream openInputStreamForUri(Context context, Uri uri) throws FileNotFoundException {
        return context.getContentResolver().openInputStream(uri);
    }

    /**
     * Opens the item for rewriting: the old content is truncated. Writing another app's item
     * throws a SecurityException, which callers answer with the storage access framework.
     */
    public static OutputStream openOutputStreamForMediaStoreUri(Context context, Uri uri) throws FileNotFoundException {
        return context.getContentResolver().openOutputStream(uri, "wt");
    }

    private static Uri getOriginalUriIfAllowed(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && MediaStore.AUTHORITY.equals(uri.getAuthority())
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return MediaStore.setRequireOriginal(uri);
        }
        return uri;
    }
}
