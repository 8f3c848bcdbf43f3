/*
 * Reports what refreshMapType applied: the color value, the added tile overlay (null for built-in
 * types and styles), the maximum zoom (-1 when unset) and the attribution.
 */
package com.obvevex.photos.utils;

import com.google.android.gms.maps.model.TileOverlay;

public class SetMapStyleRetValue {
    public int color;
    public TileOverlay tileOverlay;
    public float maxZoom;
    public String copyright;

    public SetMapStyleRetValue(int color, TileOverlay tileOverlay, float maxZoom, String copyright) {
        this.color = color;
        this.tileOverlay = tileOverlay;
        this.maxZoom = maxZoom; // or negative
        this.copyright = copyright; // or null
    }
}
