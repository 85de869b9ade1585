/*
 * Writes each usage record as one info log line of the form "path key=value", tagged StatRecorder.
 */
package com.daltedex.smartdialer.usage;

import com.daltedex.base.tplog.TLog;

/**
 * Usage records, written to the log.
 */
public class StatRecorder {
    private static final String TAG = "StatRecorder";

    public static void record(String path, String key, String value) {
        TLog.i(TAG, "%s %s=%s", path, key, value);
    }
}
