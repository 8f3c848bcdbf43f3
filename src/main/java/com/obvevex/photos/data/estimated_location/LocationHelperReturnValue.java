/*
 * Holds the result of matching a media item's time against location history: whether an estimate
 * was applied and where, the gap and allowed maximum in seconds, and both list indexes.
 */
package com.obvevex.photos.data.estimated_location;

import com.google.android.gms.maps.model.LatLng;

public class LocationHelperReturnValue {
    public boolean yes;
    public LatLng locationIfYes;
    public long seconds;
    public long maxSeconds;
    public int index;
    public int nearestIndex;

    public LocationHelperReturnValue(boolean yes, LatLng locationIfYes, long seconds, long maxSeconds, int index, int nearestIndex) {
        this.yes = yes;
        this.locationIfYes = locationIfYes;
        this.seconds = seconds;
        this.maxSeconds = maxSeconds;
        this.index = index;
        this.nearestIndex = nearestIndex;
    }
}
