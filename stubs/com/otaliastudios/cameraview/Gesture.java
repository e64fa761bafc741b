// Stand-in for CameraView 1.x (only 2.x, on AndroidX, is served): Touch gestures the view can react to.
package com.otaliastudios.cameraview;

public enum Gesture {
    PINCH, TAP, LONG_TAP
}
