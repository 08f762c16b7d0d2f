/*
 * Checks that explode animates asynchronously on the main looper, calls the end listener exactly
 * once at the end, and leaves the view fully transparent.
 */
package com.app.free.studio.libs;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ViewAnimatorTest {

    @Test
    public void exitAnimationCallsTheEndListenerWhenItEnds() {
        View view = new View(RuntimeEnvironment.getApplication());
        final int[] ended = {0};
        ViewAnimator animator = new ViewAnimator();
        animator.setAnimationListener(() -> ended[0]++);
        animator.explode(view);

        // After 100 ms the animation is still running.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, ended[0]);
        // Another second, 1.1 s in all, lets it end; the count shows the listener fired once.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, ended[0]);
        assertEquals(0f, view.getAlpha(), 0.001f);
    }
}
