/*
 * Turns a Gallery of MyImageView pages into a document pager that also handles pinch zoom, panning
 * of a zoomed page and double-tap zoom. An OnTouchListener sees each event first. On ACTION_DOWN
 * it records the page and scale, on a two-finger ACTION_MOVE it zooms the selected image, and on
 * ACTION_UP it steps one page when the image was dragged more than 50 px off its slot. The
 * listener returns false, so onTouchEvent then runs: it feeds the GestureDetector for double taps
 * and eases a zoomed page back to close vertical gaps. onScroll decides on each drag step whether
 * the gallery scrolls or the zoomed image pans, and flings are switched off.
 */
package com.briribex.pdfreader.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.briribex.pdfreader.utils.ScreenUtils;

public class MyGallery extends Gallery {

    /**
     * Receives every touch from onTouchEvent; only the double-tap callback is overridden, so other
     * gestures get the listener's default results.
     */
    private GestureDetector gestureDetector;
    /**
     * Each handler reassigns this from getSelectedView before using it.
     */
    private MyImageView selectedImage;
    /**
     * Gallery position at ACTION_DOWN; on ACTION_UP the margin page turn fires only if the drag
     * did not already change the selection.
     */
    private int selectedPosition;

    public MyGallery(Context context) {
        super(context);
        init();
    }

    public MyGallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        gestureDetector = new GestureDetector(new GestureListener());
        setOnTouchListener(new OnTouchListener() {
            float startScale;	// 初始的Scale值
            float startDistance;	// 初始的两指间距离
            public boolean onTouch(View v, MotionEvent event) {
                if (getSelectedView() instanceof MyImageView) {
                    selectedImage = (MyImageView) getSelectedView();

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {	// 按下时初始化
                        // Zeroing the distance makes the next two-finger move capture a fresh
                        // baseline instead of reusing the last gesture's.
                        startDistance = 0;
                        startScale = selectedImage.getScale();
                        selectedPosition = getSelectedItemPosition();

                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {	// 如果两指位移
                        if (event.getPointerCount() == 2) {
                            float x = event.getX(0) - event.getX(1);
                            float y = event.getY(0) - event.getY(1);
                            // Euclidean distance between the first two pointers, e.g. offsets of
                            // 300 and 400 px give 500.
                            float distance = (float) Math.sqrt(x * x + y * y);

                            if (startDistance == 0) {	// 初始化距离
                                startDistance = distance;

                            } else {
                                // Zoom is relative to the scale at ACTION_DOWN: fingers 500 px
                                // apart that spread to 750 give 1.5, so a page at 0.8 goes to 1.2
                                // before zoomAt clamps it. The focal point getX(1) + x works out
                                // to pointer 0's coordinates.
                                float scale = distance / startDistance;
                                selectedImage.zoomAt(startScale * scale, event.getX(1) + x, event.getY(1) + y);
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // 当前位置与之前位置相同，且图片与边缘有一定空隙时，进行翻页处理
                        if (selectedPosition == getSelectedItemPosition()) {
                            // getLeft is the page's offset in the gallery. A page whose left edge
                            // sits more than 50 px in turns back one page, and one dragged more
                            // than 50 px left turns forward.
                            int margin = selectedImage.getLeft();
                            if (margin > 50) {	// 向上翻页
                                // Moves one item toward the start, as the left D-pad key does.
                                onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
                            } else if (margin < -50) {	// 向下翻页
                                onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                            }
                        }
                    }
                }
                // Returning false lets every event reach onTouchEvent as well.
                return false;
            }
        });
    }

    @Override
    public boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2,
                            float distanceX, float distanceY) {
        // Returning false at the end leaves the event to the caller's default handling.
        if (getSelectedView() instanceof MyImageView) {
            /* 当前图片被放大时，不进行gallery响应，先判断是否滑动出边界 */
            selectedImage = (MyImageView) getSelectedView();
            float[] matrixValue = new float[9];
            selectedImage.getImageMatrix().getValues(matrixValue);

            // Displayed size is the support-matrix scale times the bitmap size, e.g. 0.9 × 1200 =
            // 1080 px.
            float currentWidth = selectedImage.getScale() * selectedImage.getImageWidth();
            float currentHeight = selectedImage.getScale() * selectedImage.getImageHeight();
            Rect imageRect = new Rect();

            // 如果放大后图片的宽高不大于屏幕尺寸，进行 gallery 滚动处理
            if ((int) currentWidth <= ScreenUtils.getScreenWidth(getContext())
                    && (int) currentHeight <= ScreenUtils.getScreenHeight(getContext())) {
                super.onScroll(e1, e2, distanceX, distanceY);

            } else {
                /* 放大后图片的宽高大于幕尺寸，先进行单张图片平移 */
                float translationX = matrixValue[Matrix.MTRANS_X];
                // Right edge of the image in view coordinates: the matrix translation plus the
                // scaled width.
                float right = translationX + currentWidth;
                selectedImage.getGlobalVisibleRect(imageRect);

                // A positive distanceX means the finger moved left, toward the next page.
                if (distanceX > 0) {
                    // 向左侧滑动时，只有右边移动到了屏幕内部才进行 gallery 滚动
                    if (imageRect.left > 0) {
                        // A view left edge inside the screen means the gallery is partway through
                        // a scroll, so it keeps scrolling instead of panning.
                        super.onScroll(e1, e2, distanceX, distanceY);
                    } else if (right <= ScreenUtils.getScreenWidth(getContext())){
                        super.onScroll(e1, e2, distanceX, distanceY);
                    } else {
                        // Scroll distances run opposite to finger motion, so negating them makes
                        // the image follow the finger.
                        selectedImage.translate(-distanceX, -distanceY);
                    }
                } else if (distanceX < 0) {
                    // 向右侧滑动时，只有左边移动到了屏幕内部才进行 gallery 滚动
                    if (imageRect.right < ScreenUtils.getScreenWidth(getContext())) {
                        super.onScroll(e1, e2, distanceX, distanceY);
                    } else if (translationX >= 0) {
                        // A translation of zero or more means the image's left edge is already at
                        // or inside the view.
                        super.onScroll(e1, e2, distanceX, distanceY);
                    } else {
                        selectedImage.translate(-distanceX, -distanceY);
                    }
                }
            }
        } else {
            // Other children scroll the gallery as usual.
            super.onScroll(e1, e2, distanceX, distanceY);
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Returns false without calling super, so flings never move the gallery. Page changes come
        // from drags and the ACTION_UP margin rule.
        return false;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Fed before anything else, so double taps are detected on the full event stream.
        gestureDetector.onTouchEvent(event);
        /* 处理 flinging 滑动时的拖动 */
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getSelectedView() instanceof MyImageView) {
                selectedImage = (MyImageView) getSelectedView();
                float currentWidth = selectedImage.getScale() * selectedImage.getImageWidth();
                float currentHeight = selectedImage.getScale() * selectedImage.getImageHeight();

                // 如果放大后图片的宽高大于屏幕尺寸，则需要调整图片边界的留白
                if ((int) currentWidth > ScreenUtils.getScreenWidth(getContext())
                        || (int) currentHeight > ScreenUtils.getScreenHeight(getContext())) {
                    float[] matrixValue = new float[9];
                    selectedImage.getImageMatrix().getValues(matrixValue);
                    // MTRANS_Y is the image's top in view coordinates, because the matrices here
                    // are only scaled and translated.
                    float top = matrixValue[Matrix.MTRANS_Y];
                    float bottom = top + currentHeight;

                    if (top > 0) {
                        // A gap above the top closes by moving up by its size over 200 ms, e.g. a
                        // top of 40 gives -40.
                        selectedImage.flingTranslate(-top, 200);
                    }
                    if (bottom < ScreenUtils.getScreenHeight(getContext())) {
                        // A gap below the bottom closes by moving down by the screen height minus
                        // the bottom.
                        selectedImage.flingTranslate(ScreenUtils.getScreenHeight(getContext()) -
                                bottom, 200);
                    }
                }
            }
        }
        // Super still runs, so the Gallery handles the same event too.
        return super.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // 双击时如果当前缩小率大于默认缩放率，则双击时回到默认缩放率，否则放大到 1
            if (getSelectedView() instanceof MyImageView) {
                selectedImage = (MyImageView) getSelectedView();
                // Above the fit scale it animates back to that scale; at or below it, it animates
                // to 1. Both run over 200 ms about the screen centre and are clamped by zoomAt.
                if (selectedImage.getScale() > selectedImage.getScaleRate()) {
                    selectedImage.animateZoom(selectedImage.getScaleRate(),
                            ScreenUtils.getScreenWidth(getContext()) / 2,
                            ScreenUtils.getScreenHeight(getContext()) / 2, 200);
                } else {
                    selectedImage.animateZoom(1,
                            ScreenUtils.getScreenWidth(getContext())/2,
                            ScreenUtils.getScreenHeight(getContext())/2, 200);
                }
            }
            return true;
        }
    }
}
