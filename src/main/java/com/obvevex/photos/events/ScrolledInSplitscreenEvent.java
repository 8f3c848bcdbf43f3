/*
 * Holds a data holder id, a MediaItem and a cacheOnly flag in public mutable fields, all set by
 * the single constructor.
 */
package com.obvevex.photos.events;

import com.obvevex.photos.data.model.MediaItem;

public class ScrolledInSplitscreenEvent {
    public int dataHolderId;
    public MediaItem mediaItem;
    public boolean cacheOnly;

    public ScrolledInSplitscreenEvent(int dataHolderId, MediaItem mediaItem, boolean cacheOnly) {
        this.dataHolderId = dataHolderId;
        this.mediaItem = mediaItem;
        this.cacheOnly = cacheOnly;
    }
}
