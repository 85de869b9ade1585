/*
 * Answers whether the device has a connected network, and whether that network is Wi-Fi. Both
 * answers come from the platform's active network, read through the application context.
 */
package com.daltedex.smartdialer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daltedex.andes.TPApplication;

/**
 * The device's connectivity, as the platform reports it.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) TPApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This returns null when there is no default network, so both checks test for null before
        // calling isConnected().
        return manager.getActiveNetworkInfo();
    }
}
