/*
 * Callback that receives the map theme a user taps in the theme grid.
 */
package com.obvevex.photos.dialogs.map_theme_dialog;

import com.obvevex.photos.data.model.MapTheme;

public interface IMapThemeSelectedListener {
    void onConfirm(MapTheme mapTheme);
}
