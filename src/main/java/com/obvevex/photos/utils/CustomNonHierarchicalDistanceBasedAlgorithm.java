package com.obvevex.photos.utils;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;

import java.util.Set;

/**
 * maps-utils' distance-based clustering: at a zoom, the items within MAX_DISTANCE_AT_ZOOM (in dp
 * on screen) of an item form one cluster. The distance is a public field that the map sets per
 * algorithm (by item size, smaller for magic dots); a change applies from the next clustering on.
 */
public class CustomNonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> extends NonHierarchicalDistanceBasedAlgorithm<T> {

    public int MAX_DISTANCE_AT_ZOOM = 100;

    @Override
    public Set<? extends Cluster<T>> getClusters(float zoom) {
        super.setMaxDistanceBetweenClusteredItems(MAX_DISTANCE_AT_ZOOM);
        return super.getClusters(zoom);
    }

    @Override
    public void setMaxDistanceBetweenClusteredItems(int maxDistance) {
        MAX_DISTANCE_AT_ZOOM = maxDistance;
    }

    @Override
    public int getMaxDistanceBetweenClusteredItems() {
        return MAX_DISTANCE_AT_ZOOM;
    }
}
