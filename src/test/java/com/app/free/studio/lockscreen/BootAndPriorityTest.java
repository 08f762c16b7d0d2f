package com.app.free.studio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.app.free.studio.os.locker.R;
import com.app.free.studio.settings.FullSettings;
import com.app.free.studio.settings.TextSettings;
import com.app.free.studio.view.LockManagerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** Starting KeyguardService at boot, its foreground (high priority) actions, and the screens bound to it. */
@RunWith(RobolectricTestRunner.class)
public class BootAndPriorityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ComponentName startedService(Intent broadcast) {
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getComponent();
    }

    @Test
    public void bootAndTheLockActionStartTheServiceOnlyWhileTheLockIsOn() {
        ComponentName keyguard = new ComponentName(app, KeyguardService.class);
        Intent lock = new Intent(app, BootCmdReceiver.class).setAction("com.app.free.studio.lockscreen.lock");
        assertEquals(keyguard, startedService(new Intent(Intent.ACTION_BOOT_COMPLETED)));
        assertEquals(keyguard, startedService(lock));

        LockSettings.putBoolean(app, "key_enable_screen", false);
        assertNull(startedService(new Intent(Intent.ACTION_BOOT_COMPLETED)));
        assertNull(startedService(lock));
    }

    private ShadowService start(String action) {
        ServiceController<KeyguardService> service = Robolectric.buildService(KeyguardService.class).create();
        service.withIntent(new Intent(action)).startCommand(0, 1);
        return shadowOf(service.get());
    }

    @Test
    public void backgroundLeavesTheForegroundUnlessTheNewNotificationFlagIsSet() {
        ShadowService foreground = start(KeyguardService.ACTION_FOREGROUND);
        assertNotNull(foreground.getLastForegroundNotification());
        assertFalse(foreground.isForegroundStopped());
        assertTrue(start(KeyguardService.ACTION_BACKGROUND).isForegroundStopped());

        LockSettings.putBoolean(app, "kek_new_notify", true);
        ShadowService background = start(KeyguardService.ACTION_BACKGROUND);
        assertFalse(background.isForegroundStopped());
        assertNotNull(background.getLastForegroundNotification());
    }

    @Test
    public void fullAndTextSettingsFinishWhenTheLockIsDismissed() {
        ShadowSettings.setCanDrawOverlays(true);
        KeyguardService service = Robolectric.buildService(KeyguardService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KeyguardService.class), service.onBind(new Intent(app, KeyguardService.class)));
        for (Class<? extends Activity> screen : new Class[] {FullSettings.class, TextSettings.class}) {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.isFinishing());

            ((LockManagerView) service.getOverlay().getContentView().findViewById(R.id.lockview)).unlockScreen();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(service.getOverlay().getContentView());
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
