/*
 * Converts dp to pixels at the app's density, rounding: 10 dp at density 1.5 gives 15.
 */
package com.daltedex.smartdialer.utils;

import com.daltedex.andes.TPApplication;

public class DimentionUtil {

    public static int dp2px(int dp) {
        return (int) (dp * TPApplication.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
