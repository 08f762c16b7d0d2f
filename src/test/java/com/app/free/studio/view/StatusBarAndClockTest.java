/*
 * Shows the lock overlay through a LockOverlay instance after storing colours, sizes, fonts and
 * names with LockSettings. It then feeds the overlay battery broadcasts, a signal-strength change
 * and a time tick, and checks the status bar and clock views. The looks are stored before lock(),
 * so the overlay reads them as it is shown. The 24-hour switch is instead picked up by the next
 * time tick, without locking again.
 */
package com.app.free.studio.view;

import static com.app.free.studio.view.LockOverlay.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.free.studio.libs.Typefaces;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/** Status bar and clock of the lock overlay, with the looks the settings store. */
@RunWith(RobolectricTestRunner.class)
public class StatusBarAndClockTest {
    /**
     * JUnit builds a new test object for each test, so each test gets its own LockOverlay.
     */
    private final LockOverlay lock = new LockOverlay();
    private final Context app = lock.app;

    /**
     * Returns the resource id that the view's drawable was loaded from, as recorded by
     * Robolectric's shadow.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void battery(int status, int level) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        app.sendBroadcast(intent);
        // Runs the pending main-thread work so the overlay has handled the broadcast before the
        // checks.
        idle();
    }

    @Test
    public void statusBarShowsBatterySignalOperatorOrTheSavedNameAndWifi() throws Exception {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A SIM, a network operator name and a connected Wi-Fi network are set up before the
        // overlay is shown.
        shadowOf(phone).setSimOperator("00101");
        shadowOf(phone).setNetworkOperatorName("Carrier X");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LockSettings.putInt(app, "key_battery_color", 0xFFFF0000);
        LockSettings.putInt(app, "key_operator_text_color", 0xFF00FF00);
        lock.lock();

        TextView percent = lock.find(R.id.battery_value);
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 42);
        assertEquals("42%", percent.getText().toString());
        assertEquals(0xFFFF0000, percent.getCurrentTextColor());
        // At 42% while charging, the icon is battery_50_green and the charging mark shows; at 96%
        // while discharging, the icon is battery_full and the mark is gone.
        assertEquals(R.drawable.battery_50_green, icon(lock.<ImageView>find(R.id.battery)));
        assertEquals(View.VISIBLE, lock.find(R.id.charge_on).getVisibility());
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 96);
        assertEquals(R.drawable.battery_full, icon(lock.<ImageView>find(R.id.battery)));
        assertEquals(View.GONE, lock.find(R.id.charge_on).getVisibility());

        // A new SignalStrength with default values gives the one-bar icon.
        shadowOf(phone).setSignalStrength(new SignalStrength());
        idle();
        assertEquals(R.drawable.phone_signal_1, icon(lock.<ImageView>find(R.id.signal)));
        assertEquals(View.VISIBLE, lock.find(R.id.signal).getVisibility());
        TextView operator = lock.find(R.id.operator);
        assertEquals("Carrier X", operator.getText().toString());
        assertEquals(0xFF00FF00, operator.getCurrentTextColor());
        assertEquals(View.VISIBLE, lock.find(R.id.wifi).getVisibility());

        // The overlay is dismissed before the name is saved and the lock is shown again, so the
        // saved name replaces the network operator's.
        KeyguardService.getInstance().getOverlay().dismiss();
        LockSettings.putString(app, "key_operator_name", "My Phone");
        lock.lock();
        assertEquals("My Phone", lock.<TextView>find(R.id.operator).getText().toString());
    }

    /** The clock text in the pattern: the time when the clock was set, or now if the minute turned since. */
    private static void assertTime(String pattern, Calendar set, TextView clock) {
        String before = DateFormat.format(pattern, set).toString();
        String shown = clock.getText().toString();
        String after = DateFormat.format(pattern, Calendar.getInstance()).toString();
        // The failure message sets the shown text against the current time.
        assertTrue(shown + " is not " + after, Arrays.asList(before, after).contains(shown));
    }

    @Test
    public void clockShowsTheTimeInTheChosenFormatWithTheStoredLook() throws Exception {
        LockSettings.putBoolean(app, "key_24_time_format", false);
        LockSettings.putInt(app, "key_clock_color", 0xFF00FF00);
        LockSettings.putInt(app, "key_date_color", 0xFF0000FF);
        LockSettings.putFloat(app, "key_clock_new_size", 1.5f);
        LockSettings.putInt(app, "key_clock_font", 8);
        Calendar set = Calendar.getInstance();
        lock.lock();

        TextView clock = lock.find(R.id.timeDisplay);
        TextView amPm = lock.find(R.id.am_pm);
        TextView date = lock.find(R.id.date);
        // With the 12-hour format the clock uses h:mm, and the AM/PM marker shows the locale's
        // string for the current half of the day.
        assertTime("h:mm", set, clock);
        assertEquals(View.VISIBLE, amPm.getVisibility());
        assertEquals(new DateFormatSymbols().getAmPmStrings()[Calendar.getInstance().get(Calendar.AM_PM)],
                amPm.getText().toString());
        assertEquals(0xFF00FF00, clock.getCurrentTextColor());
        assertEquals(0xFF00FF00, amPm.getCurrentTextColor());
        // The size is 64 sp scaled by the stored 1.5, about 96 sp in pixels, allowed half a pixel
        // either way.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 64, app.getResources().getDisplayMetrics()) * 1.5f,
                clock.getTextSize(), 0.5f);
        // Clock font 8 gives a bold typeface.
        assertEquals(Typeface.BOLD, clock.getTypeface().getStyle());
        // Index 0, the default of the date font, is the first bundled clock font.
        assertSame(Typefaces.loadTypeface(app, Typefaces.clockFontFiles[0]), date.getTypeface());
        assertEquals(DateFormat.format(app.getString(R.string.date_format), Calendar.getInstance()).toString(),
                date.getText().toString());
        // The date colour is stored separately from the clock colour and is applied on its own.
        assertEquals(0xFF0000FF, date.getCurrentTextColor());

        LockSettings.putBoolean(app, "key_24_time_format", true);
        set = Calendar.getInstance();
        // The tick makes the overlay read the format again, so the 24-hour pattern applies and the
        // marker is hidden.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertTime(LockSettings.timeFormat, set, clock);
        assertEquals(View.GONE, amPm.getVisibility());
    }
}
