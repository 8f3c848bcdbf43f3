// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// one thumbnail image.
package com.onedrive.sdk.extensions;

public class Thumbnail {

    public String url;
}
