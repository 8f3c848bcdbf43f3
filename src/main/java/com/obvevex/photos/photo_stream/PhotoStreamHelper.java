package com.obvevex.photos.photo_stream;

import android.content.Context;
import android.content.res.Configuration;

import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

/**
 * pref_show_photo_stream: "always", "hide_in_fullscreen_mode" (shown, hidden with the other views
 * in fullscreen) or "only_in_portrait". DetailsAppActivity handles the fullscreen part.
 */
public class PhotoStreamHelper {

    public static boolean shouldShowPhotoStream(Context context) {
        String showPhotoStream = UserPreferencesHandler.readValue(context, UserPreferencesHandler.PREF_SHOW_PHOTO_STREAM);
        if (showPhotoStream.equals("only_in_portrait"))
            return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        return true;
    }
}
