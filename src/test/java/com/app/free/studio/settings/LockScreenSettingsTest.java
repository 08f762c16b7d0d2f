/*
 * Robolectric tests for LockScreenSettings, opened fresh before each test: its rows, its text
 * dialogs, its switches, and how these show up on the lock screen. edit clicks a row by its title,
 * types into the dialog that opens, and presses OK; the tests then read the stored text back from
 * LockSettings and the title views. The switch test drags an IosSwitch thumb with raw touch
 * events. The last test builds the real lock overlay through SettingsRows.showLockScreen to check
 * the typed text and the status bar switch.
 */
package com.app.free.studio.settings;

import static com.app.free.studio.settings.SettingsRows.click;
import static com.app.free.studio.settings.SettingsRows.flipSwitch;
import static com.app.free.studio.settings.SettingsRows.rowSwitch;
import static com.app.free.studio.settings.SettingsRows.showLockScreen;
import static com.app.free.studio.settings.SettingsRows.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.view.IosSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LockScreenSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LockScreenSettings activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(LockScreenSettings.class).setup().get();
    }

    private void edit(int titleRes, String text) {
        // The row must open a dialog; otherwise getLatestDialog returns an earlier dialog, or
        // none.
        click(activity, app.getString(titleRes));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void rowsOpenTheirScreens() {
        // Matched by index with the array below: the i-th title must start the i-th screen.
        int[] titles = {R.string.customer_color, R.string.text_font, R.string.text_size,
                R.string.pin_size, R.string.display, R.string.more, R.string.notification_center,
                R.string.title_unlock_sound_setings};
        Class<?>[] screens = {ColorSettings.class, TextFontSelect.class, TextSizeSettings.class,
                PinSizeSettings.class, DisplaySettings.class, MoreSettings.class,
                NotificationCenter.class, UnlockSoundSettings.class};
        // Each click removes its intent from the queue through started, so one activity can check
        // every row in turn.
        for (int i = 0; i < titles.length; i++) {
            click(activity, app.getString(titles[i]));
            assertEquals(screens[i].getName(), started(activity));
        }
    }

    @Test
    public void editDialogsSaveWhatIsTypedOrTheDefault() {
        edit(R.string.device_name, "Kitchen phone");
        assertEquals("Kitchen phone", LockSettings.getString2(app, "key_device_name", null));
        assertEquals("Kitchen phone", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // A SimpleSettings built afterwards reads the same stored name for its title.
        SimpleSettings main = Robolectric.buildActivity(SimpleSettings.class).setup().get();
        assertEquals("Kitchen phone", ((TextView) main.findViewById(R.id.title)).getText().toString());
        edit(R.string.operator_name, "Carrier X");
        assertEquals("Carrier X", LockSettings.getString2(app, "key_operator_name", null));
        // Saving an empty name stores the default device name string, not "".
        edit(R.string.device_name, "");
        assertEquals(app.getString(R.string.device_name), LockSettings.getString2(app, "key_device_name", null));
        // An empty lock text stores the text of the slide-unlock resource that LockSettings picks.
        edit(R.string.lock_text, "");
        assertEquals(app.getString(LockSettings.getSlideUnlockTextRes(app)),
                LockSettings.getString2(app, "key_lock_text", null));

        // Cancel keeps the stored text; the dialog opens with it.
        click(activity, app.getString(R.string.operator_name));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Carrier X", ((EditText) dialog.findViewById(R.id.edit_text)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("other");
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals("Carrier X", LockSettings.getString2(app, "key_operator_name", null));
    }

    @Test
    public void aSwitchThatIsOnStaysOnWhenItsThumbIsPushedOn() {
        String title = app.getString(R.string.use_system_status_bar);
        flipSwitch(activity, title);
        // The switch is on after one flip, so the drag below starts from on.
        IosSwitch toggle = rowSwitch(activity, title);
        assertTrue(toggle.isChecked());

        float y = toggle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 20, then a move to x 45 and up at x 45, all at the vertical centre: a drag of
        // the thumb, not a tap.
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 45, y, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 45, y, 0));
        // Waits a second so any thumb movement finishes before the state is read.
        SettingsRows.idle(1000);
        assertTrue(toggle.isChecked());
        assertTrue(LockSettings.getBoolean2(app, "key_use_system_status_bar", false));
    }

    @Test
    public void lockScreenShowsTheTypedTextAndHonoursTheToggles() {
        edit(R.string.lock_text, "Swipe me");
        flipSwitch(activity, app.getString(R.string.use_system_status_bar));
        assertTrue(LockSettings.getBoolean2(app, "key_use_system_status_bar", false));

        View lock = showLockScreen();
        assertEquals("Swipe me", ((TextView) lock.findViewById(R.id.slide_text)).getText().toString());
        // With the system status bar switch on, the lock screen hides its own status bar view.
        assertEquals(View.GONE, lock.findViewById(R.id.staus_bar).getVisibility());
    }
}
