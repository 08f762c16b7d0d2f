/*
 * Robolectric tests of two shortcuts on the lock overlay. With a PIN stored, the emergency button
 * starts TextActivityOreo, which starts the emergency dialer for a result. The overlay window is
 * hidden while the dialer runs and shown again once the result comes back. With no PIN, the camera
 * button removes the overlay and starts the still-image camera.
 */
package com.app.free.studio.view;

import static com.app.free.studio.view.LockOverlay.app;
import static com.app.free.studio.view.LockOverlay.idle;
import static com.app.free.studio.view.LockOverlay.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.settings.TextActivityOreo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EmergencyCallTest {

    @After
    public void tearDown() {
        // dismissAll acts only when a KeyguardService instance exists; a window left here would
        // otherwise be counted by the next test's windows().
        LockOverlay.dismissAll();
    }

    @Test
    public void emergencyCallHidesTheOverlayUntilTheDialerReturns() {
        // Both settings are written before show(), which builds the overlay that reads them.
        LockSettings.putString(app(), "key_password", "1234");
        LockSettings.putBoolean(app(), "key_eme", true);
        // The telephony shadow gets a SIM operator and the telephony system feature, so the device
        // looks able to place calls.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("00101");
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        LockManagerView lock = LockOverlay.show();
        // The window is kept now so the later checks look at this same View after it is hidden and
        // shown again.
        View overlay = windows().get(0);

        // The button is found after toPasswordPage has switched the PageSwitcher to the PIN page.
        LockOverlay.toPasswordPage(lock).findViewById(R.id.eme).performClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(TextActivityOreo.class.getName(), started.getComponent().getClassName());
        // The activity is built from the recorded intent so that its own start of the dialer runs
        // and can be read from its shadow.
        Activity text = Robolectric.buildActivity(TextActivityOreo.class, started).setup().get();
        ShadowActivity.IntentForResult dialer = shadowOf(text).getNextStartedActivityForResult();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", dialer.intent.getAction());
        // The hide is checked only after the looper has run for a second.
        idle(1000);
        assertEquals(View.GONE, overlay.getVisibility());

        // A cancelled result stands for the return from the dialer; the same View must still be
        // listed, so it was hidden, not removed.
        shadowOf(text).receiveResult(dialer.intent, Activity.RESULT_CANCELED, null);
        idle(100);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(text.isFinishing());
        assertTrue(windows().contains(overlay));
    }

    @Test
    public void cameraWithoutAPasswordOpensAndUnlocks() {
        // No PIN is stored here, so the click unlocks at once and the window list is empty after a
        // short idle.
        LockManagerView lock = LockOverlay.show();
        lock.findViewById(R.id.camera).performClick();
        idle(10);
        assertTrue(windows().isEmpty());
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app()).getNextStartedActivity().getAction());
    }
}
