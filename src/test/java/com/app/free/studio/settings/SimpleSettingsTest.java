/*
 * Tests the main settings screen, SimpleSettings, by clicking its rows and buttons and checking
 * the intents, services and preferences each one produces. Before every test, open builds a fresh
 * screen and drains the activities and services it started during setup. As a result, later
 * getNext calls see only what the step under test started. Each such call removes one queued
 * entry, so checks made in sequence read the results in the order they were started.
 */
package com.app.free.studio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.List;

/** The main screen; every step runs within the 3 s before the screen closes itself. */
@RunWith(RobolectricTestRunner.class)
public class SimpleSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SimpleSettings activity;

    @Before
    public void open() {
        // Overlay permission is granted so the preview row starts the service; one test revokes it
        // to take the other path.
        ShadowSettings.setCanDrawOverlays(true);
        // Setup may itself start activities and services, and the two loops that follow discard
        // them until both queues are empty.
        activity = Robolectric.buildActivity(SimpleSettings.class).setup().get();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        while (shadowOf(app).getNextStartedService() != null) ;
    }

    /** The row view titled with the string res, clicked as the user does. */
    static View clickRow(Activity activity, int titleRes) {
        ListView list = activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Rows are matched by the localized title in textValue, as the user sees it. A disabled
        // row fails the test, with the title as the message.
        String title = activity.getString(titleRes);
        for (int p = 0; p < adapter.getCount(); p++) {
            View row = adapter.getView(p, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.textValue)).getText().toString())) {
                assertTrue(title, adapter.isEnabled(p));
                list.performItemClick(row, p, p);
                // Runs the 200 ms of main-looper work the click posts, well inside the three
                // seconds before the screen closes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsOpenWhatTheyName() {
        clickRow(activity, R.string.pre_lock_title);
        // The preview row starts a service carrying the extra_preview flag, not an activity.
        assertTrue(shadowOf(app).getNextStartedService().hasExtra("extra_preview"));
        clickRow(activity, R.string.action_settings);
        assertEquals(LockScreenSettings.class.getName(), nextStarted().getComponent().getClassName());
        clickRow(activity, R.string.security_settings_title);
        assertEquals(SecuritySettings.class.getName(), nextStarted().getComponent().getClassName());

        clickRow(activity, R.string.share_to);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with this package's id, so the link it carries names this app.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app.getPackageName()));
        clickRow(activity, R.string.rate_this);
        assertTrue(nextStarted().getDataString().endsWith("details?id=" + app.getPackageName()));
        // Rating also sets key_rate, the same flag that OK in the back-press rating dialog sets.
        assertTrue(LockSettings.getBoolean2(app, "key_rate", false));
        clickRow(activity, R.string.more_app);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    @Test
    public void theLauncherOpensSimpleSettingsWhichClosesAfterThreeSeconds() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // The launcher intent for this package resolves first to SimpleSettings.
        assertEquals(SimpleSettings.class.getName(), found.get(0).activityInfo.name);
        // The native check answers 0: the screen closes after three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // At 2.5 s the screen is still open; 600 ms more takes the clock to 3.1 s, past the close.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewWithoutOverlayPermissionOpensScreenActivityWithTheLock() {
        ShadowSettings.setCanDrawOverlays(false);
        clickRow(activity, R.string.pre_lock_title);
        // Without the permission no service starts. ScreenActivity is opened instead, and it holds
        // the lock view.
        assertNull(shadowOf(app).getNextStartedService());
        Intent started = nextStarted();
        assertEquals(ScreenActivity.class.getName(), started.getComponent().getClassName());
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class, started).setup().get();
        assertNotNull(screen.findViewById(R.id.lockview));
    }

    @Test
    public void enableSwitchStopsAndStartsTheService() {
        // clickRowView only finds the row; the tap then lands on the row's switch, not on the row
        // itself.
        View row = clickRowView(R.string.enable_screen_title);
        View toggle = row.findViewById(R.id.ios_switch);
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Turning the switch off stops KeyguardService and starts no service.
        assertFalse(LockSettings.isScreenEnabled(app));
        assertEquals(KeyguardService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Turning the switch back on starts KeyguardService again.
        assertTrue(LockSettings.isScreenEnabled(app));
        assertEquals(KeyguardService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private View clickRowView(int titleRes) {
        ListView list = activity.findViewById(R.id.list);
        String title = activity.getString(titleRes);
        // Only laid-out children are searched, so the row must be on screen without scrolling. The
        // returned view is the live one whose switch reacts.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.textValue)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void backClosesOnFirstRunThenAsksForARating() {
        // On the first back press, the screen closes without a dialog.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // The second instance is built in the same test. Its back press shows a dialog and does
        // not finish the screen until the dialog is answered.
        SimpleSettings again = Robolectric.buildActivity(SimpleSettings.class).setup().get();
        again.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(again.isFinishing());
        // Cancel closes the screen and leaves key_rate unset.
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(again.isFinishing());
        assertFalse(LockSettings.getBoolean2(app, "key_rate", false));

        SimpleSettings third = Robolectric.buildActivity(SimpleSettings.class).setup().get();
        third.onBackPressed();
        // OK sets key_rate, starts a VIEW intent and closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(LockSettings.getBoolean2(app, "key_rate", false));
        assertEquals(Intent.ACTION_VIEW, shadowOf(third).getNextStartedActivity().getAction());
        assertTrue(third.isFinishing());
    }

    @Test
    public void systemLockAndHighPriorityDialogsDoWhatOkAndCancelSay() {
        clickRow(activity, R.string.system_lock);
        // Cancel on the system-lock dialog starts nothing and keeps the screen open.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertNull(nextStarted());
        assertFalse(activity.isFinishing());
        clickRow(activity, R.string.system_lock);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // OK starts the platform's set-new-password action.
        assertEquals("android.app.action.SET_NEW_PASSWORD", nextStarted().getAction());

        // key_high_priority is set to true first, so the test can see the cancel path turn it to
        // false.
        LockSettings.putBoolean(app, "key_high_priority", true);
        // The option is chosen by passing its title string.
        activity.onOptionSelected(activity.getString(R.string.high_priority));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(LockSettings.getBoolean2(app, "key_high_priority", true));
        assertNull(shadowOf(app).getNextStartedService());
        activity.onOptionSelected(activity.getString(R.string.high_priority));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // OK starts KeyguardService with ACTION_FOREGROUND, and the screen stays open.
        assertEquals(KeyguardService.ACTION_FOREGROUND, shadowOf(app).getNextStartedService().getAction());
        assertFalse(activity.isFinishing());
    }
}
