// Stand-in for the Google Maps SDK (play-services-maps 19.2.0) under Robolectric, written for this
// app's callers and android-maps-utils 3.1.1: a camera change that GoogleMap applies to its camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        CameraPosition apply(GoogleMap map);
    }

    private final String mDescription;
    private final Change mChange;

    CameraUpdate(String description, Change change) {
        mDescription = description;
        mChange = change;
    }

    CameraPosition apply(GoogleMap map) {
        return mChange.apply(map);
    }

    @Override
    public String toString() {
        return "CameraUpdate[" + mDescription + "]";
    }
}
