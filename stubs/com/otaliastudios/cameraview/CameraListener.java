// Stand-in for CameraView 1.x (only 2.x, on AndroidX, is served): camera events, all delivered on the main thread; override the ones needed.
package com.otaliastudios.cameraview;

import android.graphics.PointF;

public abstract class CameraListener {

    public void onCameraOpened(CameraOptions options) {
    }

    public void onCameraError(CameraException exception) {
    }

    /** jpeg holds the captured picture as JPEG bytes. */
    public void onPictureTaken(byte[] jpeg) {
    }

    /** Device orientation in degrees: 0, 90, 180 or 270. */
    public void onOrientationChanged(int orientation) {
    }

    public void onFocusStart(PointF point) {
    }

    public void onFocusEnd(boolean successful, PointF point) {
    }
}
