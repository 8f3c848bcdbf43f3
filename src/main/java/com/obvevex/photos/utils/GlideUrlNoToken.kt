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
     * Glide's disk cache keys by this key instead of the URL, so URLs that share cachekey share one
     * cache entry.
     */
    override fun getCacheKey(): String {
        return cachekey
    }

    /**
     * GlideUrl compares only the cache key; the URL is compared too, so Glide's model cache does not
     * hand back an instance with an older (expired) link.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other) && other is GlideUrlNoToken && toStringUrl() == other.toStringUrl()
    }

    override fun hashCode(): Int {
        return 31 * super.hashCode() + toStringUrl().hashCode()
    }
}
