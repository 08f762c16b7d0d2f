/*
 * Builds short property animations with the nineoldandroids library and starts them at once. Each
 * public method hands one or more ObjectAnimators to play, which runs them together as a single
 * AnimatorSet with the given duration and start delay. The listener in place when a method is
 * called is captured for that animation, so changing the listener later does not redirect
 * animations already started.
 */
package com.app.free.studio.libs;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Fades and the unlock exit animations. Direction 0 leaves left (slide), turning left (rotate)
 * or up (fly); 1 the other way. The end listener hears the end of each animation.
 */
public class ViewAnimator {

    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    /**
     * Used by flipOut and explode, which take no duration.
     */
    private static final long DEFAULT_DURATION = 500L;

    private AnimationEndListener listener;

    public void setAnimationListener(AnimationEndListener listener) {
        this.listener = listener;
    }

    public void fadeIn(View view, long duration, long delay) {
        play(duration, delay, ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
    }

    public void fadeOut(View view, long duration, long delay) {
        play(duration, delay, ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
    }

    /**
     * Shrinks both axes to zero around the view's current pivot.
     */
    public void zoomOut(View view, long duration, long delay) {
        play(duration, delay, ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f));
    }

    /**
     * Turns the view a quarter turn about its vertical axis while fading it out.
     */
    public void flipOut(View view) {
        play(DEFAULT_DURATION, 0L, ObjectAnimator.ofFloat(view, "rotationY", 0f, 90f),
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
    }

    public void slideOut(View view, long duration, int direction) {
        float width = view.getWidth();
        // Moves the view a full width sideways. The width is read at call time, so a view with
        // width 0 does not move.
        play(duration, 0L, ObjectAnimator.ofFloat(view, "translationX", 0f, direction == 0 ? -width : width));
    }

    public void rotateOut(View view, long duration, int direction) {
        // Turns about the bottom corner on the side it leaves by.
        ViewHelper.setPivotX(view, direction == 0 ? 0f : view.getWidth());
        ViewHelper.setPivotY(view, view.getHeight());
        play(duration, 0L, ObjectAnimator.ofFloat(view, "rotation", 0f, direction == 0 ? -90f : 90f),
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
    }

    public void flyOut(View view, long duration, int direction) {
        float height = view.getHeight();
        play(duration, 0L, ObjectAnimator.ofFloat(view, "translationY", 0f, direction == 0 ? -height : height));
    }

    /**
     * Doubles the size on both axes while fading to transparent, over the default duration.
     */
    public void explode(View view) {
        play(DEFAULT_DURATION, 0L, ObjectAnimator.ofFloat(view, "scaleX", 1f, 2f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 2f), ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
    }

    private void play(long duration, long delay, Animator... animators) {
        final AnimationEndListener endListener = listener;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.setStartDelay(delay);
        // The callback fires once, when the whole set ends after all of its animators.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endListener != null) {
                    endListener.onAnimationEnd();
                }
            }
        });
        set.start();
    }
}
