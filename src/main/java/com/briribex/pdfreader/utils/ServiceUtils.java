/*
 * Reports whether a service of the given class is running under the package com.belvolix.pdfreader
 * by scanning the system's running-service list.
 */
package com.briribex.pdfreader.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.orhanobut.logger.Logger;

import java.util.List;

public class ServiceUtils {


    public static boolean isServiceRunning(Context activity, Class Service) {
        ActivityManager activityManager = (ActivityManager) activity.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list with no cap.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);

        String packageName = "";
        String className = "";
        // Names are trimmed and compared case-insensitively; each service of that package is
        // logged, and the scan stops at the first whose class name equals the given class's fully
        // qualified name.
        for (ActivityManager.RunningServiceInfo info : serviceList) {
            packageName = info.service.getPackageName();
            className = info.service.getClassName();
            if (packageName.equalsIgnoreCase("com.belvolix.pdfreader".toLowerCase().trim())) {
                Logger.t("services").d(packageName + "   :   " + className);
            }

            if (packageName.trim().equalsIgnoreCase("com.belvolix.pdfreader".toLowerCase().trim())
                    && className.trim().equalsIgnoreCase(
                    Service.getName().trim()
            )) {
                return true;
            }
        }
        return false;
    }

}
