/*
 * Carries either a map position or a list of media items. Each constructor fills one of the two
 * and leaves the other null.
 */
package com.obvevex.photos.events;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.data.model.MediaItem;

import java.util.concurrent.CopyOnWriteArrayList;

//Event to show a position or media items on a map
public class ShowOnMapEvent {
    public LatLng position;
    public CopyOnWriteArrayList<MediaItem> mMediaItemArrayList = null;

    public ShowOnMapEvent(LatLng position) {
        this.position = position;
    }

    public ShowOnMapEvent(MediaItem mediaItem) {
        this.position = null;
        // A single item is wrapped in a new one-element list, built with an anonymous subclass
        // initializer.
        this.mMediaItemArrayList = new CopyOnWriteArrayList<MediaItem>() {{
            add(mediaItem);
        }};
    }

    public ShowOnMapEvent(CopyOnWriteArrayList<MediaItem> mediaItemArrayList) {
        this.position = null;
        // The caller's list is stored as is, not copied.
        this.mMediaItemArrayList = mediaItemArrayList;
    }
}
