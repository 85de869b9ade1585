package com.daltedex.smartdialer.touchlife.util;

import android.os.SystemClock;

public class AppUtils {
    private static Long sLastClickTime;

    /** True when this click comes within interval ms of the last click let through. */
    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime != null && now - sLastClickTime < interval) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
