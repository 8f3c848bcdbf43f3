/*
 * Immutable item-click event that holds the clicked position, its MediaItem and a source string
 * supplied by the sender.
 */
package com.obvevex.photos.events;

import com.obvevex.photos.data.model.MediaItem;

//Event for item click
public class PhotoStreamItemSelectedEvent {
    public final int position;
    public final MediaItem mediaItem;
    public final String mSource;

    public PhotoStreamItemSelectedEvent(int position, MediaItem mediaItem, String source) {
        this.position = position;
        this.mediaItem = mediaItem;
        mSource = source;
    }
}
