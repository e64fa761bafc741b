package com.briribex.pdfreader.screen.kmreader.view.listener;

import android.widget.SeekBar;

/**
 * SeekBar listener with empty bodies, so a user overrides only what it needs.
 */
public class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
