/*
 * Plain holder pairing a map theme key and display title with an Android resource id.
 */
package com.obvevex.photos.data.model;

public class MapTheme {
    public String key;
    public String title;
    public int resId;

    public MapTheme() {

    }

    public MapTheme(String key, String title, int resId) {
        this.key = key;
        this.title = title;
        this.resId = resId;
    }
}
