package com.obvevex.photos.utils;

import android.net.Uri;

/**
 * The full-size URI of a media item together with its thumbnail URI.
 */
public class UriPair {
    public Uri uri;
    public Uri thumbnailUri;

    public UriPair(Uri uri, Uri thumbnailUri) {
        this.uri = uri;
        this.thumbnailUri = thumbnailUri;
    }
}
