// Stand-in for CameraView 1.x (only 2.x, on AndroidX, is served): Grid lines drawn over the preview.
package com.otaliastudios.cameraview;

public enum Grid {
    OFF, DRAW_4X4
}
