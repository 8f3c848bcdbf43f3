// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// one set of an item's thumbnails, by size.
package com.onedrive.sdk.extensions;

public class ThumbnailSet {

    public Thumbnail small;

    public Thumbnail large;
}
