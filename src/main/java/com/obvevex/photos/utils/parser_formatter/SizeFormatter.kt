/*
 * Turns a byte count into text with one decimal and a power-of-1000 or power-of-1024 prefix, so
 * 1536 bytes with si false gives "1.5 KiB".
 */
package com.obvevex.photos.utils.parser_formatter

object SizeFormatter {
    @JvmStatic
    fun humanReadableByteCount(bytes: Long, si: Boolean): String {
        val unit = if (si) 1000 else 1024
        if (bytes < unit) return "$bytes B"
        val exp = (Math.log(bytes.toDouble()) / Math.log(unit.toDouble())).toInt()
        val pre = (if (si) "kMGTPE" else "KMGTPE")[exp - 1] + if (si) "" else "i"
        return String.format("%.1f %sB", bytes / Math.pow(unit.toDouble(), exp.toDouble()), pre)
    }
}
