/*
 * Formats "count/max" when max exceeds 1 and the bare count otherwise: (3,5) gives "3/5", (3,1)
 * gives "3".
 */
package com.obvevex.photos.utils

object CountHelper {
    @JvmStatic
    fun getCountText(count: Int, max: Int): String {
        return  if (max > 1) {
            "$count/$max"
        } else {
            "" + count
        }
    }
}
