/*
 * Changes image and video files on the device and their media store entries: it deletes and moves
 * files, and it rewrites EXIF data such as rating, keywords, capture date, GPS and orientation.
 * Most EXIF edits take the same path. They read the current metadata into a TiffOutputSet, copy
 * the item's bytes to a temp file in the cache directory, and open an output stream on the item.
 * They then try a lossless rewrite and fall back to a lossy one, update the MediaItem, and delete
 * the temp file. Output streams are opened directly first and fall back to Storage Access
 * Framework documents under tree URIs stored in preferences. If no stored tree covers the file,
 * write access is requested and WriteAccessAsked is thrown.
 */
package com.obvevex.photos.data.operations;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.exif.ExifHelper;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.exceptions.DoNotReportError;
import com.obvevex.photos.exceptions.WriteAccessAsked;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.utils.MediaScannerWrapper;
import com.obvevex.photos.utils.UriHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.MicrosoftTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

/**
 * Has no fields and only static methods, so calls share no state here; each EXIF edit opens its
 * own streams on the item again.
 */
public class MediaItemOperations {

    /**
     * Strips the EXIF block from the item in place, then clears the values on the item that came
     * from it. The stream, the temp file and any thrown error are handled only by finally, with no
     * wrapping, so callers see the raw exception.
     */
    public static void removeExifMetadata(final Context context, final MediaItem item) throws Exception {
        OutputStream fos = null;
        File temp = null;

        try {
            // File.createTempFile needs a prefix of at least three characters, so an item name
            // shorter than that makes this throw IllegalArgumentException before anything is
            // written.
            temp = File.createTempFile(item.getName(), "", context.getCacheDir());

            // The rewriter reads from this cache copy while the output stream opened next writes
            // to the same item, so the source bytes stay readable during the rewrite.
            FilesHelper.copy(UriHelper.openInputStreamForMediaStoreUri(context, item.getUri()), temp);
            fos = new BufferedOutputStream(getOs(context, item.getUri()));

            new ExifRewriter().removeExifMetadata(temp, fos);
            // Reached only when the rewrite returned; the rating is set to -1 and the position
            // cleared so the item no longer holds values just stripped from the file.
            item.setRating((short) -1);
            item.setPosition(null);
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    MyApplication.printStackTrace(e);
                }
            }

            if (temp != null && temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * If the item cannot be resolved to a File, the call returns and nothing is deleted. Otherwise
     * it tries a direct delete first and uses the SAF document only when that returns false; that
     * lookup can throw WriteAccessAsked when no stored tree covers the file.
     */
    public static void deleteMedia(final Context context, final MediaItem item) throws Exception {
        Log.d(MediaItemOperations.class.getSimpleName(), String.format("Delete media '%s'", item.getUri()));

        File file = UriHelper.getFileForUri(context, item.getUri());
        if (file == null) {
            return;
        }

        if (file.exists()) {
            if (!file.delete()) {
                DocumentFile docFile = getDocumentFile(context, file, item.getUri(), false);
                docFile.delete();
            }
        }

        // Runs even when the file was already gone, so the media store row for the path is still
        // removed.
        removeMediaItem(context, file, item.getMediaType());
    }

    /**
     * Returns the new absolute path, or null when the target path equals the source path ignoring
     * case. A plain rename is tried first. If it fails, the bytes are copied to the target and the
     * source is deleted only afterwards, so a failure during the copy leaves the source in place.
     */
    public static String moveMedia(final Context context, final MediaItem item, final String newFolder) throws Exception {
        File fromFile = UriHelper.getFileForUri(context, item.getUri());
        if (fromFile == null) {
            throw new Exception(String.format("File '%s' not found", item.getUri()));
        }

        File newFile = new File(newFolder, fromFile.getName());
        if (fromFile.getAbsolutePath().equalsIgnoreCase(newFile.getAbsolutePath())) {
            return null;
        }
        
        // After a successful rename, the old path is removed from the media store and the new one
        // is scanned, so the index follows the file.
        if (fromFile.renameTo(newFile)) {
            removeMediaItem(context, fromFile, item.getMediaType());
            addImageMedia(context, newFile.getAbsolutePath(), item.getMimeType(context));

            // Only the last path segment is kept: for a folder path ending in Trips, the folder
            // name becomes Trips.
            item.setFolderName(new File(newFolder).getName());
        } else {
            // This is the only caller here that passes true for writeAccessAsked into the SAF
            // lookup; it is used only if a direct FileOutputStream on the target fails.
            OutputStream outputStream = getOs(context, newFile, item.getUri(), true);
            OutputStream os = new BufferedOutputStream(outputStream);
            FilesHelper.copy(fromFile, os);
            addImageMedia(context, newFile.getAbsolutePath(), item.getMimeType(context));

            item.setFolderName(new File(newFolder).getName());

            // The source is deleted through its SAF document rather than File.delete, and only
            // after the copy and the scan of the new path.
            DocumentFile docFile = getDocumentFile(context, fromFile, item.getUri(), false);
            docFile.delete();
            removeMediaItem(context, fromFile, item.getMediaType());
        }

        return newFile.getAbsolutePath();
    }

    /**
     * Opens a fresh stream on the item and returns its editable EXIF set, or an empty set when it
     * has none; the private overload closes the stream.
     */
    public static TiffOutputSet getOutputSet(final Context context, MediaItem item) throws Exception {
        return getOutputSet(UriHelper.openInputStreamForMediaStoreUri(context, item.getUri()), item.getName());
    }

    /**
     * Expects JPEG data, since the metadata is cast to JpegImageMetadata. The try-with-resources
     * closes the given stream after reading, so callers must not reuse it. Missing metadata or a
     * missing EXIF part yields a new empty TiffOutputSet, never null.
     */
    private static TiffOutputSet getOutputSet(final InputStream fis, final String name) throws Exception {
        final JpegImageMetadata metaData;
        try (fis) {
            metaData = (JpegImageMetadata) Imaging.getMetadata(fis, name);
        }
        final TiffImageMetadata tiffImageMetadata;
        if (metaData != null && null != (tiffImageMetadata = metaData.getExif())) {
            return tiffImageMetadata.getOutputSet();
        }
        return new TiffOutputSet();
    }

    /**
     * Writes value as the rating tag in both the EXIF and root directories, then stores it on the
     * item. It returns early when the item already holds the same value; a null rating on the item
     * always goes on to write. A WriteAccessAsked leaves as a new WriteAccessAsked naming the
     * file, and every other failure leaves as DoNotReportError.
     */
    public static void setRating(final Context context, final MediaItem item, final short value) throws Exception {
        if (item.getRating() != null && item.getRating() == value)
            return;

        OutputStream fos = null;
        File temp = null;

        try {
            // getOutputSet closes this stream, which is why the item is opened again below for the
            // temp copy.
            TiffOutputSet outputSet = getOutputSet(UriHelper.openInputStreamForMediaStoreUri(context, item.getUri()), item.getName());

            TiffOutputDirectory exif = outputSet.getOrCreateExifDirectory();
            // Removing the field before adding it leaves each directory holding only the new
            // rating field.
            exif.removeField(MicrosoftTagConstants.EXIF_TAG_RATING);
            exif.add(MicrosoftTagConstants.EXIF_TAG_RATING, value);

            TiffOutputDirectory root = outputSet.getOrCreateRootDirectory();
            root.removeField(MicrosoftTagConstants.EXIF_TAG_RATING);
            root.add(MicrosoftTagConstants.EXIF_TAG_RATING, value);

            temp = File.createTempFile(item.getName(), "", context.getCacheDir());
            FilesHelper.copy(UriHelper.openInputStreamForMediaStoreUri(context, item.getUri()), temp);

            try {
                fos = new BufferedOutputStream(getOs(context, item.getUri()));
                // The lossless update keeps the existing layout where it can. On any failure, the
                // stream is closed and one lossy rewrite is tried on a newly opened stream,
                // reading from the same temp copy.
                new ExifRewriter().updateExifMetadataLossless(temp, fos, outputSet);
            } catch (final Exception e) {
                MyApplication.printStackTrace(e);
                try {
                    fos.close();
                } catch (final Exception ignore) {
                }

                // The exact class is compared, so only a WriteAccessAsked itself skips the lossy
                // retry; any other exception goes on to the second attempt.
                if (e.getClass() == WriteAccessAsked.class) {
                    // write access has been requested, no lossy retry
                    throw e;
                }

                fos = new BufferedOutputStream(getOs(context, item.getUri()));
                new ExifRewriter().updateExifMetadataLossy(temp, fos, outputSet);
            }

            // Reached only after one of the two rewrites returned, so the item's rating changes
            // only when a write went through.
            item.setRating(value);
        } catch (final WriteAccessAsked e) {
            throw new WriteAccessAsked(
                    String.format(
                            "Exception while changing the rating of the file '%s'! %s",
                            item.getName(),
                            MyApplication.getLocalizedMessage(e)));
        } catch (final Exception e) {
            throw new DoNotReportError(
                    String.format(
                            "Exception while changing the rating of the file '%s'! %s",
                            item.getName(),
                            MyApplication.getLocalizedMessage(e)));
        } finally {
            // Closing flushes the bytes still held in the BufferedOutputStream to the item; an
            // IOException here is logged, not thrown.
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    MyApplication.printStackTrace(e);
                }
            }

            if (temp != null && temp.exists()) {
                temp.delete();
            }
        }
    }


    /**
     * Follows the same flow as setRating but uses the keywords tag. equals on the current string
     * skips the write, so an item with null keywords always writes. Unlike setRating, a failed
     * lossless write always gets the lossy retry, whatever the exception class.
     */
    public static void setKeywords(final Context context, final MediaItem item, final String value)
            throws Exception {
        if (item.getKeywords() != null && item.getKeywords().equals(value))
            return;

        OutputStream fos = null;
        File temp = null;

        try {
            TiffOutputSet outputSet = getOutputSet(UriHelper.openInputStreamForMediaStoreUri(context, item.getUri()), item.getName());

            TiffOutputDirectory exif = outputSet.getOrCreateExifDirectory();
            exif.removeField(MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS);
            // The keywords string goes into both the EXIF and root directories, replacing any
            // existing tag in each.
            exif.add(MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS, value);

            TiffOutputDirectory root = outputSet.getOrCreateRootDirectory();
            root.removeField(MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS);
            root.add(MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS, value);

            temp = File.createTempFile(item.getName(), "", context.getCacheDir());
            FilesHelper.copy(UriHelper.openInputStreamForMediaStoreUri(context, item.getUri()), temp);

            try {
                fos = new BufferedOutputStream(getOs(context, item.getUri()));
                new ExifRewriter().updateExifMetadataLossless(temp, fos, outputSet);
            } catch (final Exception e) {
                MyApplication.printStackTrace(e);
                try {
                    fos.close();
                } catch (final Exception ignore) {
                }

                fos = new BufferedOutputStream(getOs(context, item.getUri()));
                new ExifRewriter().updateExifMetadataLossy(temp, fos, outputSet);
            }

            item.setKeywords(value);
        } catch (final WriteAccessAsked e) {
            throw new WriteAccessAsked(
                    String.format(
                            "Exception while changing the keywords of the file '%s'! %s",
                            item.getName(),
                            MyApplication.getLocalizedMessage(e)));
        } catch (final Exception e) {
            throw new DoNotReportError(
                    String.format(
                            "Exception while changing the keywords of the file '%s'! %s",
                            item.getName(),
                            MyApplication.getLocalizedMessage(e)));
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    MyApplication.printStackTrace(e);
                }
            }

            if (temp != null && temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * Replaces only the original capture date tag in the EXIF directory, keeps every other field
     * read from the file, and then stores value on the item. There is no early return, so the file
     * is rewritten even when the date is unchanged.
     */
    public static void setDate(final Context context, final MediaItem item, final Calendar value)
            throws Exception {
        OutputStream fos = null;
        File temp = null;

        try {
            TiffOutputSet outputSet = getOutputSet(UriHelper.openInputStreamForMediaStoreUri(context, item.getUri()), item.getName());

            TiffOutputDirectory exif = outputSet.getOrCreateExifDirectory();
            exif.removeField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
            // formatDate turns value into the colon-separated text that is stored in this tag.
            exif.add(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL, formatDate(value));

            temp = File.createTempFile(item.getName(), "", context.getCacheDir());
            FilesHelper.copy(UriHelper.openInputStreamForMediaStoreUri(context, item.getUri()), temp);

            try {
                fos = new BufferedOutputStream(getOs(context, item.getUri()));
                new ExifRewriter().updateExifMetadataLossless(temp, fos, outputSet);
            } catch (final Exception e) {
                MyApplication.printStackTrace(e);
                try {
                    fos.close();
                } catch (final Exception ignore) {
                }

                fos = new BufferedOutputStream(getOs(context, item.getUri()));
                new ExifRewriter().updateExifMetadataLossy(temp, fos, outputSet);
            }

            item.setDateTaken(value);

        } catch (final WriteAccessAsked e) {
            throw new WriteAccessAsked(
                    String.format(
                            "Exception while changing the rating of the file '%s'! %s",
                            item.getName(),
                            MyApplication.getLocalizedMessage(e)));
        } catch (final Exception e) {
            throw new DoNotReportError(
                    String.format(
                            "Exception while changing the rating of the file '%s'! %s",
                            item.getName(),
                            MyApplication.getLocalizedMessage(e)));
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    MyApplication.printStackTrace(e);
                }
            }

            if (temp != null && temp.exists()) {
                temp.delete();
            }
        }

    }

    /**
     * Produces "yyyy:MM:dd HH:mm:ss" text. Only the instant of value is used.
     */
    private static String formatDate(Calendar value) {
        // A new SimpleDateFormat is built on each call and uses the device's default time zone, so
        // the digits are the local wall-clock time of the instant, whatever zone value carries.
        DateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value.getTime());
        String formattedDate = exifDateFormat.format(calendar.getTime());
        return formattedDate;
    }

    /**
     * Tries a plain FileOutputStream on the path first. Only on FileNotFoundException does it find
     * a SAF document for the file and open it through the content resolver; that lookup may
     * instead throw WriteAccessAsked.
     */
    private static OutputStream getOs(final Context context, final File file, final Uri uri, Boolean writeAccessAsked) throws Exception {
        try {
            return new FileOutputStream(file.getAbsolutePath());
        } catch (FileNotFoundException ex){
            DocumentFile docFile = getDocumentFile(context, file, uri, writeAccessAsked);
            return context.getContentResolver().openOutputStream(docFile.getUri());
        }
    }

    /**
     * Delegates with writeAccessAsked set to false.
     */
    private static OutputStream getOs(final Context context, final File file, final Uri uri) throws Exception {
        return getOs(context, file, uri, false);
    }

    /**
     * Opens the MediaStore uri directly and falls back to a SAF document only on
     * SecurityException, resolving the file for that lookup from the uri.
     */
    private static OutputStream getOs(final Context context, final Uri uri, Boolean writeAccessAsked) throws Exception {
        try {
            return UriHelper.openOutputStreamForMediaStoreUri(context, uri);
        } catch (SecurityException ex) {
            DocumentFile docFile = getDocumentFile(context, UriHelper.getFileForUri(context, uri), uri, writeAccessAsked);
            return context.getContentResolver().openOutputStream(docFile.getUri());
        }
    }

    private static OutputStream getOs(final Context context, final Uri uri) throws Exception {
        return getOs(context, uri, false);
    }

    /**
     * Reads the stored tree URIs from the pref_uri_sd_card preference, splits them on a run of
     * eight colons, and returns the first non-null document that SAFHelper finds for file, in
     * stored order. For stored text a::::::::::::::::b the split gives a, an empty part and b, and
     * the empty part is skipped. With no preference or no match, it asks for write access on uri
     * and then always throws WriteAccessAsked, so it never returns null.
     */
    private static DocumentFile getDocumentFile(final Context context, final File file, final Uri uri, Boolean writeAccessAsked) throws DoNotReportError, WriteAccessAsked {
        String sdUris = (String) UserPreferencesHandler.readValue(context, "pref_uri_sd_card");

        if (sdUris != null) {
            String[] sduSplit = sdUris.split("::::::::");
            for (String s : sduSplit) {
                if (!s.equals("")) {
                    DocumentFile docFile = SAFHelper.getDocumentFile(context, file, false, Uri.parse(s),writeAccessAsked);
                    if (docFile != null)
                        return docFile;
                }
            }
        }
        SAFHelper.askToGainWriteAccess(context, uri);
        throw new WriteAccessAsked("No write access");
    }

    /**
     * Hands the path and MIME type to MediaScannerWrapper and starts its scan.
     */
    public static void addImageMedia(Context context, String pathToFile, String mimeType) {
        new MediaScannerWrapper(pathToFile, mimeType).scan();
    }

    /**
     * Deletes the file again, logging rather than throwing on failure, then removes the media
     * store row whose DATA column equals the absolute path. A mediaType of 0 targets the video
     * table and 1 the images table; any other value removes no row.
     */
    public static void removeMediaItem(Context context, File file, int mediaType) {
        try {
            file.delete();
        } catch (Exception e) {
            MyApplication.printStackTrace(e);
        }

        ContentResolver contentResolver = context.getContentResolver();
        switch (mediaType) {
            case 0:
                contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?",
                        new String[]{file.getAbsolutePath()});
                break;
            case 1:
                contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?",
                        new String[]{file.getAbsolutePath()});
                break;
        }
    }

    /**
     * Writes GPS tags into the EXIF set read from the file. After a successful write it stores the
     * position on the item and calls resetEstimatedPositionFlag on it.
     */
    public static void setLocation(final Context context, final MediaItem item, final LatLng value)
            throws Exception {
        OutputStream fos = null;
        File temp = null;

        try {

            TiffOutputSet outputSet = getOutputSet(UriHelper.openInputStreamForMediaStoreUri(context, item.getUri()), item.getName());

            // setGPSInDegrees takes longitude first and latitude second, so the two LatLng parts
            // are passed in that order.
            outputSet.setGPSInDegrees(value.longitude, value.latitude);

            temp = File.createTempFile(item.getName(), "", context.getCacheDir());
            FilesHelper.copy(UriHelper.openInputStreamForMediaStoreUri(context, item.getUri()), temp);

            try {
                fos = new BufferedOutputStream(getOs(context, item.getUri()));
                new ExifRewriter().updateExifMetadataLossless(temp, fos, outputSet);
            } catch (final Exception e) {
                MyApplication.printStackTrace(e);
                try {
                    fos.close();
                } catch (final Exception ignore) {
                }

                fos = new BufferedOutputStream(getOs(context, item.getUri()));
                new ExifRewriter().updateExifMetadataLossy(temp, fos, outputSet);
            }

            item.setPosition(value);
            item.resetEstimatedPositionFlag();

        } catch (final WriteAccessAsked e) {
            throw new WriteAccessAsked(
                    String.format(
                            "Exception while changing the location of the file '%s'! %s",
                            item.getName(),
                            MyApplication.getLocalizedMessage(e)));
        } catch (final Exception e) {
            throw new DoNotReportError(
                    String.format(
                            "Exception while changing the location of the file '%s'! %s",
                            item.getName(),
                            MyApplication.getLocalizedMessage(e)));
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    MyApplication.printStackTrace(e);
                }
            }

            if (temp != null && temp.exists()) {
                temp.delete();
            }
        }

    }


    /**
     * Builds the set from scratch, so only the date and GPS fields passed here go into it; a null
     * date or a null location is left out. The bytes are read from uri, but the result goes
     * through a FileOutputStream straight to file with no SAF fallback. Every failure,
     * WriteAccessAsked included, becomes DoNotReportError, and no MediaItem is updated.
     */
    public static void setDateTakenAndLocation(final Context context, final File file, final Uri uri, final String name, final Calendar date, final LatLng location)
            throws Exception {
        FileOutputStream fos = null;
        File temp = null;
        try {
            TiffOutputSet outputSet = new TiffOutputSet();
            if (date != null) {
                TiffOutputDirectory exifDirectory = outputSet.getOrCreateExifDirectory();
                exifDirectory.removeField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);

                String formattedDate = formatDate(date);
                exifDirectory.add(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL, formattedDate);
            }
            if (location != null)
                outputSet.setGPSInDegrees(location.longitude, location.latitude);

            temp = File.createTempFile(name, "", context.getCacheDir());
            FilesHelper.copy(UriHelper.openInputStreamForMediaStoreUri(context, uri), temp);

            try {
                fos = new FileOutputStream(file);
                // As in the item-based setters, a failed lossless write is followed by one lossy
                // attempt on a new FileOutputStream over the same file.
                new ExifRewriter().updateExifMetadataLossless(temp, fos, outputSet);
            } catch (final Exception e) {
                MyApplication.printStackTrace(e);
                try {
                    fos.close();
                } catch (final Exception ignore) {
                }

                fos = new FileOutputStream(file);
                new ExifRewriter().updateExifMetadataLossy(temp, fos, outputSet);
            }
        } catch (final Exception e) {
            throw new DoNotReportError(
                    String.format(
                            "Exception while setting the exif information! %s",
                            MyApplication.getLocalizedMessage(e)));
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    MyApplication.printStackTrace(e);
                }

            if (temp != null && temp.exists()) {
                temp.delete();
            }
        }

    }


    /**
     * Writes the caller's complete set as the item's EXIF. It then reads the rating, location and
     * date back through ExifHelper, so the item takes the values ExifHelper reports rather than
     * values taken from the set directly.
     */
    public static void setExifInformation(final Context context, final MediaItem item, final TiffOutputSet outputSet)
            throws Exception {
        OutputStream fos = null;
        File temp = null;
        try {
            temp = File.createTempFile(item.getName(), "", context.getCacheDir());
            FilesHelper.copy(UriHelper.openInputStreamForMediaStoreUri(context, item.getUri()), temp);

            try {
                fos = new BufferedOutputStream(getOs(context, item.getUri()));
                new ExifRewriter().updateExifMetadataLossless(temp, fos, outputSet);
            } catch (final Exception e) {
                MyApplication.printStackTrace(e);
                try {
                    fos.close();
                } catch (final Exception ignore) {
                }

                fos = new BufferedOutputStream(getOs(context, item.getUri()));
                new ExifRewriter().updateExifMetadataLossy(temp, fos, outputSet);
            }

            item.setRating(ExifHelper.getRating(MyApplication.get(), item, null));
            item.setPosition(ExifHelper.getLocation(MyApplication.get(), item));
            item.resetEstimatedPositionFlag();
            item.setDateTaken(ExifHelper.getDateTaken(MyApplication.get(), item));
        } catch (final WriteAccessAsked e) {
            throw new WriteAccessAsked(
                    String.format(
                            "Exception while setting the exif information of the file '%s'! %s",
                            item.getName(),
                            MyApplication.getLocalizedMessage(e)));
        } catch (final Exception e) {
            throw new DoNotReportError(
                    String.format(
                            "Exception while setting the exif information of the file '%s'! %s",
                            item.getName(),
                            MyApplication.getLocalizedMessage(e)));
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    MyApplication.printStackTrace(e);
                }
            }

            if (temp != null && temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * Works like the item overload, but reads the bytes from uri and writes straight to file with
     * a FileOutputStream. It has no SAF fallback and no item to refresh, and all failures become
     * DoNotReportError.
     */
    public static void setExifInformation(final Context context, final File file, final Uri uri, final String name, final TiffOutputSet outputSet)
            throws Exception {
        FileOutputStream fos = null;
        File temp = null;
        try {
            temp = File.createTempFile(name, "", context.getCacheDir());
            FilesHelper.copy(UriHelper.openInputStreamForMediaStoreUri(context, uri), temp);

            try {
                fos = new FileOutputStream(file);
                new ExifRewriter().updateExifMetadataLossless(temp, fos, outputSet);
            } catch (final Exception e) {
                try {
                    fos.close();
                } catch (final Exception ignore) {
                }

                fos = new FileOutputStream(file);
                // Here the stack trace is logged only after the new stream has opened, so an error
                // while opening it skips this log line.
                MyApplication.printStackTrace(e);
                new ExifRewriter().updateExifMetadataLossy(temp, fos, outputSet);
            }

        } catch (final Exception e) {
            throw new DoNotReportError(
                    String.format(
                            "Exception while setting the exif information! %s",
                            MyApplication.getLocalizedMessage(e)));
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    MyApplication.printStackTrace(e);
                }

            if (temp != null && temp.exists()) {
                temp.delete();
            }
        }
    }


    /**
     * Converts the read-only metadata into an output set and passes it to the item overload.
     */
    public static void setExifInformation(final Context context, final MediaItem item, final TiffImageMetadata tiffImageMetadata)
            throws Exception {
        setExifInformation(context, item, tiffImageMetadata.getOutputSet());
    }

    /**
     * Turns the image a quarter turn by changing only the orientation tag, leaving the pixel data
     * as it is. It reads the metadata itself instead of calling getOutputSet because it also needs
     * the current orientation value. The item object is not changed here.
     */
    public static void rotateMediaItem(final Context context, final MediaItem item, final Boolean rotate_clockwise) throws Exception {
        OutputStream fos = null;
        File temp = null;
        try {
            Short newOrientation = -1;
            TiffOutputSet outputSet = null;
            TiffImageMetadata tiffImageMetadata = null;

            final JpegImageMetadata metaData;
            try (InputStream is = UriHelper.openInputStreamForMediaStoreUri(context, item.getUri())) {
                metaData = (JpegImageMetadata) Imaging.getMetadata(is, item.getName());
            }

            // Stays -1 when the file has no EXIF or no orientation tag. -1 and any value outside 2
            // to 8 reach the final else branches, giving 6 clockwise and 8 counterclockwise, the
            // same as orientation 1.
            short orientation = -1;
            if (metaData != null &&
                    null != (tiffImageMetadata = metaData.getExif())) {
                outputSet = tiffImageMetadata.getOutputSet();
                final TiffField orientationField = tiffImageMetadata.findField(
                        TiffTagConstants.TIFF_TAG_ORIENTATION);
                if (orientationField != null)
                    orientation = (short) orientationField.getIntValue();
            }

            // Clockwise the orientation cycles 1 -> 6 -> 3 -> 8 and 2 -> 7 -> 4 -> 5
            if (outputSet == null)
                outputSet = new TiffOutputSet();
            // For example, orientation 6 becomes 3 when turning clockwise and 1 when turning
            // counterclockwise.
            if (rotate_clockwise) // 90° right
            {
                if (orientation == 8) {
                    newOrientation = 1;
                } else if (orientation == 7) {
                    newOrientation = 4;
                } else if (orientation == 6) {
                    newOrientation = 3;
                } else if (orientation == 5) {
                    newOrientation = 2;
                } else if (orientation == 4) {
                    newOrientation = 5;
                } else if (orientation == 3) {
                    newOrientation = 8;
                } else if (orientation == 2) {
                    newOrientation = 7;
                } else {
                    newOrientation = 6;
                }
            } else {
                if (orientation == 8) {
                    newOrientation = 3;
                } else if (orientation == 7) {
                    newOrientation = 2;
                } else if (orientation == 6) {
                    newOrientation = 1;
                } else if (orientation == 5) {
                    newOrientation = 4;
                } else if (orientation == 4) {
                    newOrientation = 7;
                } else if (orientation == 3) {
                    newOrientation = 6;
                } else if (orientation == 2) {
                    newOrientation = 5;
                } else {
                    newOrientation = 8;
                }
            }
            // Despite the variable name, this is the root directory; the orientation tag is
            // replaced there, not in the EXIF directory.
            TiffOutputDirectory exifDirectory = outputSet.getOrCreateRootDirectory();
            exifDirectory.removeField(TiffTagConstants.TIFF_TAG_ORIENTATION);
            exifDirectory.add(TiffTagConstants.TIFF_TAG_ORIENTATION, newOrientation);


            // The temp copy is made after the new orientation is set in memory, so it still holds
            // the file's original bytes for the rewriter to read.
            temp = File.createTempFile(item.getName(), "", context.getCacheDir());
            FilesHelper.copy(UriHelper.openInputStreamForMediaStoreUri(context, item.getUri()), temp);

            try {
                fos = new BufferedOutputStream(getOs(context, item.getUri()));
                new ExifRewriter().updateExifMetadataLossless(temp, fos, outputSet);
            } catch (final Exception e) {
                MyApplication.printStackTrace(e);
                try {
                    fos.close();
                } catch (final Exception ignore) {
                }

                fos = new BufferedOutputStream(getOs(context, item.getUri()));
                new ExifRewriter().updateExifMetadataLossy(temp, fos, outputSet);
            }

        } catch (final WriteAccessAsked e) {
            throw new WriteAccessAsked(
                    String.format(
                            "Exception while changing the orientation of the file '%s'! %s",
                            item.getName(),
                            MyApplication.getLocalizedMessage(e)));
        } catch (final Exception e) {
            throw new DoNotReportError(
                    String.format(
                            "Exception while changing the orientation of the file '%s'! %s",
                            item.getName(),
                            MyApplication.getLocalizedMessage(e)));
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    MyApplication.printStackTrace(e);
                }
            }

            if (temp != null && temp.exists())
                temp.delete();
        }
    }
}
