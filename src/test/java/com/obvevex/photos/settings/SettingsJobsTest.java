/*
 * Installs sample photos, launches MainAppActivity through Device and waits for the first load,
 * then works the app the way a user would: drawer items, the map's ⋮ popup menu, alert dialogs and
 * bottom sheets. It checks the results in stored preferences, DataHolderSingleton's list, the
 * media list cache, map markers and the intents the app starts. Before each test, setUp clears the
 * static caches and starts a local PlayStoreServer; its details URL reaches AppUpdateChecker
 * through a system property, and tearDown removes that property and stops the server. The helpers
 * in the second half find views by walking the view tree depth-first.
 */
package com.obvevex.photos.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.obvevex.photos.Device;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.cache.CountriesORM;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.loader.provider.MediaItemListCacheHelper;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.map.MapReadout;
import com.obvevex.photos.preferences.PreferencesAppActivity;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.utils.LogUtil;
import com.obvevex.photos.utils.play_store.AppUpdateChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import standin.playstore.PlayStoreServer;

/**
 * Jobs 8, 40, 42, 43, 47 and 48 from the app's start on the sample photos: reload and the
 * background-processes sheet, hidden folders, the settings screen, the status check, feedback and
 * links, and the update notice (Play Store stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * The application context, used for preferences, system services and the content resolver.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new server for each test: started in setUp and stopped in tearDown.
     */
    private PlayStoreServer playStore;

    @Before
    public void setUp() throws Exception {
        UserPreferencesHandler.CACHE.clear();
        DataHolderSingleton.resetMainList();
        DataHolderSingleton.dataLoaded = false;
        // The update check asks the stand-in, which offers the installed version unless a test says otherwise.
        playStore = new PlayStoreServer(0, "9.12.01");
        playStore.start();
        // Set after start() and read from the running server, so the URL names the port the server
        // actually bound.
        System.setProperty(AppUpdateChecker.DETAILS_URL_PROPERTY, playStore.getDetailsUrl(context.getPackageName()));
    }

    @After
    public void tearDown() {
        // The property is cleared first so nothing that reads it afterwards sees the URL of a
        // stopped server.
        System.clearProperty(AppUpdateChecker.DETAILS_URL_PROPERTY);
        playStore.stop();
    }

    /**
     * Installs the given folder, launches the app and returns the activity after waiting up to 60
     * s for the first load.
     */
    private MainAppActivity start(File photos) throws Exception {
        Device.install(photos);
        MainAppActivity activity = Device.launch();
        assertTrue(Device.runUntilLoaded(60_000));
        return activity;
    }

    @Test
    public void job40_hidingAFolderRemovesItsPhotosFromTheMap() throws Exception {
        // A folder outside the Camera folder, so hiding Camera still leaves one photo.
        File trips = new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/Trips");
        trips.mkdirs();
        // The same picture as paris under a new name, so its title "eiffel" tells it apart on the
        // map.
        Files.copy(new File("stubs/sample-photos/paris.jpg").toPath(), new File(trips, "eiffel.jpg").toPath());
        Device.install(new File("stubs/sample-photos"));
        // Added to the media store after installation so the launch below finds it.
        Device.media.add(new File(trips, "eiffel.jpg"));
        MainAppActivity activity = Device.launch();
        assertTrue(Device.runUntilLoaded(60_000));
        GoogleMap map = Device.map(activity, R.id.fragment);
        // Checks the photo is on the map first, so the final check shows a change.
        assertTrue(titlesOnMap(activity, map).contains("eiffel"));

        drawerItem(activity, R.id.action_hidden_folders);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView folders = dialog.getListView();
        String camera = null;
        // Checks every row and clicks each one whose text ends with "Camera"; camera keeps the
        // last such folder.
        for (int i = 0; i < folders.getCount(); i++) {
            String folder = folders.getItemAtPosition(i).toString();
            if (folder.endsWith("Camera")) {
                camera = folder;
                folders.performItemClick(null, i, i);
            }
        }
        assertNotNull(camera);
        // Confirming the dialog starts a reload, and the next line waits for it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Device.runUntilLoaded(60_000));

        // The preference stores the exact folder string from the list, as a one-element list.
        assertEquals(List.of(camera), UserPreferencesHandler.readValue(context, "pref_hidden_folders"));
        assertEquals(List.of("eiffel"), titles(DataHolderSingleton.mediaDataArrayList));
        // Compares TreeSets, so the order of markers plays no part; markers may update a little
        // after the list does, hence the 5 s wait.
        assertTrue(Device.runUntil(() -> titlesOnMap(activity, map).equals(new TreeSet<>(List.of("eiffel"))), 5000));
    }

    @Test
    public void job8_clearCacheAndReloadEmptiesTheCacheFileAndLoadsAgain() throws Exception {
        MainAppActivity activity = start(new File("stubs/sample-photos"));
        // After the start, the cache stored under "Local Storage" holds all five sample items.
        assertEquals(5, MediaItemListCacheHelper.restoreCachedMediaItemArrayList("Local Storage").size());
        // Paris leaves the device: the cached list still has it, only a load from the device drops it.
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "title = ?", new String[]{"paris"});

        // Records the cache size seen while the lock is held.
        List<Integer> cacheSizes = new ArrayList<>();
        optionsMenuItem(activity, R.id.action_clear_cache_and_reload);
        // The loader stops at the cache while the test holds it (MediaItemListCacheHelper locks on the app).
        synchronized (MyApplication.get()) {
            // Clicking while holding the application's monitor makes the reload stop at the cache,
            // so the read on the next line shows the cache after clearing and before any new
            // write.
            clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
            cacheSizes.add(MediaItemListCacheHelper.restoreCachedMediaItemArrayList("Local Storage").size());
        }
        // Waiting starts only after the monitor is released, because the loader cannot finish
        // while the test holds it.
        assertTrue(Device.runUntilLoaded(60_000));

        // 0 proves that the clear happened before the reload wrote its cache.
        assertEquals(List.of(0), cacheSizes);
        // Paris, deleted above, is gone; titles() returns the titles sorted.
        assertEquals(List.of("berlin", "new_york", "no_gps", "potsdam"), titles(DataHolderSingleton.mediaDataArrayList));
        // The reload wrote the cache again with the four remaining items.
        assertEquals(4, MediaItemListCacheHelper.restoreCachedMediaItemArrayList("Local Storage").size());
    }

    @Test
    public void job8_backgroundSheetCancelsTheLoadAndStartsThePlacesPass() throws Exception {
        MainAppActivity activity = start(new File("stubs/sample-photos"));
        optionsMenuItem(activity, R.id.action_clear_cache_and_reload);
        View sheet;
        Thread heldLoader;
        // The monitor holds the loader at the cache so the cancel below reaches it before it gets
        // past that point.
        synchronized (MyApplication.get()) {
            clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
            // The thread is captured before cancelling so the test can join it once the lock is
            // released.
            heldLoader = activity.mRunningMediaLoadingTask;
            // the loader is held at the cache: the sheet (drawer header spinner) offers to cancel it
            header(activity).findViewById(R.id.loadingProgressBar).performClick();
            // The tag is used exactly as the app registers it.
            sheet = sheet(activity, "LocalProcsBSFragmentd");
            assertEquals(View.VISIBLE, sheet.findViewById(R.id.cancelMediaItemsTaskButton).getVisibility());
            sheet.findViewById(R.id.cancelMediaItemsTaskButton).performClick();
        }
        // Joins after leaving the synchronized block; joining inside it would keep the held loader
        // from ever proceeding.
        heldLoader.join(30_000);
        assertTrue(Device.runUntilLoaded(60_000));
        // The cancelled load comes after the cache was cleared, so nothing is listed.
        assertTrue(DataHolderSingleton.mediaDataArrayList.isEmpty());
        TextView mediaStatus = sheet.findViewById(R.id.mediaItemsStatusTextView);
        assertTrue(Device.runUntil(() -> "Finished".equals(mediaStatus.getText().toString()), 5000));

        // the map's reload button loads again
        activity.findViewById(R.id.reload_button).performClick();
        assertTrue(Device.runUntilLoaded(60_000));
        // Paris was not deleted in this test, so all five items come back.
        assertEquals(5, DataHolderSingleton.mediaDataArrayList.size());

        // clear the places, then the sheet's start button resolves them again
        sheet.findViewById(R.id.clearGeoCacheButton).performClick();
        // Confirms clearing the place cache; the country table is empty right after.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, CountriesORM.getCountries().size());
        sheet.findViewById(R.id.startGeoTaskButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("Starting Geo Coder process..."));
        TextView geoStatus = sheet.findViewById(R.id.geoStatusTextView);
        // Waits for both the status text and at least four countries, since the status can read
        // "Finished" before the countries are counted.
        assertTrue(Device.runUntil(() -> "Finished".equals(geoStatus.getText().toString()) && CountriesORM.getCountries().size() >= 4, 30_000));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.startGeoTaskButton).getVisibility());
        // Checks the resolved country of the paris item after the pass.
        for (MediaItem item : DataHolderSingleton.mediaDataArrayList)
            if (item.getTitle().equals("paris"))
                assertEquals("France", item.getCountryName());
    }

    @Test
    public void job42_aSettingChangedOnTheSettingsScreenReachesTheApp() throws Exception {
        MainAppActivity activity = start(new File("stubs/sample-photos"));
        // The preference starts as false, so the click below toggles it to true.
        assertEquals(false, UserPreferencesHandler.readValue(context, "pref_exclude_png"));
        drawerItem(activity, R.id.action_all_settings);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesAppActivity.class.getName(), next.getComponent().getClassName());
        // Builds the activity from the intent that the drawer item started.
        Activity settings = Robolectric.buildActivity(PreferencesAppActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();

        // Uses the first ListView found in the window, which holds the framework Preference rows.
        ListView list = findView(settings.getWindow().getDecorView(), ListView.class);
        int row = -1;
        // Scans every row and keeps the index of the last one whose Preference key matches.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof android.preference.Preference
                    && "pref_exclude_png".equals(((android.preference.Preference) list.getItemAtPosition(i)).getKey()))
                row = i;
        // A click on the row toggles the preference; the idle then runs its handlers.
        list.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();

        assertEquals(true, UserPreferencesHandler.readValue(context, "pref_exclude_png"));
        // Lets any load that the change triggered finish before the test ends.
        assertTrue(Device.runUntilLoaded(60_000));
    }

    @Test
    public void job43_statusSheetReportsLocationServicesOffAndLinksToTheirSettings() throws Exception {
        Device.install(new File("stubs/sample-photos"));
        // Location is switched off before launch so the status check at start already sees it.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        MainAppActivity activity = Device.launch();
        // Idles the looper without waiting for the load, since the status icon shows up
        // independently of it.
        ShadowLooper.idleMainLooper();
        View statusIcon = header(activity).findViewById(R.id.statusImageView);
        assertEquals(View.VISIBLE, statusIcon.getVisibility());
        // The issues text must appear somewhere in the window.
        assertNotNull(findText(activity.getWindow().getDecorView(), activity.getString(R.string.status_issues)));

        statusIcon.performClick();
        View sheet = sheet(activity, "StatusBSFragment");
        // The icon's drawable is identified by the resource id it was created from.
        assertEquals(R.drawable.ic_clear_24dp, shadowOf(((android.widget.ImageView) sheet.findViewById(R.id.gpsEnabledImageView)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.gpsEnabledFixButton).getVisibility());
        sheet.findViewById(R.id.gpsEnabledFixButton).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Lets the start's load finish before the test ends.
        assertTrue(Device.runUntilLoaded(60_000));
    }

    @Test
    public void job47_feedbackMailCarriesTheLogLines() throws Exception {
        MainAppActivity activity = start(new File("stubs/sample-photos"));
        // the mail app reads the attachments through the manifest's FileProvider
        Robolectric.buildContentProvider(FileProvider.class).create(context.getPackageManager()
                .resolveContentProvider(context.getPackageName() + ".FILE_PROVIDER_AUTHORITY", PackageManager.GET_META_DATA));
        // Logs a line that the attached log is then expected to contain.
        LogUtil.i("SettingsJobsTest", "a line for the feedback");

        drawerItem(activity, R.id.action_feedback);
        // Confirms the feedback dialog, and the app then starts the chooser.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent as its extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("feedback@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body carries a provider summary for the five loaded items.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Local Storage / 0 000000 / 5 items"));
        String customLog = null;
        // Finds the attachment whose last path segment is "Custom Log.txt" and reads it as UTF-8.
        for (Uri uri : mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM))
            if (uri.getLastPathSegment().equals("Custom Log.txt"))
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    customLog = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
        assertNotNull(customLog);
        // Log lines take the form "i - tag: message" followed by a newline.
        assertTrue(customLog.contains("i - SettingsJobsTest: a line for the feedback\n"));
        // Toasts are written to the same log.
        assertTrue(customLog.contains(" - Toast: "));
    }

    @Test
    public void job47_helpTellAFriendMoreAppsAndPrivacyOpenTheirLinks() throws Exception {
        MainAppActivity activity = start(new File("stubs/sample-photos"));
        optionsMenuItem(activity, R.id.menu_item_help);
        // Help is started through the application, so it is read from the application's shadow,
        // not the activity's.
        assertEquals(Uri.parse("https://www.example.org/help"), shadowOf(activity.getApplication()).getNextStartedActivity().getData());
        optionsMenuItem(activity, R.id.action_more_apps);
        // The developer page link ends with an empty id.
        assertEquals("https://play.google.com/store/apps/dev?id=", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        optionsMenuItem(activity, R.id.menu_item_tell_a_friend);
        String storeLink = "https://play.google.com/store/apps/details?id=com.obvevex.photos";
        // Tell a friend copies the store link to the clipboard and also shares it in a chooser.
        assertEquals(storeLink, ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(storeLink, share.getStringExtra(Intent.EXTRA_TEXT));

        // the privacy link on the provider screen (drawer header: Change)
        activity.findViewById(R.id.drawer_menu_button).performClick();
        ShadowLooper.idleMainLooper();
        header(activity).findViewById(R.id.changeDataProviderButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The class to build is read from the intent, not named in the test.
        Activity providers = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        providers.findViewById(R.id.privacyTextView).performClick();
        assertEquals(Uri.parse("https://www.example.org/privacy"), shadowOf(providers).getNextStartedActivity().getData());
    }

    @Test
    public void job48_aNewerVersionInTheStoreShowsTheUpdateNotice() throws Exception {
        // The newer version is set before launch so the check at start finds it.
        playStore.setVersion("9.13.0");
        MainAppActivity activity = start(new File("stubs/sample-photos"));
        String notice = activity.getString(R.string.update_available);
        // the check waits 5 s after the start, then asks the store
        assertTrue(Device.runUntil(() -> findText(activity.getWindow().getDecorView(), notice) != null, 20_000));

        // The notice's parent is taken as the snackbar view, and its action button is then
        // searched inside it.
        View snackbar = (View) findText(activity.getWindow().getDecorView(), notice).getParent();
        findText(snackbar, activity.getString(R.string.update)).performClick();
        // The update action opens the store's market URI for the package.
        assertEquals(Uri.parse("market://details?id=com.obvevex.photos"), shadowOf(activity).getNextStartedActivity().getData());
    }

    // ---- the user's hands

    private static NavigationView drawer(Activity activity) {
        return activity.findViewById(R.id.drawer);
    }

    private static View header(Activity activity) {
        // Header index 0, where the drawer keeps its status icon, spinner and Change button.
        return drawer(activity).getHeaderView(0);
    }

    private static void drawerItem(Activity activity, int id) {
        // Runs the drawer's item action as a tap would, and the idle lets its handler run.
        drawer(activity).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Opens the map's ⋮ menu (a popup window) and taps the item. */
    private static void optionsMenuItem(Activity activity, int id) {
        // The menu opens as a separate window, so the search below goes through every window root,
        // not the activity's own views.
        activity.findViewById(R.id.options_menu_button).performClick();
        ShadowLooper.idleMainLooper();
        for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView list = findView(root, ListView.class);
            // Skips windows that have no list or whose first entry isn't a MenuItem, such as the
            // activity's own window.
            if (list == null || !(list.getAdapter().getItem(0) instanceof android.view.MenuItem))
                continue;
            for (int i = 0; i < list.getCount(); i++)
                if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                    // Clicks the matching row, idles so the item's action runs, and stops.
                    list.performItemClick(null, i, i);
                    ShadowLooper.idleMainLooper();
                    return;
                }
        }
        // Reached when no window lists the id, so a missing menu item fails the test.
        throw new AssertionError("no options menu item " + id);
    }

    private static void clickLatestDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idles so the button's handler and whatever it posts have run before the test continues.
        ShadowLooper.idleMainLooper();
    }

    private static View sheet(MainAppActivity activity, String tag) {
        // Runs the pending transaction so the fragment opened by the previous click can be found
        // by its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(fragment);
        return fragment.getView();
    }

    // ---- reading the screen

    private static List<String> titles(List<MediaItem> items) {
        List<String> titles = new ArrayList<>();
        // Copies the list before reading because the loader may still change the shared list.
        for (MediaItem item : new ArrayList<>(items))
            titles.add(item.getTitle());
        // A null comparator sorts the titles in natural String order, so the order is fixed.
        titles.sort(null);
        return titles;
    }

    /**
     * Collects the titles of the items behind each visible marker; hidden markers are skipped.
     */
    private static TreeSet<String> titlesOnMap(MainAppActivity activity, GoogleMap map) {
        TreeSet<String> titles = new TreeSet<>();
        try {
            for (Marker marker : map.getMarkers())
                if (marker.isVisible())
                    for (MediaItem item : MapReadout.items(activity, marker))
                        titles.add(item.getTitle());
        } catch (Exception e) {
            // Wraps any exception so the method can be called from the lambdas in runUntil.
            throw new AssertionError(e);
        }
        return titles;
    }

    /**
     * Searches depth-first in pre-order and returns the first match, which may be the starting
     * view itself, or null.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Matches only when the whole text is equal, not a part of it, and returns the first match
     * depth-first or null.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
