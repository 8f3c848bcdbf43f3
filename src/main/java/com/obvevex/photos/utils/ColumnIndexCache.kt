/*
 * Remembers, per column name, the index from the first cursor asked and reuses it for later
 * cursors.
 */
package com.obvevex.photos.utils

import android.database.Cursor
import androidx.collection.ArrayMap

// to avoid calling cursor.getColumnIndex(columnName) on each item
class ColumnIndexCache {
    private val mMap: ArrayMap<String, Int> = ArrayMap()
    fun getColumnIndex(cursor: Cursor, columnName: String): Int {
        if (!mMap.containsKey(columnName)) {
            mMap[columnName] = cursor.getColumnIndex(columnName)
        }
        return mMap[columnName]!!
    }

    /**
     * Call this before using a cursor with a different column layout.
     */
    fun clear() {
        mMap.clear()

    }
}
