/*
 * Callback that receives each rotation step in degrees together with its pivot point.
 */
package com.briribex.pdfreader.widget.photoview;

interface RotationListener {
    void onRotate(float degree, float pivotX, float privotY);
}
