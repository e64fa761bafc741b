// Stand-in for CameraView 1.x (only 2.x, on AndroidX, is served): camera presence, read from the device's declared system features.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.content.pm.PackageManager;

public class CameraUtils {

    /** True when the device has any camera. */
    public static boolean hasCameras(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /** True when the device has a camera on that side. */
    public static boolean hasCameraFacing(Context context, Facing facing) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(facing == Facing.FRONT
                ? PackageManager.FEATURE_CAMERA_FRONT : PackageManager.FEATURE_CAMERA);
    }
}
