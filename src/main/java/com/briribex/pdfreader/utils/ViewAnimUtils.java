/*
 * Runs 300 ms slide and fade animations and a short rotation on views using NineOldAndroids
 * property animators. Each animator is kept in a static field so later calls can see whether it is
 * still running and cancelAll can stop them all. slideOutDown and slideInUp share
 * slideDownAnimator, and slideOutUp and slideInDown share slideUpAnimator, so while one of a pair
 * runs the other is ignored. Showing sets VISIBLE when an animation starts, and hiding sets
 * INVISIBLE or GONE when it ends. Both changes are posted to the view's message queue.
 */
package com.briribex.pdfreader.utils;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

/**
 * Description：动画工具类
 */

public class ViewAnimUtils {
    /**
     * Set true at the start of slideOutDown and slideOutUp, and back to false only in their end
     * callbacks. The slide-in and fade methods do not touch it.
     */
    public static boolean isAnimating = false;
    /**
     * One animator per kind is held across all views, so a running slide or rotation on one view
     * also blocks the same kind on another view.
     */
    private static ObjectAnimator slideUpAnimator;
    private static ObjectAnimator slideDownAnimator;
    private static ObjectAnimator bottomAnimator;
    private static ObjectAnimator fadeAnimator;
    private static ObjectAnimator rotateAnimator;

    /**
     * description:向下滑出,消失
     */
    public static void slideOutDown(final View view) {
        // Returns early while the shared animator runs, so a slideInUp in progress also blocks
        // this call.
        if (slideDownAnimator != null && slideDownAnimator.isRunning())
            return;

        isAnimating = true;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            // "Y" animates the absolute y coordinate from the view's top to one height lower while
            // alpha goes from 1 to 0. Example: top 200 and height 80 move the view from 200 to
            // 280.
            slideDownAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                    PropertyValuesHolder.ofFloat("Y", view.getTop(), view.getTop() + view.getHeight()));
            slideDownAnimator.setInterpolator(new AccelerateInterpolator());
            // The end callback hides the view with INVISIBLE, which keeps its layout space.
            // Cancelling an animator also runs onAnimationEnd, so cancelAll still hides the view
            // and clears isAnimating.
            slideDownAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (view != null) {
                        // Posting runs the visibility change from the view's message queue rather
                        // than inside the animator callback.
                        view.post(() -> hideView(view));
                        isAnimating = false;
                    }
                }

                private void hideView(View view) {
                    view.setVisibility(View.INVISIBLE);
                }
            });
            slideDownAnimator.setDuration(300).start();
        }
    }

    /**
     * description:向上滑入,显示
     */
    public static void slideInUp(final View view) {
        // Starts only when the view is not VISIBLE. Alpha and y run in reverse of slideOutDown, so
        // the view rises from one height below its top.
        if (slideDownAnimator != null && slideDownAnimator.isRunning())
            return;
        if (view != null && view.getVisibility() != View.VISIBLE) {
            slideDownAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                    PropertyValuesHolder.ofFloat("Y", view.getTop() + view.getHeight(), view.getTop()));
            slideDownAnimator.setInterpolator(new AccelerateInterpolator());
            slideDownAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (view != null) {
                        // Visibility is switched on at the start rather than the end, so the fade
                        // and slide can be seen.
                        view.post(() -> showView(view));
                    }
                }

                private void showView(View view) {
                    view.setVisibility(View.VISIBLE);
                }
            });
            slideDownAnimator.setDuration(300).start();
        }
    }

    /**
     * description:向上滑出,消失
     */
    public static void slideOutUp(final View view) {
        // Upward mirror of slideOutDown: y goes from the view's top to one height above it. It
        // shares slideUpAnimator with slideInDown.
        if (slideUpAnimator != null && slideUpAnimator.isRunning())
            return;
        isAnimating = true;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            slideUpAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                    PropertyValuesHolder.ofFloat("Y", view.getTop(), view.getTop() - view.getHeight()));
            slideUpAnimator.setInterpolator(new AccelerateInterpolator());
            slideUpAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (view != null) {
                        view.post(() -> hideView(view));
                        isAnimating = false;
                    }
                }

                private void hideView(View view) {
                    view.setVisibility(View.INVISIBLE);
                }
            });
            slideUpAnimator.setDuration(300).start();
        }
    }

    /**
     * description:向下滑入,显示
     */
    public static void slideInDown(final View view) {
        if (slideUpAnimator != null && slideUpAnimator.isRunning())
            return;
        // Starts one height above the view's top and ends at its top while fading in. The view is
        // made visible when the animation starts.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            slideUpAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                    PropertyValuesHolder.ofFloat("Y", view.getTop() - view.getHeight(), view.getTop()));
            slideUpAnimator.setInterpolator(new AccelerateInterpolator());
            slideUpAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (view != null) {
                        view.post(() -> showView(view));
                    }
                }

                private void showView(View view) {
                    view.setVisibility(View.VISIBLE);
                }
            });
            slideUpAnimator.setDuration(300).start();
        }
    }

    /**
     * description:渐显
     */
    public static void fadeIn(final View view) {
        // There is no running check, so each call replaces fadeAnimator and cancelAll reaches only
        // the newest fade. It starts only on a view that is not VISIBLE.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            fadeAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
            fadeAnimator.setInterpolator(new AccelerateInterpolator());
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (view != null) {
                        view.post(() -> showView(view));
                    }
                }

                private void showView(View view) {
                    view.setVisibility(View.VISIBLE);
                }
            });
            fadeAnimator.setDuration(300).start();
        }
    }

    /**
     * description:渐消
     */
    public static void fadeOut(final View view) {
        // Hides with GONE rather than the INVISIBLE used by the slides, so the view also gives up
        // its layout space.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            fadeAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("alpha", 1f, 0f));
            fadeAnimator.setInterpolator(new AccelerateInterpolator());
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (view != null) {
                        view.post(() -> hideView(view));
                    }
                }

                private void hideView(View view) {
                    view.setVisibility(View.GONE);
                }
            });
            fadeAnimator.setDuration(300).start();
        }
    }

    /**
     * Cancels every stored animator and clears the fields, so the next call of each kind starts
     * with no running check blocking it. Cancelling runs the end callbacks, which hide views that
     * were sliding or fading out.
     */
    public static void cancelAll() {
        if (slideUpAnimator != null)
            slideUpAnimator.cancel();
        if (slideDownAnimator != null)
            slideDownAnimator.cancel();
        if (fadeAnimator != null)
            fadeAnimator.cancel();
        if (bottomAnimator != null)
            bottomAnimator.cancel();
        if (rotateAnimator != null)
            rotateAnimator.cancel();
        slideUpAnimator = null;
        slideDownAnimator = null;
        bottomAnimator = null;
        fadeAnimator = null;
        rotateAnimator = null;
    }

    /**
     * With isRotate true the view turns from 45 degrees back to 0, and with false from 0 to 45,
     * over 150 ms at constant speed. A call made while a rotation runs is ignored, so the icon
     * keeps the first call's end angle.
     */
    public static void rotateIcon(boolean  isRotate, final View view) {
        if (rotateAnimator != null && rotateAnimator.isRunning())
            return;
        if (view != null) {
            if (isRotate) {
                rotateAnimator = ObjectAnimator.ofFloat(view, "rotation", 45f, 0f);
            } else {
                rotateAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 45f);
            }
            rotateAnimator.setDuration(150);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.start();
        }
    }
}
