/*
 * Robolectric tests of when KeyguardService adds its lock overlay window and when a swipe removes
 * it. Windows are read from the shadow window manager, so a test sees exactly the views the
 * service has added, and an empty list means no overlay. After each trigger the main looper is
 * advanced by a fixed time so delayed work has run. Overlay permission is granted before every
 * test.
 */
package com.app.free.studio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.customer.PageSwitcher;
import com.app.free.studio.os.locker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyguardServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Views added through the window manager and still attached; the lock overlay is one of them
     * while shown.
     */
    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs everything due by then.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the service as SimpleSettings does and turns the screen off. */
    private void screenOff() {
        Robolectric.buildService(KeyguardService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Lets the screen-off receiver and the overlay work it posts run.
        idle(100);
    }

    @Test
    public void screenOffShowsTheLockOverlayOnlyWhenTheLockIsOn() {
        LockSettings.putBoolean(app, "key_enable_screen", false);
        // With the lock off, screen off adds no window.
        screenOff();
        assertTrue(windows().isEmpty());

        // The same running service reads the preference when the next broadcast arrives, so
        // turning the lock on takes effect without a restart, and one window holding the lock view
        // appears.
        LockSettings.putBoolean(app, "key_enable_screen", true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertEquals(1, windows().size());
        assertNotNull(windows().get(0).findViewById(R.id.lockview));
    }

    @Test
    public void previewShowsTheLockEvenWhenItIsOff() {
        LockSettings.putBoolean(app, "key_enable_screen", false);
        // The preview extra shows the overlay at start, without a screen-off broadcast and even
        // with the lock off.
        Robolectric.buildService(KeyguardService.class,
                new Intent().putExtra("extra_preview", true)).create().startCommand(0, 1);
        idle(100);
        assertEquals(1, windows().size());
    }

    @Test
    public void slidingThePagerAcrossTheUnlockWindowDismissesTheOverlay() {
        screenOff();
        View lock = windows().get(0);
        // Lays the window out by hand at 480 by 800 so the pager gets a nonzero height for the
        // touch positions below.
        lock.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lock.layout(0, 0, 480, 800);
        PageSwitcher pager = findPager(lock);
        int h = pager.getHeight();
        assertTrue(h > 0);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at 90% of the pager height and moves up 10% per step, 20 ms apart:
        // 0.8h, 0.7h, 0.6h, 0.5h, 0.4h. The loop stops early once the window is gone, so no event
        // reaches a removed view.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, h * 0.9f, 0));
        for (int i = 1; i <= 5 && !windows().isEmpty(); i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 10, h * (0.9f - 0.1f * i), 0));
        }
        idle(100);
        assertTrue(windows().isEmpty());
    }

    /**
     * Depth-first search returning the first PageSwitcher found, or null if the tree has none.
     */
    private static PageSwitcher findPager(View view) {
        if (view instanceof PageSwitcher) {
            return (PageSwitcher) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PageSwitcher found = findPager(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
