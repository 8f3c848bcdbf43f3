// Stand-in for the Google Maps SDK (play-services-maps 19.2.0) under Robolectric, written for this
// app's callers: camera updates computed plainly on a Web-Mercator map (see Projection).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate("newCameraPosition " + cameraPosition, map -> cameraPosition);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate("newLatLng " + latLng, map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate("newLatLngZoom " + latLng + " " + zoom, map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(latLng, zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate("zoomIn", map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(c.target, c.zoom + 1, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate("zoomTo " + zoom, map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
        });
    }

    /**
     * Centers the bounds in a width x height map, at the largest zoom that fits them inside the
     * padding; tilt and bearing go back to 0. Bounds of a single point give the maximum zoom.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate("newLatLngBounds " + bounds + " " + width + "x" + height + " padding " + padding, map -> {
            int w = width - 2 * padding;
            int h = height - 2 * padding;
            if (w <= 0 || h <= 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int, int, int): View size is too small after padding is applied.");
            }
            double x1 = Projection.x(bounds.southwest.longitude);
            double x2 = Projection.x(bounds.northeast.longitude);
            if (x2 < x1) {
                x2 += 1; // bounds across the antimeridian
            }
            double y1 = Projection.y(bounds.northeast.latitude);
            double y2 = Projection.y(bounds.southwest.latitude);
            double world0 = Projection.worldSize(0, map.density());
            double zoom = Math.log(Math.min(w / ((x2 - x1) * world0), h / ((y2 - y1) * world0))) / Math.log(2);
            LatLng target = new LatLng(Projection.lat((y1 + y2) / 2), (x1 + x2) / 2 * 360 - 180);
            return new CameraPosition(target, (float) Math.min(zoom, Float.MAX_VALUE), 0, 0);
        });
    }
}
