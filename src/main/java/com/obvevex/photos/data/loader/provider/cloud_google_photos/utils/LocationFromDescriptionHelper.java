/*
 * Stores a photo position as the text "GPS:lat,lng;" in a JPEG's XMP description and parses that
 * text back. The writer first tries the file's EXIF position; if there is none, it asks
 * LocationFixer for the last known location. In that fallback, the write happens later, in the
 * listener callback. doIt puts the text in an XMP dc:description packet and rewrites the JPEG into
 * a temporary file in the cache directory using Commons Imaging. It then copies that file over the
 * original, so the original is replaced only after the whole new image has been written.
 */
package com.obvevex.photos.data.loader.provider.cloud_google_photos.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.exif.ExifHelper;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.operations.FilesHelper;
import com.obvevex.photos.dialogs.location_fixer_dialog.ILastPositionDeterminedListener;
import com.obvevex.photos.dialogs.location_fixer_dialog.LocationFixer;
import com.obvevex.photos.utils.UriHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.imaging.formats.jpeg.xmp.JpegXmpRewriter;

/**
 * This is used to write GPS information into JPG files as description for Google photos
 */
public class LocationFromDescriptionHelper {

    private static final String LOG_TAG = "LocationFromDesHelper";

    private static final String START_STR = "GPS:";

    /**
     * Only the first "GPS:" counts, and the text must end with ";". For example, "Trip
     * GPS:48.1,11.5; end" is cut to "48.1,11.5;…", then to "48.1,11.5", then split into 48.1 and
     * 11.5. A missing ";" makes indexOf return -1. A missing comma or a non-number also fails.
     * Each of these throws, the exception is caught and logged, and the method returns null.
     */
    public static LatLng tryToExtractGPSFromDescription(String description)
    {
        if (description != null && description.contains(START_STR))
        {
            try
            {
                int indexOfStart = description.indexOf(START_STR) + START_STR.length();

                String gpsStr = description.substring(indexOfStart);
                String gpsStr2 = gpsStr.substring(0, gpsStr.indexOf(";"));

                String[] parts = gpsStr2.split(",");

                Log.d(LOG_TAG, "GPS information extracted from description");
                return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
            }
            catch (Exception e)
            {
                Log.d(LOG_TAG, "Error while reading GPS information from description");
                MyApplication.printStackTrace(e);
            }
        }

        return null;
    }

    /**
     * Writes the format that tryToExtractGPSFromDescription reads, for example 48.1 and 11.5
     * become "GPS:48.1,11.5;". Double.parseDouble accepts every Double.toString output, including
     * exponent forms such as 1.0E-4, so the text round-trips.
     */
    public static String getStringToPut(LatLng latLng)
    {
        return START_STR +
                latLng.latitude +
                "," +
                latLng.longitude +
                ";";
    }

    /**
     * The position text becomes the default-language entry of dc:description. This packet replaces
     * the XMP block of the image in doIt.
     */
    private static String getXMPData(LatLng latLng)
    {

        String s = "<?xpacket begin='?' id=''?>\n" +
                "<x:xmpmeta xmlns:x='adobe:ns:meta/' x:xmptk='Image::Photo Map by Sample Studio'>\n" +
                "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'>\n" +
                " <rdf:Description rdf:about=''\n" +
                "  xmlns:dc='http://purl.org/dc/elements/1.1/'>\n" +
                "  <dc:description>\n" +
                "   <rdf:Alt>\n" +
                "    <rdf:li xml:lang='x-default'>"+ getStringToPut(latLng) +"</rdf:li>\n" +
                "   </rdf:Alt>\n" +
                "  </dc:description>\n" +
                " </rdf:Description>\n" +
                "</rdf:RDF>\n" +
                "</x:xmpmeta>";

        return s;
    }



    /**
     * Returns silently for a file that can't be written. When EXIF has a position, the write is
     * synchronous. Otherwise it happens whenever the location listener fires. A denied permission
     * or a location error only logs, so nothing is written.
     */
    public static void writeGPSIntoDescription(final Context context, final File file) throws Exception {

        if (!file.canWrite()) return;

        //Try to write the GPS information into the file
        Log.d(LOG_TAG, "Trying to write GPS position into file...");

        //Try to get gps location from exif
        Log.d(LOG_TAG, "Getting EXIF GPS position...");
        // Try-with-resources closes the stream before the fallback runs. Any exception while
        // reading EXIF is only printed, and the current location is tried next.
        try (InputStream inputStream = UriHelper.openInputStreamForMediaStoreUri(MyApplication.get(), Uri.fromFile(file))) {

            LatLng gps = ExifHelper.getLocationFromEXIF(ExifHelper.getExif(inputStream, file.getName()), inputStream, file.getName());

            if (gps != null)
            {
                Log.d(LOG_TAG, "EXIF GPS position determined");
                doIt(context, file, gps);
                return;
            }

        }
        catch (Exception e)
        {
            MyApplication.printStackTrace(e);
        }

        //If not read current location

        Log.d(LOG_TAG, "Getting current GPS position...");

        // The media item is passed as null because no item is being fixed; the callback only uses
        // the position.
        LocationFixer.getLastKnownLocation(context, null, new ILastPositionDeterminedListener() {
            @Override
            public void lastPositionDetermined(MediaItem item, LatLng latLng) {
                Log.d(LOG_TAG, "Current GPS position determined");
                doIt(context, file, latLng);
            }

            @Override
            public void permissionDenied() {
                Log.d(LOG_TAG, "No permission to get current GPS position");
            }

            @Override
            public void error(Exception e) {
                Log.d(LOG_TAG, "Error while getting current GPS position");
                MyApplication.printStackTrace(e);
            }
        });

    }

    /**
     * Errors are logged and not thrown. On failure the buffered stream is closed and the temporary
     * file deleted, and the original file is only touched by the copy step.
     */
    private static void doIt(Context context, File file, LatLng latLng)
    {
        String xmpData = getXMPData(latLng);

        File cacheDir = context.getCacheDir();

        File tempFile = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {

            tempFile = File.createTempFile("LocationFromDescriptionHelper", "jpg", cacheDir);


            fos = new FileOutputStream(tempFile);
            bos = new BufferedOutputStream(fos);

            Log.d(LOG_TAG, "Writing into temp file...");

            JpegXmpRewriter jpegXmpRewriter = new JpegXmpRewriter();
            jpegXmpRewriter.updateXmpXml(file, bos, xmpData);

            // Closing flushes the buffer, so the temporary file is complete before the copy.
            // Nulling the stream fields keeps the error path from closing the stream a second
            // time.
            bos.close();
            bos = null;
            fos = null;

            Log.d(LOG_TAG, "Done");
            Log.d(LOG_TAG, "Copy into original file...");

            FilesHelper.copy(tempFile, file);
            tempFile.delete();

            Log.d(LOG_TAG, "Done");
        }
        catch (Exception e)
        {
            Log.d(LOG_TAG, "Error while writing GPS information into file");
            MyApplication.printStackTrace(e);

            //make sure the stream is closed
            try {
                if (bos != null)
                {
                    bos.close();
                }
            }
            catch (Exception e1)
            {
            }

            //make sure the file is deleted
            try {
                if (tempFile != null && tempFile.exists())
                {
                    tempFile.delete();
                }
            }
            catch (Exception e1)
            {
            }
        }
    }
}
