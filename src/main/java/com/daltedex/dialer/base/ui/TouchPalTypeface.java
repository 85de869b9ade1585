/*
 * Loads the icon fonts from the assets' fonts folder once, when the class is first used.
 */
package com.daltedex.dialer.base.ui;

import android.graphics.Typeface;

import com.daltedex.dialer.base.baseutil.BaseUtil;

/**
 * The icon fonts, from the app's assets.
 */
public class TouchPalTypeface {
    /**
     * These load while the class is set up, so the class must not be touched before
     * BaseUtil.setAppContext runs.
     */
    public static final Typeface ICON1_V6 = load("icon1_v6.ttf");
    public static final Typeface ICON3_V6 = load("icon3_v6.ttf");
    public static final Typeface ICON4_V6 = load("icon4_v6.ttf");
    public static final Typeface DIALER_01 = load("dialer_01.ttf");

    private static Typeface load(String name) {
        return Typeface.createFromAsset(BaseUtil.getAppContext().getAssets(), "fonts/" + name);
    }
}
