// Stand-in for CameraView 1.x (only 2.x, on AndroidX, is served): a camera failure reported to CameraListener.
package com.otaliastudios.cameraview;

public class CameraException extends RuntimeException {
    CameraException(String message) {
        super(message);
    }

    CameraException(String message, Throwable cause) {
        super(message, cause);
    }
}
