/*
 * Lists the selectable map themes and applies the one saved under the preference key pref_map_type
 * to a GoogleMap. loadMapThemes supplies the keys. refreshMapType switches on the same keys to set
 * one of three things: a built-in map type, a JSON style from raw resources, or a tile overlay
 * built from a URL template. getOSMUrl maps the key to that template, with its zoom limit and
 * attribution. Both refreshMapType and getOSMUrl read the preference themselves, so they see the
 * same key during one refresh. The caller owns the returned overlay and must pass it back on the
 * next refresh so that it can be removed.
 */
package com.obvevex.photos.utils;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.obvevex.photos.R;
import com.obvevex.photos.data.model.MapTheme;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

import java.util.ArrayList;

public class MapHelper {

    /**
     * Builds a new list with eleven entries in fixed order on each call. The first string of each
     * entry is the key stored in pref_map_type and must equal a case label in refreshMapType. A
     * key added here without a matching case falls to that method's default and shows the plain
     * normal map.
     */
    public static ArrayList<MapTheme> loadMapThemes() {
        // init map theme array list
        ArrayList<MapTheme> mapThemes = new ArrayList<>();

        MapTheme helpMapTheme1 = new MapTheme("THEME","Black", R.mipmap.map_theme_theme);
        mapThemes.add(helpMapTheme1);

        MapTheme helpMapTheme2 = new MapTheme("NORMAL","Normal", R.mipmap.map_theme_normal);
        mapThemes.add(helpMapTheme2);

        MapTheme helpMapTheme3 = new MapTheme("SATELLITE","Satellite", R.mipmap.map_theme_satellite);
        mapThemes.add(helpMapTheme3);

        MapTheme helpMapTheme4 = new MapTheme("TERRAIN","Terrain", R.mipmap.map_theme_terrain);
        mapThemes.add(helpMapTheme4);

        MapTheme helpMapTheme5 = new MapTheme("HYBRID","Satellite Hybrid", R.mipmap.map_theme_satellite_hybrid);
        mapThemes.add(helpMapTheme5);

        MapTheme helpMapTheme6 = new MapTheme("MIDNIGHT_COMMANDER","Midnight Commander", R.mipmap.map_midnight_commander);
        mapThemes.add(helpMapTheme6);

        MapTheme helpMapTheme7 = new MapTheme("LOST_IN_THE_DESERT","Lost in the desert", R.mipmap.map_lost_in_dessert);
        mapThemes.add(helpMapTheme7);

        MapTheme helpMapTheme8 = new MapTheme("OSM_NORMAL","OSM Normal", R.mipmap.map_theme_osm_normal);
        mapThemes.add(helpMapTheme8);

        MapTheme helpMapTheme9 = new MapTheme("OSM_SATELLITE_HYBRID","OSM Satellite Hybrid", R.mipmap.map_theme_osm_satellite_hybrid);
        mapThemes.add(helpMapTheme9);

        MapTheme helpMapTheme10 = new MapTheme("OSM_WATERCOLOR","OSM Watercolor", R.mipmap.map_theme_watercolor);
        mapThemes.add(helpMapTheme10);

        MapTheme helpMapTheme11 = new MapTheme("OSM_OPENTOPOMAP","OSM OpenTopoMap", R.mipmap.map_theme_osm_opentopomap);
        mapThemes.add(helpMapTheme11);

        return mapThemes;
    }

    public static SetMapStyleRetValue refreshMapType(Activity activity, GoogleMap googleMap, TileOverlay currentTileOverlay) {
        if (googleMap == null)
            return null;

        // The old overlay is removed first on every path, including the built-in types. This keeps
        // a tile layer from staying over a newly chosen map type.
        if (currentTileOverlay != null)
            currentTileOverlay.remove();

        String pref_map_type = (String) UserPreferencesHandler.readValue(activity,"pref_map_type");
        switch(pref_map_type){
            case "THEME":
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // isNightMode may give null, which counts as day: the light style is loaded and
                // color is 0.
                Boolean night = WindowHelper.isNightMode(activity);
                if(night != null && night) {
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.dark_simple_map_style));
                } else {
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.simple_map_style));
                }
                return new SetMapStyleRetValue(night != null && night?1:0,null,-1,null);
            case "NORMAL":
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // clear styling
                googleMap.setMapStyle(null);
                return new SetMapStyleRetValue(0,null,-1,null);
            case "SATELLITE":
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                // clear styling
                googleMap.setMapStyle(null);
                return new SetMapStyleRetValue(1,null,-1,null);
            case "TERRAIN":
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

                // clear styling
                googleMap.setMapStyle(null);
                return new SetMapStyleRetValue(0,null,-1,null);
            case "HYBRID":
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                // clear styling
                googleMap.setMapStyle(null);
                return new SetMapStyleRetValue(1,null,-1,null);
            case "MIDNIGHT_COMMANDER":
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // The styles loaded here stay in place until a later switch to NORMAL, SATELLITE,
                // TERRAIN, HYBRID or the default clears them with setMapStyle(null).
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.midnight_commander));
                return new SetMapStyleRetValue(1,null,-1,null);
            case "LOST_IN_THE_DESERT":
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.lost_in_the_desert));
                return new SetMapStyleRetValue(1,null,-1,null);
            case "OSM_NORMAL": {
                // MAP_TYPE_NONE hides the base map so that only the overlay's tiles show.
                // getOSMUrl reads pref_map_type again, so it returns its internal OSM_NORMAL
                // entry. The zIndex of -500 keeps this overlay beneath tile overlays with a higher
                // zIndex.
                googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);

                OSMUrlRetValue retValue = getOSMUrl(activity,"INTERNAL");
                TileOverlay tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(new MyUrlTileProvider(activity,512, 512,retValue.url)).zIndex(-500));
                return new SetMapStyleRetValue(retValue.color, tileOverlay, retValue.maxZoom, retValue.copyright);
            }
            // Same flow as OSM_NORMAL. Here the key selects the internal hybrid template, and its
            // maxZoom of -1 is passed on unchanged.
            case "OSM_SATELLITE_HYBRID": {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);

                OSMUrlRetValue retValue = getOSMUrl(activity,"INTERNAL");
                TileOverlay tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(new MyUrlTileProvider(activity,512, 512, retValue.url)).zIndex(-500));
                return new SetMapStyleRetValue(retValue.color, tileOverlay, retValue.maxZoom, retValue.copyright);
            }
            case "OSM_WATERCOLOR": {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);

                OSMUrlRetValue retValue = getOSMUrl(activity,"INTERNAL");
                // Watercolor and OSM_OPENTOPOMAP tiles use 256 by 256 instead of 512. That size
                // becomes both the Glide override size and the Tile dimensions in
                // MyUrlTileProvider.
                TileOverlay tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(new MyUrlTileProvider(activity,256, 256, retValue.url)).zIndex(-500));
                return new SetMapStyleRetValue(retValue.color, tileOverlay, retValue.maxZoom, retValue.copyright);
            }
            case "OSM_OPENTOPOMAP": {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);

                OSMUrlRetValue retValue = getOSMUrl(activity,"INTERNAL");
                TileOverlay tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(new MyUrlTileProvider(activity,256, 256, retValue.url)).zIndex(-500));
                return new SetMapStyleRetValue(retValue.color, tileOverlay, retValue.maxZoom, retValue.copyright);
            }
            // Any other key ends on the unstyled normal map with color 0.
            default:
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // clear styling, set to normal
                googleMap.setMapStyle(null);
                return new SetMapStyleRetValue(0,null,-1,null);
        }
    }

    /**
     * Looks up the tile URL template, maxZoom, attribution and color for the saved map type. Mode
     * EXPORTER returns attribution with HTML links, and templates that may contain an {s}
     * placeholder, which MyUrlTileProvider.getTileUrl does not replace. Any other mode returns the
     * variants used by refreshMapType. modus must not be null, because equals is called on it.
     * color is 1 in every branch.
     */
    public static OSMUrlRetValue getOSMUrl(Activity activity, String modus) {
        String pref_map_type = (String) UserPreferencesHandler.readValue(activity, "pref_map_type");
        if(modus.equals("EXPORTER")) {
            switch (pref_map_type) {
                case "OSM_WATERCOLOR":
                    return new OSMUrlRetValue(1, "https://stamen-tiles.a.ssl.fastly.net/watercolor/{z}/{x}/{y}.jpg", 17, "Map Data: © <a href=\"https://openstreetmap.org/copyright\" target=\"_blank\">OpenStreetMap</a>-Mitwirkende, SRTM | Map Tiles: © <a href=\"http://maps.stamen.com/\" target=\"_blank\">Stamen Maps</a>");
                case "OSM_OPENTOPOMAP":
                    return new OSMUrlRetValue(1, "https://{s}.tile.opentopomap.org/{z}/{x}/{y}.png", 17, "Kartendaten: © <a href=\"https://openstreetmap.org/copyright\" target=\"_blank\">OpenStreetMap</a>-Mitwirkende, SRTM | Kartendarstellung: © <a href=\"http://opentopomap.org\" target=\"_blank\">OpenTopoMap</a> (<a href=\"https://creativecommons.org/licenses/by-sa/3.0/\" target=\"_blank\">CC-BY-SA</a>)");
                default:
                // default sits above OSM_NORMAL and falls through to it, so every unmatched key,
                // including built-in types such as NORMAL, gets the OSM_NORMAL entry.
                case "OSM_NORMAL":
                    return new OSMUrlRetValue(1, "https://{s}.tile.openstreetmap.org/{z}/{x}/{y}.png", 19, "Map Data: © <a href=\"https://openstreetmap.org/copyright\" target=\"_blank\">OpenStreetMap</a>-Mitwirkende, SRTM | Map Tiles: © OpenStreetMap");
            }
        } else {
            switch (pref_map_type) {
                case "OSM_WATERCOLOR":
                    return new OSMUrlRetValue(1, "https://stamen-tiles.a.ssl.fastly.net/watercolor/{z}/{x}/{y}.jpg", 17,null);
                case "OSM_OPENTOPOMAP":
                    return new OSMUrlRetValue(1, "https://a.tile.opentopomap.org/{z}/{x}/{y}.png", 17, "Kartendaten: © OpenStreetMap-Mitwirkende, SRTM | Kartendarstellung: © OpenTopoMap (CC-BY-SA)");
                // The built-in HYBRID and SATELLITE keys share the hybrid template here. Its key
                // query parameter is read from a string resource on each call.
                case "HYBRID":
                case "SATELLITE":
                case "OSM_SATELLITE_HYBRID":
                    return new OSMUrlRetValue(1, "https://api.maptiler.com/maps/hybrid/{z}/{x}/{y}.jpg?key="+activity.getString(R.string.mapTilerAPIKey), -1, null);
                default:
                // Same fall-through as in exporter mode, but with maxZoom 14 here instead of 19.
                case "OSM_NORMAL":
                    return new OSMUrlRetValue(1, "https://stamen-tiles.a.ssl.fastly.net/terrain/{z}/{x}/{y}.jpg", 14, null);
            }
        }
    }
}
