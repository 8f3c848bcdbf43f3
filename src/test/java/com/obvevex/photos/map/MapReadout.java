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

    @SuppressWarnings("unchecked")
    public static Collection<MediaItem> items(MainAppActivity activity, Marker marker) throws Exception {
        MapsFragment mapsFragment = (MapsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapsFragment);
        Field renderers = MapsFragment.class.getDeclaredField("lastCreatedRendererList");
        renderers.setAccessible(true);
        for (DefaultClusterRenderer<MediaItem> renderer : (List<DefaultClusterRenderer<MediaItem>>) renderers.get(mapsFragment)) {
            Cluster<MediaItem> cluster = renderer.getCluster(marker);
            if (cluster != null)
                return cluster.getItems();
            MediaItem item = renderer.getClusterItem(marker);
            if (item != null)
                return List.of(item);
        }
        return new ArrayList<>();
    }
}
