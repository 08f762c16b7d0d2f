/*
 * Robolectric tests of the appearance settings screens: a row opens a colour picker, font list,
 * size dialog or PIN size slider, and the choice is stored in LockSettings under that row's key.
 * showLockScreen then builds a lock view whose text colour, typeface or visible parts follow the
 * stored values. Rows are found by label through SettingsRows and dialogs through ShadowDialog's
 * latest dialog, so each dialog is read right after the click that opened it.
 */
package com.app.free.studio.settings;

import static com.app.free.studio.settings.SettingsRows.click;
import static com.app.free.studio.settings.SettingsRows.flipSwitch;
import static com.app.free.studio.settings.SettingsRows.idle;
import static com.app.free.studio.settings.SettingsRows.showLockScreen;
import static com.app.free.studio.settings.SettingsRows.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Colours, fonts, text sizes, PIN size and display options, and what the lock screen makes of them. */
@RunWith(RobolectricTestRunner.class)
public class AppearanceSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Down then up at one point and time: a tap in the view's own coordinates.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void pickedColourIsStoredAndTheLockScreenUsesIt() {
        ColorSettings colors = Robolectric.buildActivity(ColorSettings.class).setup().get();
        click(colors, app.getString(R.string.lock_text));
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // Idling lets the picker lay out, so its colour square has a size to touch.
        idle(100);
        View square = ((ViewGroup) picker.findViewById(R.id.color_picker_view)).getChildAt(0);
        // A touch at the top centre of the square gives a colour other than the stored one.
        touch(square, square.getWidth() / 2f, 1);
        int picked = picker.getColor();
        assertNotEquals(LockSettings.getInt2(app, "key_unlock_text_color", 0), picked);
        // OK stores the picked colour and closes the picker.
        picker.findViewById(R.id.ok).performClick();
        assertFalse(picker.isShowing());
        assertEquals(picked, LockSettings.getInt2(app, "key_unlock_text_color", 0));

        // Cancel keeps the stored colour.
        click(colors, app.getString(R.string.lock_text));
        picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        idle(100);
        square = ((ViewGroup) picker.findViewById(R.id.color_picker_view)).getChildAt(0);
        // A different point is touched and then Cancel, so the stored colour stays the one picked
        // before.
        touch(square, 1, square.getHeight() - 1f);
        picker.findViewById(R.id.cancel).performClick();
        assertEquals(picked, LockSettings.getInt2(app, "key_unlock_text_color", 0));

        // The lock screen's slide text takes the stored colour.
        TextView slide = showLockScreen().findViewById(R.id.slide_text);
        assertEquals(picked, slide.getCurrentTextColor());
    }

    @Test
    public void chosenFontIsStoredUnderTheRowsKey() {
        TextFontSelect select = Robolectric.buildActivity(TextFontSelect.class).setup().get();
        // The lock text row opens the font list with its preference key and request code 2.
        click(select, app.getString(R.string.lock_text));
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals("key_lock_text_font", next.getStringExtra("extra_key"));
        assertEquals(2, next.getIntExtra("requestCode", 0));
        TextFontSettings fonts = Robolectric.buildActivity(TextFontSettings.class, next).setup().get();
        // Choosing item 3 stores 3 under that key and returns to TextFontSelect, and the lock
        // screen's slide text then has an italic typeface.
        click(fonts, 3);
        assertEquals(3, LockSettings.getInt2(app, "key_lock_text_font", -1));
        assertEquals(TextFontSelect.class.getName(), started(fonts));

        TextView slide = showLockScreen().findViewById(R.id.slide_text);
        assertEquals(Typeface.ITALIC, slide.getTypeface().getStyle());
    }

    @Test
    public void textSizeDialogSavesTheSeekBarValueOnOk() {
        TextSizeSettings sizes = Robolectric.buildActivity(TextSizeSettings.class).setup().get();
        click(sizes, app.getString(R.string.clock));
        // Progress 8 is stored as 1.3 on OK, and the dialog closes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(8);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(1.3f, LockSettings.getFloat2(app, "key_clock_new_size", 0), 0);
        assertFalse(dialog.isShowing());

        // The dialog opens on the stored size, and cancel keeps it.
        click(sizes, app.getString(R.string.clock));
        dialog = ShadowDialog.getLatestDialog();
        SeekBar seekBar = dialog.findViewById(R.id.seekBar);
        assertEquals(8, seekBar.getProgress());
        seekBar.setProgress(2);
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(1.3f, LockSettings.getFloat2(app, "key_clock_new_size", 0), 0);
    }

    @Test
    public void pinSizeIsStoredOnBack() {
        // Progress 20 is stored as 0.7 only when back is pressed, and back opens
        // LockScreenSettings.
        PinSizeSettings pinSize = Robolectric.buildActivity(PinSizeSettings.class).setup().get();
        ((SeekBar) pinSize.findViewById(R.id.seekBar)).setProgress(20);
        pinSize.onBackPressed();
        assertEquals(0.7f, LockSettings.getFloat2(app, "key_pin_size", 0), 0);
        assertEquals(LockScreenSettings.class.getName(), started(pinSize));

        // Opening and leaving again keeps the size.
        pinSize = Robolectric.buildActivity(PinSizeSettings.class).setup().get();
        // A new screen opens on the stored progress, and leaving it again keeps 0.7.
        assertEquals(20, ((SeekBar) pinSize.findViewById(R.id.seekBar)).getProgress());
        pinSize.onBackPressed();
        assertEquals(0.7f, LockSettings.getFloat2(app, "key_pin_size", 0), 0);
    }

    @Test
    public void displaySwitchesHideTheirPartsOfTheLockScreen() {
        DisplaySettings display = Robolectric.buildActivity(DisplaySettings.class).setup().get();
        // Both rows start on; flipping them writes false, which the read with default true
        // confirms for the camera.
        flipSwitch(display, app.getString(R.string.screenlocker_camera));
        flipSwitch(display, app.getString(R.string.lock_text));
        assertFalse(LockSettings.getBoolean2(app, "key_enable_camera", true));

        View lock = showLockScreen();
        // The camera and the slide text stay in the layout but are INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.camera).getVisibility());
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.slide_text).getVisibility());
    }
}
