/*
 * Shows a toast with a message, short unless a duration is given.
 */
package com.daltedex.dialer.base.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showMessage(Context context, String message) {
        showMessage(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showMessage(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
