/*
 * Builds a map layer from a KMZ archive by scanning its zip entries in order and handing the first
 * non-directory entry whose name ends in ".kml" (case-sensitive) to KmlLayer.
 */
package com.obvevex.photos.utils;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.data.kml.KmlLayer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParserException;

public class KMZHelper {

    public static KmlLayer createLayerFromKmz(final Context context,
                                              final GoogleMap map, final InputStream inputStream) throws IOException, XmlPullParserException {
        final ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(
                inputStream));
        // The ZipInputStream is positioned at the matching entry, so KmlLayer reads only that
        // entry's bytes.
        ZipEntry entry = null;
        // Build the layer from the first .kml file found in the archive
        while ((entry = zipInputStream.getNextEntry()) != null)
            if (!entry.isDirectory() && entry.getName().endsWith(".kml"))
                return new KmlLayer(map, zipInputStream, context);
        // Reached when the archive has no such entry, so the caller gets null instead of a layer.
        return null;
    }


}
