/*
 * Runs the app over the sample photos through Screens and Device. Working from the drawer and the
 * ⋮ menu, it checks that GPX, KML and KMZ files are drawn as map layers and cleared again. It also
 * checks that an imported location history, as JSON or as a zipped KML, and an imported GPX track
 * give the photo without GPS a position by capture time. A last test checks that resuming the
 * activity logs the device position into the cached history. Each test writes its own files into a
 * TemporaryFolder and answers the document picker itself. The UI helpers then let the app run for
 * a fixed time, so each step's effects have landed before the next assertion.
 */
package com.obvevex.photos.location_history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.navigation.NavigationView;
import com.obvevex.photos.Device;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.R;
import com.obvevex.photos.Screens;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.model.MediaItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Jobs 19 (GPX/KML/KMZ layers), 36 (Takeout location history), 37 (GPX track gives photos positions)
 * and 38 (the device position logged into the history), from the drawer and the ⋮ menu, with
 * files the tests write.
 */
@RunWith(RobolectricTestRunner.class)
public class LayersAndHistoryTest {
    /**
     * Expected results of the history imports; they match the E7 values in the JSON, where
     * 535511000 / 1e7 = 53.5511.
     */
    private static final LatLng HAMBURG = new LatLng(53.5511, 9.9937);
    private static final LatLng MUNICH = new LatLng(48.1351, 11.5820);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Screens screens = new Screens();
    private ActivityController<MainAppActivity> controller;
    private MainAppActivity activity;
    /**
     * Taken once in start from the map fragment; all layer assertions read polylines and markers
     * from it.
     */
    private GoogleMap map;
    /** When no_gps.jpg was taken (its EXIF date, in the device's time zone). */
    private long noGpsTaken;

    @Before
    public void start() throws Exception {
        Screens.newProcess();
        SimpleDateFormat exif = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        exif.setTimeZone(TimeZone.getDefault());
        // Every history and track timestamp is an offset from this value rendered by iso() in UTC,
        // so the minute gaps hold in any time zone.
        noGpsTaken = exif.parse("2024:06:01 09:15:00").getTime();

        Device.install(new File("stubs/sample-photos"));
        controller = screens.launch();
        activity = controller.get();
        // The list can finish loading before positions arrive, so the next wait also requires
        // berlin's position.
        assertTrue(Device.runUntilLoaded(60_000));
        assertTrue(Device.runUntil(() -> item("no_gps") != null && item("berlin") != null && item("berlin").getPosition() != null, 30_000));
        map = Device.map(activity, R.id.fragment);
        // Lets the next two seconds of main-looper work run so the map is settled before any test
        // acts on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @After
    public void stop() {
        screens.closeAll();
    }

    // ---- helpers: the drawer, the ⋮ menu, the document picker, dialogs

    private void drawer(int itemId) throws InterruptedException {
        // The drawer is opened first, as a user would, before its menu item is triggered.
        activity.findViewById(R.id.drawer_menu_button).performClick();
        NavigationView drawer = activity.findViewById(R.id.drawer);
        // performIdentifierAction returns false when no item handled the id, which fails the test
        // here.
        assertTrue(drawer.getMenu().performIdentifierAction(itemId, 0));
        // The condition is never true, so this simply runs the app for 200 ms; the result is
        // ignored.
        Device.runUntil(() -> false, 200);
    }

    private void optionsMenu(int itemId) throws InterruptedException {
        activity.findViewById(R.id.options_menu_button).performClick();
        Device.runUntil(() -> false, 100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        // The item is matched by id rather than position; if no row matches, nothing is clicked
        // and the following steps fail instead.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId)
                items.performItemClick(null, i, i);
        Device.runUntil(() -> false, 200);
    }

    /**
     * Searches depth-first in child order and returns the first match, the view itself included,
     * or null when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Answers the document picker the app opened with the file (or cancels it when null). */
    private void pick(int requestCode, File file) throws InterruptedException {
        // Robolectric hands back and removes the latest activity started for a result, so the step
        // before must have opened the picker.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // A file is returned as RESULT_OK with its file Uri as data; null becomes RESULT_CANCELED
        // with no data.
        shadowOf(activity).receiveResult(picker, file != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                file != null ? new Intent().setData(Uri.fromFile(file)) : null);
        Device.runUntil(() -> false, 300);
    }

    private static void press(int button) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Device.runUntil(() -> false, 200);
    }

    private static String iso(long time) {
        // The 'Z' is literal, which is only right because the zone is set to UTC on the next line.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time);
    }

    private File write(String name, String text) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static MediaItem item(String title) {
        for (MediaItem item : DataHolderSingleton.mediaDataArrayList)
            if (item.getTitle().equals(title))
                return item;
        return null;
    }

    /**
     * Takes triples of time, latitude × 1e4 and longitude × 1e4; for example 525163, 133777
     * becomes 52.5163, 13.3777. A length that is not a multiple of three runs past the array's
     * end.
     */
    private static String gpx(long... timesAndPoints) {
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\"?>\n<gpx version=\"1.1\" creator=\"test\"><trk><trkseg>\n");
        for (int i = 0; i < timesAndPoints.length; i += 3)
            gpx.append(String.format(Locale.ROOT, "<trkpt lat=\"%.4f\" lon=\"%.4f\"><time>%s</time></trkpt>\n",
                    timesAndPoints[i + 1] / 1e4, timesAndPoints[i + 2] / 1e4, iso(timesAndPoints[i])));
        return gpx.append("</trkseg></trk></gpx>\n").toString();
    }

    // ---- job 19

    @Test
    public void job19_gpxLayerIsDrawnAsALineAndClearedAgain() throws Exception {
        // Three points ten minutes apart; the last one, 525300, 134100, gives 52.53, 13.41.
        File track = write("walk.gpx", gpx(0, 525163, 133777, 600_000, 525200, 134050, 1_200_000, 525300, 134100));
        drawer(R.id.draw_layer);
        pick(MainAppActivity.RC_ASK_DRAW_LAYER_FILE, track);
        List<Polyline> lines = map.getPolylines();
        // Other polylines may already be on the map, so the layer is the one with exactly three
        // points.
        Polyline layer = lines.stream().filter(l -> l.getPoints().size() == 3).findFirst().orElse(null);
        assertNotNull(lines.toString(), layer);
        assertEquals(new LatLng(52.5163, 13.3777), layer.getPoints().get(0));
        assertEquals(new LatLng(52.53, 13.41), layer.getPoints().get(2));
        assertTrue(map.getCameraPosition().zoom > 10); // fitted to the track

        drawer(R.id.draw_clear_layers);
        assertFalse(map.getPolylines().contains(layer));
    }

    @Test
    public void job19_kmlAndKmzLayersAreDrawnAndCleared() throws Exception {
        // KML writes longitude first, so 4.8357,45.7640 is expected as LatLng(45.764, 4.8357).
        String kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<Placemark><name>Start</name><Point><coordinates>4.8357,45.7640</coordinates></Point></Placemark>"
                + "<Placemark><name>Route</name><LineString><coordinates>2.3522,48.8566 4.8357,45.7640</coordinates></LineString></Placemark>"
                + "</Document></kml>\n";
        drawer(R.id.draw_layer);
        pick(MainAppActivity.RC_ASK_DRAW_LAYER_FILE, write("route.kml", kml));
        assertTrue(map.getPolylines().stream().anyMatch(l -> l.getPoints().equals(List.of(new LatLng(48.8566, 2.3522), new LatLng(45.764, 4.8357)))));
        assertTrue(map.getMarkers().stream().anyMatch(m -> m.getPosition().equals(new LatLng(45.764, 4.8357))));

        File kmz = new File(tmp.getRoot(), "route.kmz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(kmz))) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            // Both occurrences of the Start point, the marker and the line's end, become Berlin,
            // so the KMZ line ends at 52.52, 13.405 and cannot be confused with the first layer's
            // line.
            zip.write(kml.replace("4.8357,45.7640", "13.4050,52.5200").getBytes(StandardCharsets.UTF_8));
        }
        drawer(R.id.draw_layer);
        pick(MainAppActivity.RC_ASK_DRAW_LAYER_FILE, kmz);
        assertTrue(map.getPolylines().stream().anyMatch(l -> l.getPoints().equals(List.of(new LatLng(48.8566, 2.3522), new LatLng(52.52, 13.405)))));

        drawer(R.id.draw_clear_layers);
        // Paris is the start of both layers' lines, so no polyline containing it may remain after
        // clearing.
        assertTrue(map.getPolylines().stream().noneMatch(l -> l.getPoints().contains(new LatLng(48.8566, 2.3522))));
        assertTrue(map.getMarkers().stream().noneMatch(m -> m.getPosition().equals(new LatLng(45.764, 4.8357))));
    }

    @Test
    public void job19_unreadableLayerFileIsReportedAndNothingDrawn() throws Exception {
        drawer(R.id.draw_layer);
        pick(MainAppActivity.RC_ASK_DRAW_LAYER_FILE, write("notes.txt", "not a layer"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error while processing the file"));
        // Lines drawn in the layer colour would mean the text file was partly drawn after all.
        int layerColor = ContextCompat.getColor(activity, R.color.colorAccentOrange);
        assertTrue(map.getPolylines().stream().noneMatch(l -> l.getColor() == layerColor));

        drawer(R.id.draw_layer);
        pick(MainAppActivity.RC_ASK_DRAW_LAYER_FILE, null); // picker cancelled
        assertEquals("No file selected", ShadowToast.getTextOfLatestToast());
    }

    // ---- job 36

    /** ⋮ Import location history: "Done" (downloaded), OK (pick it), then the picked file. */
    private void importHistory(File file) throws Exception {
        // The three steps must run in this order because each one answers what the previous step
        // opened.
        optionsMenu(R.id.action_import_location_history_file);
        press(DialogInterface.BUTTON_NEGATIVE); // Done
        press(DialogInterface.BUTTON_POSITIVE); // OK, pick the file
        pick(MainAppActivity.RC_ASK_LOCATION_HISTORY_FILE, file);
    }

    @Test
    public void job36_takeoutJsonGivesAPhotoWithoutGpsAnEstimatedPosition() throws Exception {
        assertNull(item("no_gps").getPosition());
        // Hamburg is 75 minutes before the capture time and Munich 15 minutes after, so Munich is
        // the nearer point.
        String json = "{\n  \"locations\": [{\n"
                + "    \"latitudeE7\": 535511000,\n    \"longitudeE7\": 99937000,\n    \"accuracy\": 20,\n"
                + "    \"timestamp\": \"" + iso(noGpsTaken - 75 * 60_000) + "\"\n  }, {\n"
                + "    \"latitudeE7\": 481351000,\n    \"longitudeE7\": 115820000,\n    \"accuracy\": 20,\n"
                + "    \"timestamp\": \"" + iso(noGpsTaken + 15 * 60_000) + "\"\n  }]\n}\n";
        importHistory(write("Records.json", json));
        assertTrue(Device.runUntil(() -> item("no_gps").getPosition() != null, 10_000));
        assertEquals(MUNICH, item("no_gps").getPosition()); // the nearer of the two points in time
        // A position from the history is marked as estimated, not as read from the photo.
        assertTrue(item("no_gps").isGeoLocationEstimated());
        // Berlin keeps its EXIF latitude of 52.52 exactly.
        assertEquals(52.52, item("berlin").getPosition().latitude, 1e-9); // photos with GPS keep theirs
    }

    @Test
    public void job36_takeoutZipWithKmlGivesAPhotoWithoutGpsAnEstimatedPosition() throws Exception {
        // gx:coord is longitude, latitude, altitude. Hamburg is 10 minutes before the capture time
        // and Munich 60 minutes after, so Hamburg is expected.
        String kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\">\n"
                + "<Document>\n<Placemark>\n<gx:Track>\n"
                + "<when>" + iso(noGpsTaken - 10 * 60_000) + "</when>\n"
                + "<gx:coord>9.9937 53.5511 0</gx:coord>\n"
                + "<when>" + iso(noGpsTaken + 60 * 60_000) + "</when>\n"
                + "<gx:coord>11.582 48.1351 0</gx:coord>\n"
                + "</gx:Track>\n</Placemark>\n</Document>\n</kml>\n";
        File takeout = new File(tmp.getRoot(), "takeout-20240601.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(takeout))) {
            // The history file sits under the Takeout/Location History path inside the archive.
            zip.putNextEntry(new ZipEntry("Takeout/Location History/Location History.kml"));
            zip.write(kml.getBytes(StandardCharsets.UTF_8));
        }
        importHistory(takeout);
        assertTrue(Device.runUntil(() -> item("no_gps").getPosition() != null, 10_000));
        assertEquals(HAMBURG, item("no_gps").getPosition());
    }

    @Test
    public void job36_historyWithoutPointsOrFilesChangesNothing() throws Exception {
        importHistory(write("Records.json", "{\n  \"locations\": []\n}\n"));
        // Waits until the cache is written, which proves the import finished even though it added
        // no points.
        assertTrue(Device.runUntil(() -> LocationHistoryCacheHelper.restoreCachedLocationHistoryDataLists() != null, 5000));
        assertEquals(0, LocationHistoryCacheHelper.restoreCachedLocationHistoryDataLists().timestampSortedList.size());
        // An extra 300 ms gives any late position update time to land before the null check.
        Device.runUntil(() -> false, 300);
        assertNull(item("no_gps").getPosition());

        // a Takeout archive without a history file: reported, and the picker opens again
        File empty = new File(tmp.getRoot(), "takeout.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(empty))) {
            // The archive holds only an HTML file, with no .kml or .json to import.
            zip.putNextEntry(new ZipEntry("Takeout/archive_browser.html"));
            zip.write("<html></html>".getBytes(StandardCharsets.UTF_8));
        }
        importHistory(empty);
        assertTrue(Device.runUntil(() -> "No *.kml/*.json files found".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The picker being started again is what the comment above means by the picker opening
        // again.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(item("no_gps").getPosition());
    }

    // ---- job 37

    @Test
    public void job37_gpxTrackGivesPhotosPositionsByTime() throws Exception {
        // the photo lies between two points and is nearer the later one (5 min after, 30 min before)
        File track = write("trip.gpx", gpx(
                noGpsTaken - 30 * 60_000, 481351, 115820,
                noGpsTaken + 5 * 60_000, 482082, 163738));
        // This menu entry differs from the drawer's draw-layer entry: it uses the track to place
        // photos.
        optionsMenu(R.id.action_import_layer_file);
        pick(MainAppActivity.RC_ASK_IMPORT_LAYER_FILE, track);
        // the photos are placed, the list saved and reloaded
        assertTrue(Device.runUntil(() -> item("no_gps") != null && item("no_gps").getPosition() != null, 10_000));
        // Placing the photos saves the list and reloads it, so the test waits for that load before
        // reading items.
        assertTrue(Device.runUntilLoaded(30_000));
        // The expected value is the track point itself, 482082, 163738 → 48.2082, 16.3738, not a
        // point between the two.
        assertEquals(new LatLng(48.2082, 16.3738), item("no_gps").getPosition());
        assertEquals(48.8566, item("paris").getPosition().latitude, 1e-9); // photos with GPS keep theirs
        assertEquals(2.3522, item("paris").getPosition().longitude, 1e-9);
    }

    // ---- job 38

    @Test
    public void job38_devicePositionIsLoggedIntoTheHistoryOnResume() throws Exception {
        // A one-point history makes the cache exist with a known size of 1 before the device
        // position is logged.
        importHistory(write("Records.json", "{\n  \"locations\": [{\n"
                + "    \"latitudeE7\": 535511000,\n    \"longitudeE7\": 99937000,\n"
                + "    \"timestamp\": \"" + iso(noGpsTaken) + "\"\n  }]\n}\n"));
        assertTrue(Device.runUntil(() -> LocationHistoryCacheHelper.restoreCachedLocationHistoryDataLists() != null, 5000));
        assertEquals(1, LocationHistoryCacheHelper.restoreCachedLocationHistoryDataLists().timestampSortedList.size());

        Device.setPosition(47.3769, 8.5417);
        // The pause and resume cycle is what triggers logging the position set above.
        controller.pause().resume();
        assertTrue(Device.runUntil(() -> LocationHistoryCacheHelper.restoreCachedLocationHistoryDataLists().timestampSortedList.size() == 2, 6000));
        LocationHistoryDataLists logged = LocationHistoryCacheHelper.restoreCachedLocationHistoryDataLists();
        // Entries are stored as longitude then latitude, separated by a space; the test expects
        // the logged one at index 1.
        assertEquals("8.5417 47.3769", logged.locationSortedList.get(1));
        // The logged entry's time is later than the imported point, which was at the capture time.
        assertTrue(logged.timestampSortedList.get(1) > noGpsTaken);
    }
}
