/*
 * Writes shareable content into per-type folders of the app cache and turns those files into
 * content URIs through the androidx FileProvider. getProvidableFile sets the extension and the
 * folder. The save methods write bitmap or text bytes there and then resolve the URI. The bitmap
 * path also copies photo metadata from the source item onto the new JPEG.
 */
package com.obvevex.photos.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.obvevex.photos.data.exif.ExifHelper;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.operations.MediaItemOperations;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;

import java.io.File;
import java.io.FileOutputStream;

import javax.annotation.Nullable;

import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

public class FileProviderHelper {


    /**
     * Any file with the same name in the image cache folder is overwritten, so repeated shares
     * under one name reuse one file.
     */
    public static Uri saveBitmapForProviding(Activity context, Bitmap bitmap, String filename, @Nullable MediaItem mediaItem) throws Exception {
        File theFile = getProvidableFile(context, filename, "image");

        final FileOutputStream outputStream = new FileOutputStream(theFile);
        // The bitmap is always encoded as JPEG at quality 85; getProvidableFile has already
        // ensured a .jpg ending.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
        outputStream.flush();
        outputStream.close();

        if (mediaItem != null) {
            // For the local provider, the source EXIF is copied with its orientation tag removed;
            // for other providers, only the date taken and the position are written.
            if (DataProviderSelectionDialogActivity.isLocalContentProvider) {
                TiffOutputSet outputSet = ExifHelper.getExif(context, mediaItem).getOutputSet();
                outputSet.getOrCreateRootDirectory().removeField(TiffTagConstants.TIFF_TAG_ORIENTATION);
                MediaItemOperations.setExifInformation(context, theFile, Uri.fromFile(theFile), filename, outputSet);
            }
            else {
                MediaItemOperations.setDateTakenAndLocation(context, theFile, Uri.fromFile(theFile), filename, mediaItem.getDateTaken(), mediaItem.getPosition());
            }
        }
        // The authority is the package name plus a fixed suffix. It must match a FileProvider
        // registered by the app, and the cache folder must lie under that provider's configured
        // paths, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".FILE_PROVIDER_AUTHORITY",
                theFile);
    }

    public static Uri saveTextForProviding(Context context, String filename, String text) throws Exception {
        File theFile = getProvidableFile(context, filename, "text");

        final FileOutputStream outputStream = new FileOutputStream(theFile);
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        outputStream.write(text.getBytes());
        outputStream.close();

        return FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".FILE_PROVIDER_AUTHORITY",
                theFile);
    }

    public static File getProvidableFile(Context context, String filename, String type) {

        // The extension check ignores case, so "Photo.JPG" is kept while "photo" becomes
        // "photo.jpg"; any type other than the four listed throws.
        switch (type) {
            case "image":
                if (!filename.toLowerCase().endsWith(".jpg"))
                    filename += ".jpg";
                break;
            case "text":
                if (!filename.toLowerCase().endsWith(".txt"))
                    filename += ".txt";
                break;
            case "html":
                if (!filename.toLowerCase().endsWith(".html"))
                    filename += ".html";
                break;
            case "zip":
                if (!filename.toLowerCase().endsWith(".zip"))
                    filename += ".zip";
                break;
            default:
                throw new UnsupportedOperationException(type);
        }

        final File theFile;

        // One cache subdirectory per file type
        File cacheDir = new File(context.getCacheDir(), type);
        cacheDir.mkdirs();
        theFile = new File(
                cacheDir,
                filename);
        return theFile;
    }

    /**
     * Returns a content URI for a file the caller already has, under the same authority and path
     * rules as the save methods.
     */
    public static Uri providerFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".FILE_PROVIDER_AUTHORITY", file);
    }
}
