/*
 * Reads and writes boolean, int and long settings by key in one private SharedPreferences file,
 * which is looked up again through BaseUtil's context on each call.
 */
package com.daltedex.dialer.base.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.dialer.base.baseutil.BaseUtil;

/**
 * Key-value settings of the app, kept in its default SharedPreferences file.
 */
public class PrefUtil {

    /**
     * Fails if BaseUtil.setAppContext has not run, since the context is used without a check.
     */
    private static SharedPreferences prefs() {
        Context context = BaseUtil.getAppContext();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * apply() writes to disk in the background, but the getters see the new value at once.
     */
    public static void setKey(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void setKey(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void setKey(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getKeyBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int getKeyInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static long getKeyLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }
}
