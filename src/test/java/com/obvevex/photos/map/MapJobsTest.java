/*
 * Checks on the main map, with the sample photos installed and loaded, that located photos become
 * markers and that nearby photos cluster when zoomed out and split when zoomed in. It also checks
 * that tapping a cluster opens a subset of its photos, that the my-location button moves the
 * camera, and that country names are resolved and cached. shown() turns the visible markers into
 * the sorted photo titles each one stands for, read through MapReadout.
 */
package com.obvevex.photos.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obvevex.photos.Device;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.R;
import com.obvevex.photos.data.cache.CountriesORM;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.subset.subset_preview.SubsetPreviewAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/** Jobs 1, 9, 11 and 13 from the app's start on the sample photos. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    private MainAppActivity activity;
    private GoogleMap map;

    @Before
    public void start() throws Exception {
        Device.install(new File("stubs/sample-photos"));
        activity = Device.launch();
        assertTrue(Device.runUntilLoaded(60_000));
        // The map of the main screen's fragment, which every test reads.
        map = Device.map(activity, R.id.fragment);
    }

    /** What the visible markers stand for: photo titles by marker (via the app's cluster renderers). */
    private Map<String, List<String>> shown() throws Exception {
        // The TreeMap keyed by marker id gives a stable order, and the sorted titles make list
        // comparisons order-free.
        Map<String, List<String>> shown = new TreeMap<>();
        for (Marker marker : map.getMarkers())
            if (marker.isVisible())
                shown.put(marker.getId(), MapReadout.items(activity, marker).stream().map(MediaItem::getTitle).sorted().collect(Collectors.toList()));
        return shown;
    }

    @Test
    public void job1_localPhotosWithGpsAreMarkersAtTheirPositions() throws Exception {
        // Titles from all markers, with duplicates removed; no_gps is absent because it has no
        // position.
        List<String> placed = shown().values().stream().flatMap(List::stream).distinct().sorted().collect(Collectors.toList());
        assertEquals(List.of("berlin", "new_york", "paris", "potsdam"), placed);
        for (MediaItem item : DataHolderSingleton.mediaDataArrayList)
            if (item.getTitle().equals("paris"))
                assertEquals(new LatLng(48.8566, 2.3522).toString(), new LatLng(Math.round(item.getPosition().latitude * 1e4) / 1e4, Math.round(item.getPosition().longitude * 1e4) / 1e4).toString());
    }

    @Test
    public void job11_closePhotosClusterFarAndSplitNearAndTapOpensSubset() throws Exception {
        assertTrue(shown().containsValue(List.of("berlin", "potsdam")));
        // At zoom 10 the two nearby photos split; polling a never-true condition for 1.5 s gives
        // the clusters time to be redrawn.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.455, 13.235), 10));
        Device.runUntil(() -> false, 1500);
        assertTrue(shown().containsValue(List.of("berlin")));
        assertTrue(shown().containsValue(List.of("potsdam")));

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50, 8), 3));
        Device.runUntil(() -> false, 1500);
        // The magic dots' cluster manager draws its own clusters; a tap reaches the one of the map items.
        Intent started = null;
        for (Marker marker : map.getMarkers())
            if (started == null && marker.isVisible() && MapReadout.items(activity, marker).size() == 2) {
                map.performMarkerClick(marker);
                Device.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 3000);
                started = shadowOf(activity).getNextStartedActivity();
            }
        assertNotNull(started);
        assertEquals(SubsetPreviewAppActivity.class.getName(), started.getComponent().getClassName());
        int holderId = started.getIntExtra("dataHolderId", -1);
        assertEquals(2, DataHolderSingleton.getDataHolderById(holderId).getMediaDataArrayList().size());
    }

    @Test
    public void job13_myLocationMovesTheCameraToTheDevicePosition() throws Exception {
        Device.setPosition(48.137, 11.575);
        activity.findViewById(R.id.zoom_to_current_position_button).performClick();
        Device.runUntil(() -> Math.abs(map.getCameraPosition().target.latitude - 48.137) < 1e-6, 3000);
        assertEquals(48.137, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(11.575, map.getCameraPosition().target.longitude, 1e-6);
        // The button zooms to level 18 as well as centring on the position.
        assertEquals(18f, map.getCameraPosition().zoom, 0.01);
    }

    @Test
    public void job9_placesAndCountriesAreResolvedAndCached() {
        for (MediaItem item : DataHolderSingleton.mediaDataArrayList) {
            if (item.getTitle().equals("berlin"))
                assertEquals("Germany", item.getCountryName());
            if (item.getTitle().equals("new_york"))
                assertEquals("United States", item.getCountryName());
        }
        // Checks only that at least four countries are cached.
        assertTrue(CountriesORM.getCountries().size() >= 4);
    }
}
