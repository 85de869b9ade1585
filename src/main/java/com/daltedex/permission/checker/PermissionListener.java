package com.daltedex.permission.checker;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted(String permission);

    void onPermissionDenied(String permission);

    /**
     * Called last, with the permissions granted and those denied.
     */
    void onRequestComplete(List<String> granted, List<String> denied);
}
