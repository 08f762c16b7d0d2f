/*
 * A ListView whose rows can be swiped sideways to dismiss them. A drag that turns horizontal
 * slides and fades the touched row; on release the row is dismissed if dragged past half its width
 * or flung fast and mostly sideways, otherwise it snaps back. A dismissed row slides off, its
 * height shrinks to zero, then DismissListener gets the position and the row's alpha, offset and
 * height are put back. The listener must be set before any row can be dismissed.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class SwipeListView extends ListView {

	private float downX;
	private float downY;
	private boolean swiping;
	private VelocityTracker velocityTracker;
	private int swipeWidth;
	/**
	 * Length in milliseconds of each animation phase: slide-out, height collapse and snap-back.
	 */
	long animDuration = 150L;
	int downPosition;
	View swipeView;

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		// Eight times the system minimum, so a fling needs that much speed; a minimum of 50 gives
		// 400.
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() << 3;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	DismissListener dismissListener;

	public final void setDismissListener(DismissListener listener) {
		this.dismissListener = listener;
	}

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				this.getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				this.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			// A touch below the rows swipes no row, not the one touched before.
			swipeView = null;
			if (downPosition != ListView.INVALID_POSITION) {
				// pointToPosition gives an adapter position; subtracting the first visible
				// position turns it into a child index.
				swipeView = getChildAt(downPosition - getFirstVisiblePosition());
				if (swipeView != null) {
					swipeWidth = swipeView.getWidth();
				}
				if (velocityTracker != null) {
					velocityTracker.recycle();
				}
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}
			break;
		}

		case MotionEvent.ACTION_UP: {
			// A release that never became a swipe goes on to ListView, so clicks still work.
			if (velocityTracker == null || swipeView == null || !swiping) {
				break;
			}

			float deltaX = event.getX() - downX;
			velocityTracker.computeCurrentVelocity(1000);
			float absVelocityX = Math.abs(velocityTracker.getXVelocity());
			float absVelocityY = Math.abs(velocityTracker.getYVelocity());
			boolean dismiss = false;
			boolean dismissRight = false;
			// Distance is tested first: on a 720 pixel row, releasing 400 pixels to the right
			// dismisses right. Otherwise a fling counts if its horizontal speed is within the
			// limits and exceeds the vertical, and its sign sets the direction.
			if (Math.abs(deltaX) > swipeWidth / 2) {
				dismiss = true;
				dismissRight = (deltaX > 0);
			} else if (minFlingVelocity <= absVelocityX
					&& absVelocityX <= maxFlingVelocity
					&& absVelocityY < absVelocityX) {
				dismiss = true;
				dismissRight = velocityTracker.getXVelocity() > 0;
			}
			if (dismiss) {
				// Copied because the next touch-down overwrites swipeView and downPosition before
				// the animations end.
				final View dismissView = swipeView;
				final int dismissPosition = downPosition;
				// dismiss
				ViewPropertyAnimator
						.animate(swipeView)
						.translationX(dismissRight ? swipeWidth : -swipeWidth)
						.alpha(0)
						.setDuration(animDuration)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								final ViewGroup.LayoutParams lp = dismissView
										.getLayoutParams();
								final int originalHeight = dismissView
										.getHeight();
								ValueAnimator animator = ValueAnimator.ofInt(
										originalHeight, 0).setDuration(
										animDuration);
								animator.start();
								animator.addListener(new AnimatorListenerAdapter() {
									@Override
									public void onAnimationEnd(
											Animator animation) {
										dismissListener.onDismiss(dismissPosition);

										// Reset view presentation
										ViewHelper.setAlpha(dismissView, 1f);
										ViewHelper.setTranslationX(dismissView,
												0);
										// Rows are reused by the list for other positions, so the
										// original look and height are restored after the
										// callback.
										lp.height = originalHeight;
										dismissView.setLayoutParams(lp);
									}
								});

								animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
									@Override
									public void onAnimationUpdate(
											ValueAnimator valueAnimator) {
										lp.height = (Integer) valueAnimator
												.getAnimatedValue();
										dismissView.setLayoutParams(lp);
									}
								});
							}
						});
			} else {
				// cancel
				ViewPropertyAnimator.animate(swipeView).translationX(0)
						.alpha(1).setDuration(animDuration).setListener(null);
			}
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			swiping = false;
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (velocityTracker == null || swipeView == null) {
				break;
			}

			velocityTracker.addMovement(event);
			float deltaX = event.getX() - downX;
			float deltaY = event.getY() - downY;
			// Sideways beyond the touch slop while vertical stays inside it starts the swipe; a
			// cancel event then goes through this method to ListView so it drops its pressed state
			// and scrolling.
			if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < touchSlop) {
				swiping = true;
				MotionEvent cancelEvent = MotionEvent.obtain(event);
				cancelEvent
						.setAction(MotionEvent.ACTION_CANCEL
								| (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}

			if (swiping) {
				ViewHelper.setTranslationX(swipeView, deltaX);
				// Alpha is 1 minus twice the drag over the row width, clamped to 0..1: on a 720
				// pixel row a 180 pixel drag gives 0.5, and 360 or more gives 0.
				ViewHelper.setAlpha(swipeView, Math.max(0f,
						Math.min(1f, 1f - 2f * Math.abs(deltaX) / swipeWidth)));
				// Consuming the move keeps the list from scrolling while a row is swiped.
				return true;
			}
			break;
		}

		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Receives the adapter position recorded at touch-down, once the row's height has reached
	 * zero.
	 */
	public static interface DismissListener {
		void onDismiss(int position);
	}
	
}
