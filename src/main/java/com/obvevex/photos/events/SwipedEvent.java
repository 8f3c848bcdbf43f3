package com.obvevex.photos.events;

import com.obvevex.photos.data.model.MediaItem;

// Is fired when a swipe gesture is detected
public class SwipedEvent {
    /**
     * Item the swipe was detected on, stored as given.
     */
    public MediaItem mediaItem;

    public SwipedEvent(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

}
