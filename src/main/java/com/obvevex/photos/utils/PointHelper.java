package com.obvevex.photos.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;

/**
 * Tests whether map lines cross. Lines are compared as straight segments in the map's (Mercator)
 * plane, as they are drawn.
 */
public class PointHelper {

    private static final SphericalMercatorProjection PROJECTION = new SphericalMercatorProjection(1);

    public static Point fromLatLngToPoint(LatLng latLng) {
        return PROJECTION.toPoint(latLng);
    }

    /**
     * True when segment p1-p2 and segment q1-q2 have a point in common, touching ends included.
     */
    public static boolean intersects(Point p1, Point p2, Point q1, Point q2) {
        int o1 = orientation(p1, p2, q1);
        int o2 = orientation(p1, p2, q2);
        int o3 = orientation(q1, q2, p1);
        int o4 = orientation(q1, q2, p2);
        if (o1 != o2 && o3 != o4) {
            return true;
        }
        // Collinear cases: an end of one segment lies on the other.
        return (o1 == 0 && onSegment(p1, q1, p2))
                || (o2 == 0 && onSegment(p1, q2, p2))
                || (o3 == 0 && onSegment(q1, p1, q2))
                || (o4 == 0 && onSegment(q1, p2, q2));
    }

    /**
     * 0 if a, b, c are collinear, 1 if they turn clockwise, -1 if counter-clockwise.
     */
    private static int orientation(Point a, Point b, Point c) {
        double cross = (b.y - a.y) * (c.x - b.x) - (b.x - a.x) * (c.y - b.y);
        return cross == 0 ? 0 : (cross > 0 ? 1 : -1);
    }

    /**
     * Whether b, known to be collinear with a and c, lies between them.
     */
    private static boolean onSegment(Point a, Point b, Point c) {
        return b.x <= Math.max(a.x, c.x) && b.x >= Math.min(a.x, c.x)
                && b.y <= Math.max(a.y, c.y) && b.y >= Math.min(a.y, c.y);
    }
}
