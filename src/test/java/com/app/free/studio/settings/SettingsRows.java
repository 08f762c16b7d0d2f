/*
 * Provides helpers that the settings tests call statically. They tap list rows by position or by
 * title, find and flip a row's switch, read the class of the activity a screen started, and raise
 * the lock overlay. Every step that acts on the UI then advances the main looper by a fixed time.
 * This lets posted work finish before the caller asserts.
 */
package com.app.free.studio.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.view.IosSwitch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** Test steps shared by the settings tests: tapping a row, reading where it led, the lock overlay. */
public final class SettingsRows {
    private SettingsRows() {
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs the work that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the list row at position p, as the user does. */
    static View click(Activity activity, int p) {
        ListView list = activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        // A fresh row view from the adapter is passed to performItemClick. The assertion fails on
        // a disabled row, which a real tap could not click.
        View row = adapter.getView(p, null, list);
        assertTrue(adapter.isEnabled(p));
        list.performItemClick(row, p, p);
        idle(200);
        return row;
    }

    /** Taps the row titled title. */
    public static View click(Activity activity, String title) {
        ListView list = activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int p = 0; p < adapter.getCount(); p++) {
            View row = adapter.getView(p, null, list);
            // Matches the text in textValue and clicks the first row that matches; a title on no
            // row fails the test.
            if (title.equals(((TextView) row.findViewById(R.id.textValue)).getText().toString())) {
                return click(activity, p);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The switch of the row titled title, scrolled into view. */
    public static IosSwitch rowSwitch(Activity activity, String title) {
        ListView list = activity.findViewById(R.id.list);
        for (int p = 0; p < list.getCount(); p++) {
            View row = list.getAdapter().getView(p, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.textValue)).getText().toString())) {
                // setSelection scrolls the row into view so that a child view exists for it. The
                // loop does not stop at a match, so with duplicate titles the last one is scrolled
                // to.
                list.setSelection(p);
                idle(100);
            }
        }
        // The switch is taken from a child that the list has laid out, not from a detached adapter
        // view, so the click acts on the row on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.textValue)).getText().toString())) {
                return (IosSwitch) row.findViewById(R.id.ios_switch);
            }
        }
        throw new AssertionError("no row on screen " + title);
    }

    /** The row's switch, scrolled into view and flipped by a tap. */
    public static void flipSwitch(Activity activity, String title) {
        rowSwitch(activity, title).performClick();
        idle(500);
    }

    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null both when nothing was started and when the intent has no component;
        // getNextStartedActivity removes the intent it returns from the queue.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** The lock overlay the service shows when the screen turns off. */
    static View showLockScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Overlay permission is granted first, so the service is allowed to add its window.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(KeyguardService.class).create().startCommand(0, 1);
        // The broadcast is sent after the service has been created and started, so the service is
        // running when the screen turns off.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = wm.getViews();
        // The most recently added window is taken as the lock overlay; an empty window list throws
        // IndexOutOfBoundsException.
        return views.get(views.size() - 1);
    }
}
