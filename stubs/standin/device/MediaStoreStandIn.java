/*
 * Stand-in for the device's media library (the MediaStore provider, authority "media"), which
 * Robolectric doesn't have: the photos and videos of the folders given to scan(File) are its rows, in
 * a SQLite table with the MediaStore columns the app's loaders read, and its file access opens those
 * files. Registered by the start and the tests with Robolectric.setupContentProvider. Its Scanner plays
 * the device's media scanner (a Robolectric shadow of MediaScannerConnection, registered in
 * robolectric.properties): a scanned file becomes (or updates) its row, and the caller gets its uri.
 */
package standin.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class MediaStoreStandIn extends ContentProvider {
    private static final int TYPE_IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final int TYPE_VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, title TEXT,"
                + " _display_name TEXT, description TEXT, _data TEXT UNIQUE, bucket_display_name TEXT,"
                + " datetaken INTEGER, date_modified INTEGER, date_added INTEGER, _size INTEGER, mime_type TEXT)");
        return true;
    }

    /** Adds every photo and video below the folder as the device's media. */
    public void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory())
                scan(file);
            else
                add(file);
        }
    }

    /** Adds or updates one file as the device's media (as the media scanner would); returns its content uri or null. */
    public Uri add(File file) {
        String mimeType = mimeType(file.getName());
        if (mimeType == null)
            return null;
        int mediaType = mimeType.startsWith("image/") ? TYPE_IMAGE : TYPE_VIDEO;
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put("media_type", mediaType);
        values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put("_display_name", name);
        values.put("_data", file.getAbsolutePath());
        values.put("bucket_display_name", file.getParentFile().getName());
        values.put("datetaken", dateTaken(file));
        values.put("date_modified", file.lastModified() / 1000);
        values.put("date_added", System.currentTimeMillis() / 1000);
        values.put("_size", file.length());
        values.put("mime_type", mimeType);
        // a file scanned again keeps its row's id and date added
        try (Cursor known = db.query("files", new String[]{"_id", "date_added"}, "_data = ?", new String[]{file.getAbsolutePath()}, null, null, null)) {
            if (known.moveToFirst()) {
                values.put("_id", known.getLong(0));
                values.put("date_added", known.getLong(1));
            }
        }
        long id = db.insertWithOnConflict("files", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(mediaType == TYPE_IMAGE
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    private static String mimeType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".webp")) return "image/webp";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".3gp")) return "video/3gpp";
        return null;
    }

    /** The EXIF date the photo was taken (ms), as MediaStore reads it; 0 when unknown. */
    private static long dateTaken(File file) {
        try {
            String date = new ExifInterface(file.getAbsolutePath()).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (date != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getDefault());
                return format.parse(date).getTime();
            }
        } catch (IOException | ParseException | RuntimeException ignored) {
            // no readable date: as on a device, the column stays 0
        }
        return 0;
    }

    /** The rows a uri names: one item (…/media/ID) or all of its media type. */
    private String where(Uri uri, String selection) {
        String path = uri.getPath();
        String where = path.contains("/images/") ? "media_type = " + TYPE_IMAGE
                : path.contains("/video/") ? "media_type = " + TYPE_VIDEO : "1";
        if (id(uri) != null)
            where += " AND _id = ?";
        if (selection != null && !selection.trim().isEmpty())
            where += " AND (" + selection + ")";
        return where;
    }

    private static String id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    /** The uri's item id (if any) followed by the caller's selection arguments. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        String id = id(uri);
        if (id == null)
            return selectionArgs;
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = id;
        if (selectionArgs != null)
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No thumbnails are made here: like a device without them, the thumbnails table is empty.
        if (uri.getPath().contains("/thumbnails"))
            return new MatrixCursor(projection == null ? new String[]{"_id", "_data"} : projection);
        return db.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst())
                throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return add(new File(values.getAsString("_data")));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), args(uri, selectionArgs));
    }

    /** The media scanner: each scanned file is added through the media library (insert), and the callback gets its uri. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                ContentValues values = new ContentValues();
                values.put("_data", path);
                Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                if (callback != null)
                    callback.onScanCompleted(path, uri);
            }
        }
    }
}
