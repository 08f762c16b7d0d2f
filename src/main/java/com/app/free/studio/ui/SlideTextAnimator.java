/*
 * Runs a repeating ObjectAnimator on a SlideText's "intervalX" property, which it finds by name
 * through setIntervalX and getIntervalX. Each sweep goes from 0 to the measured width of the text
 * over 1500 ms, after a 300 ms start delay. start builds the animator once and restarts it when it
 * is stopped. stop cancels it and resets the view. The end listener clears the field, so the next
 * start builds a new animator.
 */
package com.app.free.studio.ui;

import android.annotation.SuppressLint;
import android.os.Build;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public final class SlideTextAnimator {
	private ObjectAnimator animator;
	private int repeatCount;
	private long duration;
	private long startDelay;

	public SlideTextAnimator() {
		// INFINITE repeats forever, so onAnimationEnd runs only after an explicit cancel ends it.
		repeatCount = ValueAnimator.INFINITE;
		duration = 1500L;
		startDelay = 300L;
	}

	public final void start(final SlideText text) {
		// An animator that is already running is left alone, so repeated start calls do not
		// restart the sweep.
		if (animator == null || !animator.isRunning()) {
			if (animator == null) {
				text.setDrawing(true);
				// The end value is the text width at the moment the animator is built, and it
				// stays fixed until the animator is built again.
				this.animator = ObjectAnimator.ofFloat(text, "intervalX",
						new float[] {
								0.0F,
								text.getPaint().measureText(
										text.getText().toString()) });
				this.animator.setRepeatCount(repeatCount);
				this.animator.setDuration(duration);
				this.animator.setStartDelay(startDelay);
				this.animator.addListener(new Animator.AnimatorListener() {
					@Override
					public final void onAnimationStart(Animator animation) {
					}

					@SuppressLint("NewApi")
					@Override
					public final void onAnimationEnd(Animator animation) {
						// Turns the flag off and posts a redraw, so the view draws once more as a
						// plain TextView after a cancel.
						text.setDrawing(false);
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							text.postInvalidate();
						} else {
							text.postInvalidateOnAnimation();
						}
						SlideTextAnimator.this.animator = null;
					}

					@Override
					public final void onAnimationCancel(Animator animation) {
					}

					@Override
					public final void onAnimationRepeat(Animator animation) {
					}
				});
			}
			text.setDrawing(true);
			this.animator.start();
		}
	}

	public final void stop(SlideText text) {
		if (animator != null) {
			animator.cancel();
			if (text != null) {
				text.setDrawing(false);
				text.setIntervalX(0.0F);
			}
		}
	}

	/**
	 * Passing null cancels the animation without touching any view, and clearing the field makes
	 * the next start build a fresh animator.
	 */
	public final void release() {
		stop(null);
		animator = null;
	}
}
