/*
 * A LinearLayout that opens like a drawer by scrolling its content to -moveDistance and closes it
 * by scrolling back to 0. It claims a horizontal drag only after the finger passes a small
 * threshold, only when firstPager is set, and only for a rightward drag or for a leftward drag
 * while open. Intercepting is further gated by scrollEnabled. onTouchEvent makes the content
 * follow the finger. On release a fling decides the end, or else snaps by distance thresholds.
 * isOpened is public and records the end it is heading to.
 */
package com.briribex.pdfreader.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.briribex.pdfreader.utils.ScreenUtils;
import com.orhanobut.logger.Logger;

public class HorizontalView extends LinearLayout implements GestureDetector.OnGestureListener {
    //定义手指开始触摸的坐标
    private float downX;
    private float downY;
    //定义手指移动完成后的坐标
    private float moveX;
    private float moveY;

    /**
     * startX is the last clamped target and lastX the origin of the drag; the roles are the
     * reverse of these names in HorizontalRelativeLayout.
     */
    private float startX = 0;
    private float lastX = 0;

    //设置一个标志，判断用户手势意图
    private boolean directionUndecided = true;
    private boolean horizontalSwipe = false;
    private final GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Open travel in pixels; also scales the release thresholds.
     */
    private int moveDistance = 266;

    /**
     * True when the content is, or is snapping to, -moveDistance.
     */
    public boolean isOpened = false;
    /**
     * Set by onFling so the ACTION_UP branch skips its own snapping for that gesture.
     */
    private boolean flinged = false;
    private boolean scrollEnabled = true;

    public void setScroll(boolean scroll) {
        this.scrollEnabled = scroll;
    }

    public void setFirstPager(boolean firstPager) {
        this.firstPager = firstPager;
    }

    /**
     * Unless true, no horizontal swipe is ever claimed.
     */
    private boolean firstPager = true;


    public HorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(this);
    }

    //定义方法在手势事件传递到子View之前进行捕获，判断手势意图，若为横向移动，则阻止传递事件子View到，强制将该事件进行消耗
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        //获取当前手势事件
        int action = event.getAction();
        switch (action) {
            //首先获取手势初始按下的坐标
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            //当手指移动时，根据当前坐标和开始坐标判断手势意图，设置标志位

            case MotionEvent.ACTION_MOVE:

                if (directionUndecided) {
                    moveX = event.getX();
                    moveY = event.getY();
                    float disX = Math.abs(downX - moveX);
                    float disY = Math.abs(downY - moveY);


                        //斜角判斷
                        if (disX * disX + disY * disY > ScreenUtils.getDensity(getContext()) * 5) {

                            directionUndecided = false;

                            //判断是否为横向移动
                            if (disX > disY) {
                                // Claims a rightward drag when firstPager is set, or a leftward
                                // drag when firstPager is set and the view is open; other
                                // horizontal drags pass to the children.
                                if ((downX - moveX < 0 && firstPager) || ((downX - moveX > 0 && firstPager) && isOpened)) {
                                horizontalSwipe = true;
                                lastX = event.getX();
                                startX = event.getX();
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                directionUndecided = true;
                horizontalSwipe = false;
                break;

            default:
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    //横向移动且允许滚动时拦截事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // && binds tighter than ||, so scrollEnabled only gates this view's own horizontal claim.
        return scrollEnabled && horizontalSwipe || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // dx is measured from lastX and clamped to [0, moveDistance] when closed or
                // [-moveDistance, 0] when open; scrolling by the change in target keeps each step
                // incremental.
                float dx = x - lastX;
                if (!isOpened) {
                    if (dx > moveDistance) {
                        dx = moveDistance;
                    }
                    if (dx < 0) {
                        dx = 0;
                    }
                    dx = lastX + dx;
                } else {
                    if (dx > 0) {
                        dx = 0;
                    }
                    if (dx < -moveDistance) {
                        dx = -moveDistance;
                    }
                    dx = lastX + dx;
                }


                int smoothX = (int) (startX - dx);
                smoothScrollByDuration(smoothX, 0, 0);
                startX = dx;

                break;
            // Reached when the down itself arrives here, and resets both anchors to the touch
            // point.
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                startX = event.getX();

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger.t(getClass().getSimpleName()).e("onTouchEvent...ACTION_UP:"+scroller.getFinalX(), new Object[0]);
                // The detector runs first, so a fling on this release has already set flinged and
                // chosen the end. Otherwise, when closed, travel of moveDistance/8 opens it (33px
                // of 266); when open, final x above -232 closes it (about 34px back).
                if (!flinged) {
                    if (isOpened) {
                        if (scroller.getFinalX() + (moveDistance * 7 / 8) > 0) {
                            smoothScrollTo(0, 0);
                            isOpened = false;
                        } else {
                            smoothScrollTo(0 - moveDistance, 0);
                            isOpened = true;

                        }

                    } else {
                        if (scroller.getFinalX() + (moveDistance / 8) > 0) {
                            smoothScrollTo(0, 0);
                            isOpened = false;
                        } else {
                            smoothScrollTo(0 - moveDistance, 0);
                            isOpened = true;

                        }
                    }
                }

                    // Reset for the next gesture.
                    flinged = false;

                return false;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // flinged is set for every fling, including vertical ones that fall through to the
        // distance snap.
        Logger.t(getClass().getSimpleName()).e("HorizontalView.onFling...:"+scroller.getFinalX(), new Object[0]);
        int direction = getFlingDirection(velocityX, velocityY);
        switch (direction) {
            case DIRECTION_LEFT:

                Logger.t(getClass().getSimpleName()).e("HorizontalView.onFling...left", new Object[0]);
                smoothScrollTo(0, 0);
                isOpened = false;
                break;
            case DIRECTION_RIGHT:
                Logger.t(getClass().getSimpleName()).e("HorizontalView.onFling...right", new Object[0]);
                smoothScrollTo(0 - moveDistance, 0);
                isOpened = true;
                break;
            default:
                // stay same
                if (isOpened) {
                    if (scroller.getFinalX() + (moveDistance * 7 / 8) > 0) {
                        smoothScrollTo(0, 0);
                        isOpened = false;
                    } else {
                        smoothScrollTo(0 - moveDistance, 0);
                        isOpened = true;

                    }

                } else {
                    if (scroller.getFinalX() + (moveDistance / 8) > 0) {
                        smoothScrollTo(0, 0);
                        isOpened = false;
                    } else {
                        smoothScrollTo(0 - moveDistance, 0);
                        isOpened = true;

                    }
                }

                break;
        }
        flinged = true;
        return true;
    }

    private static final int DIRECTION_LEFT = 1;//左边
    private static final int DIRECTION_RIGHT = 2;//右边
    private static final int DIRECTION_UP = 3;//上边
    private static final int DIRECTION_DOWN = 4;//下边


    /**
     * One axis must exceed twice the other; mixed velocities return 0 and use the distance snap.
     */
    private static int getFlingDirection(float velocityX, float velocityY) {
        if (Math.abs(velocityX) > Math.abs(velocityY) * 2f) {//过滤Y的滑动，只区分XY，两个动作
            if (velocityX > 0) {
                return DIRECTION_RIGHT;
            } else {
                return DIRECTION_LEFT;
            }
        } else if (Math.abs(velocityY) > Math.abs(velocityX) * 2f) {
            if (velocityY > 0) {
                return DIRECTION_DOWN;
            } else {
                return DIRECTION_UP;
            }
        }
        return 0;
    }

    /**
     * 平滑滚动到指定位置
     */
    public void smoothScrollTo(int destX, int destY) {
        // 滑动使用的距离
        int offsetX = destX - scroller.getFinalX();
        // Measured from the scroller's final position, so a call mid-scroll retargets to destX.
        int offsetY = destY - scroller.getFinalY();
        this.smoothScrollBy(offsetX, offsetY);
    }

    /**
     * 平滑移动到指定距离
     */
    public void smoothScrollBy(int dx, int dy) {
        // 设置mScroller的滚动偏移量
        int duration = 500;
            // Chains from the pending end point and runs for 500 ms.
            scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy, duration);
            this.invalidate();// 这里必须调用invalidate()才能保证computeScroll()会被调用，否则不一定会刷新界面，看不到滚动效果


    }

    /**
     * Drags use duration 0 so the content jumps with the finger.
     */
    public void smoothScrollByDuration(int dx, int dy, int duration) {
        // 设置mScroller的滚动偏移量
            scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy, duration);

            this.invalidate();// 这里必须调用invalidate()才能保证computeScroll()会被调用，否则不一定会刷新界面，看不到滚动效果


    }

    @Override
    public void computeScroll() {
        // Applies the scroller position and requests another frame until the scroll finishes.
        if (scroller.computeScrollOffset()) {

            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * Changes the travel and thresholds for later gestures without moving the current scroll.
     */
    public void setMoveDistance(int moveDistance) {
        this.moveDistance = moveDistance;
    }
}
