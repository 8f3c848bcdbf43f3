/*
 * Drives the whole app once inside Robolectric and reports what it ends up showing. Device copies
 * in the photo folder, launches MainAppActivity and waits until loading finishes or 120 s pass.
 * When -Dprovider is given, chooseProvider plays the user's taps to switch to that cloud provider,
 * and the wait is repeated. Only then is the window drawn and the state printed. describe turns
 * each visible marker into its photos through MapReadout, and magicDot reads the mMagicDots flag
 * of the marker's renderer by reflection.
 */
package com.obvevex.photos.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.obvevex.photos.Device;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.R;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.map.MapReadout;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.stream.Collectors;

/**
 * The app's start under Robolectric (its host here), outside the default test run (README):
 * mvn test -Pstart [-Dphotos=FOLDER] [-Dprovider=NAME]. Plays the device's part (Device), launches the app through its
 * launcher intent, runs until the load and the background passes are done, then writes a PNG of the
 * window to target/ (where native graphics run) and prints what the map shows and the app's log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // App log lines go to standard output only while the app loads and switches provider; the
        // stream is reset to null before the readout, so the report below stays free of them.
        ShadowLog.stream = System.out;
        // Without -Dphotos the folder is stubs/sample-photos, resolved against the working
        // directory.
        Device.install(new File(System.getProperty("photos", "stubs/sample-photos")));
        MainAppActivity activity = Device.launch();
        // False means the 120 000 ms ran out; the run goes on and the report says loading was
        // still running, rather than failing the test.
        boolean done = Device.runUntilLoaded(120_000);
        String provider = System.getProperty("provider", "");
        // The default empty string skips the switch and leaves whichever provider the app starts
        // with.
        if (!provider.isEmpty()) {
            chooseProvider(activity, provider);
            // The first result is overwritten, so the report describes only the load after the
            // switch.
            done = Device.runUntilLoaded(120_000);
        }
        ShadowLog.stream = null;

        View window = activity.getWindow().getDecorView();
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            // Bitmap.createBitmap rejects a zero width or height, so a window that was never laid
            // out (0 x 0) still gets a 1 x 1 bitmap instead of an exception.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window drawn to " + png.getAbsolutePath());
        }

        // The provider is read back from the app's own preference rather than taken from
        // -Dprovider.
        System.out.println("Loading from " + UserPreferencesHandler.readValue(activity, "pref_data_provider") + " " + (done ? "finished" : "still running after 120 s"));
        System.out.println("The app holds " + DataHolderSingleton.mediaDataArrayList.size() + " photos and videos: " + DataHolderSingleton.mediaDataArrayList.stream()
                .map(item -> item.getTitle() + " (" + item.getFolderName() + ")").collect(Collectors.joining(", ")));
        GoogleMap map = Device.map(activity, R.id.fragment);
        System.out.println("The map (camera " + map.getCameraPosition() + ") shows:");
        for (Marker marker : map.getMarkers())
            if (marker.isVisible())
                System.out.println("  " + describe(activity, marker));
        System.out.println("and " + map.getPolylines().size() + " lines, " + map.getTileOverlays().size() + " tile overlays.");
    }

    /**
     * The user's part for -Dprovider=NAME: connects that cloud provider on the provider screen (opened from
     * the drawer's Change button) and presses its Go; Google Photos, which has no button there, is reached
     * through the map's provider switch as the last cloud provider.
     */
    static void chooseProvider(MainAppActivity main, String provider) throws Exception {
        if (provider.equals("Google Photos")) {
            UserPreferencesHandler.writeValue(main, "pref_last_cloud_provider", provider);
            main.findViewById(R.id.button_provider_switch).performClick();
            // A condition that never holds makes this a plain 500 ms wait for the switch's work to
            // run.
            Device.runUntil(() -> false, 500);
            Device.signInWithGoogle(main);
            // The dialog is declined only if an AlertDialog is showing within 10 s; otherwise the
            // method returns without pressing anything.
            if (Device.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10_000))
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // no location history now
            return;
        }
        // Opens the drawer and waits 300 ms before reaching into its header view for the Change
        // button.
        main.findViewById(R.id.drawer_menu_button).performClick();
        Device.runUntil(() -> false, 300);
        ((NavigationView) main.findViewById(R.id.drawer)).getHeaderView(0).findViewById(R.id.changeDataProviderButton).performClick();
        // Under Robolectric the Change button's startActivity only records the intent. The
        // selection screen is built from that intent, and setup takes it through create, start and
        // resume.
        ActivityController<DataProviderSelectionDialogActivity> controller =
                Robolectric.buildActivity(DataProviderSelectionDialogActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        DataProviderSelectionDialogActivity screen = controller.get();
        int go;
        switch (provider) {
            case "PhotoPrism":
                screen.findViewById(R.id.photoPrismConnectButton).performClick();
                // The connect button opens a login dialog, which is taken as the most recent
                // dialog. It is filled from -Dphotoprism.url, .user and .password, with local
                // defaults.
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                ((EditText) dialog.findViewById(R.id.urlEditView)).setText(System.getProperty("photoprism.url", "http://127.0.0.1:2342"));
                ((EditText) dialog.findViewById(R.id.userEditView)).setText(System.getProperty("photoprism.user", "admin"));
                ((EditText) dialog.findViewById(R.id.passwordEditView)).setText(System.getProperty("photoprism.password", "photoprism"));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                go = R.id.photoPrismGoButton;
                break;
            case "OneDrive":
                screen.findViewById(R.id.oneDriveConnectButton).performClick();
                go = R.id.oneDriveGoButton;
                break;
            case "Dropbox":
                screen.findViewById(R.id.dropboxConnectButton).performClick();
                // Pausing and resuming runs the screen's onResume, where the token from the
                // sign-in just started is read.
                controller.pause().resume(); // back from the sign-in
                go = R.id.dropboxGoButton;
                break;
            case "Google Drive":
                ((ViewGroup) screen.findViewById(R.id.googleSignInButton)).getChildAt(0).performClick();
                Device.signInWithGoogle(screen);
                go = R.id.googleDriveGoButton;
                break;
            default:
                throw new IllegalArgumentException("-Dprovider: PhotoPrism, OneDrive, Dropbox, Google Drive or Google Photos");
        }
        View goButton = screen.findViewById(go);
        // A visible, enabled Go button is taken as the sign of a finished connection; up to 30 s
        // are allowed.
        if (!Device.runUntil(() -> goButton.getVisibility() == View.VISIBLE && goButton.isEnabled(), 30_000))
            throw new IllegalStateException(provider + " did not connect (is its stand-in server running and the setting pointing at it?)");
        goButton.performClick();
    }

    /** A marker with the photos it stands for (the map fragment's cluster renderers). */
    static String describe(MainAppActivity activity, Marker marker) throws Exception {
        // Markers without photos are shown only by position and, if one is set, their tag.
        Collection<MediaItem> items = MapReadout.items(activity, marker);
        if (items.isEmpty())
            return "marker at " + marker.getPosition() + (marker.getTag() != null ? " (" + marker.getTag() + ")" : "");
        // Magic dot is checked first, then the count. A marker that is not a dot and has 3 items
        // reads "cluster of 3" with its position and the sorted titles; one item reads "photo".
        return (magicDot(activity, marker) ? "magic dot of " + items.size() : items.size() > 1 ? "cluster of " + items.size() : "photo") + " at " + marker.getPosition() + ": "
                + items.stream().map(MediaItem::getTitle).sorted().collect(Collectors.joining(", "));
    }

    /** Whether the marker is one of the magic dots (the first renderer, drawn besides the photo markers while they are on). */
    static boolean magicDot(MainAppActivity activity, Marker marker) throws Exception {
        Object renderer = MapReadout.renderer(activity, marker);
        if (renderer == null)
            return false;
        // getDeclaredField looks only at the renderer's own class, not at its superclasses, and
        // throws NoSuchFieldException if the field is not declared there. setAccessible lets a
        // non-public field be read.
        Field dots = renderer.getClass().getDeclaredField("mMagicDots");
        dots.setAccessible(true);
        return dots.getBoolean(renderer);
    }
}
