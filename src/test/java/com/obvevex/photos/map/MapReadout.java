/*
 * Finds which of the maps fragment's cluster renderers drew a given marker, then asks that
 * renderer for the cluster or the single photo behind the marker. The renderer list is a private
 * field of MapsFragment, so it is read by reflection. Both methods depend on the activity holding
 * a fragment with id mapsFragment, and on that fragment's lastCreatedRendererList being a List of
 * renderers.
 */
package com.obvevex.photos.map;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.obvevex.photos.MainAppActivity;
import com.obvevex.photos.R;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.main_view_types.main_view_map.MapsFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Reads what a map marker stands for from the main map fragment's cluster renderers. */
public final class MapReadout {
    private MapReadout() {
    }

    /**
     * A cluster marker yields all its items, a single-item marker yields a one-element list, and a
     * marker no renderer knows yields an empty list. List.of would reject null, but renderer only
     * returns a renderer for which one of the two lookups succeeded.
     */
    public static Collection<MediaItem> items(MainAppActivity activity, Marker marker) throws Exception {
        DefaultClusterRenderer<MediaItem> renderer = renderer(activity, marker);
        if (renderer == null)
            return new ArrayList<>();
        Cluster<MediaItem> cluster = renderer.getCluster(marker);
        return cluster != null ? cluster.getItems() : List.of(renderer.getClusterItem(marker));
    }

    /** The renderer that drew the marker, or null. */
    @SuppressWarnings("unchecked")
    public static DefaultClusterRenderer<MediaItem> renderer(MainAppActivity activity, Marker marker) throws Exception {
        MapsFragment mapsFragment = (MapsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapsFragment);
        Field renderers = MapsFragment.class.getDeclaredField("lastCreatedRendererList");
        renderers.setAccessible(true);
        // Renderers are tried in list order, and the first one that knows the marker as a cluster
        // or as an item wins.
        for (DefaultClusterRenderer<MediaItem> renderer : (List<DefaultClusterRenderer<MediaItem>>) renderers.get(mapsFragment))
            if (renderer.getCluster(marker) != null || renderer.getClusterItem(marker) != null)
                return renderer;
        return null;
    }
}
