package com.briribex.pdfreader.widget.seekbar.internal.listener;

import com.briribex.pdfreader.widget.seekbar.DiscreteSeekBar;

/**
 * Progress callbacks of a DiscreteSeekBar. Every method does nothing here, so a user overrides
 * only the ones it needs.
 */
public class SeekBarListener {

    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
    }

    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
    }

    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
    }
}
