/*
 * Holds a date range: the given start, with the end set from DateHelper.getInstance() at
 * construction.
 */
package com.obvevex.photos.utils

import java.util.Calendar

class DateRestrictionValues(start: Calendar) {
    @JvmField
    var startDate: Calendar = start
    var endDate: Calendar = DateHelper.getInstance()
}
