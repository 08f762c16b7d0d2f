/*
 * Walks the lock-type flow end to end. A SecuritySettings row starts PasswordVerify or
 * PatternVerify, and digits are typed on PasswordVerify's keypad. The outcome is then read back
 * from LockSettings, from the main screen's security subtitle and from the overlay that
 * SettingsRows.showLockScreen raises. Each screen is built fresh with Robolectric, and the intents
 * it starts are captured rather than followed. The next screen is then built by hand from the
 * captured intent.
 */
package com.app.free.studio.settings;

import static com.app.free.studio.settings.SettingsRows.click;
import static com.app.free.studio.settings.SettingsRows.idle;
import static com.app.free.studio.settings.SettingsRows.showLockScreen;
import static com.app.free.studio.settings.SettingsRows.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsAdapter;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The array is indexed by digit, so PIN_BUTTONS[d] is the button for digit d; type relies on
     * this through c - '0'.
     */
    private static final int[] PIN_BUTTONS = {R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2,
            R.id.pin_btn3, R.id.pin_btn4, R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7,
            R.id.pin_btn8, R.id.pin_btn9};

    /** Picks the SecuritySettings row and opens the screen it starts. */
    private PasswordVerify pickPinRow(int row) {
        // The row index decides the mode: rows 1 and 2 lead to four- and six-digit PIN entry
        // below. The assertion fails the test if the row starts anything other than
        // PasswordVerify.
        SecuritySettings security = Robolectric.buildActivity(SecuritySettings.class).setup().get();
        click(security, row);
        Intent next = shadowOf(security).getNextStartedActivity();
        assertEquals(PasswordVerify.class.getName(), next.getComponent().getClassName());
        // The captured intent is passed on, so PasswordVerify receives whatever extras the row put
        // in it.
        return Robolectric.buildActivity(PasswordVerify.class, next).setup().get();
    }

    private static void type(PasswordVerify verify, String digits) {
        for (char c : digits.toCharArray()) {
            // Maps each character to its button; for example, '7' - '0' = 7 gives R.id.pin_btn7. A
            // non-digit character would index outside the array.
            verify.findViewById(PIN_BUTTONS[c - '0']).performClick();
        }
        // Runs the main-looper work posted by the taps, so the prompt and the stored values
        // reflect the whole entry.
        idle(200);
    }

    private static String prompt(PasswordVerify verify) {
        return ((TextView) verify.findViewById(R.id.enter_passcode)).getText().toString();
    }

    /** The security row's subtitle on the main screen. */
    private String mainScreenMode() {
        SimpleSettings main = Robolectric.buildActivity(SimpleSettings.class).setup().get();
        ListView list = main.findViewById(R.id.list);
        String title = app.getString(R.string.security_settings_title);
        // Rows are matched on the item's titleRes, not on the displayed text; the title string
        // only feeds the failure message.
        for (int p = 0; p < list.getCount(); p++) {
            SettingsAdapter.SettingItem item = (SettingsAdapter.SettingItem) list.getAdapter().getItem(p);
            if (item.titleRes == R.string.security_settings_title) {
                View row = list.getAdapter().getView(p, null, list);
                // The subtitle shown in arrow_left is compared by callers with an entry of the
                // security_settings array.
                return ((TextView) row.findViewById(R.id.arrow_left)).getText().toString();
            }
        }
        throw new AssertionError("no row " + title);
    }

    private String mode(int index) {
        // Index i is the i-th entry of security_settings, in the same order as the
        // SecuritySettings rows used here: 0 none, 1 four-digit PIN, 2 six-digit PIN, 3 pattern.
        return app.getResources().getStringArray(R.array.security_settings)[index];
    }

    @Test
    public void fourDigitPinIsSetOnlyWhenConfirmed() {
        PasswordVerify verify = pickPinRow(1);
        type(verify, "1234");
        // The first entry is only held, and the prompt changes to ask for it again.
        assertEquals(app.getString(R.string.re_enter_your_password), prompt(verify));
        type(verify, "4321");
        // A mismatched second entry asks to try again and leaves the lock type at 0, so no PIN is
        // set yet.
        assertEquals(app.getString(R.string.password_try_again), prompt(verify));
        assertEquals(0, LockSettings.getLockType(app));
        // One more matching entry is enough: the first 1234 is kept after the mismatch, and only
        // the confirmation is asked again.
        type(verify, "1234");
        assertEquals("1234", LockSettings.getString2(app, "key_password", ""));
        // Once the PIN is stored, PasswordVerify goes back to SimpleSettings.
        assertEquals(SimpleSettings.class.getName(), started(verify));
        assertEquals(mode(1), mainScreenMode());

        // The lock screen asks for the PIN.
        View pin = showLockScreen().findViewById(R.id.ios7_pin_password);
        assertEquals(View.VISIBLE, pin.findViewById(R.id.pin_keypad).getVisibility());
        assertEquals(View.GONE, pin.findViewById(R.id.lock_pattern_view).getVisibility());
    }

    @Test
    public void sixDigitPinTakesSixKeys() {
        PasswordVerify verify = pickPinRow(2);
        // Both the entry and the confirmation are six digits; each completes only at the sixth
        // key.
        type(verify, "123456");
        type(verify, "123456");
        assertEquals("123456", LockSettings.getString2(app, "key_password", ""));
        assertEquals(mode(2), mainScreenMode());
    }

    @Test
    public void changingALockFirstAsksForItAndNoneClearsIt() {
        // A stored password makes the security row ask for it before SecuritySettings opens.
        LockSettings.putString(app, "key_password", "2580");
        SimpleSettings main = Robolectric.buildActivity(SimpleSettings.class).setup().get();
        click(main, app.getString(R.string.security_settings_title));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PasswordVerify.class.getName(), next.getComponent().getClassName());
        PasswordVerify verify = Robolectric.buildActivity(PasswordVerify.class, next).setup().get();
        type(verify, "1111");
        assertEquals(app.getString(R.string.error_password), prompt(verify));
        // A wrong code shows the error and starts no screen.
        assertNull(started(verify));
        type(verify, "2580");
        assertEquals(SecuritySettings.class.getName(), started(verify));

        SecuritySettings security = Robolectric.buildActivity(SecuritySettings.class).setup().get();
        // Row 0 clears the lock type with no verify step and returns to the main screen.
        click(security, 0);
        assertEquals(0, LockSettings.getLockType(app));
        assertEquals(SimpleSettings.class.getName(), started(security));
        assertEquals(mode(0), mainScreenMode());
    }

    @Test
    public void patternRowOpensPatternVerifyAndTheLockScreenAsksForThePattern() {
        SecuritySettings security = Robolectric.buildActivity(SecuritySettings.class).setup().get();
        click(security, 3);
        Intent next = shadowOf(security).getNextStartedActivity();
        assertEquals(PatternVerify.class.getName(), next.getComponent().getClassName());
        // The pattern screen is started with requestCode 4 among its extras.
        assertEquals(4, next.getIntExtra("requestCode", -1));

        // The pattern is written to LockSettings directly rather than drawn. With it stored, the
        // main screen shows mode 3 and the security row asks for the pattern.
        LockSettings.putString(app, "lock_pattern", "0125");
        assertEquals(mode(3), mainScreenMode());
        SimpleSettings main = Robolectric.buildActivity(SimpleSettings.class).setup().get();
        click(main, app.getString(R.string.security_settings_title));
        assertEquals(PatternVerify.class.getName(), started(main));

        View pin = showLockScreen().findViewById(R.id.ios7_pin_password);
        // The overlay shows the pattern layout and hides the PIN keypad, the reverse of the PIN
        // case.
        assertEquals(View.VISIBLE, pin.findViewById(R.id.lock_pattern_layout).getVisibility());
        assertEquals(View.GONE, pin.findViewById(R.id.pin_keypad).getVisibility());
    }
}
