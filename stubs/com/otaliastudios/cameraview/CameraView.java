// Stand-in for CameraView 1.x (only 2.x, on AndroidX, is served): a camera device in plain form; the JPEG bytes of a capture come from a settable picture source (a test gives its own JPEG).
package com.otaliastudios.cameraview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * start() opens the camera when the device has one on the chosen side and the CAMERA permission
 * is granted; otherwise listeners get onCameraError. capturePicture() takes the bytes from the
 * picture source. Mapped gestures focus (tap, long tap) or zoom (pinch). All events reach the
 * listeners on the main thread.
 */
public class CameraView extends FrameLayout {
    /**
     * Captured bytes in this stub come only from this static source, shared by every view, whereas
     * CameraView takes them from the camera hardware.
     */
    private static Callable<byte[]> pictureSource;

    private final List<CameraListener> listeners = new ArrayList<>();
    private final Map<Gesture, GestureAction> gestures = new EnumMap<>(Gesture.class);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint gridPaint = new Paint();
    private final GestureDetector tapDetector;
    private final ScaleGestureDetector pinchDetector;
    private Facing facing = Facing.BACK;
    private Grid grid = Grid.OFF;
    private float zoom;
    private boolean opened;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        gridPaint.setColor(Color.argb(160, 255, 255, 255));
        gridPaint.setStrokeWidth(1);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return onGesture(Gesture.TAP, e.getX(), e.getY());
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onGesture(Gesture.LONG_TAP, e.getX(), e.getY());
            }
        });
        pinchDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (gestures.get(Gesture.PINCH) != GestureAction.ZOOM) {
                    return false;
                }
                // In this stub the zoom value is only clamped to 0..1 and stored; unlike
                // CameraView, it is applied to no camera.
                zoom = Math.max(0f, Math.min(1f, zoom + (detector.getScaleFactor() - 1f)));
                return true;
            }
        });
    }

    /** Where captures get their JPEG bytes; null leaves the device without pictures. */
    public static synchronized void setPictureSource(Callable<byte[]> source) {
        pictureSource = source;
    }

    private static synchronized Callable<byte[]> getPictureSource() {
        return pictureSource;
    }

    public void addCameraListener(CameraListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    public void mapGesture(Gesture gesture, GestureAction action) {
        gestures.put(gesture, action);
    }

    public Grid getGrid() {
        return grid;
    }

    public void setGrid(Grid grid) {
        this.grid = grid;
        invalidate();
    }

    public void start() {
        if (opened) {
            return;
        }
        if (!CameraUtils.hasCameraFacing(getContext(), facing)) {
            dispatchError(new CameraException("No " + facing + " camera on this device"));
            return;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            dispatchError(new CameraException("Camera permission not granted"));
            return;
        }
        // In this stub, opening only sets this flag and reports empty CameraOptions; unlike
        // CameraView, no camera device or preview is started.
        opened = true;
        final CameraOptions options = new CameraOptions();
        main.post(() -> {
            for (CameraListener l : new ArrayList<>(listeners)) l.onCameraOpened(options);
        });
    }

    public void stop() {
        opened = false;
    }

    public void destroy() {
        stop();
        listeners.clear();
    }

    /** Focuses at the view point (x, y); ignored while the camera is closed. */
    public void startAutoFocus(float x, float y) {
        if (!opened) {
            return;
        }
        final PointF point = new PointF(x, y);
        main.post(() -> {
            for (CameraListener l : new ArrayList<>(listeners)) l.onFocusStart(point);
        });
        // In this stub focus always ends at once and as successful, whereas CameraView reports the
        // camera's real focus result.
        main.post(() -> {
            for (CameraListener l : new ArrayList<>(listeners)) l.onFocusEnd(true, point);
        });
    }

    /** Takes a picture; ignored while the camera is closed. */
    public void capturePicture() {
        if (!opened) {
            return;
        }
        Callable<byte[]> source = getPictureSource();
        byte[] jpeg = null;
        Exception failure = null;
        try {
            jpeg = source != null ? source.call() : null;
        } catch (Exception e) {
            failure = e;
        }
        if (jpeg == null) {
            dispatchError(new CameraException("The camera delivered no picture", failure));
            return;
        }
        final byte[] picture = jpeg;
        main.post(() -> {
            for (CameraListener l : new ArrayList<>(listeners)) l.onPictureTaken(picture);
        });
    }

    private void dispatchError(final CameraException e) {
        main.post(() -> {
            for (CameraListener l : new ArrayList<>(listeners)) l.onCameraError(e);
        });
    }

    private boolean onGesture(Gesture gesture, float x, float y) {
        if (gestures.get(gesture) == GestureAction.FOCUS) {
            startAutoFocus(x, y);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!opened) {
            return super.onTouchEvent(event);
        }
        pinchDetector.onTouchEvent(event);
        if (!pinchDetector.isInProgress()) {
            tapDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (grid == Grid.DRAW_4X4) {
            float w = getWidth();
            float h = getHeight();
            for (int i = 1; i < 4; i++) {
                canvas.drawLine(w * i / 4f, 0, w * i / 4f, h, gridPaint);
                canvas.drawLine(0, h * i / 4f, w, h * i / 4f, gridPaint);
            }
        }
    }
}
