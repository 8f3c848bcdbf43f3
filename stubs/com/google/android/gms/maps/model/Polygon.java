// Stand-in for the Google Maps SDK (play-services-maps 19.2.0) under Robolectric, written for
// android-maps-utils 3.1.1 (KML and GeoJSON layers): a polygon that keeps what it was given (nothing
// is drawn) and leaves its map's polygon list on remove().
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<Polygon> mMapPolygons;
    private final List<LatLng> mPoints;
    private final List<List<LatLng>> mHoles;
    private float mZIndex;
    private boolean mVisible;
    private boolean mClickable;

    /** Made by GoogleMap.addPolygon, which adds it to mapPolygons. */
    public Polygon(PolygonOptions options, List<Polygon> mapPolygons) {
        mMapPolygons = mapPolygons;
        mPoints = new ArrayList<>(options.getPoints());
        mHoles = new ArrayList<>(options.getHoles());
        mZIndex = options.getZIndex();
        mVisible = options.isVisible();
        mClickable = options.isClickable();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public List<List<LatLng>> getHoles() {
        return new ArrayList<>(mHoles);
    }

    public float getZIndex() {
        return mZIndex;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isClickable() {
        return mClickable;
    }

    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }

    public void remove() {
        mMapPolygons.remove(this);
    }
}
