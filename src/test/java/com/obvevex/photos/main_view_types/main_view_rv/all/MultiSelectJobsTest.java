/*
 * Drives the photo list's multi-select through Robolectric on a fresh install of the sample
 * photos, and checks each batch action against what is written back to the files and to the shared
 * media list. The setup opens the main screen, waits for loading, taps the known-locations view
 * and opens the subset screen that tap started, keeping its list for the helpers. Each test calls
 * select to start and grow the selection, then action to fire a menu item of the running action
 * mode. It answers the dialog or picker that appears, calls waitUntilDone, and reads photos again
 * through fresh. ActionModeHandler's static state is shared by all of this and is stopped after
 * every test.
 */
package com.obvevex.photos.main_view_types.main_view_rv.all;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.Device;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.R;
import com.obvevex.photos.Screens;
import com.obvevex.photos.data.exif.ExifHelper;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.place_picker.SimplePlacePickerActivity;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.subset.subset_preview.SubsetPreviewAppActivity;
import com.obvevex.photos.utils.UriHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 35: the list's multi-select (long press, then taps) on the device's photos, from the start's
 * map (latest-photos block → list); each action runs on every selected photo and changes its file.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiSelectJobsTest {
    /**
     * Tracks every activity opened through open so that stop can close them all.
     */
    private final Screens screens = new Screens();
    /**
     * Folder the samples were installed into; later checks build file paths from it and from the
     * folder two levels above it.
     */
    private File camera;
    private SubsetPreviewAppActivity subset;
    private RecyclerView list;

    @Before
    public void start() throws Exception {
        // Clears the shared static data and the preference cache, which otherwise outlive a test
        // in the same JVM, so the main screen has to load the photos again.
        DataHolderSingleton.resetMainList();
        DataHolderSingleton.dataLoaded = false;
        UserPreferencesHandler.CACHE.clear();
        camera = Device.install(new File("stubs/sample-photos"));
        // The package's launch intent, which starts the app's launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainAppActivity main = open(MainAppActivity.class, launch);
        // Allows up to 60 s for loading; if loading has not finished by then, the test fails here
        // rather than later.
        assertTrue(Device.runUntilLoaded(60_000));
        main.findViewById(R.id.knownLocationsView).performClick();
        // Robolectric only records the started intent, so the subset screen is opened by hand from
        // it on the next lines.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SubsetPreviewAppActivity.class.getName(), started.getComponent().getClassName());
        subset = open(SubsetPreviewAppActivity.class, started);
        list = subset.findViewById(R.id.recycler_view);
        // select searches the adapter's mItems, so the setup waits up to 5 s for the adapter to
        // have items.
        Device.runUntil(() -> list.getAdapter() != null && ((RVAllAdapter) list.getAdapter()).mItems.size() > 0, 5000);
    }

    @After
    public void stop() {
        // isActive decides between long press and tap in select, so a selection left running would
        // change how the next test selects.
        ActionModeHandler.stop();
        screens.closeAll();
    }

    @Test
    public void ratingKeywordsAndDateApplyToAllSelected() throws Exception {
        List<MediaItem> selected = select("berlin", "paris");

        action(R.id.action_change_rating);
        ListView stars = dialog().getListView();
        // The check below expects rating 4 from position 3, so the star list runs upward from one
        // star at position 0.
        stars.performItemClick(stars.getAdapter().getView(3, null, stars), 3, 3);
        waitUntilDone();
        for (MediaItem item : selected)
            assertEquals(Short.valueOf((short) 4), ExifHelper.getRating(subset, fresh(item), null));

        // Each finished action ends the selection, so the same two photos are selected again
        // before the next action.
        select("berlin", "paris");
        action(R.id.action_add_keyword);
        AlertDialog keyword = dialog();
        findEditText(keyword.getWindow().getDecorView()).setText("trip");
        keyword.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntilDone();
        for (MediaItem item : selected)
            assertEquals("trip", ExifHelper.getKeywords(subset, fresh(item)));

        select("berlin", "paris");
        action(R.id.action_remove_keyword);
        AlertDialog remove = dialog();
        findEditText(remove.getWindow().getDecorView()).setText("trip");
        remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntilDone();
        for (MediaItem item : selected)
            assertEquals("", item.getKeywords());

        select("berlin", "paris");
        action(R.id.action_set_date);
        DatePickerDialog date = (DatePickerDialog) subset.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // Calendar months are zero-based, so MARCH is 2 here, while the day is 3 as written.
        date.onDayOfMonthSelected(2018, Calendar.MARCH, 3);
        date.getDialog().findViewById(R.id.mdtp_ok).performClick();
        // Lets the time picker appear, which only follows the date picker's OK, before its own OK
        // is pressed.
        ShadowLooper.idleMainLooper();
        ((TimePickerDialog) subset.getSupportFragmentManager().findFragmentByTag("Timepickerdialog")).getDialog().findViewById(R.id.mdtp_ok).performClick();
        waitUntilDone();
        for (MediaItem item : selected) {
            Calendar written = ExifHelper.getDateTaken(subset, fresh(item));
            assertEquals(2018, written.get(Calendar.YEAR));
            assertEquals(Calendar.MARCH, written.get(Calendar.MONTH));
            assertEquals(3, written.get(Calendar.DAY_OF_MONTH));
        }
    }

    @Test
    public void setLocationFromThePlacePickerWritesItIntoAllSelected() throws Exception {
        // One photo without a position and one with, so the location is both added and replaced.
        List<MediaItem> selected = select("no_gps", "new_york");

        action(R.id.action_set_location);
        // The action starts the place picker for a result; the test opens it itself and later
        // hands its result back.
        Intent pick = shadowOf(subset).getNextStartedActivityForResult().intent;
        assertEquals(SimplePlacePickerActivity.class.getName(), pick.getComponent().getClassName());
        SimplePlacePickerActivity picker = open(SimplePlacePickerActivity.class, pick);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment)).getMapAsync(map::set);
        Device.runUntil(() -> map.get() != null, 2000);
        map.get().performMapClick(new LatLng(59.3293, 18.0686));
        // Taps the last marker on the map, the one the click above added; the tap ends the picker.
        map.get().performMarkerClick(map.get().getMarkers().get(map.get().getMarkers().size() - 1));
        assertTrue(picker.isFinishing());
        // Delivers the picker's result intent to the subset screen as RESULT_OK, which starts the
        // write.
        shadowOf(subset).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitUntilDone();

        for (MediaItem item : selected) {
            LatLng written = ExifHelper.getLocation(subset, fresh(item));
            assertNotNull(item.getName(), written);
            // Allows a difference of 1e-4 degrees between the written and the read coordinate.
            assertEquals(59.3293, written.latitude, 1e-4);
            assertEquals(18.0686, written.longitude, 1e-4);
        }
    }

    @Test
    public void moveHideAndDeleteActOnAllSelected() throws Exception {
        // Two levels above the camera folder: if the camera folder were root/a/b, this would be
        // root/Pictures. mkdirs returns false if it already exists, failing the assertion.
        File pictures = new File(camera.getParentFile().getParentFile(), "Pictures");
        assertTrue(pictures.mkdirs());
        List<MediaItem> moved = select("berlin", "potsdam");
        // The files are recorded before the move, since afterwards the items' URIs resolve to the
        // new location; the loop below pairs them by index.
        List<File> from = new ArrayList<>();
        for (MediaItem item : moved)
            from.add(UriHelper.getFileForUri(subset, item.getUri()));
        action(R.id.action_move);
        DirectoryChooserFragment chooser = null;
        // The directory chooser is a framework fragment, so it is looked up in getFragmentManager,
        // not the support manager.
        for (android.app.Fragment fragment : subset.getFragmentManager().getFragments())
            if (fragment instanceof DirectoryChooserFragment)
                chooser = (DirectoryChooserFragment) fragment;
        assertNotNull(chooser);
        // The chooser starts in /Pictures.
        chooser.getView().findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        waitUntilDone();
        for (int i = 0; i < moved.size(); i++) {
            assertFalse(from.get(i).exists());
            assertTrue(new File(pictures, from.get(i).getName()).exists());
            // After the move the item's own URI resolves to the file in Pictures.
            assertEquals(new File(pictures, from.get(i).getName()), UriHelper.getFileForUri(subset, moved.get(i).getUri()));
        }

        List<MediaItem> hidden = select("paris");
        action(R.id.action_hide);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntilDone();
        assertFalse(DataHolderSingleton.mediaDataArrayList.contains(hidden.get(0)));
        // Hiding removes paris from the shared list but leaves its file on disk.
        assertTrue(new File(camera, "paris.jpg").exists());

        List<MediaItem> deleted = select("berlin", "new_york");
        action(R.id.action_delete);
        AlertDialog confirm = dialog();
        // Nothing is deleted until the confirm dialog's positive button is pressed.
        assertTrue(new File(camera, "new_york.jpg").exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntilDone();
        // berlin was moved earlier, so its deletion is checked in Pictures.
        assertFalse(new File(pictures, "berlin.jpg").exists());
        assertFalse(new File(camera, "new_york.jpg").exists());
        for (MediaItem item : deleted)
            assertFalse(DataHolderSingleton.mediaDataArrayList.contains(item));
        // Of the five sample photos, paris was hidden and berlin and new_york deleted, leaving 5 −
        // 3 = 2.
        assertEquals(2, DataHolderSingleton.mediaDataArrayList.size());
    }

    @Test
    public void selectAllSelectsEveryPhotoAndShowOnMapOpensThemOnAMap() throws Exception {
        select("paris");
        // opening photos in their cloud app is for cloud photos only
        assertNull(mode().getMenu().findItem(R.id.action_open_external_app));
        action(R.id.action_select_all);
        ShadowLooper.idleMainLooper();
        // Select all reaches all five sample photos, not only the one selected by hand.
        assertEquals(5, handler().getSelectedItems().size());

        action(R.id.action_show_on_map);
        Intent started = shadowOf(subset).getNextStartedActivity();
        assertEquals(SubsetPreviewAppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("MAP", started.getStringExtra("switchTo"));
        // The map opens as a new subset screen whose data holder, found by the dataHolderId extra,
        // holds all five photos.
        assertEquals(5, DataHolderSingleton.getDataHolderById(started.getIntExtra("dataHolderId", -1)).getMediaDataArrayList().size());
    }

    // ---------------------------------------------------------------- helpers

    /** Long press on the first photo, taps on the others (the list's multi-select); returns the photos. */
    private List<MediaItem> select(String... titles) throws Exception {
        List<MediaItem> selected = new ArrayList<>();
        for (String title : titles) {
            RVAllAdapter adapter = (RVAllAdapter) list.getAdapter();
            int position = -1;
            // Skips header and show-more lines; if two photos share a name, the last one found is
            // used.
            for (int i = 0; i < adapter.mItems.size(); i++) {
                LineItem line = adapter.mItems.get(i);
                if (!line.isHeader && !line.isShowMoreItems && line.mediaItem.getName().equals(title))
                    position = i;
            }
            assertTrue("no " + title, position >= 0);
            final int at = position;
            // A view holder exists only for a bound, on-screen position, so the list is scrolled
            // and then polled for up to 2 s.
            list.scrollToPosition(at);
            Device.runUntil(() -> list.findViewHolderForAdapterPosition(at) != null, 2000);
            View photo = ((RVViewHolderBaseClass) list.findViewHolderForAdapterPosition(at)).main_view;
            // The first photo starts the selection by long press; once it is running, plain taps
            // add photos.
            if (ActionModeHandler.isActive())
                photo.performClick();
            else
                photo.performLongClick();
            // Runs the selection callbacks before the next photo is looked up.
            ShadowLooper.idleMainLooper();
            selected.add(adapter.mItems.get(at).mediaItem);
        }
        // Fails if any press did not change the selection.
        assertEquals(titles.length, handler().getSelectedItems().size());
        return selected;
    }

    private ActionModeHandler handler() throws Exception {
        // mActionHandler is private, so the current adapter's handler is read through reflection.
        Field field = RVAllAdapter.class.getDeclaredField("mActionHandler");
        field.setAccessible(true);
        return (ActionModeHandler) field.get(list.getAdapter());
    }

    /** Chooses the action bar's item of the running selection. */
    private static ActionMode mode() throws Exception {
        // mActionMode is a static field, hence get(null); it is null when no selection is running,
        // which action reports as a failure.
        Field field = ActionModeHandler.class.getDeclaredField("mActionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(null);
    }

    private void action(int id) throws Exception {
        ActionMode mode = mode();
        assertNotNull("no selection running", mode);
        // A missing menu item is reported by its resource entry name.
        assertNotNull("not on the menu: " + subset.getResources().getResourceEntryName(id), mode.getMenu().findItem(id));
        assertTrue(mode.getMenu().performIdentifierAction(id, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Runs until the action's background task has finished and ended the selection. */
    private void waitUntilDone() throws Exception {
        // Waits up to 10 s for the selection to end, then polls a condition that is never true for
        // 200 ms so that late main-thread work can settle.
        assertTrue(Device.runUntil(() -> !ActionModeHandler.isActive(), 10_000));
        Device.runUntil(() -> false, 200);
    }

    private static AlertDialog dialog() {
        // Idles first so that a dialog posted by the action is showing before it is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static EditText findEditText(View view) {
        // Depth-first search that returns the first EditText found, or null if there is none.
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The photo as read afresh from its file. */
    private MediaItem fresh(MediaItem item) throws Exception {
        // Builds a new item from a file URI of the photo's current file, so checks see what is on
        // disk.
        return MediaItem.fromUri(subset, Uri.fromFile(UriHelper.getFileForUri(subset, item.getUri())));
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return screens.open(type, intent).get();
    }
}
