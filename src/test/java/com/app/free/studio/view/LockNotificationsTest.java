/*
 * Robolectric tests of the notification list on the lock screen. A NotificationListenerServiceImp
 * is set up and fed StatusBarNotifications through post(), and the lock view from LockOverlay
 * shows them in a SwipeListView. The tests check that a repeated id or a shared group merges into
 * one row, and that a sideways drag dismisses a row and cancels its notifications. They also check
 * that a drag moves only the row it began on, that a tap waits for the PIN, and that hidden text
 * shows only a count. Notifications posted before showLoaded are loaded from the active list;
 * later ones reach the view through the listener.
 */
package com.app.free.studio.view;

import static com.app.free.studio.view.LockOverlay.app;
import static com.app.free.studio.view.LockOverlay.idle;
import static com.app.free.studio.view.LockOverlay.touch;
import static com.app.free.studio.view.LockOverlay.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.notifycation.NotificationListenerServiceImp;
import com.app.free.studio.os.locker.R;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LockNotificationsTest {
    /**
     * The service under test; its shadow holds the active notifications the lock view loads and
     * the swipe cancels.
     */
    private NotificationListenerServiceImp listener;
    /**
     * The content intent shared by every posted notification; the tap test finds its action among
     * started activities.
     */
    private PendingIntent open;

    @Before
    public void setUp() {
        // Animators left running by an earlier test in this JVM would keep the row collapse from
        // ever getting a frame (the looper is reset between tests, the animation list is not).
        ValueAnimator.clearAllAnimations();
        listener = Robolectric.setupService(NotificationListenerServiceImp.class);
        open = PendingIntent.getActivity(app(), 0, new Intent("com.example.chat.OPEN"), PendingIntent.FLAG_IMMUTABLE);
    }

    @After
    public void tearDown() {
        LockOverlay.dismissAll();
    }

    private StatusBarNotification post(int id, String text, long time) {
        // Same as the grouped form with no group.
        return post(id, text, time, null);
    }

    private StatusBarNotification post(int id, String text, long time, String group) {
        Notification n = new Notification.Builder(app(), "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentIntent(open)
                .setContentTitle("Ann").setContentText(text).setGroup(group).build();
        StatusBarNotification sbn = new StatusBarNotification("com.example.chat", "com.example.chat", id,
                null, 0, 0, n, Process.myUserHandle(), null, time);
        // A notification joins the active list only when fewer than id are listed, so ids must be
        // posted in order 1, 2, and so on. For example, post(2) with two listed gives 2 < 2, which
        // is false, so it is sent only as an update of the listed one.
        if (listener.getActiveNotifications().length < id) {
            shadowOf(listener).addActiveNotification(sbn);
        }
        // The listener sees the post after the active list is updated; the short idle lets the
        // view apply it on the main thread.
        listener.onNotificationPosted(sbn);
        idle(10);
        return sbn;
    }

    /** The lock screen loads the listed ones on a worker thread, then listens. */
    private LockManagerView showLoaded() throws InterruptedException {
        LockManagerView lock = LockOverlay.show();
        // Polls up to 100 times, 20 ms of real sleep each, until the service's "listener" field
        // holds this lock view. On a timeout the view is still returned, so the failure shows up
        // in a later assertion.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(listener, "listener") != lock; i++) {
            Thread.sleep(20);
            idle(10);
        }
        return lock;
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger put down on the list, moved in two steps and lifted. */
    private static void drag(View list, float x0, float y0, float x1, float y1) {
        // All four events share down time t and are 50 ms apart, so the list sees a midpoint move
        // before the final one.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void postedNotificationsAreListedMergedSwipedAwayAndOpenedBehindThePin() throws Exception {
        LockSettings.putString(app(), "key_password", "1234");
        // This one is loaded from the active list; id 2 and its update arrive through the listener
        // after loading.
        post(1, "hi", 1000L);
        LockManagerView lock = showLoaded();
        StatusBarNotification second = post(2, "there", 2000L);
        post(2, "there again", 3000L);

        SwipeListView list = (SwipeListView) lock.findViewById(R.id.list);
        // There are two rows, one per id; the update of id 2 replaced the text and time of its row
        // and counts as "+1".
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Ann", text(row, R.id.title));
        assertEquals("there again", text(row, R.id.subtitle));
        // The time is formatted with the app's own time format from the 3000 ms post time of the
        // update.
        assertEquals(DateFormat.getTimeFormat(app()).format(new Date(3000L)), text(row, R.id.time));
        assertEquals("+1", text(row, R.id.msgcount));

        // A swipe past half the row width dismisses it and cancels the notification.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, list.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
        // The idle lets the slide-out and the row collapse finish before the counts are read.
        idle(1000);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, listener.getActiveNotifications().length);
        // The one left active is not id 2, so the swipe cancelled the row it began on.
        assertFalse(second.getKey().equals(listener.getActiveNotifications()[0].getKey()));

        // A tap asks for the PIN first, then opens the notification and unlocks.
        row = list.getChildAt(0);
        // A down and an up 50 ms apart at the same point count as a tap on the remaining row.
        touch(list, MotionEvent.ACTION_DOWN, 10, row.getTop() + row.getHeight() / 2f);
        idle(50);
        touch(list, MotionEvent.ACTION_UP, 10, row.getTop() + row.getHeight() / 2f);
        idle(500);
        // Nothing starts before the PIN is typed.
        assertNull(shadowOf(app()).getNextStartedActivity());
        LockOverlay.type(LockOverlay.passwordView(lock), "1234");
        idle(300);
        assertTrue(windows().isEmpty());
        assertEquals("com.example.chat.OPEN", shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void aSwipeDismissesOnlyTheRowItStartedOn() throws Exception {
        // No PIN is stored in this test.
        post(1, "hi", 1000L);
        LockManagerView lock = showLoaded();
        SwipeListView list = (SwipeListView) lock.findViewById(R.id.list);
        View first = list.getChildAt(0);
        float y0 = first.getTop() + first.getHeight() / 2f;
        // The point 20 px under the row must lie inside the list, so that the second drag starts
        // on list space with no row under it.
        float below = first.getBottom() + 20;
        assertTrue(below < list.getHeight());

        // The row is touched and the finger slides down; then a sideways drag starts below the
        // row: it moves no row.
        drag(list, 10, y0, 10, y0 + 40);
        drag(list, 10, below, list.getWidth() - 10, below);
        // The row has not moved, because the first drag was vertical and the second began below
        // it.
        assertEquals(0f, first.getTranslationX(), 0f);

        // The first row is touched while a swiped second row still slides out.
        post(2, "there", 2000L);
        // After the post the list holds a second row under the first.
        View second = list.getChildAt(1);
        float y1 = second.getTop() + second.getHeight() / 2f;
        drag(list, 10, y1, list.getWidth() - 10, y1);
        // The vertical touch on the first row comes before any idle, while the second row is still
        // sliding out; only the second row may go.
        drag(list, 10, y0, 10, y0 + 40);
        idle(1000);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("hi", text(list.getChildAt(0), R.id.subtitle));
        assertEquals(1, listener.getActiveNotifications().length);
    }

    @Test
    public void aNewNotificationOfAListedGroupIsMergedIntoItsRow() throws Exception {
        // Both share the group "talk"; id 2 joins the active list as its own notification.
        post(1, "hi", 1000L, "talk");
        LockManagerView lock = showLoaded();
        post(2, "there", 2000L, "talk");

        SwipeListView list = (SwipeListView) lock.findViewById(R.id.list);
        // One row holds both, with the newer text and a "+1" count.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("there", text(row, R.id.subtitle));
        assertEquals("+1", text(row, R.id.msgcount));

        // Swiping the row away cancels both notifications.
        float y = row.getTop() + row.getHeight() / 2f;
        drag(list, 10, y, list.getWidth() - 10, y);
        idle(1000);
        // Both notifications of the merged row are cancelled, so none are left active.
        assertEquals(0, listener.getActiveNotifications().length);
    }

    @Test
    public void hiddenTextShowsOnlyACount() throws Exception {
        // The setting key is used exactly as the app stores it.
        LockSettings.putBoolean(app(), "ky_hide_noty", true);
        post(1, "secret", 1000L);
        LockManagerView lock = showLoaded();
        // This is the same id again: it is not added to the active list, but the row counts two
        // posts.
        post(1, "secret two", 2000L);

        View row = ((SwipeListView) lock.findViewById(R.id.list)).getChildAt(0);
        // With the text hidden, the subtitle shows only the count and the string resource, and the
        // count view is gone.
        assertEquals("  +2  " + app().getString(R.string.notification), text(row, R.id.subtitle));
        assertEquals(View.GONE, row.findViewById(R.id.msgcount).getVisibility());
    }
}
