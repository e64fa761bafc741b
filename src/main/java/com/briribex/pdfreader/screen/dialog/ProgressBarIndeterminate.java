package com.briribex.pdfreader.screen.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belvolix.pdfreader.R;

/**
 * Indeterminate bar built on ProgressBarDeterminate. It fills to 60 and sweeps progressView across
 * repeatedly.
 */
public class ProgressBarIndeterminate extends ProgressBarDeterminate {

	public ProgressBarIndeterminate(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Posted so that getWidth() returns the laid-out width instead of 0.
		post(new Runnable() {
			@Override
			public void run() {
				setProgress(60);
				
				Animation ltrAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_indeterminate_animation);
				progressView.startAnimation(ltrAnimation);
				com.nineoldandroids.a.i anim = com.nineoldandroids.a.i.a(progressView, "x", getWidth());
				anim.b(1200);
				anim.a(new com.nineoldandroids.a.a_2.a_3() {
					int divisor = 1;
					int step = 1;
					int duration = 1200;

					@Override
					public void a(com.nineoldandroids.a.a_2 arg0) {
						com.nineoldandroids.b.a_2.g(progressView, -progressView.getWidth()/2);
						
						// divisor runs 2, 3, 2, 1, 2, ..., so after the first 1200 the value
						// passed on each restart is 600, 400, 600, 1200, 600, ...
						divisor += step;

						// restart the sweep with a duration that varies between passes
						try {
							com.nineoldandroids.a.i anim2 = com.nineoldandroids.a.i.a(progressView, "x", getWidth());
							anim2.b(duration / divisor);
							anim2.a(this);
							anim2.a();
						} catch (ArrayIndexOutOfBoundsException e) {
						}

						if(divisor == 3 || divisor == 1) {
							step *= -1;
						}
					}

					@Override
					public void b(com.nineoldandroids.a.a_2 arg0) {}
					@Override
					public void c(com.nineoldandroids.a.a_2 arg0) {}
					@Override
					public void d(com.nineoldandroids.a.a_2 arg0) {}
				});
				
				anim.a();
			}
		});
	}
}
