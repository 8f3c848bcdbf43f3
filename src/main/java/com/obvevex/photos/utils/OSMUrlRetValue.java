/*
 * Carries getOSMUrl's tile URL template, maximum zoom, attribution (null when absent) and color
 * value.
 */
package com.obvevex.photos.utils;

public class OSMUrlRetValue {
    public String url;
    public float maxZoom;
    public int color;
    public String copyright;

    public OSMUrlRetValue(int color, String url, float maxZoom, String copyright) {
        this.color = color;
        this.url = url;
        this.maxZoom = maxZoom;
        this.copyright = copyright;
    }
}
