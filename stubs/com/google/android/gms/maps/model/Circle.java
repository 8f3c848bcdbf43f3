// Stand-in for the Google Maps SDK (play-services-maps 19.2.0) under Robolectric, written for
// android-maps-utils 3.1.1 (CircleManager): a circle that keeps what it was given (nothing is
// drawn) and leaves its map's circle list on remove().
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final List<Circle> mMapCircles;
    private final LatLng mCenter;
    private final double mRadius;
    private boolean mVisible;

    /** Made by GoogleMap.addCircle, which adds it to mapCircles. */
    public Circle(CircleOptions options, List<Circle> mapCircles) {
        mMapCircles = mapCircles;
        mCenter = options.getCenter();
        mRadius = options.getRadius();
        mVisible = options.isVisible();
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void remove() {
        mMapCircles.remove(this);
    }
}
