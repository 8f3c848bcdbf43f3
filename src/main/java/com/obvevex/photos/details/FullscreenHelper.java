/*
 * Switches between fullscreen and normal view by hiding or showing the support action bar.
 * Fullscreen means an action bar exists but is hidden. toggle flips the bar, sets the given views
 * to match, and persists the new state as a preference.
 */
package com.obvevex.photos.details;

import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.obvevex.photos._framework.BaseActivity;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

import java.util.ArrayList;

class FullscreenHelper {
    private BaseActivity activity;
    private ArrayList<View> viewsToToggle;

    public FullscreenHelper(BaseActivity activity, ArrayList<View> viewsToToggle) {
        this.activity = activity;
        this.viewsToToggle = viewsToToggle;
    }

    public static Boolean isFullscreen(BaseActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        // With no action bar this is always false, so toggle then only hides the views and stores
        // true.
        return actionBar != null && !actionBar.isShowing();
    }

    public void toggle() {
        // Changing (show, hide) the action bar changes the fullscreen state
        Boolean isFullScreen = isFullscreen(activity);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setShowHideAnimationEnabled(true);
            if (isFullScreen) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }

        if (viewsToToggle != null)
            for (View view : viewsToToggle) {
                if (isFullScreen) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        // Stores the opposite of the state read at the start of the toggle.
        UserPreferencesHandler.writeValue(activity, "pref_fullscreen_active", !isFullScreen);
    }
}
