/*
 * Maps rows of the MediaStore video table to MediaItem objects, in the same way as the image
 * loader with some differences. getUri, getProjection and getSelection describe the query.
 * getItemWithKey builds an item from id and title alone, while getItem builds a full item with
 * folder name, size and date taken. getItem rejects rows with no file path, WhatsApp paths when
 * the pro purchase is absent, and hidden folders, but it has no PNG rule and attaches no country.
 * Each accepted item goes through the loader's EstimatedLocationHelper.
 */
package com.obvevex.photos.data.loader.provider.local_storage.cp_media_type_loader.videos;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.estimated_location.EstimatedLocationHelper;
import com.obvevex.photos.data.loader.provider.local_storage.cp_media_type_loader.BaseCPLoader;
import com.obvevex.photos.data.loader.provider.local_storage.cp_media_type_loader.FolderHelper;
import com.obvevex.photos.data.loader.utils.Requirements;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.in_app_purchase.InAppPurchaseHelper;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

import java.util.Calendar;

/**
 * CP = Content provider
 */
public class CPVideoLoader extends BaseCPLoader {
    private EstimatedLocationHelper mEstimatedLocationHelper;

    public CPVideoLoader(Requirements requirements) {
        mRequirements = requirements;
        // Built once with a null argument and kept for the life of the loader, so items reach it
        // in the order getItem accepts them.
        mEstimatedLocationHelper = new EstimatedLocationHelper(null);
    }

    @Override
    public Byte getMediaType() {
        return MediaItem.MediaType.VIDEO;
    }

    @Override
    public Uri getUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * "7" becomes the video content URI with 7 appended. A non-numeric id makes Long.valueOf
     * throw, and the id is then parsed as a complete URI.
     */
    @Override
    public Uri getUri(String id) {
        try {
            return ContentUris.withAppendedId(getUri(), Long.valueOf(id));
        } catch (Exception e) {
            return Uri.parse(id);
        }
    }

    @Override
    public String[] getProjection() {
        // The getItem methods read these columns by name, so every column they read must be listed
        // here.
        return new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DESCRIPTION,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.MIME_TYPE};
    }

    @Override
    public String getSelection() {
        StringBuilder stringBuilder = new StringBuilder();

        String directoryToScan = (String) UserPreferencesHandler.
                readValue(MyApplication.get(), "pref_folder_to_scan_local_storage");
        // No configured folders means an empty selection string and no filtering by path.
        if (directoryToScan != null && !directoryToScan.equals("")) {
            String separator = " or ";

            // One folder per line. For "Movies" alone the result is (_data like '%Movies%').
            String[] directoriesToScan = directoryToScan.split("\n");

            stringBuilder.append("(");
            int counter = -1;
            for (String s : directoriesToScan) {
                counter++;

                // Empty entries, such as those from consecutive newlines, are skipped.
                if (!s.equals("")) {
                    // Escape single quotes so the folder name stays inside the SQL literal
                    stringBuilder.append(MediaStore.Video.Media.DATA)
                            .append(" like '%").append(s.replace("'", "''")).append("%'");

                    // Only entries before the last array position get the " or " joiner.
                    if (counter < directoriesToScan.length - 1)
                        stringBuilder.append(separator);
                }
            }
            stringBuilder.append(")");
        }

        return stringBuilder.toString();
    }

    /**
     * Reads only the key data of the media item from the MediaStore.
     *
     * @param cursor The current cursor.
     * @return The MediaItem with its id, name and media type.
     */
    @Override
    public MediaItem getItemWithKey(Cursor cursor) {
        // Unlike the image loader, no date is read here, so the key item carries only id, title
        // and media type.
        Long mediaStoreId = cursor.getLong(
                columnIndexCache.getColumnIndex(cursor, MediaStore.Video.Media._ID));
        String mediaName = cursor.getString(
                columnIndexCache.getColumnIndex(cursor, MediaStore.Video.Media.TITLE));

        MediaItem mediaItem = new MediaItem(String.valueOf(mediaStoreId), mediaName, getMediaType(), null);

        return mediaItem;
    }

    @Override
    public MediaItem getItem(Context context, ContentResolver contentResolver, Cursor cursor) {
        // A null cursor yields null instead of throwing on the first column read.
        if (cursor == null)
            return null;

        MediaItem mediaItem = null;

        Long mediaStoreId = cursor.getLong(
                columnIndexCache.getColumnIndex(cursor, MediaStore.Video.Media._ID));
        String mediaName = cursor.getString(
                columnIndexCache.getColumnIndex(cursor, MediaStore.Video.Media.TITLE));
        String mediaDescription = cursor.getString(
                columnIndexCache.getColumnIndex(cursor, MediaStore.Video.Media.DESCRIPTION));
        String mediaDatapath = cursor.getString(
                columnIndexCache.getColumnIndex(cursor, MediaStore.Video.Media.DATA));
        String mediaMimetype = cursor.getString(
                columnIndexCache.getColumnIndex(cursor, MediaStore.Video.Media.MIME_TYPE));

        // A row with no file path is rejected, since the filters and the folder name below need
        // one.
        if (mediaDatapath == null)
            return null;

        // Without the pro purchase, videos whose lowercased path contains "whatsapp" are skipped.
        if (!InAppPurchaseHelper.purchasedStatePro &&
                mediaDatapath.toLowerCase().contains("whatsapp")) {
            return null;
        }

        // An empty formatted name falls back to BUCKET_DISPLAY_NAME. If that read throws, the
        // empty name stays.
        String folderName = FolderHelper.manipulateFolderName(mediaDatapath, mRequirements.externalStorageDirectory);
        if (folderName.trim().isEmpty()) {//Take the system's bucket folder name
            try {
                folderName = cursor.getString(
                        columnIndexCache.getColumnIndex(cursor, MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
            } catch (Exception e) {
                //noinspection ThrowableResultOfMethodCallIgnored
                MyApplication.printStackTrace(e);
            }
        }
        // Folder names listed in hiddenFoldersHM are compared with the final name, whether
        // formatted or taken from the bucket.
        if (mRequirements.hiddenFoldersHM != null)
            if (mRequirements.hiddenFoldersHM.contains(folderName))
                return null;

        // Read only after the filters, so rejected rows need no date lookup. DATE_TAKEN is in
        // milliseconds, and 0 falls back to DATE_MODIFIED seconds times 1000, so 1500000000 gives
        // 1500000000000.
        Calendar dateTaken;
        try {
            long dateTakenPre = cursor.getLong(columnIndexCache.getColumnIndex(cursor, MediaStore.Video.Media.DATE_TAKEN));
            if (dateTakenPre == 0)
                dateTakenPre = 1000 * cursor.getLong(columnIndexCache.getColumnIndex(cursor, MediaStore.Video.Media.DATE_MODIFIED));
            dateTaken = getDate(dateTakenPre);
        } catch (IllegalStateException e) {
            // A cursor error leaves the item undated instead of dropping it.
            dateTaken = null;
            MyApplication.printStackTrace(e);
        }

        long mediaSize = cursor.getLong(
                columnIndexCache.getColumnIndex(cursor, MediaStore.Video.Media.SIZE));

        mediaItem = new MediaItem(
                mediaStoreId.toString(),
                mediaName,
                mediaDescription,
                Byte.valueOf(MediaItem.MediaType.VIDEO),
                mediaMimetype,
                folderName,
                dateTaken,
                mediaSize);

        // Runs only for rows that passed every filter, once each, in cursor order.
        mEstimatedLocationHelper.treatNextMediaItem(mediaItem);

        return mediaItem;
    }

    /**
     * Same conversion as in the image loader. A failure is logged under the LEVLOG tag and returns
     * null.
     */
    private Calendar getDate(long dateTakenPre) {
        try {
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(dateTakenPre);
            return date;
        } catch (Exception e) {
            Log.d("LEVLOG", "Exception while loading the date taken!");
            MyApplication.printStackTrace(e);
            return null;
        }
    }
}
