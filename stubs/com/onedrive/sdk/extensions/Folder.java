// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// the folder facet; the app only tests whether an item has one.
package com.onedrive.sdk.extensions;

public class Folder {
}
