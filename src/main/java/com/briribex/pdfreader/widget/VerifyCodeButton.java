package com.briribex.pdfreader.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that counts down in whole seconds, showing "Ns" meanwhile and its own text again at the
 * end. startCountdown() runs the 60 s wait before a new verification code may be requested and
 * keeps the button disabled until then; start() runs the 3 s splash countdown and leaves the
 * button clickable (tapping it skips the wait).
 */
public class VerifyCodeButton extends Button {

    private static final long CODE_WAIT_MILLIS = 60000L;
    private static final long SPLASH_WAIT_MILLIS = 3000L;

    private CharSequence normalText;
    private CountDownTimer timer;

    public VerifyCodeButton(Context context) {
        super(context);
    }

    public VerifyCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startCountdown() {
        countDown(CODE_WAIT_MILLIS, true);
    }

    public void start() {
        countDown(SPLASH_WAIT_MILLIS, false);
    }

    private void countDown(long millis, boolean disable) {
        if (timer != null) {
            timer.cancel();
        } else {
            normalText = getText();
        }
        if (disable) {
            setEnabled(false);
        }
        setText(seconds(millis) + "s");
        timer = new CountDownTimer(millis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(seconds(millisUntilFinished) + "s");
            }

            @Override
            public void onFinish() {
                finishCountdown();
            }
        };
        timer.start();
    }

    private static long seconds(long millis) {
        return (millis + 999L) / 1000L;
    }

    private void finishCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            setText(normalText);
        }
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        finishCountdown();
        super.onDetachedFromWindow();
    }
}
