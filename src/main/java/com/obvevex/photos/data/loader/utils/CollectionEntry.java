/*
 * One failed image load waiting for a batch retry: when it failed, the media item, and the image
 * view and Glide target the reloaded image goes into.
 */
package com.obvevex.photos.data.loader.utils;

import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;
import com.obvevex.photos.data.model.MediaItem;

class CollectionEntry {


    public long dateAdded;
    public MediaItem mediaItem;
    public ImageView imageView;

    public Target target;

    public CollectionEntry(long dateAdded, MediaItem mediaItem, ImageView imageView, Target target) {
        this.dateAdded = dateAdded;
        this.mediaItem = mediaItem;
        this.imageView = imageView;
        this.target = target;
    }
}
