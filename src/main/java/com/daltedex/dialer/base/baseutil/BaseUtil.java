/*
 * Holds the application context statically, taken from whatever context is passed, so no Activity
 * is kept alive; it is null until setAppContext runs.
 */
package com.daltedex.dialer.base.baseutil;

import android.content.Context;

public class BaseUtil {
    private static Context sAppContext;

    public static void setAppContext(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
