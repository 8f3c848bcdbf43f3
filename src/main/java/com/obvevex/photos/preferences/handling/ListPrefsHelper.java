/*
 * Converts a list of strings to and from one stored string by joining the items with a fixed
 * separator, so ["a","b"] becomes a, separator, b; an empty string reads back as an empty list,
 * and no item may contain the separator.
 */
package com.obvevex.photos.preferences.handling;

import java.util.ArrayList;
import java.util.Arrays;

class ListPrefsHelper {
    private static final String LIST_SEPARATOR = "##LeViPic##";

    public static ArrayList<String> getArrayFromString(String value) {
        if (value.length() == 0)
            return new ArrayList<>();

        return new ArrayList<>(Arrays.asList(value.split(LIST_SEPARATOR)));
    }

    public static String getStringFromArray(ArrayList<String> arrayList) {
        String str = "";
        for (String item: arrayList) {
            str += item + LIST_SEPARATOR;
        }
        if (str.endsWith(LIST_SEPARATOR))
            str = str.substring(0, str.length() - LIST_SEPARATOR.length());
        return str;
    }
}
