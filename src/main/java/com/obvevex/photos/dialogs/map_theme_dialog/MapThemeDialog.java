/*
 * Constructing this object immediately shows a new map theme bottom sheet through the given
 * activity's support fragment manager.
 */
package com.obvevex.photos.dialogs.map_theme_dialog;

import androidx.appcompat.app.AppCompatActivity;

public class MapThemeDialog {



    public MapThemeDialog(AppCompatActivity scope) {
        MapThemeBSFragment mapThemeBSFragment = MapThemeBSFragment.newInstance();
        mapThemeBSFragment.show(scope.getSupportFragmentManager(), "MapThemeBSFragment");
    }

}
