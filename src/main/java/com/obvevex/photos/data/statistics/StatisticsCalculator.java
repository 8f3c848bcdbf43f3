package com.obvevex.photos.data.statistics;

import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.utils.DateHelper;

import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatisticsCalculator {
    private static final int MAX_DAYS_TO_RETURN = 180;
    private static final int MAX_ITEMS_TO_CALCULATE_SPAN = 2000;

    /**
     * Returns null for more than 2000 items or a span over 180 days. An empty list, or one with no
     * dates, gives 0 days with null dates.
     */
    public static DaySpanReturnValue getDaySpan(CopyOnWriteArrayList<MediaItem> items) {

        // Skip the calculation for lists that are too large
        if (items.size() > MAX_ITEMS_TO_CALCULATE_SPAN)
            return null;

        // Find the oldest and newest items by getting their dates
        Calendar oldestDate = null;
        Calendar newestDate = null;

        // Iterates a snapshot of the list, so concurrent edits do not throw here.
        for (MediaItem item : items) {
            Calendar itemDate = item.getDateTaken();
            // A null date only fills an empty slot and is replaced by the next dated item. Once
            // any date is held, undated items never replace it.
            if (oldestDate == null || (itemDate != null && itemDate.compareTo(oldestDate) < 0)) {
                oldestDate = itemDate;
            }
            if (newestDate == null || (itemDate != null && itemDate.compareTo(newestDate) > 0)) {
                newestDate = itemDate;
            }
        }

        // Calculate the span in days
        long rangeSpanInDays = 0;
        // Both bounds become null or non-null together, so oldestDate is also set whenever
        // newestDate is.
        if (newestDate != null) {
            rangeSpanInDays = DateHelper.getDiffInDays(newestDate.getTimeInMillis(), oldestDate.getTimeInMillis());
        }

        // Spans longer than the maximum are not returned
        if (rangeSpanInDays > MAX_DAYS_TO_RETURN)
            return null;
        else
            return new DaySpanReturnValue(rangeSpanInDays, oldestDate, newestDate);
    }
}
