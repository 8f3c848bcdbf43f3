/*
 * Logs through Log.d while keeping recent messages in memory. Every level except ex goes to the
 * general list, and e and ex also go to the error list, which is sized at a tenth of MAX_ITEMS
 * (50). get and getE join one list into a single string.
 */
package com.obvevex.photos.utils;

import android.util.Log;

public class LogUtil {
    public static final int MAX_ITEMS = 500;
    public static final LimitedSizeQueue<String> globalLogList = new LimitedSizeQueue<>(MAX_ITEMS);
    public static final LimitedSizeQueue<String> globalLogListE = new LimitedSizeQueue<>(MAX_ITEMS / 10);

    private static void collect(String type, String tag, String msg) {
        // Entries read "type - tag: msg", for example "e - Sync: failed".
        globalLogList.add(String.format("%s - %s: %s", type, tag, msg));
    }

    private static void collectE(String type, String tag, String msg) {
        globalLogListE.add(String.format("%s - %s: %s", type, tag, msg));
    }

    public static void d(String tag, String msg) {
        collect("d", tag, msg);
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        collect("i", tag, msg);
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        collect("w", tag, msg);
        Log.d(tag, msg);
    }

    public static void s(String tag, String msg) {
        // Recorded with type "w", the same as w.
        collect("w", tag, msg);
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        collect("e", tag, msg);
        collectE("e", tag, msg);
        Log.d(tag, msg);
    }

    public static void ex(String tag, String msg) {
        collectE("ex", tag, msg);
        Log.d(tag, msg);
    }

    public static String get() {
        StringBuilder builder = new StringBuilder();

        // Each entry ends in a newline, and an empty list yields "".
        for (String msg : globalLogList) {
            builder.append(msg);
            builder.append("\n");
        }

        return builder.toString();
    }

    public static String getE() {
        StringBuilder builder = new StringBuilder();

        for (String msg : globalLogListE) {
            builder.append(msg);
            builder.append("\n");
        }

        return builder.toString();
    }
}
