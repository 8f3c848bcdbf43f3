// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// the photo facet.
package com.onedrive.sdk.extensions;

import java.util.Calendar;

public class Photo {

    public Calendar takenDateTime;
}
