/*
 * A RelativeLayout that takes over mostly horizontal drags from its children and scrolls its own
 * content between two rest positions, 0 and -moveDistance. dispatchTouchEvent classifies the
 * gesture on its first move, and onInterceptTouchEvent then claims it. onTouchEvent makes the
 * content follow the finger within moveDistance. The GestureDetector's onFling snaps to one end
 * and records that end in isShifted. Every scroll goes through the Scroller and is applied in
 * computeScroll.
 */
package com.briribex.pdfreader.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.orhanobut.logger.Logger;

public class HorizontalRelativeLayout extends RelativeLayout implements GestureDetector.OnGestureListener {
    //定义手指开始触摸的坐标
    private float downX;
    private float downY;
    //定义手指移动完成后的坐标
    private float moveX;
    private float moveY;

    /**
     * startX is the finger x when the drag was classified as horizontal; lastX is the last clamped
     * target, so each move scrolls only by the change since the previous one.
     */
    private float lastX = 0;
    private float startX = 0;

    //设置一个标志，判断用户手势意图
    private boolean directionUndecided = true;
    private boolean horizontalSwipe = false;
    private final GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Travel in pixels between the two rest positions.
     */
    private int moveDistance = 266;

    /**
     * True when the content rests at -moveDistance, which selects the drag clamp range and is set
     * only by onFling.
     */
    private boolean isShifted = false;

    public HorizontalRelativeLayout(Context context, AttributeSet attrs) {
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

                // Decided once per gesture, on the first move: horizontal only if x travel
                // strictly exceeds y travel, so a tie counts as vertical.
                if (directionUndecided) {
                    directionUndecided = false;
                    moveX = event.getX();
                    moveY = event.getY();
                    float disX = Math.abs(downX - moveX);
                    float disY = Math.abs(downY - moveY);

                    //判断是否为横向移动
                    if (disX > disY) {
                        horizontalSwipe = true;
                        startX = event.getX();
                        lastX = event.getX();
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

    //横向移动时拦截事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Once a swipe is horizontal, the rest of the gesture is routed to this view's
        // onTouchEvent instead of the children.
        return horizontalSwipe || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Every event is fed to the detector so onFling can fire on release.
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // dx is measured from startX and clamped to [0, moveDistance] when not shifted or
                // [-moveDistance, 0] when shifted, then made absolute. For example, startX 100,
                // finger 500, moveDistance 266 gives 400, clamped to 266, target 366.
                float dx = x - startX;
                if (!isShifted) {
                    if (dx > moveDistance) {
                        dx = moveDistance;
                    }
                    if (dx < 0) {
                        dx = 0;
                    }
                    dx = startX + dx;
                } else {
                    if (dx > 0) {
                        dx = 0;
                    }
                    if (dx < -moveDistance) {
                        dx = -moveDistance;
                    }
                    dx = startX + dx;
                }

                // A zero-duration scroll by the change in target moves the content with the
                // finger.
                int smoothX = (int) (lastX - dx);
                smoothScrollByDuration(smoothX, 0, 0);
                lastX = dx;

                break;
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

        Logger.t(getClass().getSimpleName()).e("onFling...", new Object[0]);
        // A right fling rests at -moveDistance and a left fling at 0. Anything else goes to the
        // nearer end, e.g. moveDistance 266 and final x -100 give -100 + 133 > 0, so it returns to
        // 0.
        int direction = getFlingDirection(velocityX, velocityY);
        switch (direction) {
            case DIRECTION_LEFT:

                Logger.t(getClass().getSimpleName()).e("onFling...1", new Object[0]);
                smoothScrollTo(0, 0);

                isShifted = false;
                break;
            case DIRECTION_RIGHT:
                Logger.t(getClass().getSimpleName()).e("onFling...2", new Object[0]);
                smoothScrollTo(0 - moveDistance, 0);

                isShifted = true;
                break;
            default:
                Logger.t(getClass().getSimpleName()).e("x:" + scroller.getFinalX() + "  Y:" + scroller.getFinalY(), new Object[0]);
                // stay same
                if (scroller.getFinalX() + (moveDistance / 2) > 0) {
                    smoothScrollTo(0, 0);
                    isShifted = false;
                } else {
                    smoothScrollTo(0 - moveDistance, 0);
                    isShifted = true;
                }

                break;
        }

        return false;
    }

    private static final int DIRECTION_LEFT = 1;//左边
    private static final int DIRECTION_RIGHT = 2;//右边
    private static final int DIRECTION_UP = 3;//上边
    private static final int DIRECTION_DOWN = 4;//下边

    /**
     * One axis must exceed twice the other to count, e.g. vx 900, vy 400 is right, but vx 500, vy
     * 400 returns 0.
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
        int offsetY = destY - scroller.getFinalY();
        // The offset is taken from the scroller's final position rather than the current scroll,
        // so a call during a running scroll retargets it to destX.
        this.smoothScrollBy(offsetX, offsetY);
    }

    /**
     * 平滑移动到指定距离
     */
    public void smoothScrollBy(int dx, int dy) {
        // 设置mScroller的滚动偏移量
        int duration = 500;
        // Starting from the pending final position chains the new scroll onto the one in progress.
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy, duration);
        this.invalidate();// 这里必须调用invalidate()才能保证computeScroll()会被调用，否则不一定会刷新界面，看不到滚动效果
    }

    /**
     * Drags call this with duration 0 so the jump completes on the next computeScroll.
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

    public void setMoveDistance(int moveDistance) {
        this.moveDistance = moveDistance;
    }
}
