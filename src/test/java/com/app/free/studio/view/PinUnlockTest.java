/*
 * Types on the PIN page of the lock overlay through LockOverlay's helpers and checks what each
 * entry does. A wrong PIN shakes the row of step dots and then clears the entry. A press that
 * turns into a page swipe enters nothing, and a six-digit PIN waits for all six keys. A shuffled
 * keypad enters the digit shown on the pressed key, and actions asked for from the lock screen
 * start after the right PIN and not before. The cancel button's label shows whether digits are
 * held: it reads as delete while some are and as cancel once the entry is empty.
 */
package com.app.free.studio.view;

import static com.app.free.studio.view.LockOverlay.app;
import static com.app.free.studio.view.LockOverlay.idle;
import static com.app.free.studio.view.LockOverlay.pressPosition;
import static com.app.free.studio.view.LockOverlay.toPasswordPage;
import static com.app.free.studio.view.LockOverlay.type;
import static com.app.free.studio.view.LockOverlay.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinUnlockTest {

    @After
    public void tearDown() {
        LockOverlay.dismissAll();
    }

    /**
     * Reads the label of the cancel button, which the tests use to tell an empty entry from one
     * that holds digits.
     */
    private static String cancelText(View lock) {
        return ((TextView) lock.findViewById(R.id.cancel)).getText().toString();
    }

    @Test
    public void rightPinUnlocksAndAWrongOneShakesAndClears() {
        LockSettings.putString(app(), "key_password", "1234");
        LockManagerView lock = LockOverlay.show();
        PasswordView pin = toPasswordPage(lock);

        type(pin, "1235");
        // A wrong PIN starts an animation on the row of step dots, and the typed digits stay until
        // it ends.
        assertNotNull(lock.findViewById(R.id.pin_step_group).getAnimation());
        assertEquals(app().getString(R.string.btn_delete_text), cancelText(lock));
        idle(1000);
        // The shake has ended: the entry is cleared, so the right PIN counts from its first key.
        assertEquals(app().getString(R.string.btn_cancel_text), cancelText(lock));
        // The overlay is still the only window, because a wrong PIN keeps the screen locked.
        assertEquals(1, windows().size());

        type(pin, "1234");
        idle(300);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void aKeyPressTakenOverByAPageSwipeEntersNothing() {
        LockSettings.putString(app(), "key_password", "1234");
        LockManagerView lock = LockOverlay.show();
        PasswordView pin = toPasswordPage(lock);

        // Key 5 is pressed and the finger moves down, so the pages take the gesture over.
        float[] c = LockOverlay.keyCentre(pin, 5);
        // The key centre is relative to the PIN view, but the events go to the root view, so the
        // view's place in the window is added to each point.
        int[] at = new int[2];
        pin.getLocationInWindow(at);
        View window = pin.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + c[0], at[1] + c[1], 0));
        // A 60-pixel move down during the press hands the gesture over to the pages.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + c[0], at[1] + c[1] + 60, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + c[0], at[1] + c[1] + 60, 0));
        idle(1000);
        // The label still reads cancel after the lift, so key 5 was not entered.
        assertEquals(app().getString(R.string.btn_cancel_text), cancelText(lock));

        // The right PIN then unlocks from its first key, with no stray digit ahead of it.
        type(pin, "1234");
        idle(300);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void sixDigitPinIsCheckedOnlyAfterSixKeys() {
        LockSettings.putString(app(), "key_password", "123456");
        LockManagerView lock = LockOverlay.show();
        PasswordView pin = toPasswordPage(lock);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.pin_step_6).getVisibility());

        // After four of the six keys there is no check yet: the overlay stays and the four digits
        // are still held.
        type(pin, "1234");
        idle(1000);
        assertEquals(1, windows().size());
        assertEquals(app().getString(R.string.btn_delete_text), cancelText(lock));
        type(pin, "56");
        idle(300);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void shuffledKeypadEntersTheLabelOnThePressedKey() {
        LockSettings.putString(app(), "key_password", "2580");
        LockSettings.putBoolean(app(), "key_number", true);
        LockManagerView lock = LockOverlay.show();
        PasswordView pin = toPasswordPage(lock);

        // The labels are drawn, so they are read back from the view to find where each digit is.
        List<String> labels = Arrays.asList(
                (String[]) ReflectionHelpers.getField(pin, "digitLabels"));
        // The keys do not carry the digits in natural order, so a press by position tests the
        // label lookup.
        assertFalse(labels.equals(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")));
        for (char digit : "2580".toCharArray()) {
            // Each digit is pressed at the key position where its label sits.
            pressPosition(pin, labels.indexOf(String.valueOf(digit)));
        }
        idle(300);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void pendingRequestsRunAfterTheRightPin() {
        LockSettings.putString(app(), "key_password", "1234");
        PackageInfo calculator = new PackageInfo();
        calculator.packageName = "com.example.calculator";
        calculator.applicationInfo = new ApplicationInfo();
        calculator.applicationInfo.packageName = calculator.packageName;
        // A package with a launcher activity is installed so the calculator button has something
        // to start.
        shadowOf(app().getPackageManager()).installPackage(calculator);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = calculator.packageName;
        launcher.activityInfo.name = "com.example.calculator.Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(calculator.packageName), launcher);

        LockManagerView lock = LockOverlay.show();
        int[] buttons = {R.id.camera, R.id.quick_clock, R.id.quick_calculator};
        for (int i = 0; i < buttons.length; i++) {
            // Each later button needs a fresh lock, because the previous pass unlocked and removed
            // the overlay.
            if (i > 0) {
                lock = LockOverlay.relock();
            }
            lock.findViewById(buttons[i]).performClick();
            idle(500);
            // Nothing opens before the PIN.
            assertNull(shadowOf(app()).getNextStartedActivity());
            type(LockOverlay.passwordView(lock), "1234");
            idle(300);
            assertTrue(windows().isEmpty());
            // After the unlock the pending request starts: the still camera, the set-alarm screen
            // or the calculator's launcher activity, in loop order.
            Intent started = shadowOf(app()).getNextStartedActivity();
            switch (i) {
                case 0:
                    assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, started.getAction());
                    break;
                case 1:
                    assertEquals(AlarmClock.ACTION_SET_ALARM, started.getAction());
                    break;
                default:
                    assertEquals(calculator.packageName, started.getComponent().getPackageName());
                    break;
            }
        }
    }
}
