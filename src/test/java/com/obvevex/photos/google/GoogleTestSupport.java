package com.obvevex.photos.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.obvevex.photos.Device;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.utils.GlideFallbackErrorListener;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.utils.GlideUrlNoToken;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the Google Drive and Google Photos tests share: sign-in, waiting, photo folders, link checks. */
final class GoogleTestSupport {

    static final String ACCOUNT = "tester@example.com";

    private GoogleTestSupport() {
    }

    /** Resets the static app state that outlives a test in Robolectric's sandbox, and names the device's Google account. */
    static void resetAppState() {
        UserPreferencesHandler.CACHE.clear();
        DataHolderSingleton.resetMainList();
        DataHolderSingleton.dataLoaded = false;
        // A main screen an earlier test left alive would still answer EventBus events.
        if (MainAppActivity.singletone != null) EventBus.getDefault().unregister(MainAppActivity.singletone);
        // What the manifest's androidx.startup provider does on a device; Robolectric doesn't run it.
        try {
            AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent(WorkManagerInitializer.class);
        } catch (IllegalStateException alreadyInitialized) {
        }
        System.setProperty(SignInHubActivity.ACCOUNT_PROPERTY, ACCOUNT);
    }

    /** Runs the sign-in screen that caller opened and hands its result back to caller. */
    static void signIn(Activity caller) {
        Device.signInWithGoogle(caller);
    }

    /** Idles the main looper until the condition holds; fails after 20 s. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    static List<MediaItem> loadedItems() {
        return new ArrayList<>(DataHolderSingleton.mediaDataArrayList);
    }

    static MediaItem item(String name) {
        for (MediaItem item : loadedItems()) {
            if (item.getName().equals(name)) return item;
        }
        throw new AssertionError(name + " not loaded");
    }

    static void assertPosition(double latitude, double longitude, MediaItem item) {
        assertEquals(item.getName() + " latitude", latitude, item.getPosition().latitude, 1e-4);
        assertEquals(item.getName() + " longitude", longitude, item.getPosition().longitude, 1e-4);
    }

    static void copySample(String name, File to) throws Exception {
        to.getParentFile().mkdirs();
        Files.copy(new File("stubs/sample-photos", name).toPath(), to.toPath());
    }

    static int status(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Waits until the item's thumbnail link has expired, then reports a failed load of it to a
     * fallback listener made as the map makes its own, and waits for the item's new thumbnail.
     */
    static String refreshExpiredThumbnail(Activity activity, MediaItem item) throws Exception {
        String expired = item.getThumbUri().toString();
        waitFor("the thumbnail link to expire", () -> {
            try {
                return status(expired) == 403;
            } catch (Exception e) {
                return false;
            }
        });
        ImageView imageView = new ImageView(activity);
        new GlideFallbackErrorListener(activity, Glide.with(activity), false, 100, 100, true, false, 300)
                .onLoadFailed(null, new GlideUrlNoToken(item, imageView, item.getThumbUri(), item.getCacheKey(false)), new DrawableImageViewTarget(imageView), true);
        waitFor("a refreshed thumbnail", () -> !item.getThumbUri().toString().equals(expired));
        return item.getThumbUri().toString();
    }
}
