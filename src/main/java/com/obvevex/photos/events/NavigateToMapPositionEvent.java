package com.obvevex.photos.events;

import com.google.android.gms.maps.model.LatLng;

//Event to navigate to given map position
public class NavigateToMapPositionEvent {
    /**
     * Target position, stored as given without a null check.
     */
    public LatLng position;

    public NavigateToMapPositionEvent(LatLng position) {
        this.position = position;
    }
}
