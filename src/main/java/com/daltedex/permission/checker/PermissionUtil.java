/*
 * Each permission result reaches the listener in one order: first the single grant or denial call,
 * then onRequestComplete with the permission in one list and the other list empty. The listener
 * waits in a static field while RequestActivity is open, so only one request can be pending at a
 * time.
 */
package com.daltedex.permission.checker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.daltedex.dialer.base.baseutil.BaseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runtime permissions: a permission already held is reported at once, any other is asked for by
 * the platform's request from a see-through screen, which reports the answer and closes.
 */
public class PermissionUtil {
    private static final String EXTRA_PERMISSION = "permission";
    private static PermissionListener sPending;

    public static void requestPermission(String permission, PermissionListener listener) {
        Context context = BaseUtil.getAppContext();
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            report(listener, permission, true);
            return;
        }
        // A later request made before the answer replaces this listener, and the earlier one is
        // never called.
        sPending = listener;
        // The application context is not an Activity, so the new-task flag is needed to start an
        // activity from it.
        context.startActivity(new Intent(context, RequestActivity.class)
                .putExtra(EXTRA_PERMISSION, permission)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static void report(PermissionListener listener, String permission, boolean granted) {
        List<String> list = Collections.singletonList(permission);
        List<String> none = new ArrayList<>();
        if (granted) {
            listener.onPermissionGranted(permission);
            listener.onRequestComplete(list, none);
        } else {
            listener.onPermissionDenied(permission);
            listener.onRequestComplete(none, list);
        }
    }

    /**
     * It must be declared in the manifest before it can start; it asks for one permission and
     * closes whatever the answer.
     */
    public static class RequestActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ActivityCompat.requestPermissions(this,
                    new String[]{getIntent().getStringExtra(EXTRA_PERMISSION)}, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The pending listener is taken and cleared before the report, so a second result
            // cannot reach it twice. An empty result, as when the request is cut short, reports
            // nothing but still closes the screen.
            PermissionListener listener = sPending;
            sPending = null;
            if (listener != null && permissions.length > 0) {
                report(listener, permissions[0],
                        grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            }
            finish();
        }
    }
}
