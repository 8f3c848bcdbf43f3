/*
 * Tests the Dropbox provider against a local HTTP server started on a free port and serving the
 * sample photos. Each test builds the main activity, opens the provider screen through the
 * drawer's Change button, and drives Connect or Go. It then polls the shared DataHolderSingleton
 * list or the shown toasts until results arrive. Both the activities and the JVM-wide server
 * address are torn down after every test, so no state carries over to the next one.
 */
package com.obvevex.photos.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;


import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.Device;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.R;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.dropbox.DropboxServer;

/** Job 5: Dropbox through the provider screen, against the stand-in API server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
    private DropboxServer server;
    private ActivityController<MainAppActivity> main;
    private ActivityController<DataProviderSelectionDialogActivity> screen;

    @Before
    public void startServer() throws Exception {
        // Port 0 leaves the choice of port to the server; getPort() reads back the real one for
        // the URL.
        server = DropboxServer.start(0, new File("stubs/sample-photos"));
        // System properties are JVM-wide, so the address is set before any activity is built and
        // cleared again in stopServer.
        System.setProperty("dropbox.server", "http://127.0.0.1:" + server.getPort());
        // The list is static and outlives a test, so it is emptied here; the exact counts asserted
        // below (5 and 0) depend on starting from zero.
        DataHolderSingleton.mediaDataArrayList.clear();
        Device.startProcess();
    }

    @After
    public void stopServer() {
        // Destroyed, the main screen leaves the EventBus, so the next test's events don't reach it.
        if (screen != null) screen.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        System.clearProperty("dropbox.server");
        // Stopped last, after the activities are destroyed, so no screen is still talking to it.
        server.stop();
    }

    /** On the main screen, the map's drawer button, then the drawer's "Change" button open the provider screen. */
    private void openProviderScreen() {
        main = Robolectric.buildActivity(MainAppActivity.class).setup();
        // Setup may already have started other activities; clearing them makes the
        // getNextStartedActivity call below return the one started by the Change click.
        shadowOf(main.get()).clearNextStartedActivities();
        main.get().findViewById(R.id.drawer_menu_button).performClick();
        main.get().findViewById(R.id.changeDataProviderButton).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DataProviderSelectionDialogActivity.class.getName(), next.getComponent().getClassName());
        // Building from the captured intent gives the screen the same extras the app sent.
        screen = Robolectric.buildActivity(DataProviderSelectionDialogActivity.class, next).setup();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 30 seconds in 50 ms steps. It returns quietly on timeout without
        // failing, so each caller asserts the condition again afterwards.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Results posted to the main thread only run in Robolectric when the looper is idled,
            // so the condition could never turn true without this.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Runs callbacks posted between the last check and the exit.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void connectAndGoLoadsThePhotosAtTheirExifPositionsWithThumbnails() throws Exception {
        openProviderScreen();
        screen.get().findViewById(R.id.dropboxConnectButton).performClick();
        // Pausing and resuming mimics returning to the screen after sign-in; the Go button is
        // expected to be visible only after that.
        screen.pause().resume(); // back from the sign-in
        View go = screen.get().findViewById(R.id.dropboxGoButton);
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();

        Map<String, LatLng> expected = new HashMap<>();
        expected.put("berlin.jpg", new LatLng(52.52, 13.405));
        expected.put("new_york.jpg", new LatLng(40.7128, -74.006));
        expected.put("paris.jpg", new LatLng(48.8566, 2.3522));
        expected.put("potsdam.jpg", new LatLng(52.3906, 13.0645));
        List<MediaItem> items = DataHolderSingleton.mediaDataArrayList;
        // Five items, four with positions: the four cities in expected, plus no_gps.jpg with none.
        waitFor(() -> items.size() == 5 && items.stream().filter(i -> i.getPosition() != null).count() == 4);

        assertEquals(5, items.size());
        List<Callable<Bitmap>> thumbnails = new ArrayList<>();
        // Loops over a copy, so a change to the shared list from another thread cannot break the
        // iteration.
        for (MediaItem item : new ArrayList<>(items)) {
            LatLng position = expected.get(item.getTitle());
            if (position == null) {
                assertEquals("no_gps.jpg", item.getTitle());
                assertNull(item.getPosition());
            } else {
                // Tolerance is 1e-4 degrees; for example, berlin.jpg passes with any latitude from
                // 52.5199 to 52.5201.
                assertEquals(item.getTitle(), position.latitude, item.getPosition().latitude, 1e-4);
                assertEquals(item.getTitle(), position.longitude, item.getPosition().longitude, 1e-4);
            }
            assertNotNull(item.getDateTaken());
            // Only builds the load here; it runs later on the executor, bound to this item's
            // Picasso and thumbnail URI.
            thumbnails.add(() -> item.getPicasso().load(item.getThumbUri()).get());
        }
        // Picasso's get() blocks, so it runs off the main thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            for (Callable<Bitmap> thumbnail : thumbnails) {
                // Each load gets 20 seconds. A timeout or a load failure thrown by get fails the
                // test. Every thumbnail must be 64 by 48 pixels.
                Bitmap bitmap = executor.submit(thumbnail).get(20, TimeUnit.SECONDS);
                assertEquals(64, bitmap.getWidth());
                assertEquals(48, bitmap.getHeight());
            }
        } finally {
            // Interrupts a load still running after a timeout, so its thread does not outlive the
            // test.
            executor.shutdownNow();
        }
    }

    @Test
    public void anUnknownTokenIsReportedAsInvalid() throws Exception {
        // Storing a token beforehand lets Go be pressed without going through Connect.
        UserPreferencesHandler.writeValue(RuntimeEnvironment.getApplication(), "pref_key_dropbox_access_token", "expired-token");
        openProviderScreen();
        screen.get().findViewById(R.id.dropboxGoButton).performClick();

        waitFor(() -> shownToastContains("invalid_access_token"));
        assertTrue(shownToastContains("invalid_access_token"));
        // A rejected token must leave the list empty.
        assertEquals(0, DataHolderSingleton.mediaDataArrayList.size());
    }

    private static boolean shownToastContains(String text) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The shadow keeps the toast's text in a private field named text, so it is read by
            // reflection. A toast without text gives null and is skipped.
            String shown = ReflectionHelpers.getField(shadowOf(toast), "text");
            if (shown != null && shown.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
