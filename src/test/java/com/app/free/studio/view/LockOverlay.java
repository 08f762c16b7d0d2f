/*
 * Test helper that starts KeyguardService and drives its lock overlay by dispatching MotionEvents,
 * then advances the paused main looper by a fixed time. The instance form, used by
 * MusicControlsTest, starts the service in its constructor; lock() then turns the screen off and
 * keeps the first window, which find, at, drag, tap and openPanel act on. The static form, used by
 * the other tests, starts a service that can also be bound, and returns the LockManagerView of the
 * newest window. The static field service holds the service started by the last show(), and
 * dismissAll is called from tearDown.
 */
package com.app.free.studio.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.customer.PageSwitcher;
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
    /**
     * The same Application that app() returns, kept for the instance methods.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by lock(); find, at, drag, tap and openPanel throw NullPointerException if lock() was
     * not called first.
     */
    View window;

    LockOverlay() {
        // Overlay permission is granted before the service is created.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(KeyguardService.class).create().startCommand(0, 1);
    }

    static List<View> windows() {
        // The shadow window manager lists the views added as windows, in the order they were
        // added.
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    LockOverlay lock() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // The first window is taken, so any window left from earlier must already be gone.
        window = windows().get(0);
        return this;
    }

    /** Drags the control panel up from the band at the bottom edge. */
    LockOverlay openPanel() {
        // The drag starts 5 px above the bottom edge and goes 400 px up; the panel must then be
        // fully open, with slide offset 1 within 0.001.
        int h = window.getHeight();
        drag(100, h - 5, 100, h - 400);
        assertEquals(1f, ((QuickTool) find(R.id.sliding_layout)).getSlideOffset(), 0.001f);
        return this;
    }

    @SuppressWarnings("unchecked")
    <T extends View> T find(int id) {
        // The lookup runs under the lockview only, so ids of other windows or parents are not
        // matched.
        return (T) window.findViewById(R.id.lockview).findViewById(id);
    }

    static void idle() {
        // Advances the main looper by 600 ms of virtual time, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each sleep; after 100 tries of 20 ms the method returns
        // without failing.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    void drag(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // There are eight moves 20 ms apart, each 1/8 of the way. In openPanel the step is -395 /
        // 8 = -49.375 px in y, and the up comes at 200 ms.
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
        // Coordinates relative to the window match events dispatched to the window root.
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
        // The down and up come 50 ms apart at the same point.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    String nextStartedAction() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call sees the next one, or
        // null when none is left.
        return intent == null ? null : intent.getAction();
    }


    static KeyguardService service;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the service (bindable, as the system would serve it) and turns the screen off. */
    static LockManagerView show() {
        ShadowSettings.setCanDrawOverlays(true);
        // Start id 1; the binder from onBind is registered so that a bind to the KeyguardService
        // component gets this service.
        service = Robolectric.buildService(KeyguardService.class).create().startCommand(0, 1).get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), KeyguardService.class), service.onBind(null));
        return relock();
    }

    /** Another screen-off on the running service. */
    static LockManagerView relock() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        // The newest window is used, since a screen-off may add a window while earlier ones stay
        // listed.
        return (LockManagerView) windows().get(windows().size() - 1).findViewById(R.id.lockview);
    }

    static void dismissAll() {
        if (KeyguardService.getInstance() != null) {
            // The overlay of the running instance is dismissed, and a short idle lets the removal
            // run.
            KeyguardService.getInstance().getOverlay().dismiss();
            idle(10);
        }
    }

    static PasswordView passwordView(View lock) {
        return (PasswordView) lock.findViewById(R.id.ios7_pin_password);
    }

    /** Shows the password page, as the camera and notification paths do. */
    static PasswordView toPasswordPage(View lock) {
        PasswordView view = passwordView(lock);
        ((PageSwitcher) view.getParent()).setCurrentItem(LockManagerView.pinPageIndex);
        idle(500);
        return view;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled once dispatched and is not used again.
        event.recycle();
    }

    /** Centre of keypad position 0-9 (0 below 8), from the geometry PasswordView draws with. */
    static float[] keyCentre(PasswordView view, int position) {
        // Keys 1-9 form a 3×3 grid centred on the view, one spacing apart, where spacing is a
        // button diameter plus the padding. For example, with spacing 150, key 7 gives ((6 % 3) -
        // 1, (6 / 3) - 1) = (-1, 1), so it sits at (cx - 150, cy + 150), and key 5 sits at the
        // centre.
        int radius = view.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) / 2;
        int spacing = radius * 2 + view.getResources().getDimensionPixelSize(R.dimen.pin_left_right_padding);
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        if (position == 0) {
            return new float[] {cx, cy + 2 * spacing};
        }
        return new float[] {cx + ((position - 1) % 3 - 1) * spacing, cy + ((position - 1) / 3 - 1) * spacing};
    }

    static void pressPosition(PasswordView view, int position) {
        float[] c = keyCentre(view, position);
        // The down and up go out at the same point with no idle between them.
        touch(view, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(view, MotionEvent.ACTION_UP, c[0], c[1]);
    }

    /** Types on the plain keypad, where position and label agree. */
    static void type(PasswordView view, String digits) {
        for (char c : digits.toCharArray()) {
            // Each digit character maps to the keypad position of the same number, so '1' presses
            // position 1.
            pressPosition(view, c - '0');
        }
    }
}
