/*
 * Wraps android.util.Log so that each level takes a format string and arguments, and the string is
 * formatted only when arguments are given.
 */
package com.daltedex.base.tplog;

import android.util.Log;

/**
 * Log with printf-style messages.
 */
public class TLog {

    /**
     * With no arguments the text is logged as it is, so a message such as "50%" is not read as a
     * format; with arguments String.format runs, and a bad pattern throws.
     */
    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void printStackTrace(Throwable throwable) {
        Log.e("TLog", Log.getStackTraceString(throwable));
    }
}
