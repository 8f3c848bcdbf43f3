package com.obvevex.photos.utils;

import java.util.Calendar;

/**
 * Calendar creation and comparisons. The differences are absolute, so the two times may be passed
 * in either order.
 */
public class DateHelper {

    public static Calendar getInstance() {
        return Calendar.getInstance();
    }

    public static Calendar getInstance(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public static long getDiffInMilliSeconds(long millis1, long millis2) {
        return Math.abs(millis1 - millis2);
    }

    public static long getDiffInSeconds(long millis1, long millis2) {
        return getDiffInMilliSeconds(millis1, millis2) / 1000L;
    }

    /**
     * Counts whole 24-hour spans, so 36 hours give 1 day.
     */
    public static long getDiffInDays(long millis1, long millis2) {
        return getDiffInSeconds(millis1, millis2) / (24L * 60L * 60L);
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Compares the first days of the two weeks, so a week that spans New Year is one week.
     */
    public static boolean isSameWeek(Calendar cal1, Calendar cal2) {
        return isSameDay(getFirstDayOfWeek(cal1), getFirstDayOfWeek(cal2));
    }

    public static boolean isSameMonth(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
    }

    private static Calendar getFirstDayOfWeek(Calendar calendar) {
        Calendar firstDay = (Calendar) calendar.clone();
        int daysSinceFirstDay = (firstDay.get(Calendar.DAY_OF_WEEK) - firstDay.getFirstDayOfWeek() + 7) % 7;
        firstDay.add(Calendar.DAY_OF_MONTH, -daysSinceFirstDay);
        return firstDay;
    }
}
