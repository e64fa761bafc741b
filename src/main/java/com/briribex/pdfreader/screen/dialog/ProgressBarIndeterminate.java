/*
 * Turns the determinate bar into an endless sweep. After layout it sets progress to 60, starts a
 * view animation from resources on progressView, and runs a chain of animators that move it to the
 * right edge. Each finished pass moves it back to half its width left of the start and begins the
 * next pass with a new duration. A pass that ends while the view is detached waits in stalledAnim
 * until the view is attached again.
 */
package com.briribex.pdfreader.screen.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belvolix.pdfreader.R;

public class ProgressBarIndeterminate extends ProgressBarDeterminate {

	// Sweep held back while the view is detached; started again on attach.
	private com.nineoldandroids.animation.ObjectAnimator stalledAnim;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The field is cleared before starting, so a parked pass is started only once.
		if (stalledAnim != null) {
			com.nineoldandroids.animation.ObjectAnimator pending = stalledAnim;
			stalledAnim = null;
			pending.start();
		}
	}

	public ProgressBarIndeterminate(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Posted so getWidth returns the laid-out width rather than zero during construction.
		post(new Runnable() {
			@Override
			public void run() {
				setProgress(60);
				
				Animation ltrAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_indeterminate_animation);
				progressView.startAnimation(ltrAnimation);
				com.nineoldandroids.animation.ObjectAnimator anim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(progressView, "x", getWidth());
				anim.setDuration(1200);
				anim.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
					int divisor = 1;
					int step = 1;
					int duration = 1200;

					@Override
					public void onAnimationEnd(com.nineoldandroids.animation.Animator arg0) {
						com.nineoldandroids.view.ViewHelper.setX(progressView, -progressView.getWidth()/2);
						
						// divisor runs 1, 2, 3, 2, 1, 2 and so on, because step flips at 3 and 1,
						// so the passes after the first last 600, 400, 600 and 1200 ms and then
						// repeat.
						divisor += step;

						// restart the sweep with a duration that varies between passes
						try {
							com.nineoldandroids.animation.ObjectAnimator anim2 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(progressView, "x", getWidth());
							anim2.setDuration(duration / divisor);
							// The same listener is attached to each new animator, so the chain
							// continues indefinitely.
							anim2.addListener(this);
							// A null window token means the view is detached, so the pass is
							// parked instead of started.
							if (getWindowToken() == null) {
								stalledAnim = anim2;
							} else {
								anim2.start();
							}
						} catch (ArrayIndexOutOfBoundsException e) {
						}

						if(divisor == 3 || divisor == 1) {
							step *= -1;
						}
					}

					@Override
					public void onAnimationStart(com.nineoldandroids.animation.Animator arg0) {}
					@Override
					public void onAnimationCancel(com.nineoldandroids.animation.Animator arg0) {}
					@Override
					public void onAnimationRepeat(com.nineoldandroids.animation.Animator arg0) {}
				});
				
				anim.start();
			}
		});
	}
}
