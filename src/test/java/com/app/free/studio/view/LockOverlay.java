package com.app.free.studio.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.quick.tool.QuickTool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** Drives the lock overlay as KeyguardService shows it: screen off, touches on its window. */
final class LockOverlay {
    final Application app = RuntimeEnvironment.getApplication();
    View window;

    LockOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(KeyguardService.class).create().startCommand(0, 1);
    }

    List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    LockOverlay lock() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        window = windows().get(0);
        return this;
    }

    /** Drags the control panel up from the band at the bottom edge. */
    LockOverlay openPanel() {
        int h = window.getHeight();
        drag(100, h - 5, 100, h - 400);
        assertEquals(1f, ((QuickTool) find(R.id.sliding_layout)).getSlideOffset(), 0.001f);
        return this;
    }

    @SuppressWarnings("unchecked")
    <T extends View> T find(int id) {
        return (T) window.findViewById(R.id.lockview).findViewById(id);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    void drag(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 8; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    /** Location of the view in the window: left, top. */
    int[] at(int id) {
        int[] at = new int[2];
        find(id).getLocationInWindow(at);
        return at;
    }

    /** A tap on the centre of the view, sent to the window root. */
    void tap(int id) {
        View v = find(id);
        int[] at = at(id);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    String nextStartedAction() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getAction();
    }
}
