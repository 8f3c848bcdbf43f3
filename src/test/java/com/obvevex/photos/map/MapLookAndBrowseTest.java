/*
 * Exercises the main map's look settings, the time-filter chips, grouping by country and the
 * subset screen's view switching, using a copy of the sample photos plus one photo dated now.
 * Setup copies the samples into a temporary folder and writes the current time as the extra
 * photo's original date. It then calls Screens.newProcess, installs the folder, launches the main
 * screen and keeps its map. drawer applies most settings by firing a drawer menu item and letting
 * the main loop run briefly. The tests then poll the map's markers, polylines and tile overlays
 * until the setting has taken effect.
 */
package com.obvevex.photos.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.navigation.NavigationView;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.obvevex.photos.Device;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.R;
import com.obvevex.photos.Screens;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.main_view_types.main_view_map.MapsFragment;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;
import com.obvevex.photos.main_view_types.main_view_rv.all.RVAllFragment;
import com.obvevex.photos.main_view_types.main_view_rv.overview.RVOverviewFragment;
import com.obvevex.photos.main_view_types.scplitscreen.SplitscreenFragment;
import com.obvevex.photos.subset.subset_preview.SubsetPreviewAppActivity;
import com.obvevex.photos.utils.MyUrlTileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/** Jobs 12 (map look), 14 (time filter), 15 (browse by group) and 16 (subset views) from the start. */
@RunWith(RobolectricTestRunner.class)
public class MapLookAndBrowseTest {
    /**
     * Removed after each test, so the altered copies never reach the shared stub folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Screens screens = new Screens();
    private MainAppActivity activity;
    private GoogleMap map;

    /** The sample photos plus one taken today (a copy of berlin with today's EXIF date). */
    @Before
    public void start() throws Exception {
        File photos = tmp.newFolder("photos");
        for (File sample : new File("stubs/sample-photos").listFiles())
            Files.copy(sample.toPath(), new File(photos, sample.getName()).toPath());
        File today = new File(photos, "today.jpg");
        Files.copy(new File("stubs/sample-photos/berlin.jpg").toPath(), today.toPath());
        ExifInterface exif = new ExifInterface(today.getAbsolutePath());
        // EXIF dates are colon-separated year, month and day followed by the time; Locale.US keeps
        // the digits ASCII.
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date()));
        exif.saveAttributes();
        Screens.newProcess();
        Device.install(photos);
        activity = screens.launch().get();
        assertTrue(Device.runUntilLoaded(60_000));
        map = Device.map(activity, R.id.fragment);
    }

    @After
    public void stop() {
        screens.closeAll();
    }

    private void drawer(int itemId) throws InterruptedException {
        activity.findViewById(R.id.drawer_menu_button).performClick(); // opening refreshes the checked states
        NavigationView drawer = activity.findViewById(R.id.drawer);
        // Fires the item as if it were tapped; true means the menu handled it.
        assertTrue(drawer.getMenu().performIdentifierAction(itemId, 0));
        // Polling a never-true condition simply lets 100 ms of main-loop work run.
        Device.runUntil(() -> false, 100);
    }

    private List<Marker> visible() {
        // Hidden markers stay in getMarkers, so they are filtered out here.
        return map.getMarkers().stream().filter(Marker::isVisible).collect(Collectors.toList());
    }

    private static List<String> titles(java.util.Collection<MediaItem> items) {
        return items.stream().map(MediaItem::getTitle).sorted().collect(Collectors.toList());
    }

    @Test
    public void job12_themeDialogSwitchesToOsmTilesAndBack() throws Exception {
        activity.findViewById(R.id.map_theme_button).performClick();
        Device.runUntil(() -> false, 500);
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("MapThemeBSFragment");
        assertNotNull(sheet);
        RecyclerView themes = sheet.getView().findViewById(R.id.mapThemeRecyclerView);
        // A holder exists only for a bound position, so position 10 is scrolled to first.
        themes.scrollToPosition(10);
        Device.runUntil(() -> themes.findViewHolderForAdapterPosition(10) != null, 1000);
        themes.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.image).performClick(); // OSM OpenTopoMap
        Device.runUntil(() -> false, 500);

        // With the map type set to none, the only tiles come from the one overlay.
        assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
        List<TileOverlay> overlays = map.getTileOverlays();
        assertEquals(1, overlays.size());
        // The provider builds zoom/x/y into the path: x 17, y 10 at zoom 5 gives /5/17/10.png.
        assertEquals("https://a.tile.opentopomap.org/5/17/10.png", ((MyUrlTileProvider) overlays.get(0).getTileProvider()).getTileUrl(17, 10, 5).toString());
        assertTrue(((TextView) activity.findViewById(R.id.map_copyright_text_view)).getText().toString().contains("OpenTopoMap"));

        themes.scrollToPosition(2);
        Device.runUntil(() -> themes.findViewHolderForAdapterPosition(2) != null, 1000);
        themes.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image).performClick(); // Satellite
        Device.runUntil(() -> false, 500);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // Choosing a built-in type removes the overlay again.
        assertTrue(map.getTileOverlays().isEmpty());
    }

    @Test
    public void job12_drawerTogglesItemSizeMagicDotsPathsHeatmapAndCountryClusters() throws Exception {
        // magic dots (on by default) lie under the photo markers; switched off, only photo markers stay
        assertTrue(Device.runUntil(() -> visible().stream().anyMatch(m -> m.getZIndex() == -1), 3000));
        drawer(R.id.pref_magic_dots);
        assertTrue(Device.runUntil(() -> !visible().isEmpty() && visible().stream().noneMatch(m -> m.getZIndex() == -1), 3000));

        // item size: large markers are larger than small ones; disabled shows none
        drawer(R.id.pref_map_item_size_small);
        Device.runUntil(() -> false, 300);
        // Icon width at the small size, which the large size must exceed.
        int small = visible().get(0).getIcon().getBitmap().getWidth();
        drawer(R.id.pref_map_item_size_large);
        assertTrue(Device.runUntil(() -> !visible().isEmpty() && visible().get(0).getIcon().getBitmap().getWidth() > small, 3000));
        drawer(R.id.pref_map_item_size_disabled);
        assertTrue(Device.runUntil(() -> visible().isEmpty(), 3000));
        drawer(R.id.pref_map_item_size_normal);
        assertTrue(Device.runUntil(() -> !visible().isEmpty(), 3000));

        // item style: the photo markers are drawn again, in the chosen shape (not checked in pixels)
        List<Object> icons = visible().stream().map(Marker::getIcon).collect(Collectors.toList());
        drawer(R.id.pref_map_item_style_circle);
        assertTrue(Device.runUntil(() -> !visible().isEmpty() && visible().stream().noneMatch(m -> icons.contains(m.getIcon())), 3000));
        assertEquals("CIRCLE", UserPreferencesHandler.readValue(activity, "pref_map_item_style"));

        // paths: all photos in time order, as one line
        drawer(R.id.pref_map_paths_mode_all);
        assertTrue(Device.runUntil(() -> !map.getPolylines().isEmpty(), 3000));
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        // oldest to newest: new_york, paris, berlin, potsdam (no_gps has no position, so the line
        // stops before it and leaves out today's photo after it)
        List<Long> path = points.stream().map(p -> Math.round(p.latitude * 100)).distinct().collect(Collectors.toList());
        assertEquals(List.of(4071L, 4886L, 5252L, 5239L), path);
        drawer(R.id.pref_map_paths_mode_disabled);
        assertTrue(Device.runUntil(() -> map.getPolylines().isEmpty(), 3000));

        // heatmap: an overlay of the located photos, removed again
        drawer(R.id.pref_map_heatmap_size_m);
        assertTrue(Device.runUntil(() -> !map.getTileOverlays().isEmpty(), 3000));
        assertTrue(map.getTileOverlays().get(0).getTileProvider() instanceof HeatmapTileProvider);
        drawer(R.id.pref_map_heatmap_size_disabled);
        assertTrue(Device.runUntil(() -> map.getTileOverlays().isEmpty(), 3000));

        // per-country clustering: zoomed out, a marker never stands for photos of two countries
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(50, 8), 2));
        assertTrue(Device.runUntil(this::mixedCountries, 3000));
        drawer(R.id.pref_map_never_cluster_diff_countries);
        assertTrue(Device.runUntil(() -> !visible().isEmpty() && !mixedCountries(), 3000));
        // with magic dots on again, the same item turns per-country clustering off
        drawer(R.id.pref_magic_dots);
        drawer(R.id.pref_map_never_cluster_diff_countries);
        // The preference is stored as false after the second toggle.
        assertEquals(false, UserPreferencesHandler.readValue(activity, "pref_map_never_cluster_diff_countries"));
        assertTrue(Device.runUntil(this::mixedCountries, 3000));
    }

    /**
     * Wraps MapReadout's checked exceptions as unchecked, so the method needs no throws clause and
     * serves as a polling condition.
     */
    private boolean mixedCountries() {
        try {
            for (Marker marker : visible())
                if (MapReadout.items(activity, marker).stream().map(MediaItem::getCountryName).distinct().count() > 1)
                    return true;
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void job14_todayChipKeepsOnlyTodaysPhotos() throws Exception {
        activity.findViewById(R.id.chronix_button).performClick();
        ChipGroup chips = activity.findViewById(R.id.chronixChipGroup);
        // The chips are filled after the button is pressed, so they are awaited for up to 3 s.
        Device.runUntil(() -> chips.getChildCount() > 0, 3000);
        Chip todayChip = null;
        for (int i = 0; i < chips.getChildCount(); i++)
            if (((Chip) chips.getChildAt(i)).getText().toString().equals(activity.getString(R.string.today)))
                todayChip = (Chip) chips.getChildAt(i);
        assertNotNull(todayChip);
        todayChip.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubsetPreviewAppActivity.class.getName(), started.getComponent().getClassName());
        List<MediaItem> shown = DataHolderSingleton.getDataHolderById(started.getIntExtra("dataHolderId", -1)).getMediaDataArrayList();
        // Only the photo given the current date passes the filter.
        assertEquals(List.of("today"), titles(shown));
    }

    @Test
    public void job15_countriesOpenOverviewWithOneGroupPerCountry() throws Exception {
        activity.findViewById(R.id.button_show_countries).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The countries button opens the subset screen in its overview view.
        assertEquals("OVERVIEW", started.getStringExtra("switchTo"));
        SubsetPreviewAppActivity subset = screens.open(SubsetPreviewAppActivity.class, started).get();
        RecyclerView groups = subset.findViewById(R.id.recycler_view);
        Device.runUntil(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() > 0, 3000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < groups.getAdapter().getItemCount(); i++)
            names.add(((com.obvevex.photos.main_view_types.main_view_rv.overview.RVOverviewAdapter) groups.getAdapter()).getSectionName(i));
        // containsAll allows further groups, and the message prints the names that were found.
        assertTrue(names.toString(), names.containsAll(List.of("Germany", "France", "United States")));

        // Germany (berlin, potsdam, today) opens a nested subset of its photos
        int germany = names.indexOf("Germany");
        groups.scrollToPosition(germany);
        Device.runUntil(() -> groups.findViewHolderForAdapterPosition(germany) != null, 1000);
        // The group's image opens a nested subset screen holding only that group's photos.
        groups.findViewHolderForAdapterPosition(germany).itemView.findViewById(R.id.image).performClick();
        Intent nested = shadowOf(subset).getNextStartedActivity();
        assertEquals(List.of("berlin", "potsdam", "today"), titles(DataHolderSingleton.getDataHolderById(nested.getIntExtra("dataHolderId", -1)).getMediaDataArrayList()));
    }

    @Test
    public void job16_subsetSwitchesBetweenOverviewListMapAndSplitscreen() throws Exception {
        activity.findViewById(R.id.button_show_folders).performClick();
        SubsetPreviewAppActivity subset = screens.open(SubsetPreviewAppActivity.class, shadowOf(activity).getNextStartedActivity()).get();
        Device.runUntil(() -> false, 500);
        // The folders button opens the subset in the overview, the first of the four views
        // visited.
        assertTrue(current(subset) instanceof RVOverviewFragment);

        subset.findViewById(R.id.switch_to_list_button).performClick();
        Device.runUntil(() -> false, 800);
        assertTrue(current(subset) instanceof RVAllFragment);
        RecyclerView list = subset.findViewById(R.id.recycler_view);
        Device.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 3000);

        // sort button: rating, best first; the index lists the rating headers and jumps to one
        subset.findViewById(R.id.button_sort).performClick();
        pick(7); // rating, descending
        Device.runUntil(() -> false, 800);
        List<MediaItem> sorted = DataHolderSingleton.getDataHolderById(subset.getIntent().getIntExtra("dataHolderId", -1)).getMediaDataArrayList();
        // Only the first three photos after the sort are compared.
        assertEquals(List.of("berlin", "new_york", "potsdam"), sorted.subList(0, 3).stream().map(MediaItem::getTitle).collect(Collectors.toList()));
        subset.findViewById(R.id.button_index).performClick();
        Device.runUntil(() -> false, 300);
        ListView index = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertTrue(index.getAdapter().getCount() >= 3);
        // Picking the last index entry jumps to it and closes the dialog.
        pick(index.getAdapter().getCount() - 1);
        Device.runUntil(() -> false, 500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        subset.findViewById(R.id.switch_to_map_button).performClick();
        Device.runUntil(() -> false, 800);
        assertTrue(current(subset) instanceof MapsFragment);
        GoogleMap subsetMap = Device.map(subset, R.id.fragment);
        assertNotNull(subsetMap);
        // The subset's own map gets markers for its photos.
        Device.runUntil(() -> !subsetMap.getMarkers().isEmpty(), 3000);

        subset.findViewById(R.id.switch_to_splitscreen_button).performClick();
        Device.runUntil(() -> false, 800);
        assertTrue(current(subset) instanceof SplitscreenFragment);
    }

    /** Picks an entry of the single-choice dialog on screen. */
    private static void pick(int position) throws InterruptedException {
        // Waits 300 ms for the dialog to show, then clicks the row at that position, passing the
        // position as the id too.
        Device.runUntil(() -> false, 300);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static Fragment current(SubsetPreviewAppActivity subset) {
        // The fragment in the container shows which of the views is current.
        return subset.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
