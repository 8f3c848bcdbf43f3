// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// the reference to an item's parent, e.g. path "/drive/root:/Photos/2020".
package com.onedrive.sdk.extensions;

public class ItemReference {

    public String path;
}
