/*
 * Turns two-finger touch events into rotation steps. When a pointer goes down or up with two
 * pointers present, onTouch records the slope of the line between the first two pointers. On each
 * move it reports the angle change since that slope to the listener, using the pointers' midpoint
 * as the pivot.
 */
package com.briribex.pdfreader.widget.photoview;

import android.view.MotionEvent;

public class RotationGestureDetector {
    private float x0, y0, x1, y1;

    private float currentSlope, lastSlope;
    private RotationListener listener;

    public RotationGestureDetector(RotationListener listener) {
        this.listener = listener;
    }

    public void onTouch(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2) {
                    lastSlope = calculateSlope(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    currentSlope = calculateSlope(event);
                    // Each slope maps through atan to an angle between -90 and 90 degrees, so the
                    // difference always lies between -180 and 180.
                    double degree = Math.toDegrees(Math.atan(currentSlope)) - Math.toDegrees(Math.atan(lastSlope));
                    // Steps larger than 120 degrees are not reported, yet lastSlope still advances
                    // below. For example, the line turning past vertical goes from about 89 to -89
                    // degrees, a -178 step that is not a real rotation.
                    if (Math.abs(degree) <= 120 && listener != null) {
                        listener.onRotate((float) degree, (x1 + x0) / 2, (y1 + y0) / 2);
                    }
                    lastSlope = currentSlope;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Also stores both pointer positions in the fields, which onTouch then reads for the pivot
     * midpoint.
     */
    private float calculateSlope(MotionEvent event) {
        x0 = event.getX(0);
        y0 = event.getY(0);
        x1 = event.getX(1);
        y1 = event.getY(1);

        return (y1 - y0) / (x1 - x0);
    }
}
