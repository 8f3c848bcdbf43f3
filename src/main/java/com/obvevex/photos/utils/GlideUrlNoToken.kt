package com.obvevex.photos.utils

import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.load.model.GlideUrl
import com.obvevex.photos.data.model.MediaItem

class GlideUrlNoToken(var mediaItem: MediaItem, var imageView: ImageView?, uri: Uri, var cachekey: String) : GlideUrl(uri.toString()) {
    /**
     * Set once from the constructor, so reassigning mediaItem later does not change this field.
     */
    @JvmField
    var mMediaItem = mediaItem
    @JvmField
    var mImageView = imageView

    /**
     * Glide caches by this key instead of the URL, so URLs that share cachekey share one cache
     * entry.
     */
    override fun getCacheKey(): String {
        return cachekey
    }
}
