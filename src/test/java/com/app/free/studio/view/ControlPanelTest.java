/*
 * Exercises the quick-tool control panel of the lock overlay through LockOverlay, which locks,
 * opens the panel, taps and drags views by id, and reports windows and started intents. Each test
 * sets a system state, opens the panel and acts on it. It then checks the system setting, the
 * intent that was started, or the window count: one window means the overlay is still up, zero
 * that it is gone.
 */
package com.app.free.studio.view;

import static com.app.free.studio.view.LockOverlay.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.quick.tool.DeviceSettings;
import com.app.free.studio.quick.tool.QuickTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The control panel of the lock overlay, used by touch. */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest {
    /**
     * A new LockOverlay is made for each test, and app is taken from it so both use the same
     * application.
     */
    private final LockOverlay lock = new LockOverlay();
    private final Application app = lock.app;

    @Test
    public void theSixTogglesChangeWhatTheyShowOrOpenTheirSettings() throws Exception {
        // Each state is set before the panel opens, so every toggle starts from a known value.
        final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Policy access lets the silent toggle change the ringer rather than open the access
        // screen, as the next test shows.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        lock.lock().openPanel();
        // The panel reads the states in the background.
        waitFor(() -> lock.find(R.id.wifi).isSelected());

        // On, as the panel shows them: one tap turns each off.
        lock.tap(R.id.wifi);
        // The test waits for Wi-Fi to turn off before asserting.
        waitFor(() -> !wifi.isWifiEnabled());
        assertFalse(wifi.isWifiEnabled());
        lock.tap(R.id.silent);
        // From silent, one tap gives the normal ringer mode.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        lock.tap(R.id.rotate);
        // Auto-rotation goes from 0 to 1.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        // Bluetooth's starting state is not set here, so the test only checks that one tap inverts
        // it.
        final boolean bluetoothWas = BluetoothAdapter.getDefaultAdapter().isEnabled();
        lock.tap(R.id.bluetooth);
        waitFor(() -> BluetoothAdapter.getDefaultAdapter().isEnabled() != bluetoothWas);
        assertEquals(!bluetoothWas, BluetoothAdapter.getDefaultAdapter().isEnabled());

        lock.tap(R.id.airplane);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, lock.nextStartedAction());
        lock.tap(R.id.data);
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, lock.nextStartedAction());
        // Airplane and data only open system screens; the lock window stays up, unlike with the
        // launch taps tested below.
        assertEquals(1, lock.windows().size());
    }

    @Test
    public void silentWithoutPolicyAccessOpensThatScreenAndUnlocks() throws Exception {
        lock.lock().openPanel();
        lock.tap(R.id.silent);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, lock.nextStartedAction());
        // Without policy access, the silent tap opens that settings screen and the lock window is
        // removed.
        assertEquals(0, lock.windows().size());
    }

    @Test
    public void slidersSetMusicVolumeAndScreenBrightnessFlooredAtTen() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 3, so muting it is a visible change.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        lock.lock().openPanel();
        // A touch at the foot of the bar, before any drag, mutes.
        View volume = lock.find(R.id.volum);
        int[] foot = lock.at(R.id.volum);
        // Moves the point to the bar's last pixel row above its bottom padding; for example, a 200
        // px bar with 10 px padding gives top + 189.
        foot[1] += volume.getHeight() - volume.getPaddingBottom() - 1;
        // A drag from a point to itself acts as a touch without any movement.
        lock.drag(foot[0] + volume.getWidth() / 2f, foot[1], foot[0] + volume.getWidth() / 2f, foot[1]);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Each bar is dragged from its middle beyond one end: volume past the top to reach its
        // maximum, light past the bottom to reach its lowest value.
        for (int id : new int[] {R.id.volum, R.id.light}) {
            View bar = lock.find(id);
            int[] at = lock.at(id);
            float x = at[0] + bar.getWidth() / 2f;
            // From the middle of the bar past its top, and the light one past its bottom.
            lock.drag(x, at[1] + bar.getHeight() / 2f, x, at[1] + (id == R.id.volum ? -20 : bar.getHeight() + 20));
        }
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Brightness dragged past the bottom stops at 10, not 0.
        assertEquals(10, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        // The drags moved the sliders, not the panel.
        assertEquals(1f, ((QuickTool) lock.find(R.id.sliding_layout)).getSlideOffset(), 0.001f);
    }

    @Test
    public void dpToPxScalesTheGivenDp() {
        float density = app.getResources().getDisplayMetrics().density;
        // The result is 10 dp times the density, rounded; for example, a density of 1.5 gives 15.
        assertEquals(Math.round(10 * density), DeviceSettings.dpToPx(app, 10));
    }

    @Test
    public void flashCalculatorAlarmAndCameraStartWhatTheyName() throws Exception {
        PackageManager pm = app.getPackageManager();
        // A calculator package with a launcher activity is installed, so the calculator button has
        // something to resolve.
        PackageInfo calc = new PackageInfo();
        calc.packageName = "org.example.calculator";
        shadowOf(pm).installPackage(calc);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = calc.packageName;
        launcher.activityInfo.name = "Main";
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(calc.packageName), launcher);

        lock.lock().openPanel();
        lock.tap(R.id.quick_flash);
        // The torch is on the camera the lock view holds open.
        final Field held = LockManagerView.class.getDeclaredField("camera");
        // LockManagerView's private camera field is read by reflection to see the flash mode.
        held.setAccessible(true);
        final View view = lock.find(R.id.lockview);
        // Waits until the camera is held and its flash mode is torch, since both may come after
        // the tap returns.
        waitFor(() -> held.get(view) != null
                && Camera.Parameters.FLASH_MODE_TORCH.equals(((Camera) held.get(view)).getParameters().getFlashMode()));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, ((Camera) held.get(view)).getParameters().getFlashMode());

        lock.tap(R.id.quick_calculator);
        // The calculator starts from the installed package, and the lock window is removed.
        assertEquals(calc.packageName, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(0, lock.windows().size());

        // Each launch removes the lock window, so the overlay is locked and the panel opened again
        // before the next tap.
        lock.lock().openPanel();
        lock.tap(R.id.quick_clock);
        assertEquals("android.intent.action.SET_ALARM", lock.nextStartedAction());
        assertEquals(0, lock.windows().size());

        lock.lock().openPanel();
        lock.tap(R.id.acamera);
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", lock.nextStartedAction());
        assertEquals(0, lock.windows().size());
    }

    @Test
    public void withAPinTheCalculatorWaitsForThePinPage() throws Exception {
        // With a PIN stored, the calculator tap starts nothing, the lock window stays, and the
        // panel's slide offset goes back to 0.
        LockSettings.putString(app, "key_password", "1234");
        lock.lock().openPanel();
        lock.tap(R.id.quick_calculator);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, lock.windows().size());
        assertEquals(0f, ((QuickTool) lock.find(R.id.sliding_layout)).getSlideOffset(), 0.001f);
    }

    @Test
    public void timeoutButtonsWriteTheSystemTimeoutAndMoveTheHighlight() throws Exception {
        // A timeout of 60000 ms is the one the time3 button marks, so time3 starts highlighted in
        // yellow.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        lock.lock().openPanel();
        int yellow = app.getResources().getColor(R.color.yellow_color);
        assertEquals(yellow, ((TextView) lock.find(R.id.time3)).getCurrentTextColor());

        lock.tap(R.id.screen_time);
        assertEquals(View.VISIBLE, lock.find(R.id.timeout_view).getVisibility());
        lock.tap(R.id.time5);
        // time5 writes 300000 ms; the highlight then moves from time3 to time5, and the timeout
        // list is hidden.
        assertEquals(300000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals(yellow, ((TextView) lock.find(R.id.time5)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((TextView) lock.find(R.id.time3)).getCurrentTextColor());
        assertEquals(View.GONE, lock.find(R.id.timeout_view).getVisibility());
    }
}
