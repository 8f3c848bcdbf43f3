/*
 * Carries a day count with its earliest and latest Calendar dates, as returned by
 * StatisticsCalculator.getDaySpan.
 */
package com.obvevex.photos.data.statistics;

import java.util.Calendar;

public class DaySpanReturnValue {
    public long days;
    public Calendar minDate;
    public Calendar maxDate;

    public DaySpanReturnValue(long days, Calendar minDate, Calendar maxDate) {
        this.days = days;
        this.minDate = minDate;
        this.maxDate = maxDate;
    }
}
