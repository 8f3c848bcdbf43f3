/*
 * Pulls the first signed latitude and longitude pair out of an ISO 6709 location string into a
 * two-element array, latitude first. It returns null for null input, for text with no match, or
 * when a number does not parse.
 */
package com.obvevex.photos.utils.parser_formatter

import com.obvevex.photos.MyApplication
import java.util.regex.Pattern

// Parses latitude and longitude from an ISO 6709 location string, e.g. "+27.5916+086.5640+8850CRSWGS_84/".

object ISO6709LocationParser {

    @JvmStatic
    private val pattern = Pattern.compile("([+\\-][0-9.]+)([+\\-][0-9.]+)")

    @JvmStatic
    fun parse(location: String?): FloatArray? {
        if (location == null) return null
        val matcher = pattern.matcher(location)
        return if (matcher.find() && matcher.groupCount() == 2) {
            val latString = matcher.group(1)
            val lonString = matcher.group(2)
            // Text like "+1.2.3" matches the pattern but fails toFloat; the exception is logged
            // and null is returned.
            try {
                val latitude = latString.toFloat()
                val longitude = lonString.toFloat()
                floatArrayOf(latitude, longitude)
            } catch (e: Exception) {
                MyApplication.printStackTrace(e)
                null
            }
        } else null
    }
}
