/*
 * Turns Calendar values into display text using the device's date formats from the app context,
 * with each formatter set to the calendar's own time zone. The month-and-year builder walks the
 * device's date-field order. It writes the month name, an optional day, and a year only when that
 * year differs from the reference calendar. It keeps its last answer, the field order and the
 * month names in object fields that later calls reuse. The location variants build on that
 * builder, and the remaining methods cover parsing, elapsed-time wording and a fixed export stamp.
 */
package com.obvevex.photos.utils.parser_formatter

import android.text.format.DateFormat
import com.obvevex.photos.MyApplication
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar

object DateTimeFormatter {

    // Used to optimize, as this method is slow, for some reason.
    private var lastResultCacheKey = -1
    /**
     * Paired with lastResultCacheKey; a key match returns this string without rebuilding it.
     */
    private var lastResultCacheValue: String? = null
    /**
     * Device date-field order such as M, d, y, read once on first use and then reused.
     */
    private var formattedOrderCache: CharArray? = null
    /**
     * Month names from DateFormatSymbols for the default locale, indexed by Calendar.MONTH (0 to
     * 11) and filled once.
     */
    private var monthsCache: Array<String>? = null

    @JvmStatic
    fun getFormattedDateTime(c: Calendar?, showSeconds: Boolean): String {
        if (c == null) return ""

        val time = c.time
        val dateForamt = DateFormat.getDateFormat(MyApplication.get())
        // The no-argument time instance uses the default style, which shows seconds; SHORT leaves
        // them out.
        val timeFormat =
            if (showSeconds) SimpleDateFormat.getTimeInstance() else SimpleDateFormat.getTimeInstance(
                SimpleDateFormat.SHORT
            )
        // Without these two lines the text would follow the device's default zone rather than the
        // zone set on the calendar.
        dateForamt.timeZone = c.timeZone
        timeFormat.timeZone = c.timeZone
        return dateForamt.format(time) + " - " + timeFormat.format(time)
    }

    @JvmStatic
    fun getFormattedDate(c: Calendar?): String {
        if (c == null) return ""
        val time = c.time
        val dateForamt = DateFormat.getDateFormat(MyApplication.get())
        dateForamt.timeZone = c.timeZone
        return dateForamt.format(time)
    }

    @JvmStatic
    fun getFormattedDateMedium(c: Calendar?): String {
        if (c == null) return ""
        val time = c.time
        val dateForamt = DateFormat.getMediumDateFormat(MyApplication.get())
        dateForamt.timeZone = c.timeZone
        return dateForamt.format(time)
    }

    @JvmStatic
    fun getFormattedMonthAndYearAndMaybeDay(c: Calendar?, now: Calendar?, inclDay: Boolean): String {
        if (c == null) return ""

        // to keep cache valid - must contain every input param
        var maybeDay = 0
        if (inclDay) maybeDay += c.get(Calendar.DAY_OF_MONTH)
        // The key packs year, zero-based month and day into one number, so MONTH 4 and day 17 add
        // 417 to YEAR*10000; without inclDay the day part stays 0.
        val lookupValue = c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + maybeDay
        // The starting key of -1 cannot equal a key built from a non-negative year, so the first
        // call builds the string.
        if (lastResultCacheKey >= 0 && lastResultCacheValue != null && lastResultCacheKey == lookupValue) {
            return lastResultCacheValue!!
        }
        if (formattedOrderCache == null) {
            formattedOrderCache = try {
                // getDateFormatOrder throws IllegalArgumentException for some date patterns, and
                // month-day-year is used in that case.
                DateFormat.getDateFormatOrder(MyApplication.get())
            } catch (e: IllegalArgumentException) {
                charArrayOf('M', 'd', 'y')
            }
        }
        if (monthsCache == null) monthsCache =
            DateFormatSymbols().months
        val s = StringBuilder()
        val length = formattedOrderCache!!.size
        var appendToSpace = false
        var i = 0
        // appendToSpace is set after each written part and cleared after a skipped one; it decides
        // whether a space goes before the next part.
        while (i < length) {
            if (appendToSpace) s.append(" ")
            when (formattedOrderCache!![i]) {
                'M' -> s.append(monthsCache!![c[Calendar.MONTH]])
                'd' -> if (inclDay) s.append(c[Calendar.DAY_OF_MONTH]) else {
                    appendToSpace = false
                    i++
                    continue
                }
                'y' -> {
                    val year = c[Calendar.YEAR]

                    //only add year if year is not current year
                    if (now == null || year != now[Calendar.YEAR]) {

                        //only append comma in case date is preceding year
                        if (inclDay == true && formattedOrderCache!!.indexOf('d') == formattedOrderCache!!.indexOf(
                                'y'
                            ) - 1
                        ) {
                            if (s.length > 0) s.deleteCharAt(s.length - 1)
                            s.append(", ")
                        }
                        s.append(year)
                    } else {
                        appendToSpace = false
                        i++
                        continue
                    }
                }
                else -> {
                    appendToSpace = false
                    i++
                    continue
                }
            }
            appendToSpace = true
            i++
        }
        lastResultCacheKey = lookupValue
        // Trimming removes any space left at either end before the string is cached and returned.
        val trim = s.toString().trim()
        lastResultCacheValue = trim
        return trim
    }

    @JvmStatic
    fun getFormattedMonthAndYearAndLocation(c: Calendar?, locationName: String?, now: Calendar): String {
        // Passing false leaves out the day; a null calendar gives an empty string, which also
        // suppresses the separator and location.
        var formattedDateString = getFormattedMonthAndYearAndMaybeDay(c, now, false)

        //only add dot if poth date and location is given
        if (formattedDateString.isNotEmpty() && locationName != null && locationName.isNotEmpty()) {
            // Date and location are joined by the 0xB7 character with one space on each side.
            formattedDateString = formattedDateString + " " + 0xB7.toChar() + " " + locationName
        }
        return formattedDateString
    }

    @JvmStatic
    fun getFormattedDayAndMonthAndYearAndLocation(c: Calendar?, locationName: String?, now: Calendar): String {
        var formattedDateString = getFormattedMonthAndYearAndMaybeDay(c, now, true)

        //only add dot if poth date and location is given
        if (formattedDateString.isNotEmpty() && locationName != null && locationName.isNotEmpty()) {
            formattedDateString = formattedDateString + " " + 0xB7.toChar() + " " + locationName
        }
        return formattedDateString
    }

    fun parse(date: String?): Calendar {
        val c = Calendar.getInstance()
        // Reads text in the device's short date format; the Calendar keeps the default time zone
        // and takes only the parsed instant.
        c.time = DateFormat.getDateFormat(MyApplication.get()).parse(date)
        return c
    }

    @JvmStatic
    fun secondsToIntelligentString(seconds: Long): String {
        // This suffix serves only the seconds branch; the other branches pick their own from the
        // divided count.
        val pluralWithoutS = if (seconds > 1) "s" else ""
        return if (seconds < 60) {
            String.format("%s second$pluralWithoutS", seconds)
        } else if (seconds > 86400) {
            val days = seconds / 3600 / 24
            String.format("%s day${if (days > 1) "s" else ""}", days)
        } else if (seconds > 3600) {
            val hours = seconds / 3600
            String.format("%s hour${if (hours > 1) "s" else ""}", hours)
        } else {
            val minutes = seconds / 60
            String.format("%s minute${if (minutes > 1) "s" else ""}", minutes)
        }
    }

    @JvmStatic
    fun getFormattedDateTimeForExport(c: Calendar?): String {
        if (c == null) return ""
        // The pattern is fixed and ignores device date settings; it formats in the default time
        // zone, not the calendar's.
        return SimpleDateFormat("yyyy-MM-dd-HH.mm.ss").format(c.time)
    }
}
