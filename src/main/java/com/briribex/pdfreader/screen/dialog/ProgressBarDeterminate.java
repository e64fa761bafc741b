/*
 * Draws a horizontal bar by resizing one coloured child view. The constructor adds the child at 1
 * px wide and full height. setProgress clamps the value and sets the child's width in proportion
 * to this layout's width. onSizeChanged re-applies the stored progress whenever the layout's size
 * changes.
 */
package com.briribex.pdfreader.screen.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Horizontal progress bar: progressView is a child whose width follows progress between min and max.
 */
public class ProgressBarDeterminate extends RelativeLayout {

	protected int max = 100;
	protected int min = 0;
	protected int progress = 0;
	protected View progressView;

	public ProgressBarDeterminate(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressView = new View(context);
		progressView.setBackgroundColor(Color.parseColor("#1E88E5"));
		addView(progressView, new LayoutParams(1, LayoutParams.MATCH_PARENT));
	}

	public void setProgress(int progress) {
		// Clamps into [min, max]: with the defaults, 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(min, Math.min(max, progress));
		LayoutParams params = (LayoutParams) progressView.getLayoutParams();
		// For example, a 400 px bar at progress 25 of 0–100 gives 400 * 25 / 100 = 100 px. Before
		// layout, getWidth() is 0, so the width is 0 until onSizeChanged runs.
		params.width = (int) ((getWidth() * (this.progress - min)) / (float) (max - min));
		progressView.setLayoutParams(params);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Reapplies the stored progress, because a width set before layout, or at an old size,
		// would be wrong.
		setProgress(progress);
	}
}
