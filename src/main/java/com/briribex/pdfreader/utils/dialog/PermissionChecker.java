/*
 * Checks a runtime permission through a lazily created singleton; when the permission is not
 * granted, it posts an "onCheckSelfPermission" message carrying the permission name on the event
 * bus, so a listener can ask for it.
 */
package com.briribex.pdfreader.utils.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

public class PermissionChecker {

    private PermissionChecker() {
    }

    public static PermissionChecker getInstance() {
        return PermissionCheckerHolder.instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermission(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED counts as missing, so the caller gets false and
        // one event is posted per call.
        int result = ContextCompat.checkSelfPermission(context.getApplicationContext(), permission);
        if (result != PackageManager.PERMISSION_GRANTED) {
            EventBusHelper.getInstance().post(new MessageEvent<>("onCheckSelfPermission", permission));
            return false;
        }
        return true;
    }

    private static class PermissionCheckerHolder {
        private static PermissionChecker instance = new PermissionChecker();
    }
}
