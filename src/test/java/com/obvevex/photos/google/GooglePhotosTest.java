/*
 * Runs the app against a local PhotosServer that publishes a temporary folder as a Google Photos
 * library. The tests check three things: positions are read from a photo's description, the album
 * filter narrows the loaded list, and an expired thumbnail link is replaced by a working one.
 * setUp fills the folder with four JPEGs: one at the root, two under Munich and one under Rome.
 * Each test then calls startWithGooglePhotos, which starts the server, points the app at it
 * through a system property, launches the main activity and signs in. tearDown stops the server
 * unconditionally, so every test must call startWithGooglePhotos first.
 */
package com.obvevex.photos.google;

import static com.obvevex.photos.google.GoogleTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.R;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.google.ApiServer;
import standin.photos.PhotosServer;

/** Jobs 2 (load Google Photos), 41 (album filter) and 10 (expired baseUrls) against the Photos stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePhotosTest {

    /**
     * The filter test expects this folder's subfolders Munich and Rome to come back as albums.
     */
    @Rule
    public TemporaryFolder library = new TemporaryFolder();
    private PhotosServer server;
    /**
     * Kept so tearDown can destroy the activity; it stays null when no activity was built.
     */
    private ActivityController<MainAppActivity> main;

    @Before
    public void setUp() throws Exception {
        // Clears static state an earlier test in the same sandbox left behind, before any file or
        // preference is written.
        resetAppState();
        File root = library.getRoot();
        copySample("berlin.jpg", new File(root, "berlin.jpg"));
        // The description carries a GPS part that the first test expects to become the position
        // 48.137, 11.575.
        copyWithDescription("no_gps.jpg", new File(root, "Munich/marienplatz.jpg"), "Marienplatz GPS:48.137,11.575;");
        // Copied without a description, so Munich holds two photos, which matches the count 2 the
        // filter test reads.
        copySample("paris.jpg", new File(root, "Munich/no_description.jpg"));
        // Rome's only photo, so choosing Rome must leave exactly colosseum.jpg loaded.
        copyWithDescription("potsdam.jpg", new File(root, "Rome/colosseum.jpg"), "GPS:41.89,12.492;");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Stores the provider up front, so the app starts with Google Photos without anyone
        // choosing it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_data_provider", "Google Photos").commit();
    }

    @After
    public void tearDown() {
        if (main != null) main.destroy();
        server.stop();
        // Cleared so a later test cannot reach a server that has already stopped.
        System.clearProperty("google.photos.baseUrl");
    }

    /** Starts the app with Google Photos as the stored provider: sign-in, go on without a location history ("later"), load. */
    private MainAppActivity startWithGooglePhotos(long linkLifetimeMillis) throws Exception {
        server = new PhotosServer(0, library.getRoot(), linkLifetimeMillis);
        server.start();
        // url() is read only after start(), and the property is set before the activity is built,
        // so the app's first load goes to this server.
        System.setProperty("google.photos.baseUrl", server.url());
        main = Robolectric.buildActivity(MainAppActivity.class).setup();
        signIn(main.get());
        // Without a location history yet (the app keeps it in memory once read), it asks whether to use one.
        waitFor("the library or the location history question", () -> loadedItems().size() == 4 || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Four is the number of JPEGs setUp copied.
            waitFor("the library", () -> loadedItems().size() == 4);
        }
        return main.get();
    }

    @Test
    public void loadPlacesPhotosWithGpsInTheirDescription() throws Exception {
        startWithGooglePhotos(ApiServer.DEFAULT_LINK_LIFETIME_MILLIS);

        assertPosition(48.137, 11.575, item("marienplatz.jpg"));
        assertPosition(41.89, 12.492, item("colosseum.jpg"));
        // The description is kept whole, with its GPS part still in it.
        assertEquals("Marienplatz GPS:48.137,11.575;", item("marienplatz.jpg").getDescription());
        // the API hands out no EXIF positions
        assertNull(item("berlin.jpg").getPosition());
    }

    @Test
    public void filterDialogListsAlbumsAndLoadsTheChosenOne() throws Exception {
        MainAppActivity activity = startWithGooglePhotos(ApiServer.DEFAULT_LINK_LIFETIME_MILLIS);

        ((NavigationView) activity.findViewById(R.id.drawer)).getMenu().performIdentifierAction(R.id.action_google_photos_filter, 0);
        // The sheet is a fragment that shows up asynchronously, so the test looks it up by tag
        // only after waiting.
        waitFor("the filter sheet", () -> activity.getSupportFragmentManager().findFragmentByTag("GooglePhotosFilterBSFragment") != null);
        Dialog sheet = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GooglePhotosFilterBSFragment")).getDialog();
        RecyclerView albums = sheet.findViewById(R.id.albumsRecyclerView);
        // Two children, one per subfolder; the root-level berlin.jpg is in neither.
        waitFor("the albums", () -> albums.getChildCount() == 2);
        View rome = albums.getChildAt(1);
        assertEquals("Munich", ((TextView) albums.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Two: marienplatz.jpg and no_description.jpg.
        assertEquals("2", ((TextView) albums.getChildAt(0).findViewById(R.id.count)).getText().toString());
        assertEquals("Rome", ((TextView) rome.findViewById(R.id.title)).getText().toString());

        rome.findViewById(R.id.image).performClick();
        // Both conditions are needed, since the size alone would also pass with the wrong album.
        waitFor("the album's photos only", () -> loadedItems().size() == 1 && loadedItems().get(0).getName().equals("colosseum.jpg"));
    }

    @Test
    public void expiredBaseUrlIsRefreshedThroughTheFallback() throws Exception {
        // A 3000 ms link lifetime lets thumbnail links expire during the test; the helper waits
        // until the old link answers 403.
        MainAppActivity activity = startWithGooglePhotos(3000);

        String refreshed = refreshExpiredThumbnail(activity, item("colosseum.jpg"));
        // 200 shows that the replacement link is served again.
        assertEquals(200, status(refreshed));
    }

    /**
     * Reads the sample's EXIF, adds an ImageDescription tag to the root directory and writes a
     * copy to the target path.
     */
    private static void copyWithDescription(String sample, File to, String description) throws Exception {
        File from = new File("stubs/sample-photos", sample);
        TiffOutputSet exif = ((JpegImageMetadata) Imaging.getMetadata(from)).getExif().getOutputSet();
        exif.getOrCreateRootDirectory().add(TiffTagConstants.TIFF_TAG_IMAGE_DESCRIPTION, description);
        // Creates Munich or Rome when the target lies in a subfolder.
        to.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(to)) {
            // The lossless rewrite swaps only the EXIF segment and leaves the image data as it
            // was.
            new ExifRewriter().updateExifMetadataLossless(from, out, exif);
        }
    }
}
