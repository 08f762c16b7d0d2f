/*
 * Robolectric tests of how KeyguardService is started and run: boot and lock broadcasts start it
 * only while the lock preference is on, and the high-priority switch on the lock settings screen
 * moves it into and out of the foreground through a confirm dialog. Settings screens opened while
 * the lock overlay shows must finish once the lock view unlocks. Each test drives real activities,
 * receivers and the service through Robolectric, then idles the main looper so posted work has run
 * before it asserts. Preferences start empty, so the lock counts as on until a test writes it off.
 */
package com.app.free.studio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.app.free.studio.os.locker.R;
import com.app.free.studio.settings.FullSettings;
import com.app.free.studio.settings.LockScreenSettings;
import com.app.free.studio.settings.SettingsRows;
import com.app.free.studio.settings.SimpleSettings;
import com.app.free.studio.settings.TextSettings;
import com.app.free.studio.view.LockManagerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** Starting KeyguardService at boot, its foreground (high priority) actions, and the screens bound to it. */
@RunWith(RobolectricTestRunner.class)
public class BootAndPriorityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends the broadcast and returns the component of the next service the app started, or null
     * when none was. Each call takes one entry from the shadow's started-service queue, so a start
     * left over from an earlier call would be read here.
     */
    private ComponentName startedService(Intent broadcast) {
        app.sendBroadcast(broadcast);
        // Without idling, the broadcast is still queued on the paused looper and no service start
        // has been recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getComponent();
    }

    @Test
    public void bootAndTheLockActionStartTheServiceOnlyWhileTheLockIsOn() {
        ComponentName keyguard = new ComponentName(app, KeyguardService.class);
        // The lock action is sent as an explicit intent, so only BootCmdReceiver gets it.
        Intent lock = new Intent(app, BootCmdReceiver.class).setAction("com.app.free.studio.lockscreen.lock");
        // With nothing stored, the lock is on and both broadcasts start KeyguardService.
        assertEquals(keyguard, startedService(new Intent(Intent.ACTION_BOOT_COMPLETED)));
        assertEquals(keyguard, startedService(lock));

        // Once the lock is off, neither broadcast starts a service, so startedService returns null
        // both times.
        LockSettings.putBoolean(app, "key_enable_screen", false);
        assertNull(startedService(new Intent(Intent.ACTION_BOOT_COMPLETED)));
        assertNull(startedService(lock));
    }

    /**
     * Creates a new KeyguardService, delivers one start command whose intent carries only the
     * action (flags 0, start id 1), and returns its shadow so the foreground notification and stop
     * state can be read.
     */
    private ShadowService start(String action) {
        ServiceController<KeyguardService> service = Robolectric.buildService(KeyguardService.class).create();
        service.withIntent(new Intent(action)).startCommand(0, 1);
        return shadowOf(service.get());
    }

    @Test
    public void highPrioritySwitchRunsTheServiceInTheForegroundAndBackgroundLeavesItUnlessTheNewNotificationFlagIsSet() {
        ShadowSettings.setCanDrawOverlays(true);
        // The main screen starts activities during setup; the empty loop below drains them so that
        // the next one read is the screen the settings row opens.
        SimpleSettings main = Robolectric.buildActivity(SimpleSettings.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        SettingsRows.click(main, app.getString(R.string.action_settings));
        // Builds the screen from the intent the row started; the loop below drains services
        // started so far, so the next one read comes from the switch.
        LockScreenSettings settings = Robolectric.buildActivity(LockScreenSettings.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        while (shadowOf(app).getNextStartedService() != null) ;
        String highPriority = app.getString(R.string.high_priority);

        // Turning the switch on shows a confirm dialog with the high-priority message; nothing is
        // started before OK.
        SettingsRows.flipSwitch(settings, highPriority);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dlg_msg_high_priority),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        // OK starts KeyguardService, and its action is then replayed on a new service, which must
        // post a foreground notification.
        Intent foregroundIntent = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, KeyguardService.class), foregroundIntent.getComponent());
        ShadowService foreground = start(foregroundIntent.getAction());
        assertNotNull(foreground.getLastForegroundNotification());
        assertFalse(foreground.isForegroundStopped());
        // Off sends the background action; on a first run the main screen has set the new
        // notification flag, so the service keeps its notification.
        SettingsRows.flipSwitch(settings, highPriority);
        Intent backgroundIntent = shadowOf(app).getNextStartedService();
        assertEquals(KeyguardService.ACTION_BACKGROUND, backgroundIntent.getAction());
        ShadowService background = start(backgroundIntent.getAction());
        assertFalse(background.isForegroundStopped());
        assertNotNull(background.getLastForegroundNotification());

        // On again and Cancel: the switch and the preference are off again.
        SettingsRows.flipSwitch(settings, highPriority);
        // Cancel on the confirm dialog; idling lets the switch and preference updates run before
        // they are read.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reading with a default of true shows that false was actually written, not just left
        // absent.
        assertFalse(LockSettings.getBoolean2(app, "key_high_priority", true));
        assertFalse(SettingsRows.rowSwitch(settings, highPriority).isChecked());

        // With the new-notification flag cleared, the background action alone takes the service
        // out of the foreground.
        LockSettings.putBoolean(app, "kek_new_notify", false);
        assertTrue(start(KeyguardService.ACTION_BACKGROUND).isForegroundStopped());
    }

    @Test
    public void fullAndTextSettingsFinishWhenTheLockIsDismissed() {
        ShadowSettings.setCanDrawOverlays(true);
        // One real service is created, and its binder is registered with the shadow, so each
        // screen that binds to KeyguardService gets this instance and its overlay.
        KeyguardService service = Robolectric.buildService(KeyguardService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KeyguardService.class), service.onBind(new Intent(app, KeyguardService.class)));
        // Each screen goes through the same cycle: screen off shows the overlay, the screen opens
        // and stays open, then an unlock must finish it.
        for (Class<? extends Activity> screen : new Class[] {FullSettings.class, TextSettings.class}) {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            // 100 ms of looper time lets the screen-off work and the overlay appear before the
            // screen is built.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.isFinishing());

            ((LockManagerView) service.getOverlay().getContentView().findViewById(R.id.lockview)).unlockScreen();
            // The lock view inside the overlay has just been unlocked; idling runs the dismiss
            // work, after which the overlay has no content view and the bound screen is finishing.
            // The simple name tells which screen failed.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(service.getOverlay().getContentView());
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
