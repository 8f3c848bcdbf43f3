/*
 * Constructing this object immediately shows the Google Photos filter bottom sheet with the given
 * listener, tagged with the fragment's class name.
 */
package com.obvevex.photos.dialogs.filter_dialog_google_photos;

import androidx.appcompat.app.AppCompatActivity;

public class GooglePhotosFilterDialog {

    public GooglePhotosFilterDialog(final AppCompatActivity activity,
                                    IGooglePhotosFilterListener googlePhotosFilterListener){
        GooglePhotosFilterBSFragment.newInstance(googlePhotosFilterListener)
                .show(activity.getSupportFragmentManager(), "GooglePhotosFilterBSFragment");
    }
}
