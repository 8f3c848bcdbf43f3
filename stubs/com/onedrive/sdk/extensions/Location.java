// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// the location facet (degrees).
package com.onedrive.sdk.extensions;

public class Location {

    public Double latitude;

    public Double longitude;
}
