package com.obvevex.photos.utils;

import androidx.annotation.Nullable;

import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.model.MediaItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Titles for the subsets opened from the map and the lists.
 */
public class TitleHelper {

    /**
     * From this zoom on the map shows single places, so a cluster is named after a place rather
     * than a country.
     */
    private static final float MIN_ZOOM_FOR_LOCATION_TITLE = 8f;

    /**
     * The country, or at closer zooms the place ("Country, Locality"), that most of the clicked
     * items have. Null when none of them has one.
     */
    @Nullable
    public static String getBestTitleFromMapClick(DataHolderSingleton.DataHolder dataHolder, float zoom) {
        boolean useLocation = zoom >= MIN_ZOOM_FOR_LOCATION_TITLE;
        HashMap<String, Integer> counts = new HashMap<>();
        for (MediaItem item : dataHolder.getMediaDataArrayList()) {
            String name = useLocation ? item.getResolvedLocationName() : item.getCountryName();
            if (name != null && !name.isEmpty()) {
                Integer count = counts.get(name);
                counts.put(name, count == null ? 1 : count + 1);
            }
        }
        String bestTitle = null;
        int bestCount = 0;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (entry.getValue() > bestCount) {
                bestTitle = entry.getKey();
                bestCount = entry.getValue();
            }
        }
        return bestTitle;
    }

    /**
     * Appends the title to the title of the screen it was opened from, e.g. "Germany › Berlin".
     * Either may be null; a title equal to the base is not repeated.
     */
    @Nullable
    public static String getAppendedTitle(@Nullable String baseFixedTitle, @Nullable String title) {
        if (baseFixedTitle == null || baseFixedTitle.isEmpty() || baseFixedTitle.equals(title)) {
            return title;
        }
        if (title == null || title.isEmpty()) {
            return baseFixedTitle;
        }
        return baseFixedTitle + " \u203A " + title;
    }
}
