package com.daltedex.andes;

import android.content.Context;

import com.daltedex.dialer.base.baseutil.BaseUtil;

public class TPApplication {

    /** The application context that the app's entry hands to BaseUtil. */
    public static Context getAppContext() {
        return BaseUtil.getAppContext();
    }
}
