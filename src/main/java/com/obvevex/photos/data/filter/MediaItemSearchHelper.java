/*
 * Decides whether a media item matches a free-text search and builds example search text for
 * display. filter lower-cases the query and checks the item's name, resolved location, folder,
 * formatted date taken and keywords in that order, returning true at the first field that contains
 * the query. getSampleFilters fills a localized template from the first item of the shared main
 * list in DataHolderSingleton, shortening each value through getSampleText. It lists more fields
 * when the local content provider is selected, while getSamplePickerFilters always returns the
 * same two fixed examples.
 */
package com.obvevex.photos.data.filter;

import android.content.Context;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.R;
import com.obvevex.photos.data.holder.DataHolderSingleton;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data_provider_selection.DataProviderSelectionDialogActivity;
import com.obvevex.photos.utils.parser_formatter.DateTimeFormatter;

import java.util.Calendar;

public class MediaItemSearchHelper {
    public static Boolean filter(Context context, MediaItem dataItem, String filterQuery) {
        // A null query or item makes the first dereference throw; the catch logs it and the method
        // answers false, as it does for any other failure.
        try {
            String lowerCaseFilter = filterQuery.toLowerCase();

            String itemName = dataItem.getName();
            if (itemName != null && itemName.toLowerCase().contains(lowerCaseFilter))
                return true;

            String location = dataItem.getResolvedLocationName();
            if (location != null && location.toLowerCase().contains(lowerCaseFilter))
                return true;

            String folder = dataItem.getFolderName();
            if (folder != null && folder.toLowerCase().contains(lowerCaseFilter))
                return true;

            Calendar dateTaken = dataItem.getDateTaken();
            if (dateTaken != null) {
                // Only the query is lower-cased here, not the formatted date, so the match depends
                // on the formatter's own casing; a numeric query such as "2019" matches any
                // formatted date containing "2019".
                String dateTakenStr = DateTimeFormatter.getFormattedDate(dateTaken);
                if (dateTakenStr.contains(lowerCaseFilter))
                    return true;
            }

            String keywords = dataItem.getKeywords();
            if (keywords != null && keywords.toLowerCase().contains(lowerCaseFilter))
                return true;

        } catch (Exception ex) {
            MyApplication.printStackTrace(ex);
        }
        return false;
    }

    public static String getSampleFilters(Context context) {
        // With nothing loaded there is no item to draw examples from, so no sample text is shown.
        if (DataHolderSingleton.mediaDataArrayList.size() <= 0)
            return "";

        MediaItem firstDataItem = DataHolderSingleton.mediaDataArrayList.get(0);
        // The local-provider template has seven entries, adding folder and keyword; the other
        // template has five.
        if (DataProviderSelectionDialogActivity.isLocalContentProvider) {
            return String.format("%s:\n %s:\n    %s\n %s:\n    %s\n %s:\n    %s\n %s:\n    %s\n %s:\n    %s\n %s:\n    %s\n %s:\n    %s",
                    context.getString(R.string.sample),
                    context.getString(R.string.info_title), getSampleText(firstDataItem.getName(), "abc"),
                    context.getString(R.string.location), getSampleText(firstDataItem.getResolvedLocationName(), "belgium"),
                    context.getString(R.string.folders), getSampleText(firstDataItem.getFolderName(), "camera"),
                    context.getString(R.string.info_datetaken), getSampleText(DateTimeFormatter.getFormattedDate(firstDataItem.getDateTaken()), "2019"),
                    context.getString(R.string.keyword), getSampleText(firstDataItem.getKeywords(), "test"),
                    context.getString(R.string.locations_attractions), "Brussels/Blue Lagoon/Machu Picchu/...",
                    context.getString(R.string.what3words), "///cabinets.dazzling.uptown");
        } else {
            return String.format("%s:\n %s:\n    %s\n %s:\n    %s\n %s:\n    %s\n %s:\n    %s\n %s:\n    %s",
                    context.getString(R.string.sample),
                    context.getString(R.string.info_title), getSampleText(firstDataItem.getName(), "abc"),
                    context.getString(R.string.location), getSampleText(firstDataItem.getResolvedLocationName(), "belgium"),
                    context.getString(R.string.info_datetaken), getSampleText(DateTimeFormatter.getFormattedDate(firstDataItem.getDateTaken()), "2019"),
                    context.getString(R.string.locations_attractions), "Brussels/Blue Lagoon/Machu Picchu/...",
                    context.getString(R.string.what3words), "///cabinets.dazzling.uptown");
        }
    }
    private static String getSampleText(String val, String defaultVal){
        // Null or empty values fall back to the given default; otherwise the value is lower-cased
        // and cut to at most 15 characters, e.g. "IMG_20190101_123456.jpg" becomes
        // "img_20190101_12".
        return val == null || val.isEmpty() ? defaultVal : val.toLowerCase().substring(0, Math.min(val.length(), 15));
    }

    /**
     * Needs no loaded data, since every example in it is fixed text.
     */
    public static String getSamplePickerFilters(Context context) {
        return String.format("%s:\n %s:\n    %s\n %s:\n    %s",
                context.getString(R.string.sample),
                context.getString(R.string.locations_attractions), "Brussels/Blue Lagoon/Machu Picchu/...",
                context.getString(R.string.what3words), "///cabinets.dazzling.uptown");
    }
}
