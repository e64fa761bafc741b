/*
 * Returns a view to an untransformed state: full opacity, scale 1, no translation or rotation, and
 * the pivot at the centre of its measured size. It also clears the interpolator and start delay on
 * the view's ViewPropertyAnimator.
 */
package com.briribex.pdfreader.widget.recyclerview.c;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * 重置 View 的变换属性与动画状态
 */

final public class ViewResetHelper {
    public static void resetView(View view) {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setTranslationY(view, 0);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setRotation(view, 0);
        ViewCompat.setRotationY(view, 0);
        ViewCompat.setRotationX(view, 0);
        // The pivot uses the measured size, so an unmeasured view gets pivot (0, 0). A 200x100
        // view gets (100, 50), and integer division drops the half pixel on odd sizes.
        ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        ViewCompat.animate(view).setInterpolator(null).setStartDelay(0);
    }
}
