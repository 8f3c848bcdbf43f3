/*
 * Reads a photo's star rating, keywords, GPS position, altitude and capture time from the metadata
 * of a MediaStore URI. Most public methods open their own input streams, pass them to the private
 * or overload helpers that read them, and close them afterwards. Commons-imaging's TIFF block is
 * the main source. AndroidX ExifInterface or the XMP packet is tried when that block lacks the
 * value, and for the capture time the file's last-modified time is the last resort. Failures are
 * mostly logged and turned into a null result rather than thrown.
 */
package com.obvevex.photos.data.exif;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.utils.DateHelper;
import com.obvevex.photos.utils.UriHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.GpsTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.MicrosoftTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;

/**
 * Stateless static helper; the only shared state is the compiled patterns and the date format
 * below.
 */
public class ExifHelper {

    /**
     * Shared formatter for ExifInterface date strings such as "YYYY:MM:DD hh:mm:ss", parsed in the
     * device's default time zone.
     */
    private static final SimpleDateFormat exifInterfaceFmt = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    /**
     * Captures everything between the dc:subject tags of the XMP packet; DOTALL lets the capture
     * span the line breaks between rdf:li entries.
     */
    private static Pattern xmpSubjectPattern = Pattern.compile(".*<dc:subject>(.*)<\\/dc:subject>.*", Pattern.DOTALL);
    /**
     * The lazy group takes the text of one rdf:li element, needing at least one character and no
     * '<', so empty or nested entries are skipped.
     */
    private static Pattern xmpLiPattern = Pattern.compile("<rdf:li>([^<]+?)<\\/rdf:li>");
    /**
     * Only a single digit is captured, so a rating of "10" or "-1" does not match. Because
     * matches() needs the whole string, each pattern used with it is wrapped in ".*", and DOTALL lets that span
     * line breaks.
     */
    private static Pattern xmpRatingPattern = Pattern.compile(".*xmp:Rating=\"(\\d)\".*", Pattern.DOTALL);

    /**
     * A passed-in exif block is reused and the stream is opened only to be closed; with null the
     * block is parsed from that stream. EXIF is asked first and XMP only when it gives null, which
     * means a second stream is opened. Opening the stream can throw, while parse failures end in
     * null.
     */
    @Nullable
    public static Short getRating(Context context, MediaItem mediaItem, TiffImageMetadata exif) throws Exception {
        try (InputStream inputStream = UriHelper.openInputStreamForMediaStoreUri(context, mediaItem.getUri())) {
            if (exif == null) {
                exif = getExif(inputStream, mediaItem.getName());
            }
        }

        Short rating = getRatingFromEXIF(exif, mediaItem.getName());
        if (rating == null) {
            rating = getRatingFromXMP(context, mediaItem);
        }
        return rating;
    }

    /**
     * Any error, including a missing commons-imaging class, is swallowed and gives null. For
     * example, a packet containing xmp:Rating="4" yields 4, while "10" yields null through the
     * single-digit capture.
     */
    private static Short getRatingFromXMP(Context context, MediaItem mediaItem) throws Exception {
        InputStream inputStream = UriHelper.openInputStreamForMediaStoreUri(context, mediaItem.getUri());
        Short rating = null;
        try (inputStream) {
            String xmp = Imaging.getXmpXml(inputStream, mediaItem.getName());
            if (xmp != null && !xmp.isEmpty()) {
                Matcher ratingMatcher = xmpRatingPattern.matcher(xmp);
                // matches rating
                if (ratingMatcher.matches()) {
                    String ratingString = ratingMatcher.group(1);
                    if (ratingString != null && !ratingString.isEmpty()) {
                        rating = Short.valueOf(ratingString);
                    }
                }
            }
        } catch (NoClassDefFoundError | Exception ignored) {
        }
        return rating;
    }

    /**
     * The rating tag may be decoded as a Short or as a String. A String such as "3" is parsed,
     * while a non-numeric one throws inside the try and is logged, giving null.
     */
    @Nullable
    private static Short getRatingFromEXIF(TiffImageMetadata exif, String name) {
        Short rating = null;
        try {
            if (exif != null) {
                TiffField tiffField = exif.findField(MicrosoftTagConstants.EXIF_TAG_RATING);
                if (tiffField != null) {
                    Object obj = tiffField.getValue();
                    if (obj != null) {
                        if (obj instanceof Short) {
                            rating = (Short) obj;
                        } else if (obj instanceof String) {
                            rating = Short.valueOf((String) obj);
                        } else {
                            Log.d("ExifHelper", String.format("Unknown type of field rating '%s': %s!", name, obj));
                        }
                    }
                }
            } else {
                Log.d("ExifHelper", String.format("No tiff metadata found for file '%s'!", name));
            }
        } catch (Exception e) {
            Log.d("ExifHelper", String.format("Exception while loading the rating of the file '%s'!", name));
            MyApplication.printStackTrace(e);
        }
        return rating;
    }

    /**
     * The XPKeywords EXIF tag wins even when it is an empty string, since only a null result falls
     * through to the XMP subject list.
     */
    @Nullable
    public static String getKeywords(Context context, MediaItem mediaItem) throws Exception {
        String keywords;
        try (InputStream inputStream = UriHelper.openInputStreamForMediaStoreUri(context, mediaItem.getUri())) {
            keywords = getKeywordsFromEXIF(getExif(inputStream, mediaItem.getName()), mediaItem.getName());
        }
        if (keywords == null) {
            keywords = getKeywordsFromXMP(context, mediaItem);
        }
        return keywords;
    }

    /**
     * Keywords are joined with ';' in document order. For example, rdf:li entries "cat" and "dog"
     * give "cat;dog". With no usable entries the builder stays null, and the result is null rather
     * than "".
     */
    @Nullable
    private static String getKeywordsFromXMP(Context context, MediaItem mediaItem) throws Exception {
        InputStream inputStream = UriHelper.openInputStreamForMediaStoreUri(context, mediaItem.getUri());
        String keywords = null;
        StringBuilder keywordsStringBuilder = null;
        try (inputStream) {
            String xmp = Imaging.getXmpXml(inputStream, mediaItem.getName());
            if (xmp != null && !xmp.isEmpty()) {
                Matcher subjectMatcher = xmpSubjectPattern.matcher(xmp);
                // matches subject
                if (subjectMatcher.matches()) {
                    String subjectString = subjectMatcher.group(1);
                    if (subjectString != null) {
                        Matcher liMatcher = xmpLiPattern.matcher(subjectString);
                        while (liMatcher.find()) {
                            // first keyword, the others are separated by ;
                            if (keywordsStringBuilder == null) {
                                keywordsStringBuilder = new StringBuilder(liMatcher.group(1));
                            } else {
                                keywordsStringBuilder.append(";").append(liMatcher.group(1));
                            }
                        }
                    }
                }
            }
        } catch (NoClassDefFoundError | Exception ignored) {
        }
        if (keywordsStringBuilder != null) {
            keywords = keywordsStringBuilder.toString();
        }
        return keywords;
    }

    /**
     * Returns the tag's string value as decoded by commons-imaging. Errors and a missing block
     * both give null, so the caller moves on to XMP.
     */
    @Nullable
    private static String getKeywordsFromEXIF(TiffImageMetadata exif, String name) {
        try {
            if (exif != null) {
                TiffField tiffField = exif.findField(MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS);
                if (tiffField != null) {
                    return tiffField.getStringValue();
                }
            } else {
                Log.d("ExifHelper", String.format("No tiff metadata found for file '%s'!", name));
            }
        } catch (NoClassDefFoundError | Exception ex) {
            Log.d("ExifHelper", String.format("Exception while loading the rating of the file '%s'!", name));
            MyApplication.printStackTrace(new Exception(ex));
        }
        return null;
    }

    /**
     * Two streams on the same URI are needed because getExif consumes the first, while
     * ExifInterface must start reading its own from the beginning. The finally block closes both
     * even when parsing fails.
     */
    @Nullable
    public static LatLng getLocation(Context context, MediaItem mediaItem) {
        InputStream inputStream = UriHelper.openInputStreamForMediaStoreUri(context, mediaItem.getUri());
        InputStream locationStream = UriHelper.openInputStreamForMediaStoreUri(context, mediaItem.getUri());
        try {
            return getLocationFromEXIF(getExif(inputStream, mediaItem.getName()), locationStream, mediaItem.getName());
        } finally {
            closeQuietly(inputStream);
            closeQuietly(locationStream);
        }
    }

    /**
     * Same as the MediaItem overload, but the URI string serves as the name in log messages and as
     * the format hint passed to commons-imaging.
     */
    @Nullable
    public static LatLng getLocation(Context context, Uri uri) {
        InputStream inputStream = UriHelper.openInputStreamForMediaStoreUri(context, uri);
        InputStream locationStream = UriHelper.openInputStreamForMediaStoreUri(context, uri);
        try {
            return getLocationFromEXIF(getExif(inputStream, uri.toString()), locationStream, uri.toString());
        } finally {
            closeQuietly(inputStream);
            closeQuietly(locationStream);
        }
    }

    /**
     * Coordinates from ExifInterface take priority. The commons-imaging GPS block is used only
     * when ExifInterface finds no latitude and longitude. ExifInterface reads the stream that is
     * passed in, which must not have been read already.
     */
    @Nullable
    public static LatLng getLocationFromEXIF(TiffImageMetadata exif, InputStream is, String name) {
        // An ExifInterface constructor failure on a corrupt stream is caught below. In that case
        // the commons-imaging GPS block is never consulted.
        try {
            ExifInterface exifInterface = new ExifInterface(is);
            // getLatLong returns a two-element array of signed decimal degrees, latitude first, or
            // null when either coordinate is missing.
            double[] latLong = exifInterface.getLatLong();
            if (latLong != null) {
                return new LatLng(latLong[0], latLong[1]);
            }

            if (exif != null) {
                TiffImageMetadata.GPSInfo gpsInfo = exif.getGPS();
                if (gpsInfo != null) {
                    return new LatLng(gpsInfo.getLatitudeAsDegreesNorth(), gpsInfo.getLongitudeAsDegreesEast());
                }
            } else {
                Log.d("ExifHelper", String.format("No tiff metadata found for file '%s'!", name));
            }
        } catch (NoClassDefFoundError | Exception ex) {
            Log.d("ExifHelper", String.format("Exception while loading the location of the file '%s'!", name));
            MyApplication.printStackTrace(new Exception(ex));
        }
        return null;
    }

    /**
     * A GPS altitude-ref value of 1 marks height below sea level, so 12.5 with ref 1 returns
     * -12.5, while ref 0 returns 12.5. A missing ref field makes getIntValue fail on null, which
     * lands in the catch block and gives null.
     */
    @Nullable
    public static Double getAltitude(Context context, MediaItem mediaItem) {
        String name = mediaItem.getName();
        try (InputStream inputStream = UriHelper.openInputStreamForMediaStoreUri(context, mediaItem.getUri())) {
            TiffImageMetadata exif = getExif(inputStream, mediaItem.getName());
            if (exif != null) {
                TiffField altitudeField = exif.findField(GpsTagConstants.GPS_TAG_GPS_ALTITUDE);
                if (altitudeField != null) {
                    double altitude = altitudeField.getDoubleValue();
                    int altitudeReference = exif.findField(GpsTagConstants.GPS_TAG_GPS_ALTITUDE_REF).getIntValue();
                    if (altitude >= 0 && altitudeReference >= 0) {
                        return altitude * (altitudeReference == 1 ? -1 : 1);
                    }
                }
            }
        } catch (NoClassDefFoundError | Exception ex) {
            Log.d("ExifHelper", String.format("Exception while loading the altitude of the file '%s'!", name));
            MyApplication.printStackTrace(new Exception(ex));
        }

        return null;
    }

    /**
     * Two streams are opened for the same reason as in getLocation: one for commons-imaging, and a
     * fresh one for ExifInterface.
     */
    public static Calendar getDateTaken(Context context, MediaItem mediaItem) throws FileNotFoundException {
        InputStream inputStream = UriHelper.openInputStreamForMediaStoreUri(context, mediaItem.getUri());
        InputStream dateStream = UriHelper.openInputStreamForMediaStoreUri(context, mediaItem.getUri());
        try {
            return getDateTakenFromEXIFOrFallback(getExif(inputStream, mediaItem.getName()), dateStream, mediaItem);
        } finally {
            closeQuietly(inputStream);
            closeQuietly(dateStream);
        }
    }

    /**
     * Sources are tried in a fixed order. ExifInterface's original date is read only when the TIFF
     * block is null. Otherwise the TIFF original date is used, and TIFF DateTime only when the
     * original tag is absent. The file's last-modified time is the final fallback. A TIFF date
     * that fails to parse skips straight to that fallback, and null comes back only if the
     * fallback also fails.
     */
    public static Calendar getDateTakenFromEXIFOrFallback(TiffImageMetadata exif, InputStream is, MediaItem mediaItem) {
        try {
            // first try the date taken from the exif interface
            if (exif == null) {
                // The inner catch keeps an unparsable ExifInterface date from reaching the outer
                // handler, so control continues to the checks below.
                try {
                    ExifInterface exifInterface = new ExifInterface(is);
                    String date = exifInterface.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                    if (date != null && !date.isEmpty()) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(exifInterfaceFmt.parse(date));
                        return cal;
                    }
                } catch (Exception ignored) {
                    Log.d("ExifHelper", String.format("No exif metadata found for file '%s'!", mediaItem.getName()));
                }
            }
            // now try using the exif tags
            if (exif != null) {
                TiffField tiffField = exif.findField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
                if (tiffField != null) {
                    try {
                        return parseDate(tiffField.getStringValue());
                    } catch (Exception e) {
                        Log.d("ExifHelper", String.format("Exception while parsing the date taken of the file '%s'!", mediaItem.getName()));
                        MyApplication.printStackTrace(e);
                    }
                } else {
                    tiffField = exif.findField(TiffTagConstants.TIFF_TAG_DATE_TIME);
                    if (tiffField != null) {
                        try {
                            return parseDate(tiffField.getStringValue());
                        } catch (Exception e) {
                            Log.d("ExifHelper", String.format("Exception while parsing the date taken of the file '%s'!", mediaItem.getName()));
                            MyApplication.printStackTrace(e);
                        }
                    }
                }
            } else {
                Log.d("ExifHelper", String.format("No tiff metadata found for file '%s'!", mediaItem.getName()));
            }
        } catch (NoClassDefFoundError | Exception ex) {
            Log.d("ExifHelper", String.format("Exception while loading the date taken exif of the file '%s'!", mediaItem.getName()));
            MyApplication.printStackTrace(new Exception(ex));
        }
        // fallback date
        try {
            // Uses the file backing the URI, resolved with the application context rather than the
            // caller's one.
            return DateHelper.getInstance(UriHelper.getFileForUri(MyApplication.get(), mediaItem.getUri()).lastModified());
        } catch (Exception ex) {
            Log.d("ExifHelper", String.format("Exception while loading the FALLBACK date taken exif of the file '%s'!", mediaItem.getName()));
            MyApplication.printStackTrace(ex);
        }
        return null;
    }

    /**
     * Accepts separators of space, ':' or '/', so "YYYY/MM/DD hh:mm:ss" splits into the same six
     * fields as the EXIF colon form. Fields beyond the sixth are ignored. Non-digits are stripped
     * from each field, so "05Z" becomes 5. A field left empty makes parseInt throw
     * NumberFormatException, which callers catch.
     */
    private static Calendar parseDate(String date) {
        // to robustly split, replace spaces and slashes with colons
        date = date.replace(" ", ":").replace("/", ":");
        // split the exif date string
        String[] elements = date.split(":");

        if (elements.length < 6) {
            throw new IllegalArgumentException("Could not parse date " + date);
        }

        // trim all non-numeric characters
        for (int i = 0; i < 6; i++) {
            elements[i] = elements[i].replaceAll("[^0-9]", "");
        }

        int year = Integer.parseInt(elements[0]);
        // A month field of "07" becomes 6 here, which is July for GregorianCalendar.
        int monthOfYear = Integer.parseInt(elements[1]); // Calendar months start at zero so subtract one
        monthOfYear--;
        int dayOfMonth = Integer.parseInt(elements[2]);
        int hour = Integer.parseInt(elements[3]);
        int minute = Integer.parseInt(elements[4]);
        int second = Integer.parseInt(elements[5]);
        // The calendar is built in the device's default time zone and locale.
        return new GregorianCalendar(year, monthOfYear, dayOfMonth, hour, minute, second);
    }

    /**
     * Convenience overload that owns its stream and closes it even when parsing throws.
     */
    public static TiffImageMetadata getExif(Context context, MediaItem mediaItem) throws FileNotFoundException {
        InputStream inputStream = UriHelper.openInputStreamForMediaStoreUri(context, mediaItem.getUri());
        try {
            return getExif(inputStream, mediaItem.getName());
        } finally {
            closeQuietly(inputStream);
        }
    }

    @Nullable
    public static TiffImageMetadata getExif(InputStream inputStream, String name) {
        try {
            ImageMetadata imageMetadata = Imaging.getMetadata(inputStream, name);
            if (imageMetadata != null) {
                JpegImageMetadata metadata = (JpegImageMetadata) imageMetadata;
                TiffImageMetadata exif = metadata.getExif();
                if (exif != null) {
                    return exif;
                } else {
                    Log.d("ExifHelper", String.format("No tiff metadata found for file '%s'!", name));
                }
            } else {
                Log.d("ExifHelper", String.format("No metadata found for file '%s'!", name));
            }
        } catch (NoClassDefFoundError | Exception ex) {
            Log.d("ExifHelper", String.format("Exception while loading the image metadata of the file '%s'!", name));
            return null;
        }
        return null;
    }

    /**
     * Null-tolerant, because callers pass streams from the opener straight to finally blocks, and
     * close errors are dropped so they cannot hide the method's result.
     */
    private static void closeQuietly(@Nullable InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
    }


}
