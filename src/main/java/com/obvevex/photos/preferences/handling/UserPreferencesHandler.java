/*
 * Reads and writes the app's settings in the default SharedPreferences through two static methods
 * keyed by the string constants below, with an in-memory cache in front of reads. readValue turns
 * each key's stored form into a typed value: a String, Boolean, Long, Integer, a list, or a map
 * camera update. It fills in a default from app resources or a literal when nothing is stored,
 * then keeps the result in CACHE. writeValue converts a value to its stored form, applies it, and
 * then drops that key from CACHE so the next read goes back to SharedPreferences. Both methods
 * switch on the key and throw UnsupportedOperationException for any key their switch lacks, and
 * the two switches do not cover the same keys.
 */
package com.obvevex.photos.preferences.handling;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * All members are static, so CACHE is one map shared by every caller in the process, and every
 * read and write goes through the same two methods.
 */
public class UserPreferencesHandler {

    /**
     * Holds one value per key after its first successful read, keyed only by the key string, so
     * the defaults come from the Context of that first read. writeValue removes the written key. It
     * has no locking of its own.
     */
    public static final HashMap<String, Object> CACHE = new HashMap<>();

    /**
     * T is inferred at the call site and every branch uses an unchecked cast, so asking for the
     * wrong type fails with ClassCastException where the caller uses the result, not in here. A
     * cache hit returns without touching SharedPreferences or the Context. A miss reads the stored
     * value, converts it, and caches it. The camera position, account, and unknown-key paths leave
     * by return or throw before the cache is filled.
     */
    public static <T> T readValue(Context context, final String key) {
        // checking if cache contains key already (except for skip flag)
        if(!SKIP_PREFS_TRIGGER.equals(key) && CACHE.containsKey(key)){
            // The cached object is returned as is, so later changes made directly in
            // SharedPreferences are not seen here until the entry is
            // removed from CACHE.
            return (T) CACHE.get(key);
        }

        // The SharedPreferences instance is fetched only on a cache miss, so a hit stays cheap and
        // needs no storage access.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        T ret;
        // A String switch compares keys with equals, so a null key that reaches this point throws
        // NullPointerException.
        switch (key) {
            case PREF_KEY_GRID_ITEM_SIZE:
                ret = (T) prefs.getString(key, context.getResources().getString(R.string.pref_grid_item_size_default));
                break;
            case PREF_KEY_CACHE_BY_TITLE:
                // The primitive boolean is boxed into a Boolean so it can be cast to T and held in
                // the Object-valued cache.
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_cache_by_title_default)));
                break;
            case PREF_KEY_USE_LATEST_SUBSET_VIEW:
                ret= (T) Boolean.valueOf(prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_use_latest_subset_view_default)));
                break;
            case PREF_KEY_LATEST_SUBSET_VIEW:
                // A key that was never written yields null, and that null is cached as well.
                // containsKey is then true, so later reads return null from the cache until
                // writeValue drops the entry.
                ret= (T) prefs.getString(key, null);
                break;
            case PREF_KEY_LAST_RELOAD_TIMESTAMP:
                // -1 is the value a caller sees before any timestamp has been written.
                ret= (T) Long.valueOf(prefs.getLong(key,-1));
                break;
            case PREF_KEY_LAST_CLOUD_PROVIDER:
                ret= (T) prefs.getString(key,null);
                break;
            case PREF_KEY_LAST_CAMERA_POSITION_LAT_LNG_ZOOM: {
                // stored as "lat_lng_zoom_tilt_bearing"; nothing stored -> null (not cached)
                String posData = prefs.getString(key, null);
                // An absent or empty value returns null before the cache put, so every call
                // re-reads SharedPreferences until a position has been written.
                if (posData == null || posData.length() == 0) {
                    return null;
                }
                // A stored "48.2_16.37_12.0_0.0_0.0" splits into five parts: latitude, longitude,
                // zoom, tilt, and bearing. Minus signs and exponent forms such as "1.0E-5" contain
                // no underscore, so they stay whole.
                String[] posParts = posData.split("_");
                // The result is a CameraUpdate built from the parsed CameraPosition, while
                // writeValue takes a CameraPosition. Fewer than five parts throw
                // ArrayIndexOutOfBoundsException, and a non-numeric part throws
                // NumberFormatException. In both cases nothing is cached.
                ret = (T) CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        new LatLng(Double.valueOf(posParts[0]), Double.valueOf(posParts[1])),
                        Float.valueOf(posParts[2]), Float.valueOf(posParts[3]), Float.valueOf(posParts[4])));
                break;
            }
            case PREF_KEY_LATEST_PHOTOS_BLOCK_OTHER_EXPANDED:
                // This expanded flag defaults to true, while the landscape one below defaults to
                // false.
                ret= (T) Boolean.valueOf(prefs.getBoolean(key,true));
                break;
            case PREF_KEY_LATEST_PHOTOS_BLOCK_LANDSCAPE_EXPANDED:
                ret= (T) Boolean.valueOf(prefs.getBoolean(key,false));
                break;
            case PREF_KEY_CONFIRM_DELETE:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, Boolean.valueOf(context.getResources().getBoolean(R.bool.pref_confirm_delete_default))));
                break;
            case PREF_KEY_DATE_GROUP:
                ret = (T) prefs.getString(key, context.getResources().getString(R.string.pref_date_group_default));
                break;
            case PREF_KEY_DATE_SORT_ORDER:
                ret = (T) prefs.getString(key, context.getResources().getString(R.string.pref_date_sort_order_default));
                break;
            case PREF_KEY_DATE_VIEW_MODE:
                ret = (T) prefs.getString(key, context.getResources().getString(R.string.pref_date_view_mode_default));
                break;
            case PREF_KEY_DATE_COMPACT_VIEW_MODE:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_date_compact_view_mode_default)));
                break;
            case PREF_KEY_FOLDER_COMPACT_VIEW_MODE:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_folder_compact_view_mode_default)));
                break;
            case PREF_KEY_RATING_COMPACT_VIEW_MODE:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_rating_compact_view_mode_default)));
                break;
            case PREF_KEY_FOLDER_VIEW_MODE:
                ret = (T) prefs.getString(key, context.getResources().getString(R.string.pref_folder_view_mode_default));
                break;
            case PREF_KEY_FOLDER_SORT_ORDER:
                ret = (T) prefs.getString(key, context.getResources().getString(R.string.pref_folder_sort_order_default));
                break;
            case PREF_KEY_FOLDER_TO_SCAN:
                // The stored or default path is trimmed on every uncached read, so "  /DCIM  " is
                // returned and cached as "/DCIM". writeValue stores the text untrimmed.
                ret = (T) prefs.getString(key, context.getResources().getString(R.string.pref_folder_to_scan_default)).trim();
                break;
            case PREF_KEY_RATING_VIEW_MODE:
                ret = (T) prefs.getString(key, context.getResources().getString(R.string.pref_rating_view_mode_default));
                break;
            case PREF_KEY_RATING_SORT_ORDER:
                ret = (T) prefs.getString(key, context.getResources().getString(R.string.pref_rating_sort_order_default));
                break;
            case PREF_KEY_DEFAULT_PAGE:
                // The setting is kept as a String and parsed here, so a stored "2" becomes Integer
                // 2. A non-numeric string throws NumberFormatException and is not cached.
                ret = (T) Integer.valueOf(Integer.valueOf(prefs.getString(key, context.getResources().getString(R.string.pref_default_page_default))));
                break;
            case PREF_KEY_HIDDEN_FOLDERS:
                // A missing key passes an empty string to ListPrefsHelper.getArrayFromString.
                // Whatever object it returns is cached, and every later read hands out that same
                // object, so a change made to it by a caller is seen by the next reader.
                ret = (T) ListPrefsHelper.getArrayFromString(prefs.getString(key, ""));
                break;
            case PREF_KEY_PREF_WRITE_POSITION_INTO_DESCRIPTION:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_write_position_into_description_default)));
                break;
            case PREF_KEY_MAP_ITEM_STYLE:
                ret = (T) prefs.getString(key, context.getResources().getString(R.string.pref_map_item_style_default));
                break;
            case PREF_KEY_MAP_ITEM_SIZE:
                ret = (T) prefs.getString(key, context.getResources().getString(R.string.pref_map_item_size_default));
                break;
            case PREF_KEY_MAP_TYPE:
                ret = (T) prefs.getString(key, context.getResources().getString(R.string.pref_map_type_default));
                break;
            case PREF_KEY_MAP_HEATMAP_SIZE:
                ret = (T) prefs.getString(key, context.getResources().getString(R.string.pref_map_heatmap_size_default));
                break;
            case PREF_KEY_MAP_PATHS_MODE:
                ret = (T) prefs.getString(key, context.getResources().getString(R.string.pref_map_paths_mode_default));
                break;
            case PREF_KEY_MAP_ESTIMATED_LOCATION:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_map_estimated_location_default)));
                break;
            case PREF_KEY_NEVER_CLUSTER_DIFF_COUNTRIES:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_map_never_cluster_diff_countries_default)));
                break;
            case PREF_KEY_AUTO_FIX_MISSING_POSITION:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_auto_fix_missing_position_default)));
                break;
            case PREF_KEY_SHARE_LAYOUT_SIZE:
                // The size is stored as a String and parsed on read, so the default "20" gives
                // Integer 20. A stored value that is not a whole number throws
                // NumberFormatException.
                ret = (T) Integer.valueOf(prefs.getString(PREF_KEY_SHARE_LAYOUT_SIZE, "20"));
                break;
            case PREF_KEY_SHARE_LAYOUT_POSITION:
                // Same string-to-Integer path as the size above, with "3" as the default when
                // nothing is stored.
                ret = (T) Integer.valueOf(prefs.getString(PREF_KEY_SHARE_LAYOUT_POSITION, "3"));
                break;
            case PREF_KEY_SHARE_LAYOUT_SHOW_LOCATION:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, true));
                break;
            case PREF_KEY_SHARE_LAYOUT_SHOW_DATE:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, true));
                break;
            case PREF_KEY_SHARE_LAYOUT_SHOW_ADDITIONAL_INFO:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, true));
                break;
            case PREF_KEY_FOLDER_TO_SCAN_LOCAL_STORAGE:
                // This key uses the same default resource and the same trimming as the
                // folder-to-scan key, but the value is kept separately under its own key.
                ret = (T) prefs.getString(key, context.getResources().getString(R.string.pref_folder_to_scan_default)).trim();
                break;
            case PREF_KEY_SAF_URI:
                ret = (T) prefs.getString(key, null);
                break;
            case PREF_KEY_EXCLUDE_PNG:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_exclude_png_default)));
                break;
            case PREF_MAGIC_DOTS:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_magic_dots_default)));
                break;
            case PREF_SHOW_PHOTO_STREAM:
                ret = (T) prefs.getString(key, context.getResources().getString(R.string.pref_show_photo_stream_default));
                break;
            case PREF_KEY_DISABLE_TAK_P_NOTIF:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_disable_taken_photos_notifications_default)));
                break;
            case PREF_KEY_DATA_PROVIDER:
                // With nothing stored, the literal "Local Storage" is returned and cached.
                ret = (T) prefs.getString(key,"Local Storage");
                break;
            case PREF_KEY_CHECK_APP_UPDATE:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_check_app_update_default)));
                break;
            // the PhotoPrism and Dropbox values are not cached
            case PREF_KEY_PHOTOPRISM_USER:
                // Because these account branches return directly, each call reads
                // SharedPreferences, and a changed user, URL, or token is seen on the next call
                // without any cache removal.
                return (T) prefs.getString(key,context.getResources().getString(R.string.pref_photoprism_user_default));
            case PREF_KEY_PHOTOPRISM_URL:
                return (T) prefs.getString(key,context.getResources().getString(R.string.pref_photoprism_url_default));
            case PREF_KEY_PHOTOPRISM_DOWNLOAD_TOKEN:
                // A token that was never written comes back as null.
                return (T) prefs.getString(key,null);
            case PREF_KEY_PHOTOPRISM_ACCESS_TOKEN:
                return (T) prefs.getString(key,null);
            case PREF_KEY_DROPBOX_ACCESS_TOKEN:
                return (T) prefs.getString(key,null);
            case PREF_KEY_MODIFY_FILE_ON_IMPORT_LAYER:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key,context.getResources().getBoolean(R.bool.pref_modify_file_on_import_layer_default)));
                break;
            case PREF_KEY_INCREASE_IMAGE_QUALITY_COLOR_DEPTH:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_increase_image_quality_color_depth_default)));
                break;
            case PREF_KEY_INCREASE_IMAGE_QUALITY_SUBSAMPLING:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_increase_image_quality_subsampling_default)));
                break;
            case PREF_KEY_GOOGLE_PHOTOS_FILTER:
                ret = (T) prefs.getString(key,"__ALL_EXCL_ARCHIVED__"); // filters all but archived
                break;
            case PREF_KEY_GOOGLE_PHOTOS_FILTER_ALBUM_NAME:
                // An empty string here means no album name has been stored.
                ret= (T) prefs.getString(key,"");
                break;
            case PREF_KEY_HIGHER_SCREEN_BRIGHTNESS_IN_FULLSCREEN:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_higher_screen_brightness_in_fullscreen_default)));
                break;
            // All seven purchase keys fall through to the same read and default to false when
            // never written.
            case PREF_KEY_PURCHASED_PRO_PACK_ULTIMATE:
            case PREF_KEY_PURCHASED_PRO_PACK_1:
            case PREF_KEY_PURCHASED_PRO_PACK_2:
            case PREF_KEY_PURCHASED_PRO_PACK_3:
            case PREF_KEY_PURCHASED_PRO_PACK_4:
            case PREF_KEY_PURCHASED_PRO_PACK_5:
            case PREF_KEY_PURCHASED_PRO:
                ret = (T)Boolean.valueOf(prefs.getBoolean(key,false));
                break;
            case PREF_KEY_RATE_SNACKBAR_SHOWED:
                ret = (T)Boolean.valueOf(prefs.getBoolean(key,false));
                break;
            case PREF_KEY_MISSING_LOCATION_PHOTOS_SNACKBAR_SHOWED:
                ret = (T)Boolean.valueOf(prefs.getBoolean(key,false));
                break;
            case PREF_KEY_FULLSCREEN_BRIGHTNESS_SNACKBAR_DISMISSED:
                ret = (T)Boolean.valueOf(prefs.getBoolean(key,false));
                break;
            case PREF_KEY_OVER_SCREEN_ROT_FULL:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_override_screen_rotation_full_default)));
                break;
            case PREF_KEY_OVER_SCREEN_ROT_MAIN:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, context.getResources().getBoolean(R.bool.pref_override_screen_rotation_main_default)));
                break;
            case PREF_KEY_FULLSCREEN_ACTIVE:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key,false));
                break;
            // The flag is read fresh on every call because of the check at the top, and defaults
            // to false.
            case SKIP_PREFS_TRIGGER:
                ret = (T) Boolean.valueOf(prefs.getBoolean(key, false));
                break;
            default:
                // The exception is thrown before the cache put, so an unsupported key leaves CACHE
                // unchanged.
                throw new UnsupportedOperationException(String.format("Key '%s' not supported to read preferences!",key));
        }
        // A null result is stored too, which makes containsKey true for that key until writeValue
        // removes it.
        CACHE.put(key,ret);
        return ret;
    }

    /**
     * Each branch converts value to the stored type and puts it on an editor. The write becomes
     * visible only at apply, after which the cached entry is dropped. A cast or a null value that
     * throws inside the switch exits before apply, so nothing is written and the cache is left as
     * it was.
     */
    public static <T> void writeValue(Context context, final String key, T value) {

        // The editor batches the put. Nothing reaches SharedPreferences until apply below.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        switch (key) {
            case PREF_KEY_CACHE_BY_TITLE:
                // Only a Boolean is accepted. A String such as "true" throws ClassCastException,
                // unlike the parseBoolean branches.
                edit.putBoolean(key, (Boolean)value);
                break;
            case PREF_KEY_USE_LATEST_SUBSET_VIEW:
                // parseBoolean accepts either a Boolean or a String. "TRUE" and "true" store true,
                // and any other text stores false.
                edit.putBoolean(key, Boolean.parseBoolean(value.toString()));
                break;
            case PREF_KEY_LATEST_SUBSET_VIEW:
                // value.toString() throws NullPointerException for null, so a String key cannot be
                // cleared through this path.
                edit.putString(key,value.toString());
                break;
            case PREF_KEY_LAST_CLOUD_PROVIDER:
                edit.putString(key,value.toString());
                break;
            case PREF_KEY_LAST_CAMERA_POSITION_LAT_LNG_ZOOM:
                // Removing the key makes the next readValue take its empty-value branch and return
                // null.
                if(value == null) {
                    edit.remove(key);
                } else {
                    CameraPosition camPos = (CameraPosition) value;
                    String posData = "";
                    // A camera at 48.2, 16.37 with zoom 12, tilt 0, and bearing 0 is stored as
                    // "48.2_16.37_12.0_0.0_0.0". That is the exact layout readValue splits back
                    // apart.
                    posData += camPos.target.latitude + "_";
                    posData += camPos.target.longitude + "_";
                    posData += camPos.zoom + "_";
                    posData += camPos.tilt + "_";
                    posData += camPos.bearing;
                    edit.putString(key, posData);
                }
                break;
            case PREF_KEY_LATEST_PHOTOS_BLOCK_LANDSCAPE_EXPANDED:
                edit.putBoolean(key, (Boolean) value);
                break;
            case PREF_KEY_LATEST_PHOTOS_BLOCK_OTHER_EXPANDED:
                edit.putBoolean(key, (Boolean) value);
                break;
            case PREF_KEY_DATE_GROUP:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_DATE_SORT_ORDER:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_DATE_VIEW_MODE:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_DATE_COMPACT_VIEW_MODE:
                edit.putBoolean(key, (Boolean) value);
                break;
            case PREF_KEY_FOLDER_COMPACT_VIEW_MODE:
                edit.putBoolean(key, (Boolean) value);
                break;
            case PREF_KEY_RATING_COMPACT_VIEW_MODE:
                edit.putBoolean(key, (Boolean) value);
                break;
            case PREF_KEY_FOLDER_VIEW_MODE:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_FOLDER_SORT_ORDER:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_FOLDER_TO_SCAN:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_RATING_VIEW_MODE:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_RATING_SORT_ORDER:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_HIDDEN_FOLDERS:
                // The unchecked cast expects an ArrayList of Strings, which
                // ListPrefsHelper.getStringFromArray joins into the single stored String that
                // readValue later passes to getArrayFromString.
                edit.putString(key, ListPrefsHelper.getStringFromArray((ArrayList<String>)value));
                break;
            case PREF_KEY_PREF_WRITE_POSITION_INTO_DESCRIPTION:
                edit.putBoolean(key, (Boolean) value);
                break;
            case PREF_KEY_MAP_ITEM_STYLE:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_MAP_ITEM_SIZE:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_MAP_TYPE:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_MAP_HEATMAP_SIZE:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_MAP_PATHS_MODE:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_MAP_ESTIMATED_LOCATION:
                // parseBoolean lets a Boolean or its text form be stored. Any other value stores
                // false.
                edit.putBoolean(key, Boolean.parseBoolean(value.toString()));
                break;
            case PREF_KEY_NEVER_CLUSTER_DIFF_COUNTRIES:
                edit.putBoolean(key, (Boolean) value);
                break;
            case PREF_KEY_AUTO_FIX_MISSING_POSITION:
                edit.putBoolean(key, (Boolean) value);
                break;
            case PREF_KEY_SHARE_LAYOUT_SIZE:
                // An Integer 25 is stored as "25", which readValue parses back. A non-numeric
                // String is stored without complaint and only fails later, when it is read.
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_SHARE_LAYOUT_POSITION:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_SHARE_LAYOUT_SHOW_LOCATION:
                edit.putBoolean(key, (Boolean) value);
                break;
            case PREF_KEY_SHARE_LAYOUT_SHOW_DATE:
                edit.putBoolean(key, (Boolean) value);
                break;
            case PREF_KEY_SHARE_LAYOUT_SHOW_ADDITIONAL_INFO:
                edit.putBoolean(key, (Boolean) value);
                break;
            case PREF_KEY_SAF_URI:
                edit.putString(key, value.toString());
                break;
            case PREF_MAGIC_DOTS:
                edit.putBoolean(key, (Boolean) value);
                break;
            case PREF_KEY_DISABLE_TAK_P_NOTIF:
                edit.putBoolean(key, (Boolean) value);
                break;
            case PREF_KEY_DATA_PROVIDER:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_CHECK_APP_UPDATE:
                edit.putBoolean(key, (Boolean) value);
                break;
            case PREF_KEY_PHOTOPRISM_USER:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_PHOTOPRISM_URL:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_PHOTOPRISM_DOWNLOAD_TOKEN:
                // Since readValue never caches the account keys, the CACHE.remove after apply
                // finds nothing to drop for them.
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_PHOTOPRISM_ACCESS_TOKEN:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_DROPBOX_ACCESS_TOKEN:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_MODIFY_FILE_ON_IMPORT_LAYER:
                // parseBoolean accepts a Boolean or its text form, as in the other parse branches.
                edit.putBoolean(key, Boolean.parseBoolean(value.toString()));
                break;
            case PREF_KEY_INCREASE_IMAGE_QUALITY_SUBSAMPLING:
                edit.putBoolean(key, Boolean.parseBoolean(value.toString())); // real boolean
                break;
            case PREF_KEY_GOOGLE_PHOTOS_FILTER:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_GOOGLE_PHOTOS_FILTER_ALBUM_NAME:
                edit.putString(key, value.toString());
                break;
            case PREF_KEY_HIGHER_SCREEN_BRIGHTNESS_IN_FULLSCREEN:
                edit.putBoolean(key, (Boolean) value);
                break;
            case PREF_KEY_PURCHASED_PRO_PACK_ULTIMATE:
            case PREF_KEY_PURCHASED_PRO_PACK_1:
            case PREF_KEY_PURCHASED_PRO_PACK_2:
            case PREF_KEY_PURCHASED_PRO_PACK_3:
            case PREF_KEY_PURCHASED_PRO_PACK_4:
            case PREF_KEY_PURCHASED_PRO_PACK_5:
            case PREF_KEY_PURCHASED_PRO:
                // All seven purchase keys fall through to the same Boolean cast.
                edit.putBoolean(key, (Boolean)value);
                break;
            case PREF_KEY_RATE_SNACKBAR_SHOWED:
                edit.putBoolean(key, (Boolean)value);
                break;
            case PREF_KEY_MISSING_LOCATION_PHOTOS_SNACKBAR_SHOWED:
                edit.putBoolean(key, (Boolean)value);
                break;
            case PREF_KEY_FULLSCREEN_BRIGHTNESS_SNACKBAR_DISMISSED:
                edit.putBoolean(key, (Boolean)value);
                break;
            case PREF_KEY_FULLSCREEN_ACTIVE:
                edit.putBoolean(key, (Boolean)value);
                break;
            case PREF_KEY_LAST_RELOAD_TIMESTAMP:
                // Only a Long is accepted. An int argument is boxed as Integer and throws
                // ClassCastException.
                edit.putLong(key, (Long)value);
                break;
            case SKIP_PREFS_TRIGGER:
                // Writing the flag keeps it in SharedPreferences, and every readValue of it
                // re-reads that stored value.
                edit.putBoolean(key, (Boolean) value);
                break;
            default:
                // Keys that readValue accepts but this switch lacks reach this throw. These
                // include grid item size, confirm delete, default page, the local-storage folder,
                // exclude PNG, photo stream, color depth, and the two screen rotation keys.
                throw new UnsupportedOperationException(String.format("Key '%s' not supported to write preferences!", key));
        }
        // apply() updates the in-memory SharedPreferences at once and writes to disk in the
        // background. The cached entry is dropped so the next readValue reads the new value.
        edit.apply();
        // Removing only after apply ensures that the next readValue finds the updated in-memory
        // value, rather than refilling the cache with the old one.
        CACHE.remove(key);
    }

    // preference keys
    public static final String PREF_KEY_GRID_ITEM_SIZE = "pref_grid_item_size";
    /**
     * Each constant's string is the name stored in SharedPreferences. Changing a string leaves
     * earlier saved values under the old name, and readValue then returns the default.
     */
    public static final String PREF_KEY_CACHE_BY_TITLE = "pref_cache_by_title";
    public static final String PREF_KEY_USE_LATEST_SUBSET_VIEW = "pref_use_latest_subset_view";
    public static final String PREF_KEY_LATEST_SUBSET_VIEW = "pref_latest_subset_view";
    public static final String PREF_KEY_LATEST_PHOTOS_BLOCK_OTHER_EXPANDED = "pref_latest_photos_block_other_expanded";
    public static final String PREF_KEY_LATEST_PHOTOS_BLOCK_LANDSCAPE_EXPANDED = "pref_latest_photos_block_landscape_expanded";
    public static final String PREF_KEY_LAST_RELOAD_TIMESTAMP = "pref_last_reload_timestamp";
    public static final String PREF_KEY_LAST_CLOUD_PROVIDER = "pref_last_cloud_provider";
    /**
     * The value under this key is the underscore-joined camera string built by writeValue and
     * parsed by readValue.
     */
    public static final String PREF_KEY_LAST_CAMERA_POSITION_LAT_LNG_ZOOM = "pref_last_camera_position_lat_lng_zoom_v2";
    public static final String PREF_KEY_CONFIRM_DELETE = "pref_confirm_delete";

    public static final String PREF_KEY_DATE_GROUP = "pref_date_group";
    public static final String PREF_KEY_DATE_SORT_ORDER = "pref_date_sort_order";
    public static final String PREF_KEY_DATE_VIEW_MODE = "pref_date_view_mode";
    public static final String PREF_KEY_DATE_COMPACT_VIEW_MODE = "pref_date_compact_view_mode";

    public static final String PREF_KEY_FOLDER_COMPACT_VIEW_MODE = "pref_folder_compact_view_mode";
    public static final String PREF_KEY_FOLDER_VIEW_MODE = "pref_folder_view_mode";
    public static final String PREF_KEY_FOLDER_SORT_ORDER = "pref_folder_sort_order";
    public static final String PREF_KEY_FOLDER_TO_SCAN = "pref_folder_to_scan";
    /**
     * The key string is "pref_disable_taken_photos_notifications", though the constant's name is
     * shorter.
     */
    public static final String PREF_KEY_DISABLE_TAK_P_NOTIF = "pref_disable_taken_photos_notifications";

    public static final String PREF_KEY_RATING_COMPACT_VIEW_MODE = "pref_rating_compact_view_mode";
    public static final String PREF_KEY_RATING_VIEW_MODE = "pref_rating_view_mode";
    public static final String PREF_KEY_RATING_SORT_ORDER = "pref_rating_sort_order";

    /**
     * Kept as a String in SharedPreferences, and readValue converts it to Integer.
     */
    public static final String PREF_KEY_DEFAULT_PAGE = "pref_default_page";

    /**
     * The whole list is kept as one String, converted by ListPrefsHelper in both directions.
     */
    public static final String PREF_KEY_HIDDEN_FOLDERS = "pref_hidden_folders";

    public static final String PREF_KEY_PREF_WRITE_POSITION_INTO_DESCRIPTION = "pref_write_position_into_description";
    public static final String PREF_KEY_MAP_ITEM_STYLE = "pref_map_item_style";
    public static final String PREF_KEY_MAP_ITEM_SIZE = "pref_map_item_size";
    public static final String PREF_KEY_MAP_TYPE = "pref_map_type";
    public static final String PREF_KEY_MAP_HEATMAP_SIZE = "pref_map_heatmap_size";
    public static final String PREF_KEY_MAP_PATHS_MODE = "pref_map_paths_mode";
    public static final String PREF_KEY_MAP_ESTIMATED_LOCATION = "pref_map_estimated_location";
    public static final String PREF_KEY_NEVER_CLUSTER_DIFF_COUNTRIES = "pref_map_never_cluster_diff_countries";

    public static final String PREF_KEY_AUTO_FIX_MISSING_POSITION = "pref_auto_fix_missing_position";

    public static final String PREF_KEY_SHARE_LAYOUT_SIZE = "pref_share_layout_size";
    public static final String PREF_KEY_SHARE_LAYOUT_SHOW_LOCATION = "pref_share_layout_show_location";
    public static final String PREF_KEY_SHARE_LAYOUT_SHOW_DATE = "pref_share_layout_show_date";
    public static final String PREF_KEY_SHARE_LAYOUT_SHOW_ADDITIONAL_INFO = "pref_share_layout_show_additional_info";
    /**
     * The stored name ends in "position2", which differs from the constant's name. A value kept
     * under any other name is not read.
     */
    public static final String PREF_KEY_SHARE_LAYOUT_POSITION = "pref_share_layout_position2";

    public static final String PREF_KEY_FOLDER_TO_SCAN_LOCAL_STORAGE = "pref_folder_to_scan_local_storage";
    public static final String PREF_KEY_SAF_URI = "pref_uri_sd_card";
    public static final String PREF_KEY_EXCLUDE_PNG = "pref_exclude_png";
    public static final String PREF_MAGIC_DOTS = "pref_magic_dots";
    public static final String PREF_SHOW_PHOTO_STREAM = "pref_show_photo_stream";

    public static final String PREF_KEY_DATA_PROVIDER = "pref_data_provider";
    public static final String PREF_KEY_CHECK_APP_UPDATE = "pref_check_app_update";

    /**
     * readValue never caches this key or the four account keys after it.
     */
    public static final String PREF_KEY_PHOTOPRISM_USER = "pref_key_photoprism_user";
    public static final String PREF_KEY_PHOTOPRISM_URL = "pref_key_photoprism_url";
    public static final String PREF_KEY_PHOTOPRISM_DOWNLOAD_TOKEN = "pref_key_photoprism_download_token";
    public static final String PREF_KEY_PHOTOPRISM_ACCESS_TOKEN = "pref_key_photoprism_access_token";
    public static final String PREF_KEY_DROPBOX_ACCESS_TOKEN = "pref_key_dropbox_access_token";

    public static final String PREF_KEY_MODIFY_FILE_ON_IMPORT_LAYER = "pref_modify_file_on_import_layer";

    public static final String PREF_KEY_INCREASE_IMAGE_QUALITY_COLOR_DEPTH = "pref_increase_image_quality_color_depth";
    public static final String PREF_KEY_INCREASE_IMAGE_QUALITY_SUBSAMPLING = "pref_increase_image_quality_subsampling";

    public static final String PREF_KEY_OVER_SCREEN_ROT_FULL = "pref_override_screen_rotation_full";
    public static final String PREF_KEY_OVER_SCREEN_ROT_MAIN = "pref_override_screen_rotation_main";

    public static final String PREF_KEY_GOOGLE_PHOTOS_FILTER = "pref_google_photos_filter";
    public static final String PREF_KEY_GOOGLE_PHOTOS_FILTER_ALBUM_NAME = "pref_google_photos_filter_album_name";

    // purchases/license
    public static final String PREF_KEY_PURCHASED_PRO_PACK_ULTIMATE = "pref_purchases_pro_pack_ultimate";
    public static final String PREF_KEY_PURCHASED_PRO_PACK_1 = "pref_purchases_pro_pack_1";
    public static final String PREF_KEY_PURCHASED_PRO_PACK_2 = "pref_purchases_pro_pack_2";
    public static final String PREF_KEY_PURCHASED_PRO_PACK_3 = "pref_purchases_pro_pack_3";
    public static final String PREF_KEY_PURCHASED_PRO_PACK_4 = "pref_purchases_pro_pack_4";
    public static final String PREF_KEY_PURCHASED_PRO_PACK_5 = "pref_purchases_pro_pack_5";
    /**
     * Like the numbered packs, this flag is read as false until written.
     */
    public static final String PREF_KEY_PURCHASED_PRO = "pref_purchases_pro";
    public static final String PREF_KEY_RATE_SNACKBAR_SHOWED = "pref_key_rate_snackbar_showed";
    public static final String PREF_KEY_MISSING_LOCATION_PHOTOS_SNACKBAR_SHOWED = "pref_key_missing_location_photos_snackbar_showed";
    public static final String PREF_KEY_FULLSCREEN_BRIGHTNESS_SNACKBAR_DISMISSED = "pref_fullscreen_brightness_snackbar_dismissed";

    // screen ux
    public static final String PREF_KEY_HIGHER_SCREEN_BRIGHTNESS_IN_FULLSCREEN = "higher_screen_brightness_in_fullscreen";

    /**
     * Defaults to false and is cached like the other plain flags.
     */
    public static final String PREF_KEY_FULLSCREEN_ACTIVE = "pref_fullscreen_active";
    /**
     * The only key readValue always answers from SharedPreferences rather than from the cache.
     */
    public static final String SKIP_PREFS_TRIGGER = "skip_prefs_trigger";
}
