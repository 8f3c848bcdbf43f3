/*
 * Reads and writes the background-rotation settings in the default SharedPreferences, binding each
 * supported key to one storage form and one Java type. Time mode, current index and the activated
 * flag are stored as strings and parsed on read, the paths list is stored as one joined string
 * through ListPrefsHelper, and the next-change time is stored as a long of epoch milliseconds. The
 * generic result type must match the key's type, or the caller's assignment fails with
 * ClassCastException.
 */
package com.obvevex.photos.preferences.handling;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Typed access to the keys declared below through SharedPreferences; any other key throws
 * UnsupportedOperationException on read and on write.
 */
public class BackgroundPreferencesHandler {
    public static final String PREF_KEY_BACKGROUND_TIME_MODE = "pref__background_time";
    public static final String PREF_KEY_BACKGROUND_NEXT_CHANGE = "pref__background_next_change";
    public static final String PREF_KEY_PATHS_LIST = "pref__background_paths_list";
    public static final String PREF_KEY_BACKGROUND_CURRENT_INDEX = "pref__background_current_index";
    public static final String PREF_KEY_BACKGROUND_ACTIVATED = "pref__background_activated";

    /**
     * When a key is missing, mode and index read as 0, the list reads as empty and the flag reads
     * as false; a stored string that is not a whole number makes Integer.valueOf throw
     * NumberFormatException.
     */
    @SuppressWarnings("unchecked")
    public static <T> T readValue(Context context, String prefKey) {
        switch (prefKey) {
            case PREF_KEY_BACKGROUND_TIME_MODE:
            case PREF_KEY_BACKGROUND_CURRENT_INDEX:
                return (T) Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(prefKey, "0"));
            case PREF_KEY_PATHS_LIST:
                return (T) ListPrefsHelper.getArrayFromString(PreferenceManager.getDefaultSharedPreferences(context).getString(prefKey,""));
            case PREF_KEY_BACKGROUND_ACTIVATED:
                // Boolean.valueOf gives true only for the text "true" in any letter case; every
                // other string reads as false.
                return (T) Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(prefKey, "false"));
            case PREF_KEY_BACKGROUND_NEXT_CHANGE:
                long timeInMillis  = PreferenceManager.getDefaultSharedPreferences(context).getLong(prefKey, 0);
                // Zero is the default for a missing key and means no change is scheduled, so the
                // caller gets null rather than a Calendar at the epoch.
                if (timeInMillis == 0)
                    return (T) ((Object) null);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(timeInMillis);
                return (T) c;
        }
        throw new UnsupportedOperationException(String.format("Key '%s' not supported to read preferences!", prefKey));
    }

    /**
     * Each value must have the form that readValue parses: non-null for the string keys because
     * toString is called, an ArrayList<String> for the list, and epoch milliseconds as a Long for
     * the next change, which readValue returns as a Calendar.
     */
    @SuppressWarnings("unchecked")
    public static <T> void writeValue(Context context, String prefKey, T value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        switch (prefKey) {
            case PREF_KEY_BACKGROUND_TIME_MODE:
            case PREF_KEY_BACKGROUND_CURRENT_INDEX:
            case PREF_KEY_BACKGROUND_ACTIVATED:
                editor.putString(prefKey, value.toString());
                break;
            case PREF_KEY_PATHS_LIST:
                editor.putString(prefKey, ListPrefsHelper.getStringFromArray((ArrayList<String>) value));
                break;
            case PREF_KEY_BACKGROUND_NEXT_CHANGE:
                editor.putLong(prefKey, (Long)value);
                break;
            default:
                throw new UnsupportedOperationException(String.format("Key '%s' not supported to read preferences!", prefKey));
        }
        editor.apply();
    }
}
