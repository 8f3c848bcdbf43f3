/*
 * Maps rows of the MediaStore images table to MediaItem objects for local-storage loading. getUri,
 * getProjection and getSelection describe the query, and each cursor row goes either to
 * getItemWithKey, for id, title and date only, or to getItem for a full item. getItem rejects rows
 * with no file path, WhatsApp paths when the pro purchase is absent, PNG files when the user
 * excluded them, and hidden folders. Accepted items get a display folder name, a country from the
 * Requirements map and a pass through the EstimatedLocationHelper.
 */
package com.obvevex.photos.data.loader.provider.local_storage.cp_media_type_loader.images;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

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
public class CPImageLoader extends BaseCPLoader {
    /**
     * One helper per loader, so every item this loader accepts passes through the same instance,
     * in order.
     */
    private EstimatedLocationHelper mEstimatedLocationHelper;

    /**
     * Read once in the constructor from pref_exclude_png, so a later change to that preference
     * only affects a newly built loader.
     */
    private boolean mExcludePNG;

    public CPImageLoader(Requirements requirements) {
        mRequirements = requirements;
        mEstimatedLocationHelper = new EstimatedLocationHelper(null);
        mExcludePNG = (Boolean) UserPreferencesHandler.readValue(MyApplication.get(), "pref_exclude_png");
    }

    @Override
    public Byte getMediaType() {
        return MediaItem.MediaType.IMAGE;
    }

    @Override
    public Uri getUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * A numeric id such as "42" becomes the images content URI with 42 appended. If the id does
     * not parse as a long, it is taken as a full URI string and parsed as is.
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
        // getItem and getItemWithKey read these columns by name, so any column they use must stay
        // in this list.
        return new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DESCRIPTION,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE};
    }

    @Override
    public String getSelection() throws Exception {
        StringBuilder stringBuilder = new StringBuilder();

        String directoryToScan = (String) UserPreferencesHandler.
                readValue(MyApplication.get(), "pref_folder_to_scan_local_storage");
        // An unset or empty preference yields an empty string, so no folder filter is added.
        if (directoryToScan != null && !directoryToScan.equals("")) {
            String separator = " or ";

            // Folders are stored one per line. For "DCIM" and "Pictures" the result is (_data like
            // '%DCIM%' or _data like '%Pictures%'), which matches the folder text anywhere in the
            // path.
            String[] directoriesToScan = directoryToScan.split("\n");

            stringBuilder.append("(");
            int counter = -1;
            for (String s : directoriesToScan) {
                counter++;

                // Empty entries, such as those from two newlines in a row, add no clause.
                if (!s.equals("")) {
                    // Escape single quotes so the folder name stays inside the SQL literal
                    stringBuilder.append(MediaStore.Images.Media.DATA)
                            .append(" like '%").append(s.replace("'", "''")).append("%'");

                    // counter is the position in the split array, so " or " is only placed between
                    // entries and not after the last one.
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
     * @return The MediaItem with its id, name, date and media type.
     */
    @Override
    public MediaItem getItemWithKey(Cursor cursor) {
        Calendar dateTaken = null;
        try {
            // DATE_TAKEN is in milliseconds. When it is 0, the code uses DATE_MODIFIED, which is
            // in seconds, hence the factor 1000: 1600000000 becomes 1600000000000.
            long dateTakenPre = cursor.getLong(columnIndexCache.getColumnIndex(cursor, MediaStore.Images.Media.DATE_TAKEN));
            if (dateTakenPre == 0)
                dateTakenPre = 1000 * cursor.getLong(columnIndexCache.getColumnIndex(cursor, MediaStore.Images.Media.DATE_MODIFIED));
            dateTaken = getDate(dateTakenPre);
        } catch (IllegalStateException e) {
            // On an IllegalStateException dateTaken stays null, and the key item is still built
            // from id and title.
            MyApplication.printStackTrace(e);
        }

        Long mediaStoreId = cursor.getLong(
                columnIndexCache.getColumnIndex(cursor, MediaStore.Images.Media._ID));
        String mediaName = cursor.getString(
                columnIndexCache.getColumnIndex(cursor, MediaStore.Images.Media.TITLE));

        return new MediaItem(
                String.valueOf(mediaStoreId),
                mediaName,
                dateTaken,
                getMediaType(),
                null);
    }

    @Override
    public MediaItem getItem(Context context, ContentResolver contentResolver, Cursor cursor) {
        if (cursor == null)
            return null;

        Long mediaStoreId = cursor.getLong(
                columnIndexCache.getColumnIndex(cursor, MediaStore.Images.Media._ID));
        String mediaName = cursor.getString(
                columnIndexCache.getColumnIndex(cursor, MediaStore.Images.Media.TITLE));
        String mediaDescription = cursor.getString(
                columnIndexCache.getColumnIndex(cursor, MediaStore.Images.Media.DESCRIPTION));
        String mediaDatapath = cursor.getString(
                columnIndexCache.getColumnIndex(cursor, MediaStore.Images.Media.DATA));
        String mediaMimetype = cursor.getString(
                columnIndexCache.getColumnIndex(cursor, MediaStore.Images.Media.MIME_TYPE));

        // Without a path there is nothing to filter on or to name the folder from, so the row is
        // rejected by returning null.
        if (mediaDatapath == null)
            return null;

        // Without the pro purchase, any image whose path contains "whatsapp" in any letter case is
        // skipped.
        if (!InAppPurchaseHelper.purchasedStatePro &&
                mediaDatapath.toLowerCase().contains("whatsapp")) {
            return null;
        }

        // The extension check ignores case, so IMG.PNG is excluded as well.
        if (mExcludePNG && mediaDatapath.toLowerCase().endsWith(".png")) {
            return null;
        }

        // An empty name from FolderHelper, for example for a path without slashes, falls back to
        // BUCKET_DISPLAY_NAME. If that read throws, the empty name is kept.
        String folderName = FolderHelper.manipulateFolderName(mediaDatapath, mRequirements.externalStorageDirectory);
        if (folderName.trim().isEmpty()) {//Take the system's bucket folder name
            try {
                folderName = cursor.getString(
                        columnIndexCache.getColumnIndex(cursor, MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            } catch (Exception e) {
                //noinspection ThrowableResultOfMethodCallIgnored
                MyApplication.printStackTrace(e);
            }
        }
        // The check uses the final name, so entries in hiddenFoldersHM must match either the
        // formatted path name or the bucket name.
        if (mRequirements.hiddenFoldersHM != null)
            if (mRequirements.hiddenFoldersHM.contains(folderName))
                return null;

        long mediaSize = cursor.getLong(
                columnIndexCache.getColumnIndex(cursor, MediaStore.Images.Media.SIZE));

        String mediaStoreIdString = Long.toString(mediaStoreId);
        // The hash of media type, id string and title is the key into countriesHM, so a country is
        // found only if that map was keyed with the same three values.
        int hashValue = MediaItem.calculateHashCode(getMediaType(), mediaStoreIdString, mediaName);
        MediaItem mediaItem = new MediaItem(
                mediaStoreIdString,
                mediaName,
                mediaDescription,
                Byte.valueOf(MediaItem.MediaType.IMAGE),
                mediaMimetype,
                folderName,
                null,
                mediaSize,
                null,
                null,
                mRequirements.countriesHM.get(hashValue),
                null);

        // Called once per accepted row, after the item is complete; rejected rows never reach the
        // helper.
        mEstimatedLocationHelper.treatNextMediaItem(mediaItem);

        return mediaItem;
    }

    /**
     * Wraps an epoch milliseconds value in a Calendar for the default time zone and locale, and
     * returns null if that fails.
     */
    private Calendar getDate(long dateTakenPre) {
        try {
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(dateTakenPre);
            return date;
        } catch (Exception e) {
            //noinspection ThrowableResultOfMethodCallIgnored
            MyApplication.printStackTrace(e);
            return null;
        }
    }
}
