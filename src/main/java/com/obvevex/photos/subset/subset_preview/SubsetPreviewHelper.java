/*
 * Launches the subset preview, passing the holder id, the title, the compact flag and a resolved
 * view key as intent extras. A switchTo containing "/" acts as a default that is replaced by the
 * last view stored in preferences when pref_use_latest_subset_view is true. Otherwise, the text
 * after the first "/" is used.
 */
package com.obvevex.photos.subset.subset_preview;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

public class SubsetPreviewHelper {
    public static void startActivity(final Activity activity, final int dataHolderId, final String fixedTitle, final boolean allowCompactViewMode, String switchTo) {
        startActivity(activity, dataHolderId, fixedTitle, allowCompactViewMode, switchTo, null);
    }

    public static void startActivity(final Activity activity, final int dataHolderId, final String fixedTitle, final boolean allowCompactViewMode, String switchTo, @Nullable float[] pivot) {
        final Intent intent = new Intent(activity, SubsetPreviewAppActivity.class);

        if (switchTo.contains("/")) {
            // Check if we must use latest view
            Boolean useLatestSubsetView = (Boolean) UserPreferencesHandler.readValue(activity, "pref_use_latest_subset_view");

            if (useLatestSubsetView != null && useLatestSubsetView) {
                // Override switchTo with latest swichTo
                String latestSwichTo = (String) UserPreferencesHandler.readValue(activity, "pref_latest_subset_view");
                // An empty or missing stored value keeps the caller's default.
                if (latestSwichTo != null && !latestSwichTo.isEmpty()) switchTo = latestSwichTo;
            }
        }

        // Example: "X/MAP" with the option off becomes "MAP", while a key without "/" passes
        // through unchanged.
        if (switchTo.contains("/"))
            switchTo = switchTo.substring(switchTo.indexOf("/") + 1);

        intent.putExtra("dataHolderId", dataHolderId);
        intent.putExtra("fixedTitle", fixedTitle);
        intent.putExtra("allowCompactViewMode", allowCompactViewMode);
        intent.putExtra("switchTo", switchTo);

        // Only the first two elements of pivot are read.
        if (pivot != null) {
            intent.putExtra("pivotX", pivot[0]);
            intent.putExtra("pivotY", pivot[1]);
        }

        activity.startActivity(intent);
    }
}
