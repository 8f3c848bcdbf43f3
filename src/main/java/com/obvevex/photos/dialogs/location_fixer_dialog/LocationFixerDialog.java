/*
 * Wraps the location-fixer bottom sheet: the constructor builds it from the item's hash, name and
 * path and shows it at once on the activity's support fragment manager.
 */
package com.obvevex.photos.dialogs.location_fixer_dialog;

import androidx.appcompat.app.AppCompatActivity;

public class LocationFixerDialog {
    public LocationFixerDialog(AppCompatActivity activity, int mediaItemHash, String mediaItemName, String mediaItemPath) {
        LocationFixerBSFragment locationFixerBSFragmentInstance = LocationFixerBSFragment.newInstance(mediaItemHash, mediaItemName, mediaItemPath);
        locationFixerBSFragmentInstance.show(activity.getSupportFragmentManager(), "LocationFixerBSFragment");
    }
}
