/*
 * Runs the OneDrive flow under Robolectric against a local OneDriveServer, which the app reaches
 * through the onedrive.api.base system property. Each test connects on the provider selection
 * screen, presses Go, waits for the OneDrive loading task to end, and then checks the loaded
 * items, disconnecting, the refresh of expired thumbnail URLs, or the toast shown for a missing
 * folder. Static state is reset before and after every test so runs in one JVM don't see each
 * other's data: DataHolderSingleton's list and load flag, and the preferences cache.
 */
package com.obvevex.photos.onedrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.Device;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.R;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.provider.BaseLoader;
import com.obvevex.photos.data.loader.provider.cloud_onedrive.MediaLoadingTaskOneDrive;
import com.obvevex.photos.data.loader.utils.GlideFallbackErrorListener;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.main_view_types.main_view_rv.all.RVViewHolderBaseClass;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.onedrive.OneDriveServer;

/** Job 4 (connect OneDrive, load, disconnect) and job 10 (expired thumbnail URLs) against the OneDrive stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OneDriveTest {

    private OneDriveServer server;
    private ActivityController<MainAppActivity> mainController;

    @Before
    public void startServer() throws Exception {
        // Pages of 2 items, so the load follows nextLinks; thumbnail URLs live 3 s.
        server = new OneDriveServer(0, Paths.get("stubs/sample-photos"), 2, 3000L);
        server.start();
        // The server address is read back after start and set before any activity exists, so every
        // request of the test goes to this server; stopServer clears it again.
        System.setProperty("onedrive.api.base", server.getBaseUrl());
        // Static state outlives a test in the same JVM, so it is reset before Device.startProcess
        // and before any screen is built.
        DataHolderSingleton.resetMainList();
        DataHolderSingleton.dataLoaded = false;
        UserPreferencesHandler.CACHE.clear();
        Device.startProcess();
    }

    @After
    public void stopServer() {
        // mainController is only set by connectAndLoad, so a test that failed before that point
        // skips the activity teardown.
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("onedrive.api.base");
        DataHolderSingleton.resetMainList();
        UserPreferencesHandler.CACHE.clear();
    }

    @Test
    public void connectAndGoLoadsThePhotosAtTheirPositionsThenDisconnectSignsOut() throws Exception {
        connectAndLoad();

        Map<String, MediaItem> items = new HashMap<>();
        for (MediaItem item : DataHolderSingleton.mediaDataArrayList) {
            items.put(item.getName(), item);
        }
        // Five items arrive in pages of two, so the load has to follow nextLinks over three pages
        // (2 + 2 + 1). Keying by name also checks that the names are distinct, because a duplicate
        // name would shrink the map below 5.
        assertEquals(5, items.size());
        assertPosition(52.52, 13.405, items.get("berlin.jpg"));
        assertPosition(40.7128, -74.006, items.get("new_york.jpg"));
        assertPosition(48.8566, 2.3522, items.get("paris.jpg"));
        assertPosition(52.3906, 13.0645, items.get("potsdam.jpg"));
        // The date taken must match this instant to the millisecond, which means it is read as
        // UTC.
        assertEquals(Instant.parse("2024-05-01T10:00:00Z").toEpochMilli(), items.get("berlin.jpg").getDateTaken().getTimeInMillis());

        DataProviderSelectionDialogActivity screen = Robolectric.buildActivity(DataProviderSelectionDialogActivity.class).setup().get();
        TextView state = screen.findViewById(R.id.oneDriveConnectedToTextView);
        assertEquals("Connected to OneDrive", state.getText().toString());
        // Pressing connect while already connected opens a confirming AlertDialog, and its
        // positive button confirms the disconnect.
        screen.findViewById(R.id.oneDriveConnectButton).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A finished sign-out shows as the label reverting and the stored accountType being
        // removed from the authenticator's preferences.
        idleUntil(() -> state.getText().toString().equals(screen.getString(R.string.not_connected_to_onedrive)));
        assertNull(screen.getSharedPreferences("DisambiguationAuthenticatorPrefs", Context.MODE_PRIVATE).getString("accountType", null));
    }

    @Test
    public void anExpiredThumbnailUrlIsRefreshed() throws Exception {
        MainAppActivity main = connectAndLoad();
        MediaItem item = DataHolderSingleton.mediaDataArrayList.get(0);
        Uri expired = item.getThumbUri();
        Uri expiredLarge = item.getUri();
        // Thumbnail URLs live 3 s, so this polls the server until the old URL answers 403. The 20
        // s bound of idleUntil leaves ample room.
        idleUntil(() -> status(expired) == 403);

        // A list's load of the expired thumbnail (not in Glide's cache) fails; the fallback asks
        // MainAppActivity for fresh URLs and loads the image from them.
        Thread clearCache = new Thread(() -> Glide.get(main).clearDiskCache());
        clearCache.start();
        clearCache.join();
        ImageView imageView = new ImageView(main);
        // Giving the view a 100 × 100 size lets Glide resolve its target size instead of waiting
        // for a layout pass.
        imageView.layout(0, 0, 100, 100);
        RVViewHolderBaseClass.useGlide(main, Glide.with(main), new GlideFallbackErrorListener(main, Glide.with(main), false), item, imageView);

        // The fallback has to replace both the thumbnail URL and the full URL with ones the server
        // accepts, and the view must end up with a bitmap.
        idleUntil(() -> !item.getThumbUri().equals(expired));
        assertEquals(200, status(item.getThumbUri()));
        assertNotEquals(expiredLarge, item.getUri());
        assertEquals(200, status(item.getUri()));
        idleUntil(() -> imageView.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aMissingFolderToScanLoadsNothingAndSaysWhy() throws Exception {
        // Set before connecting, so the load asks the server for a folder it lacks; the toast then
        // carries the server's error code, its message and HTTP 404.
        UserPreferencesHandler.writeValue(RuntimeEnvironment.getApplication(), "pref_folder_to_scan", "Missing");

        connectAndLoad();

        assertEquals(0, DataHolderSingleton.mediaDataArrayList.size());
        assertTrue(ShadowToast.showedToast("itemNotFound: Item does not exist (HTTP 404)"));
    }

    /** Starts the app, connects OneDrive on the provider screen, presses Go and waits for the load. */
    private MainAppActivity connectAndLoad() throws Exception {
        // The main activity must exist before Go is pressed, because the running load is read from
        // its mRunningMediaLoadingTask field.
        mainController = Robolectric.buildActivity(MainAppActivity.class).setup();
        MainAppActivity main = mainController.get();
        DataProviderSelectionDialogActivity screen = Robolectric.buildActivity(DataProviderSelectionDialogActivity.class).setup().get();

        Button connect = screen.findViewById(R.id.oneDriveConnectButton);
        connect.performClick();
        // The connect button's label switching to the disconnect text marks a completed sign-in.
        idleUntil(() -> connect.getText().toString().equals(screen.getString(R.string.disconnect_from_onedrive)));

        screen.findViewById(R.id.oneDriveGoButton).performClick();
        idleUntil(() -> main.mRunningMediaLoadingTask instanceof MediaLoadingTaskOneDrive);
        // The task is captured once it exists, so the alive check keeps following this load even
        // if the field is later reassigned.
        BaseLoader task = main.mRunningMediaLoadingTask;
        idleUntil(() -> !task.isAlive());
        // After isAlive turns false, one more idle of the main looper delivers whatever the load
        // posted to the main thread.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static void assertPosition(double latitude, double longitude, MediaItem item) {
        LatLng position = item.getPosition();
        assertEquals(latitude, position.latitude, 1e-6);
        assertEquals(longitude, position.longitude, 1e-6);
    }

    /**
     * Returns the HTTP status code, or -1 when no response can be had at all, so a caller polling
     * for 403 keeps polling through connection errors.
     */
    private static int status(Uri uri) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            try {
                return connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /** Runs the main looper (where OneDrive callbacks arrive) until done, for at most about 20 s. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of idling plus a 20 ms sleep, about 20 s. The condition is evaluated
        // again after the loop, so a timeout fails with "timed out".
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
