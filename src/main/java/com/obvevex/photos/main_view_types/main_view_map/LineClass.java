/*
 * Models a line between two map endpoints, where each end is either a Marker or a fixed LatLng,
 * and every constructor sets at least one end as a Marker. fillPositions copies each missing
 * coordinate from its marker once, so later calls keep the cached value even if the marker moves.
 * equals matches two lines by their markers first, then by a marker plus a coordinate for mixed
 * lines.
 */
package com.obvevex.photos.main_view_types.main_view_map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class LineClass {
    public LatLng firstLatLng;
    public LatLng secondLatLng;

    public Marker firstMarker;
    public Marker secondMarker;

    public LineClass(Marker first, Marker second) {
        this.firstMarker = first;
        this.secondMarker = second;
    }

    public LineClass(LatLng first, Marker second) {
        this.firstLatLng = first;
        this.secondMarker = second;
    }

    public LineClass(Marker first, LatLng second) {
        this.firstMarker = first;
        this.secondLatLng = second;
    }

    /**
     * Must be called before the LatLng fields are read on a line built with a Marker end. It
     * returns this so it can be chained after a constructor.
     */
    public LineClass fillPositions() {
        fillAndGetFirstPosition();
        fillAndGetSecondPosition();
        return this;
    }

    private LatLng fillAndGetFirstPosition() {
        // A coordinate that is already set wins, so a LatLng passed to the constructor is never
        // overwritten.
        if(firstLatLng != null)return firstLatLng;
        return firstLatLng = firstMarker.getPosition();
    }

    private LatLng fillAndGetSecondPosition() {
        if(secondLatLng != null)return secondLatLng;
        return secondLatLng = secondMarker.getPosition();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LineClass) {
            LineClass that = (LineClass) obj;
            // Two marker-ended lines are equal in either direction, so A→B equals B→A.
            if (this.firstMarker != null && this.secondMarker != null && that.firstMarker != null && that.secondMarker != null) {
                if (this.firstMarker.equals(that.firstMarker) && this.secondMarker.equals(that.secondMarker)) {
                    return true;
                } else if (this.firstMarker.equals(that.secondMarker) && this.secondMarker.equals(that.firstMarker)) {//if other way around
                    return true;
                }
            }
            // Mixed ends compare in a fixed order: a marker-then-point line never equals a
            // point-then-marker line. After fillPositions, a two-marker line also holds both
            // LatLngs and so can match here too.
            if (this.firstMarker != null && this.secondLatLng != null && that.firstMarker != null && that.secondLatLng != null) {
                if (this.firstMarker.equals(that.firstMarker) && this.secondLatLng.equals(that.secondLatLng)) {
                    return true;
                }
            }
            if (this.secondMarker != null && this.firstLatLng != null && that.secondMarker != null && that.firstLatLng != null) {
                if (this.secondMarker.equals(that.secondMarker) && this.firstLatLng.equals(that.firstLatLng)) {
                    return true;
                }
            }
        }
        return false;
    }
}
