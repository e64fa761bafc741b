// Stand-in for CameraView 1.x (only 2.x, on AndroidX, is served): What a mapped gesture does.
package com.otaliastudios.cameraview;

public enum GestureAction {
    FOCUS, ZOOM
}
