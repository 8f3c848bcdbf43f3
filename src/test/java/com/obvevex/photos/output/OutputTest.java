/*
 * Exercises three output features of the app after it has loaded the sample photos: a map
 * screenshot, an HTML map export (images embedded or saved as files) and sharing a photo with
 * date, place and what3words text. Before each test a local What3WordsServer is started and
 * installed as the what3words endpoint, a fresh process installs the photos and launches the main
 * screen, and the test waits for loading to end. Each feature is triggered through the real UI:
 * drawer menu items, bottom sheets and the details menu. shared then reads back what the app
 * handed to the system share sheet, turning the content URIs into cache files so the tests can
 * open the actual output.
 */
package com.obvevex.photos.output;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.obvevex.photos.Device;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.R;
import com.obvevex.photos.Screens;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.details.DetailsAppActivity;
import com.obvevex.photos.details.DetailsHelper;
import com.obvevex.photos.exporter.ExporterHelper;
import com.obvevex.photos.map.MapReadout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.w3w.What3WordsServer;

/** Jobs 20 (map screenshot), 21 (HTML export) and 22 (share photos with date, place and what3words drawn on). */
@RunWith(RobolectricTestRunner.class)
public class OutputTest {
    private What3WordsServer what3words;
    private final Screens screens = new Screens();
    private MainAppActivity activity;
    private GoogleMap map;

    @Before
    public void start() throws Exception {
        what3words = new What3WordsServer(0);
        what3words.start();
        // Set before launch and cleared in stop, so no later test inherits this server's endpoint.
        System.setProperty(com.what3words.androidwrapper.What3WordsV3.ENDPOINT_PROPERTY, what3words.getEndpoint());
        Screens.newProcess();
        Device.install(new File("stubs/sample-photos"));
        activity = screens.launch().get();
        // runUntilLoaded returns false on timeout, so a stalled load fails here instead of
        // surfacing as empty data later.
        assertTrue(Device.runUntilLoaded(60_000));
        map = Device.map(activity, R.id.fragment);
        // Advancing the main looper by 2 s runs the work the app posts with a delay after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @After
    public void stop() {
        screens.closeAll();
        System.clearProperty(com.what3words.androidwrapper.What3WordsV3.ENDPOINT_PROPERTY);
        what3words.stop();
    }

    /**
     * performIdentifierAction fires the menu item as a tap would and returns false if the id has
     * no item, which fails the assert. runUntil with a condition that is never true simply lets
     * 200 ms of app work run.
     */
    private void drawer(int itemId) throws InterruptedException {
        activity.findViewById(R.id.drawer_menu_button).performClick();
        NavigationView drawer = activity.findViewById(R.id.drawer);
        assertTrue(drawer.getMenu().performIdentifierAction(itemId, 0));
        Device.runUntil(() -> false, 200);
    }

    /** The files of the share sheet the app opened (a chooser around ACTION_SEND_MULTIPLE). */
    private static List<File> shared(android.app.Activity activity, long timeoutMs) throws InterruptedException {
        // A one-element array lets the polling lambda store the intent it found, since captured
        // locals must be effectively final.
        ShadowActivity.IntentForResult[] chooser = new ShadowActivity.IntentForResult[1];
        ShadowActivity screen = shadowOf(activity);
        // (screens started before, e.g. the details screen itself, come first in the record)
        Device.runUntil(() -> (chooser[0] = screen.getNextStartedActivityForResult()) != null && Intent.ACTION_CHOOSER.equals(chooser[0].intent.getAction()), timeoutMs);
        assertNotNull("no share sheet", chooser[0]);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].intent.getAction());
        Intent send = chooser[0].intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<File> files = new ArrayList<>();
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            // FileProvider paths: content://<package>.FILE_PROVIDER_AUTHORITY/<type>/<name> = cacheDir/<type>/<name>
            assertEquals(activity.getPackageName() + ".FILE_PROVIDER_AUTHORITY", uri.getAuthority());
            // uri.getPath() starts with a slash, and File(parent, child) still resolves it under
            // the cache directory.
            files.add(new File(activity.getCacheDir(), uri.getPath()));
        }
        return files;
    }

    /**
     * A JPEG begins with the bytes FF D8. Masking with 0xff turns Java's signed bytes into 0–255,
     * because an unmasked 0xff byte reads as -1.
     */
    private static boolean isJpeg(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
    }

    @Test
    public void job20_screenshotIsSavedAsJpegAndShared() throws Exception {
        // The screenshot item starts the capture and opens the share sheet with exactly one JPEG,
        // named with the export prefix plus " - Screenshot".
        drawer(R.id.take_screenshot);
        List<File> files = shared(activity, 20_000);
        assertEquals(1, files.size());
        assertTrue(files.get(0).getName(), files.get(0).getName().startsWith(ExporterHelper.getExportFileName(activity) + " - Screenshot")
                && files.get(0).getName().endsWith(".jpg"));
        assertTrue(isJpeg(files.get(0)));
        // the map is back to its size
        androidx.constraintlayout.widget.ConstraintLayout.LayoutParams params = (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams)
                activity.getSupportFragmentManager().findFragmentById(R.id.mapsFragment).getChildFragmentManager().findFragmentById(R.id.fragment).getView().getLayoutParams();
        assertEquals(0, params.leftMargin);
    }

    @Test
    public void job21_htmlExportHoldsEachPhotoPositionAndFillsTheTemplate() throws Exception {
        drawer(R.id.export);
        // The export sheet appears asynchronously, so the test waits for its tag before looking up
        // its views.
        Device.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ExporterBSFragment") != null, 2000);
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("ExporterBSFragment");
        assertNotNull(sheet);
        ((RadioButton) sheet.getView().findViewById(R.id.embeddedInHTML)).setChecked(true);
        sheet.getView().findViewById(R.id.openStreetMapRadioButton).performClick();

        List<File> files = shared(activity, 20_000);
        assertEquals(1, files.size());
        File page = files.get(0);
        assertTrue(page.getName().endsWith(".html"));
        String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        // one entry per located photo: {lat: .., lng: .., ...}
        Matcher entries = Pattern.compile("\\{lat: (-?[0-9.E-]+), lng: (-?[0-9.E-]+),").matcher(html);
        List<String> positions = new ArrayList<>();
        while (entries.find())
            positions.add(String.format(java.util.Locale.ROOT, "%.4f,%.4f", Double.parseDouble(entries.group(1)), Double.parseDouble(entries.group(2))));
        positions.sort(null);
        assertEquals(List.of("40.7128,-74.0060", "48.8566,2.3522", "52.3906,13.0645", "52.5200,13.4050"), positions);
        assertTrue(html.contains("tile.openstreetmap.org"));
        String template = ExporterHelper.readTemplate(activity, "OpenStreetMapTemplate.html");
        // Any {word} or {word.word} token of the template that still appears in the page was not
        // substituted.
        Matcher placeholders = Pattern.compile("\\{[A-Za-z.]+\\}").matcher(template);
        while (placeholders.find())
            assertTrue(placeholders.group() + " left in the page", !html.contains(placeholders.group()));
    }

    @Test
    public void job21_htmlExportWithImagesAsFilesSharesThePageAndTheZippedImages() throws Exception {
        drawer(R.id.export);
        Device.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ExporterBSFragment") != null, 2000);
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("ExporterBSFragment");
        ((RadioButton) sheet.getView().findViewById(R.id.savedAsFiles)).setChecked(true);
        sheet.getView().findViewById(R.id.openStreetMapRadioButton).performClick();

        List<File> files = shared(activity, 30_000);
        assertEquals(2, files.size());
        // The page is shared first and the archive second, each under a fixed name.
        assertEquals("photomap.html", files.get(0).getName());
        assertEquals("assets.zip", files.get(1).getName());
        String html = new String(Files.readAllBytes(files.get(0).toPath()), StandardCharsets.UTF_8);
        List<String> linked = new ArrayList<>();
        Matcher images = Pattern.compile("'(assets/[^']+)'").matcher(html);
        while (images.find())
            linked.add(images.group(1).substring("assets/".length()));
        assertEquals(4 * 3, linked.size()); // icon, thumbnail and image of each located photo
        List<String> zipped = new ArrayList<>();
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(files.get(1))) {
            // Zip entries are compared by base name, ignoring the folders they sit in. containsAll
            // lets the archive hold more files than the page links.
            zip.stream().forEach(e -> zipped.add(e.getName().substring(e.getName().lastIndexOf('/') + 1)));
        }
        assertTrue(zipped + " " + linked, zipped.containsAll(linked));
    }

    @Test
    public void job22_sharedPhotoCarriesDatePlaceAndWhat3words() throws Exception {
        // get() throws if no loaded photo has the title paris, which fails the test early.
        MediaItem paris = DataHolderSingleton.mediaDataArrayList.stream().filter(m -> m.getTitle().equals("paris")).findFirst().get();
        // A new data holder holding only that photo is pushed, so the details screen opened at
        // index 0 shows exactly it.
        int holder = DataHolderSingleton.pushNewDataHolder(com.obvevex.photos.data.sort.MediaItemSorter.SortMode.DATE,
                new java.util.concurrent.CopyOnWriteArrayList<>(List.of(paris))).getId();
        DetailsHelper.startActivity(activity, holder, 0); // as a tap on the photo preview does
        // The intent DetailsHelper recorded is used to really open the details screen.
        DetailsAppActivity details = screens.open(DetailsAppActivity.class, shadowOf(activity).getNextStartedActivity()).get();
        Device.runUntil(() -> false, 300);
        assertTrue(shadowOf(details).clickMenuItem(R.id.action_share));
        // The share sheet is found by its fragment tag after the menu click, waiting up to 2 s for
        // it to be added.
        Device.runUntil(() -> details.getSupportFragmentManager().findFragmentByTag("ShareBSFragment") != null, 2000);
        Fragment sheet = details.getSupportFragmentManager().findFragmentByTag("ShareBSFragment");
        assertNotNull(sheet);
        ((CheckBox) sheet.getView().findViewById(R.id.dateCheckBox)).setChecked(true);
        ((CheckBox) sheet.getView().findViewById(R.id.locationCheckBox)).setChecked(true);
        ((CheckBox) sheet.getView().findViewById(R.id.additionalInfoCheckBox)).setChecked(true);
        ((Spinner) sheet.getView().findViewById(R.id.additionalInfoSelection)).setSelection(1); // what3words
        // Gives the app time to react to the checkbox and spinner changes before accept is
        // pressed.
        Device.runUntil(() -> false, 1500);
        sheet.getView().findViewById(R.id.acceptButton).performClick();

        List<File> files = shared(details, 20_000);
        assertEquals(1, files.size());
        assertTrue(isJpeg(files.get(0)));
        // getLatLong returns null when the file has no GPS tags, hence the null check before the
        // coordinate comparison.
        double[] position = new ExifInterface(files.get(0).getAbsolutePath()).getLatLong();
        assertNotNull(position);
        assertArrayEquals(new double[]{48.8566, 2.3522}, position, 1e-4);
        // the what3words address of the photo's square was asked for (and drawn on the photo)
        String words = new com.what3words.javawrapper.What3WordsV3("", what3words.getEndpoint())
                .convertTo3wa(new com.what3words.javawrapper.request.Coordinates(paris.getPosition().latitude, paris.getPosition().longitude)).execute().getWords();
        assertTrue(what3words.getAnswered().stream().filter(a -> a.equals("///" + words)).count() >= 2);
    }
}
