package com.app.free.studio.view;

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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** Test harness: the lock overlay as KeyguardService shows it at screen-off, and a finger on it. */
final class LockOverlay {
    static KeyguardService service;

    private LockOverlay() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** Starts the service (bindable, as the system would serve it) and turns the screen off. */
    static LockManagerView show() {
        ShadowSettings.setCanDrawOverlays(true);
        service = Robolectric.buildService(KeyguardService.class).create().startCommand(0, 1).get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), KeyguardService.class), service.onBind(null));
        return relock();
    }

    /** Another screen-off on the running service. */
    static LockManagerView relock() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        return (LockManagerView) windows().get(windows().size() - 1).findViewById(R.id.lockview);
    }

    static void dismissAll() {
        if (KeyguardService.getInstance() != null) {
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
        event.recycle();
    }

    /** Centre of keypad position 0-9 (0 below 8), from the geometry PasswordView draws with. */
    static float[] keyCentre(PasswordView view, int position) {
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
        touch(view, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(view, MotionEvent.ACTION_UP, c[0], c[1]);
    }

    /** Types on the plain keypad, where position and label agree. */
    static void type(PasswordView view, String digits) {
        for (char c : digits.toCharArray()) {
            pressPosition(view, c - '0');
        }
    }
}
