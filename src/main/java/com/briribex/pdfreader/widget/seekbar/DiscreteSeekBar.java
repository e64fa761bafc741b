package com.briribex.pdfreader.widget.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.briribex.pdfreader.widget.seekbar.internal.listener.SeekBarListener;

/**
 * Seek bar of whole steps from 0 to max (android:max in the layout, or setMaxSize). Changes are
 * reported to a SeekBarListener, which receives this bar rather than a plain SeekBar.
 */
public class DiscreteSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private SeekBarListener progressListener;

    public DiscreteSeekBar(Context context) {
        super(context);
        super.setOnSeekBarChangeListener(this);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(this);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnSeekBarChangeListener(this);
    }

    /**
     * Replaces any earlier listener; null stops the reports.
     */
    public void setOnProgressChangeListener(SeekBarListener listener) {
        this.progressListener = listener;
    }

    /**
     * Sets the largest value; a current progress above it is lowered to it.
     */
    public void setMaxSize(int max) {
        setMax(max);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progressListener != null) {
            progressListener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (progressListener != null) {
            progressListener.onStartTrackingTouch(this);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (progressListener != null) {
            progressListener.onStopTrackingTouch(this);
        }
    }
}
