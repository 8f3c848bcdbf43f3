// Stand-in for the Google Maps SDK (play-services-maps 19.2.0) under Robolectric, written for this
// app's callers (map-theme tiles, the heatmap): an overlay that keeps its tile provider (no tiles
// are fetched or drawn) and leaves its map's tile overlay list on remove().
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {

    private final List<TileOverlay> mMapTileOverlays;
    private final TileProvider mTileProvider;
    private final float mZIndex;
    private final boolean mVisible;

    /** Made by GoogleMap.addTileOverlay, which adds it to mapTileOverlays. */
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> mapTileOverlays) {
        mMapTileOverlays = mapTileOverlays;
        mTileProvider = options.getTileProvider();
        mZIndex = options.getZIndex();
        mVisible = options.isVisible();
    }

    /** The provider the tiles would come from (not in the real SDK). */
    public TileProvider getTileProvider() {
        return mTileProvider;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public boolean isVisible() {
        return mVisible;
    }

    /** No tiles are cached here. */
    public void clearTileCache() {
    }

    public void remove() {
        mMapTileOverlays.remove(this);
    }
}
