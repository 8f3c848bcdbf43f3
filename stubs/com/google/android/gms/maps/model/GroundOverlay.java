// Stand-in for the Google Maps SDK (play-services-maps 19.2.0) under Robolectric, written for
// android-maps-utils 3.1.1 (KML ground overlays): an overlay that keeps where it was placed (nothing
// is drawn) and leaves its map's ground overlay list on remove().
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {

    private final List<GroundOverlay> mMapGroundOverlays;
    private final LatLngBounds mBounds;
    private final LatLng mPosition;
    private boolean mVisible;

    /** Made by GoogleMap.addGroundOverlay, which adds it to mapGroundOverlays. */
    public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> mapGroundOverlays) {
        mMapGroundOverlays = mapGroundOverlays;
        mBounds = options.getBounds();
        mPosition = options.getLocation();
        mVisible = options.isVisible();
    }

    /** The bounds it was placed by, or null when it was placed by position. */
    public LatLngBounds getBounds() {
        return mBounds;
    }

    /** The position it was placed at, or null when it was placed by bounds. */
    public LatLng getPosition() {
        return mPosition;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void remove() {
        mMapGroundOverlays.remove(this);
    }
}
