/*
 * Turns an exported location history (a raw KML or JSON file, or a ZIP archive holding one) into
 * two parallel lists of timestamps and "longitude latitude" strings, caches them, and can later
 * append or insert single positions into that cache. The chosen file is first copied to a
 * temporary file, then scanned line by line by a format-specific parser. Both parsers feed each
 * point through addToListIfNeeded, which thins out points that are too close in time or unchanged
 * in place. The later insert and add methods restore the cached lists, change them and save them
 * back.
 */
package com.obvevex.photos.location_history;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.api.client.util.DateTime;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.dialogs.location_fixer_dialog.ILastPositionDeterminedListener;
import com.obvevex.photos.dialogs.location_fixer_dialog.LocationFixer;
import com.obvevex.photos.utils.DateHelper;
import com.obvevex.photos.utils.MySimpleWaiter;
import com.obvevex.photos.utils.generic_progress_dialog.GenericProgressDialogAsyncTask;
import com.obvevex.photos.utils.parser_formatter.DateTimeFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LocationHistoryHelper {

    private static final String TAG = "LocationHistoryHelper";

    /**
     * Set while addLocationToLocationHistory runs, so that a second call arriving in the meantime
     * returns at once instead of reading and saving the cache as well.
     */
    private static boolean processIsRunning;

    /**
     * Copies the stream from its current position to its end into one fixed file in the app's
     * files directory, overwriting the previous copy on every call. The input stream is left open;
     * for a ZipInputStream, reading stops at the end of the current entry.
     */
    private static File getTempFileFromOpenZipInputStream(Context context, InputStream inputStream) throws Exception
    {
        File file = null;

        byte[] buffer = new byte[2048];
        int n;
        file = new File(context.getFilesDir(), "TempUnzippedFile");
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);
            // read returns -1 at end of stream; the loop also stops on a 0-byte read.
            while ((n = inputStream.read(buffer)) > 0){
                fos.write(buffer, 0, n);
            }
        }
        finally {
            if (fos != null)
            {
                fos.close();
            }
        }

        return file;
    }

    /**
     * Picks the location history data out of the given stream and returns it with its format tag.
     * A URI or MIME type naming KML or JSON is copied as it is; anything else is read as a ZIP
     * archive, and the first matching entry wins.
     */
    public static LocationHistoryFileReturnValue getLocationHistoryFileFromZip(Context context, InputStream inputStream, Uri uri) throws Exception
    {
        ContentResolver cR = context.getContentResolver();
        String type = cR.getType(uri);

        // The file name is checked first and the MIME type second, and the type may be null when
        // the resolver does not know it.
        if (uri.toString().toLowerCase().endsWith(".kml") || (type != null && type.toLowerCase().contains("kml")))
        {
            return new LocationHistoryFileReturnValue("KML", getTempFileFromOpenZipInputStream(context, inputStream));
        }
        else if (uri.toString().toLowerCase().endsWith(".json") || (type != null && type.toLowerCase().contains("json")))
        {
            return new LocationHistoryFileReturnValue("JSON", getTempFileFromOpenZipInputStream(context, inputStream));
        }

        // Each getNextEntry positions the stream at that entry's data, so the copy made in the
        // branches below holds only the matched entry.
        ZipInputStream zis = new ZipInputStream(inputStream);
        ZipEntry ze = null;

        // Exact paths of the standard export are matched before the generic rule below, but
        // because entries are read in archive order, an earlier entry that passes the generic rule
        // still returns first.
        final String defaultKmlName = "Takeout/Location History/Location History.kml";
        final String defaultJsonName = "Takeout/Location History/Location History.json";
        while ((ze = zis.getNextEntry()) != null)
        {
            String name = ze.getName();
            if (name.equals(defaultKmlName))
            {
                Log.d(TAG, String.format("Default KML file found (%s)", defaultKmlName));
                return new LocationHistoryFileReturnValue("KML", getTempFileFromOpenZipInputStream(context, zis));
            }
            if (name.equals(defaultJsonName))
            {
                Log.d(TAG, String.format("Default JSON file found (%s)", defaultJsonName));
                return new LocationHistoryFileReturnValue("JSON", getTempFileFromOpenZipInputStream(context, zis));
            }

            // Only files two folder levels deep in the archive are considered
            int slashCount = name.length() - name.replace("/", "").length();
            // For example "Takeout/Location History/Records.json" has two slashes and is taken,
            // while a file one folder deeper has three and is skipped.
            if (slashCount == 2)
            {
                if (name.endsWith(".kml"))
                {
                    Log.d(TAG, String.format("KML file found with name/path %s", name));
                    return new LocationHistoryFileReturnValue("KML", getTempFileFromOpenZipInputStream(context, zis));
                }
                else if (name.endsWith(".json") && name.endsWith("Records.json"))
                {
                    Log.d(TAG, String.format("JSON file found with name/path %s", name));
                    return new LocationHistoryFileReturnValue("JSON", getTempFileFromOpenZipInputStream(context, zis));
                }
                else if (name.endsWith(".json") && !name.endsWith("Settings.json") && !name.endsWith("Timeline Edits.json"))
                {
                    Log.d(TAG, String.format("JSON file found with name/path %s", name));
                    return new LocationHistoryFileReturnValue("JSON", getTempFileFromOpenZipInputStream(context, zis));
                }
            }
        }

        // Reached when the archive has no entries or none matched the rules above.
        throw new Exception(String.format("No *.kml/*.json files found"));
    }

    /**
     * Extracts the data file, dispatches on its format tag (anything other than "KML" is parsed as
     * JSON), and stores the result in the cache before returning it.
     */
    public static LocationHistoryDataLists parseLocationHistoryDataLists(final Activity activity, final GenericProgressDialogAsyncTask task, InputStream inputStream, Uri uri) throws Exception {
        Log.d(TAG, String.format("Using file stream %s...", inputStream));

        LocationHistoryFileReturnValue locationHistoryFileReturnValue = getLocationHistoryFileFromZip(activity, inputStream, uri);
        LocationHistoryDataLists result = null;
        if (locationHistoryFileReturnValue.type.equals("KML"))
        {
            result = parseLocationHistoryDataListsKML(activity, task, locationHistoryFileReturnValue);
        }
        else {
            //JSON
            result = parseLocationHistoryDataListsJSON(activity, task, locationHistoryFileReturnValue);
        }

        // The cache written here is what insertLocationToLocationHistory and
        // addLocationToLocationHistory later restore and extend.
        LocationHistoryCacheHelper.saveCachedLocationHistoryDataLists(result);

        return result;
    }

    /**
     * Scans the temporary KML line by line and assumes each tag opens and closes on one line. A
     * when line sets the current timestamp, and the next coord line is paired with it.
     */
    public static LocationHistoryDataLists parseLocationHistoryDataListsKML(final Activity activity, GenericProgressDialogAsyncTask task, final LocationHistoryFileReturnValue locationHistoryFileReturnValue) throws Exception
    {
        String titleWithoutPreviewDate = task.getTitle();

        Log.d(TAG, "Loading...");
        InputStream inputStream = null;
        Scanner sc = null;

        final ArrayList<Long> timestampSortedList = new ArrayList<>();
        final ArrayList<String> locationSortedList = new ArrayList<>();
        LocationHistoryDataLists result = new LocationHistoryDataLists(timestampSortedList, locationSortedList, false);
        long timestampForCurrentEntry = -1;
        try {
            inputStream = new FileInputStream(locationHistoryFileReturnValue.tempFile);
            sc = new Scanner(inputStream, "UTF-8");
            // Starting above the limit makes the first line refresh the title at once; after the
            // reset to -1, the next refresh comes 20002 lines later.
            int counter = 20000;
            while (sc.hasNextLine()) {
                counter++;
                final String line = sc.nextLine();

                if (counter > 20000)
                {
                    counter = -1;
                    Log.d(TAG, "Refresh title");
                    // The lambda needs an effectively final copy, because the loop keeps changing
                    // the timestamp. Before the first when line this copy is still -1.
                    final long timestampForCurrentEntryInLoop = timestampForCurrentEntry;
                    activity.runOnUiThread(() -> {
                        try {
                            task.setTitle(titleWithoutPreviewDate + " Now " + DateTimeFormatter.getFormattedMonthAndYearAndMaybeDay(DateHelper.getInstance(timestampForCurrentEntryInLoop), null, false));
                        } catch (Exception e) {}
                    });
                }

                if (line.contains("<when>"))
                {
                    String date = line.substring(line.indexOf("<when>") + "<when>".length(), line.indexOf("</when>"));
                    // getValue yields milliseconds since the epoch, the same unit the JSON parser
                    // produces with getTime.
                    DateTime d = DateTime.parseRfc3339(date);
                    timestampForCurrentEntry = d.getValue();
                }
                else if (line.contains("<gx:coord>"))
                {
                    String position = line.substring(line.indexOf("<gx:coord>") + "<gx:coord>".length(), line.indexOf("</gx:coord>"));
                    // A coord holds "longitude latitude altitude"; cutting at the last space keeps
                    // "longitude latitude", e.g. "8.5 47.3 0" becomes "8.5 47.3".
                    position = position.substring(0, position.lastIndexOf(" "));

                    addToListIfNeeded(result, timestampForCurrentEntry, position);
                }
            }

            // Scanner hides read errors and simply reports no more lines, so the error is rethrown
            // here to keep a truncated read from passing as a complete result.
            if (sc.ioException() != null)
            {
                throw sc.ioException();
            }
        }
        finally {
            if (inputStream != null)
            {
                inputStream.close();
            }

            if (sc != null)
            {
                sc.close();
            }
        }

        Log.d(TAG, "Done");

        return result;
    }

    /**
     * Scans pretty-printed JSON line by line instead of parsing it as a tree, and matches keys
     * only with exactly four spaces of indentation. Timestamp, latitude and longitude lines are
     * collected into the current entry.
     */
    public static LocationHistoryDataLists parseLocationHistoryDataListsJSON(final Activity activity, final GenericProgressDialogAsyncTask task, final LocationHistoryFileReturnValue locationHistoryFileReturnValue) throws Exception
    {
        String titleWithoutPreviewDate = task.getTitle();

        Log.d(TAG, "Loading...");
        final ArrayList<Long> timestampSortedList = new ArrayList<>();
        final ArrayList<String> locationSortedList = new ArrayList<>();
        LocationHistoryDataLists result = new LocationHistoryDataLists(timestampSortedList, locationSortedList, false);
        long timestampForCurrentEntry = -1;
        int counterForEntries = 0;
        double latitudeForCurrentEntry = -1;
        double longitudeForCurrentEntry = -1;
        InputStream inputStream = null;
        Scanner sc = null;
        try {
            // Timestamps are tried with milliseconds first and without them second, both read as
            // UTC because of the literal Z.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
            inputStream = new FileInputStream(locationHistoryFileReturnValue.tempFile);
            sc = new Scanner(inputStream, "UTF-8");
            int counter = 20000;
            while (sc.hasNextLine()) {
                counter++;
                String line = sc.nextLine();

                if (counter > 20000)
                {
                    counter = -1;
                    Log.d(TAG, "Refresh title");
                    final long timestampForCurrentEntryInLoop = timestampForCurrentEntry;
                    activity.runOnUiThread(() -> {
                        try {
                            task.setTitle(titleWithoutPreviewDate + " Now " + DateTimeFormatter.getFormattedMonthAndYearAndMaybeDay(DateHelper.getInstance(timestampForCurrentEntryInLoop), null, false));
                        } catch (Exception e) {}
                    });
                }

                // A trailing comma is removed, so the value ends up last on the line for the
                // substring steps below.
                if (line.endsWith(","))
                {
                    line = line.substring(0, line.length() - 1);
                }

                if (line.startsWith("    \"timestamp\": \""))
                {
                    String date = line.substring(line.indexOf("    \"timestamp\": \"") + "    \"timestamp\": \"".length());
                    // Drops the closing quote of the string value.
                    date = date.substring(0, date.length() - 1);
                    Date d = null;
                    try
                    {
                        d = sdf.parse(date);
                    }
                    catch (Exception e)
                    {
                        // A failure here is not caught and ends the whole parse.
                        d = sdf2.parse(date);
                    }
                    timestampForCurrentEntry = d.getTime();

                    counterForEntries++;
                }
                else if (line.startsWith("    \"latitudeE7\": "))
                {
                    String latitudeE7AsString = line.substring(line.indexOf("    \"latitudeE7\": ") + "    \"latitudeE7\": ".length());
                    // E7 values are degrees times ten million, e.g. 473000000 becomes 47.3.
                    latitudeForCurrentEntry = Integer.parseInt(latitudeE7AsString) / ((double)10000000);

                    counterForEntries++;
                }
                else if (line.startsWith("    \"longitudeE7\": "))
                {
                    String longitudeE7AsString = line.substring(line.indexOf("    \"longitudeE7\": ") + "    \"longitudeE7\": ".length());
                    longitudeForCurrentEntry = Long.parseLong(longitudeE7AsString) / ((double)10000000);

                    counterForEntries++;
                }

                // Once three key lines have been counted, the current timestamp and coordinates
                // are emitted and the count starts again.
                if (counterForEntries >= 3)
                {
                    // Longitude comes first, the same order the KML parser keeps, so positions
                    // from both sources compare equal as strings.
                    addToListIfNeeded(result, timestampForCurrentEntry, String.format("%s %s", longitudeForCurrentEntry, latitudeForCurrentEntry));
                    counterForEntries = 0;
                }
            }

            if (sc.ioException() != null)
            {
                throw sc.ioException();
            }
        }
        finally {
            if (inputStream != null)
            {
                inputStream.close();
            }

            if (sc != null)
            {
                sc.close();
            }
        }

        Log.d(TAG, "Done");

        return result;
    }

    /**
     * Bounds in seconds for addToListIfNeeded: points less than 30 s after the last kept point are
     * dropped, and points more than 2 h after it are kept even at the same place.
     */
    private static final int secondsForLocationHistoryAndTrackingMinLimit = 30;
    private static final int secondsForLocationHistoryAndTrackingMaxLimit = 3600 * 2;

    /**
     * Lists entries from the newest backwards, one per line. The counter is checked before
     * appending, so max 3 yields 2 lines, and max 0 or below yields all of them. On failure, the
     * exception text is appended instead of being thrown.
     */
    public static String getLatestEntries(LocationHistoryDataLists locationHistoryDataLists, int max)
    {
        StringBuilder sb = new StringBuilder();

        try {
            int counter = 0;
            for (int i = locationHistoryDataLists.timestampSortedList.size() - 1; i >= 0; i--) {
                counter++;
                if (counter == max)
                {
                    break;
                }

                sb.append(locationHistoryDataLists.getPairAsString(i));
                sb.append('\n');
            }
        }
        catch (Exception e) {
            MyApplication.printStackTrace(e);
            sb.append(e.toString());
        }

        return sb.toString();
    }

    /**
     * Appends a point to the end of both parallel lists unless it is too close in time to the last
     * kept point or repeats its position, and returns whether it was added. It never searches for
     * a position, so it fits input fed in time order.
     */
    public static boolean addToListIfNeeded(final LocationHistoryDataLists locationHistoryDataLists, final long unixTimestamp, final String position)
    {
        if (locationHistoryDataLists.locationSortedList.size() == 0)
        {
            locationHistoryDataLists.locationSortedList.add(position);
            locationHistoryDataLists.timestampSortedList.add(unixTimestamp);
            Log.d(TAG, "Added because list was empty");
            return true;
        }

        // Only the last kept point is compared, so a run of dropped points does not move the
        // reference time.
        Calendar c2 = DateHelper.getInstance(locationHistoryDataLists.timestampSortedList.get(locationHistoryDataLists.timestampSortedList.size() - 1));
        long seconds = DateHelper.getDiffInSeconds(c2.getTimeInMillis(), unixTimestamp);
        // With the last point at 10:00:00, a new one at 10:00:20 gives 20 s and is dropped,
        // whatever its position.
        if (seconds < secondsForLocationHistoryAndTrackingMinLimit)
        {
            Log.d(TAG, String.format("Not added because seconds (%s) below limit (%s)", seconds, secondsForLocationHistoryAndTrackingMinLimit));
            return false;
        }

        // A new point at 12:30:00 after one at 10:00:00 gives 9000 s, which is over 7200, so it is
        // kept even if the position is unchanged.
        if (seconds > secondsForLocationHistoryAndTrackingMaxLimit)
        {
            locationHistoryDataLists.locationSortedList.add(position);
            locationHistoryDataLists.timestampSortedList.add(unixTimestamp);
            Log.d(TAG, String.format("Added because seconds (%s) above limit (%s)", seconds, secondsForLocationHistoryAndTrackingMaxLimit));
            return true;

        }

        // Between the two limits, a point is kept only when its text differs from the last one, so
        // "8.5 47.3" and "8.50 47.3" count as different places.
        if (!locationHistoryDataLists.locationSortedList.get(locationHistoryDataLists.locationSortedList.size() - 1).equals(position))
        {
            locationHistoryDataLists.locationSortedList.add(position);
            locationHistoryDataLists.timestampSortedList.add(unixTimestamp);
            Log.d(TAG, "Added because location changed");
            return true;
        }

        Log.d(TAG, "Not added (probably same position)");
        return false;
    }

    /**
     * Inserts a point at its time order in both lists, using a binary search that needs
     * timestampSortedList to be ascending. Unlike addToListIfNeeded, it applies no time or
     * position filter and also accepts duplicate timestamps.
     */
    public static void insertIntoList(final LocationHistoryDataLists locationHistoryDataLists, final long unixTimestamp, final String position)
    {
        // For [100, 200, 300] and 250, the search returns -3, so the point lands at index 2,
        // between 200 and 300.
        int i = java.util.Collections.binarySearch(locationHistoryDataLists.timestampSortedList, unixTimestamp);
        if (i < 0)
        {
            // On a miss, ~i is the insertion point.
            i = ~i;
        }
        // Both lists take the same index, which keeps them aligned entry by entry.
        locationHistoryDataLists.locationSortedList.add(i, position);
        locationHistoryDataLists.timestampSortedList.add(i, unixTimestamp);
    }

    /**
     * Restores the cached lists, inserts the point in time order and saves them back; nothing
     * happens when no cache exists.
     */
    public static void insertLocationToLocationHistory(long unixTimestamp, final String position)
    {
        Log.d(TAG, "Loading location history file from cache...");
        final LocationHistoryDataLists locationHistoryDataLists = LocationHistoryCacheHelper.restoreCachedLocationHistoryDataLists();
        if (locationHistoryDataLists != null)
        {
            Log.d(TAG, String.format("Position to insert: %s", position));
            insertIntoList(locationHistoryDataLists, unixTimestamp, position);

            Log.d(TAG, "Saving modified cache");
            LocationHistoryCacheHelper.saveCachedLocationHistoryDataLists(locationHistoryDataLists);
            Log.d(TAG, "Done");
        }
    }

    /**
     * Adds the device's last known position, stamped with the current time, to the cached history
     * and saves the cache only when the point passed the filter. The calling thread blocks for up
     * to 5 seconds while the position is looked up.
     */
    public static void addLocationToLocationHistory(final Context context)
    {
        // The flag is read and set without a lock, and finally clears it again on every exit path.
        if (processIsRunning)
        {
            Log.d(TAG, "Skipped because other process is still running");
            return;
        }
        processIsRunning =true;
        try
        {
            Log.d(TAG, "Loading location history file from cache...");
            final LocationHistoryDataLists locationHistoryDataLists = LocationHistoryCacheHelper.restoreCachedLocationHistoryDataLists();
            if (locationHistoryDataLists != null) {
                Log.d(TAG, "Getting last known position...");
                final MySimpleWaiter waiter = new MySimpleWaiter();
                // Every path of the listener calls signal, including an unknown position, denied
                // permission and errors, so the wait below can end before the timeout.
                LocationFixer.getLastKnownLocation(context, null, new ILastPositionDeterminedListener() {
                    @Override
                    public void lastPositionDetermined(MediaItem mediaItem, LatLng position) {
                        if (position != null)
                        {
                            try
                            {
                                Log.d(TAG, String.format("Position: %s", position));
                                Calendar c = DateHelper.getInstance();
                                // Same "longitude latitude" order as the parsed entries, so the
                                // position comparison in addToListIfNeeded matches.
                                String position2 = String.format("%s %s", position.longitude, position.latitude);
                                if (addToListIfNeeded(locationHistoryDataLists, c.getTimeInMillis(), position2)) {
                                    Log.d(TAG, "Saving modified cache");
                                    LocationHistoryCacheHelper.saveCachedLocationHistoryDataLists(locationHistoryDataLists);
                                    Log.d(TAG, "Done");
                                }
                                else{
                                    Log.d(TAG, "Not added because not needed. We don't need to write the cache");
                                }

                                waiter.signal();
                            }
                            catch (Exception e) {
                                Log.d(TAG, "Error:");
                                MyApplication.printStackTrace(e);
                                waiter.signal();
                            }
                        }
                        else {
                            Log.d(TAG, "Unknown position");
                            waiter.signal();
                        }
                    }

                    @Override
                    public void permissionDenied() {
                        Log.d(TAG, "Permission denied");
                        waiter.signal();
                    }

                    @Override
                    public void error(Exception exception) {
                        Log.d(TAG, "Error:");
                        MyApplication.printStackTrace(exception);
                        waiter.signal();
                    }
                });

                // If no callback arrives within 5000 ms, the method goes on to finally and
                // returns, and a late callback can still change and save the lists.
                waiter.waitForSignal(5000);
            } else {
                Log.d(TAG, "No cache found");
            }
        }
        catch (Exception e)
        {
            MyApplication.printStackTrace(e);
        }
        finally {
            processIsRunning =false;
        }
    }

}
