// Stand-in for the Google Maps SDK (play-services-maps 19.2.0) under Robolectric, written for this
// app's callers and android-maps-utils 3.1.1: a plain Web-Mercator projection (no tilt or bearing)
// of the camera onto the map view, taken when GoogleMap.getProjection is called, so it can be used
// off the main thread (as DefaultClusterRenderer does). The camera target sits in the middle of the
// view minus the map's padding, and the visible region is that padded area.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    static final double MAX_LATITUDE = 85.0511287798;

    private final double mWorld; // width of the whole world in px at the camera's zoom
    private final double mTargetX;
    private final double mTargetY;
    private final int mLeft;
    private final int mTop;
    private final int mRight;
    private final int mBottom;

    Projection(CameraPosition camera, int width, int height, float density, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        mWorld = worldSize(camera.zoom, density);
        mTargetX = x(camera.target.longitude) * mWorld;
        mTargetY = y(camera.target.latitude) * mWorld;
        mLeft = paddingLeft;
        mTop = paddingTop;
        mRight = width - paddingRight;
        mBottom = height - paddingBottom;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) * mWorld - mTargetX;
        dx -= mWorld * Math.rint(dx / mWorld); // the nearest copy of the world
        double dy = y(location.latitude) * mWorld - mTargetY;
        return new Point((int) Math.round((mLeft + mRight) / 2.0 + dx), (int) Math.round((mTop + mBottom) / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        return at(point.x, point.y);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = at(mLeft, mTop);
        LatLng farRight = at(mRight, mTop);
        LatLng nearLeft = at(mLeft, mBottom);
        LatLng nearRight = at(mRight, mBottom);
        boolean wholeWorld = mRight - mLeft >= mWorld;
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(nearLeft.latitude, wholeWorld ? -180 : nearLeft.longitude),
                new LatLng(farRight.latitude, wholeWorld ? Math.nextDown(180.0) : farRight.longitude));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    private LatLng at(double screenX, double screenY) {
        double worldX = mTargetX + screenX - (mLeft + mRight) / 2.0;
        double worldY = mTargetY + screenY - (mTop + mBottom) / 2.0;
        return new LatLng(lat(worldY / mWorld), worldX / mWorld * 360 - 180);
    }

    /** 256 dp tiles: the world is 256 dp wide at zoom 0 and doubles with each zoom level. */
    static double worldSize(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    /** Longitude to the world's x in 0..1. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to the world's y in 0..1 (top to bottom). */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
