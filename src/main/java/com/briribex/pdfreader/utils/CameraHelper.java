package com.briribex.pdfreader.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer while a camera screen is shown and reports when the phone comes to
 * rest after being moved, which is the moment to focus again. Reports are held back while the
 * focus is locked (an auto-focus is running) and at most one arrives per second.
 */
public class CameraHelper implements SensorEventListener {

    public interface CameraHelperListener {
        void onFocus();
    }

    private static final int STATUS_NONE = 0;
    private static final int STATUS_STATIC = 1;
    private static final int STATUS_MOVE = 2;

    /** Change in m/s² on any axis that counts as moving the phone. */
    private static final float MOVE_THRESHOLD = 1.4f;
    /** How long the phone must be still before a report. */
    private static final long SETTLE_MILLIS = 500;
    private static final long MIN_INTERVAL_MILLIS = 1000;

    private final SensorManager sensorManager;
    private final Sensor accelerometer;

    private CameraHelperListener listener;
    private Runnable readyCallback;

    private boolean started;
    private boolean focusLocked;
    private int status = STATUS_NONE;
    private float lastX, lastY, lastZ;
    private long stillSince;
    private long lastReportTime;

    public CameraHelper(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
    }

    public void setListener(CameraHelperListener listener) {
        this.listener = listener;
    }

    public void setReadyCallback(Runnable readyCallback) {
        this.readyCallback = readyCallback;
    }

    public void start() {
        reset();
        if (!started && sensorManager != null && accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            started = true;
        }
    }

    public void stop() {
        if (started && sensorManager != null) {
            sensorManager.unregisterListener(this, accelerometer);
        }
        started = false;
    }

    /**
     * Back on screen: forget the old motion and accept reports again.
     */
    public void resume() {
        reset();
        unlockFocus();
    }

    public void reset() {
        status = STATUS_NONE;
        lastX = lastY = lastZ = 0;
        stillSince = 0;
    }

    public void release() {
        stop();
        listener = null;
        readyCallback = null;
    }

    public void lockFocus() {
        focusLocked = true;
    }

    public void unlockFocus() {
        focusLocked = false;
    }

    public boolean isFocusLocked() {
        return focusLocked;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long now = System.currentTimeMillis();

        if (status == STATUS_NONE) {
            status = STATUS_STATIC;
            stillSince = now;
        } else {
            float delta = Math.max(Math.abs(lastX - x), Math.max(Math.abs(lastY - y), Math.abs(lastZ - z)));
            if (delta > MOVE_THRESHOLD) {
                status = STATUS_MOVE;
                stillSince = now;
            } else if (status == STATUS_MOVE) {
                if (now - stillSince > SETTLE_MILLIS) {
                    status = STATUS_STATIC;
                    notifySettled(now);
                }
            }
        }
        lastX = x;
        lastY = y;
        lastZ = z;
    }

    private void notifySettled(long now) {
        if (focusLocked || now - lastReportTime < MIN_INTERVAL_MILLIS) {
            return;
        }
        lastReportTime = now;
        if (listener != null) {
            listener.onFocus();
        }
        if (readyCallback != null) {
            readyCallback.run();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
