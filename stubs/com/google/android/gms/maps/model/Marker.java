// Stand-in for the Google Maps SDK (play-services-maps 19.2.0) under Robolectric, written for this
// app's callers and android-maps-utils 3.1.1: a marker that keeps what it was given (nothing is
// drawn) and leaves its map's marker list on remove().
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Marker {

    private static final AtomicInteger sNextId = new AtomicInteger();

    private final String mId = "m" + sNextId.getAndIncrement();
    private final List<Marker> mMapMarkers;
    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;
    private BitmapDescriptor mIcon;
    private boolean mVisible;
    private float mZIndex;
    private Object mTag;
    private boolean mInfoWindowShown;

    /** Made by GoogleMap.addMarker, which adds it to mapMarkers. */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        mMapMarkers = mapMarkers;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mIcon = options.getIcon();
        mVisible = options.isVisible();
        mZIndex = options.getZIndex();
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    /** The icon last given (null: the default marker); not in the real SDK. */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    /** One info window at a time, as on the map. */
    public void showInfoWindow() {
        for (Marker marker : mMapMarkers) {
            marker.mInfoWindowShown = false;
        }
        mInfoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }

    @Override
    public String toString() {
        return "Marker[" + mId + " " + mPosition + " title=" + mTitle + (mVisible ? "" : " hidden") + "]";
    }
}
