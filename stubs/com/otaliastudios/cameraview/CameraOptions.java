// Stand-in for CameraView 1.x (only 2.x, on AndroidX, is served): what the opened camera supports; the app reads nothing from it.
package com.otaliastudios.cameraview;

public class CameraOptions {
    CameraOptions() {
    }
}
