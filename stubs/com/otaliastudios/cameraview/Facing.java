// Stand-in for CameraView 1.x (only 2.x, on AndroidX, is served): Which camera lens the view uses.
package com.otaliastudios.cameraview;

public enum Facing {
    BACK, FRONT
}
