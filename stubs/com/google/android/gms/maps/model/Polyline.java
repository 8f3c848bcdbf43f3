// Stand-in for the Google Maps SDK (play-services-maps 19.2.0) under Robolectric, written for this
// app's callers and android-maps-utils 3.1.1: a polyline that keeps what it was given (nothing is
// drawn) and leaves its map's polyline list on remove().
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> mMapPolylines;
    private final List<LatLng> mPoints;
    private final int mColor;
    private final float mWidth;
    private float mZIndex;
    private boolean mVisible;
    private boolean mClickable;

    /** Made by GoogleMap.addPolyline, which adds it to mapPolylines. */
    public Polyline(PolylineOptions options, List<Polyline> mapPolylines) {
        mMapPolylines = mapPolylines;
        mPoints = new ArrayList<>(options.getPoints());
        mColor = options.getColor();
        mWidth = options.getWidth();
        mZIndex = options.getZIndex();
        mVisible = options.isVisible();
        mClickable = options.isClickable();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public int getColor() {
        return mColor;
    }

    public float getWidth() {
        return mWidth;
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
        mMapPolylines.remove(this);
    }
}
