/*
 * Tests searching from the map screen and showing where a shared photo was taken, with the sample
 * photos installed and a local What3WordsServer set as the what3words endpoint before every test.
 * Most tests call launch, then use the search dialog or deliver a view intent. They poll with
 * Device.runUntil until the camera, a started activity or a toast shows the outcome. One test
 * starts the main screen itself with an ACTION_SEND intent instead of calling launch. Camera
 * checks compare the target's latitude and longitude each within a tolerance in degrees.
 */
package com.obvevex.photos.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.obvevex.photos.Device;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.R;
import com.obvevex.photos.Screens;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.subset.subset_preview.SubsetPreviewAppActivity;
import com.what3words.javawrapper.request.Coordinates;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import standin.w3w.What3WordsServer;

/** Jobs 17 (search by text, place name and what3words) and 18 (where a shared photo was taken). */
@RunWith(RobolectricTestRunner.class)
public class SearchAndSharedPhotoTest {
    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so the copied
     * photos don't carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private What3WordsServer what3words;
    private final Screens screens = new Screens();
    private MainAppActivity activity;
    private GoogleMap map;

    @Before
    public void start() throws Exception {
        what3words = new What3WordsServer(0);
        what3words.start();
        System.setProperty(com.what3words.androidwrapper.What3WordsV3.ENDPOINT_PROPERTY, what3words.getEndpoint());
        Screens.newProcess();
        // Launching is left to each test, because one test starts the main screen with its own
        // intent.
        Device.install(new File("stubs/sample-photos"));
    }

    @After
    public void stop() {
        screens.closeAll();
        System.clearProperty(com.what3words.androidwrapper.What3WordsV3.ENDPOINT_PROPERTY);
        what3words.stop();
    }

    private void launch() throws Exception {
        activity = screens.launch().get();
        assertTrue(Device.runUntilLoaded(60_000));
        map = Device.map(activity, R.id.fragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the start's delayed work
    }

    /** Types the query into the search dialog of the map's search button and confirms it. */
    private void search(String query) throws Exception {
        activity.findViewById(R.id.search_button).performClick();
        // Lets the dialog appear before it is fetched as the latest dialog.
        Device.runUntil(() -> false, 200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.searchEditView)).setText(query);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private boolean cameraAt(double latitude, double longitude, double tolerance) {
        CameraPosition camera = map.getCameraPosition();
        // Each axis is checked on its own, so the tolerance is in degrees: 1e-6 demands near-exact
        // placement, while 1e-3 allows roughly a hundred metres.
        return Math.abs(camera.target.latitude - latitude) < tolerance && Math.abs(camera.target.longitude - longitude) < tolerance;
    }

    @Test
    public void job17_textSearchOpensTheMatchingPhotos() throws Exception {
        launch();
        search("paris");
        Intent[] started = new Intent[1];
        // Takes the first started activity; the array lets the lambda hand it out.
        Device.runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 5000);
        assertNotNull(started[0]);
        assertEquals(SubsetPreviewAppActivity.class.getName(), started[0].getComponent().getClassName());
        // The holder id falls back to -1 if the intent has no dataHolderId extra.
        List<MediaItem> found = DataHolderSingleton.getDataHolderById(started[0].getIntExtra("dataHolderId", -1)).getMediaDataArrayList();
        assertEquals(List.of("paris"), found.stream().map(MediaItem::getTitle).collect(Collectors.toList()));
    }

    @Test
    public void job17_placeNameMovesTheCameraThere() throws Exception {
        launch();
        search("Munich");
        // The camera must settle on the place's coordinates within 1e-6 degrees and end at zoom
        // 14.
        assertTrue(Device.runUntil(() -> cameraAt(48.1351, 11.5820, 1e-6), 5000));
        assertEquals(14f, map.getCameraPosition().zoom, 0.01);
    }

    @Test
    public void job17_what3wordsAddressMovesTheCameraToItsSquare() throws Exception {
        launch();
        // The words are obtained from the same local server, so the test needs no fixed word
        // triple. The 1e-4 tolerance allows the square's centre to differ from the point.
        String words = new com.what3words.javawrapper.What3WordsV3("", what3words.getEndpoint())
                .convertTo3wa(new Coordinates(48.2082, 16.3738)).execute().getWords();
        search("///" + words);
        assertTrue(Device.runUntil(() -> cameraAt(48.2082, 16.3738, 1e-4), 5000));
    }

    @Test
    public void job17_unknownWordsOrPlacesFindNothing() throws Exception {
        launch();
        CameraPosition before = map.getCameraPosition();
        search("///no.such.words");
        // An unknown what3words address and an unknown place name must both end in the no-results
        // toast.
        assertTrue(Device.runUntil(() -> activity.getString(R.string.search_no_results).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Clearing the toasts stops the second check from passing on the first toast.
        ShadowToast.reset();
        search("Atlantis");
        assertTrue(Device.runUntil(() -> activity.getString(R.string.search_no_results).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After both searches the camera has not moved and no screen was started.
        assertEquals(before.target, map.getCameraPosition().target);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void job18_sharedPhotoShowsWhereItWasTaken() throws Exception {
        File shared = tmp.newFile("shared.jpg");
        // REPLACE_EXISTING is needed because newFile already created an empty file at that path.
        Files.copy(new File("stubs/sample-photos/new_york.jpg").toPath(), shared.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Registers the copy with Device.media and gets back the Uri that the send intent carries.
        Uri uri = Device.media.add(shared);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
        send.setClipData(ClipData.newRawUri(null, uri)); // as the system hands a shared stream on
        activity = screens.open(MainAppActivity.class, send).get();
        assertTrue(Device.runUntilLoaded(60_000));
        map = Device.map(activity, R.id.fragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the map is moved a second after the start
        assertTrue(Device.runUntil(() -> cameraAt(40.7128, -74.0060, 1e-3), 3000));
        assertEquals(14f, map.getCameraPosition().zoom, 0.01);
    }

    @Test
    public void job18_aSharedPngShowsWhereItWasTakenToo() throws Exception {
        launch();
        File shared = tmp.newFile("shared.png");
        // An 8 × 8 black PNG is written, and then ExifInterface stores a position in it with
        // saveAttributes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", shared);
        ExifInterface exif = new ExifInterface(shared);
        exif.setLatLong(35.6762, 139.6503);
        exif.saveAttributes();
        // onNewIntent hands the view intent to the running activity, as happens when it is reused.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shared), "image/png"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the map is moved a second later
        assertTrue(Device.runUntil(() -> cameraAt(35.6762, 139.6503, 1e-3), 3000));
    }

    @Test
    public void job18_sharedPhotoWithoutPositionIsReported() throws Exception {
        launch();
        File shared = tmp.newFile("no_position.jpg");
        Files.copy(new File("stubs/sample-photos/no_gps.jpg").toPath(), shared.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        CameraPosition before = map.getCameraPosition();
        // Clearing the toasts keeps an earlier toast from satisfying the check below.
        ShadowToast.reset();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shared), "image/jpeg");
        activity.onNewIntent(view);
        // getTextOfLatestToast is null while no toast has been shown, hence the null check before
        // contains.
        assertTrue(Device.runUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("No location found"), 3000));
        // A photo without a position must leave the camera target unchanged.
        assertEquals(before.target, map.getCameraPosition().target);
    }
}
