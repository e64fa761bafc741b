/*
 * Single-method callback whose implementer receives the DiscreteSeekBar itself rather than a value
 * read from it.
 */
package com.briribex.pdfreader.app.callback;

import com.briribex.pdfreader.widget.seekbar.DiscreteSeekBar;

/**
 * 功能 : 阅读速度进度条监听器
 */
public interface ReadSpeedListener {
    void readSpeedListener(DiscreteSeekBar discreteSeekBar);
}
