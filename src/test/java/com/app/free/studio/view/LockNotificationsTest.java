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
    private NotificationListenerServiceImp listener;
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
        Notification n = new Notification.Builder(app(), "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentIntent(open)
                .setContentTitle("Ann").setContentText(text).build();
        StatusBarNotification sbn = new StatusBarNotification("com.example.chat", "com.example.chat", id,
                null, 0, 0, n, Process.myUserHandle(), null, time);
        if (listener.getActiveNotifications().length < id) {
            shadowOf(listener).addActiveNotification(sbn);
        }
        listener.onNotificationPosted(sbn);
        idle(10);
        return sbn;
    }

    /** The lock screen loads the listed ones on a worker thread, then listens. */
    private LockManagerView showLoaded() throws InterruptedException {
        LockManagerView lock = LockOverlay.show();
        for (int i = 0; i < 100 && ReflectionHelpers.getField(listener, "listener") != lock; i++) {
            Thread.sleep(20);
            idle(10);
        }
        return lock;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void postedNotificationsAreListedMergedSwipedAwayAndOpenedBehindThePin() throws Exception {
        LockSettings.putString(app(), "key_password", "1234");
        post(1, "hi", 1000L);
        LockManagerView lock = showLoaded();
        StatusBarNotification second = post(2, "there", 2000L);
        post(2, "there again", 3000L);

        SwipeListView list = (SwipeListView) lock.findViewById(R.id.list);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Ann", text(row, R.id.title));
        assertEquals("there again", text(row, R.id.subtitle));
        assertEquals(DateFormat.getTimeFormat(app()).format(new Date(3000L)), text(row, R.id.time));
        assertEquals("+1", text(row, R.id.msgcount));

        // A swipe past half the row width dismisses it and cancels the notification.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, list.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
        idle(1000);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, listener.getActiveNotifications().length);
        assertFalse(second.getKey().equals(listener.getActiveNotifications()[0].getKey()));

        // A tap asks for the PIN first, then opens the notification and unlocks.
        row = list.getChildAt(0);
        touch(list, MotionEvent.ACTION_DOWN, 10, row.getTop() + row.getHeight() / 2f);
        idle(50);
        touch(list, MotionEvent.ACTION_UP, 10, row.getTop() + row.getHeight() / 2f);
        idle(500);
        assertNull(shadowOf(app()).getNextStartedActivity());
        LockOverlay.type(LockOverlay.passwordView(lock), "1234");
        idle(300);
        assertTrue(windows().isEmpty());
        assertEquals("com.example.chat.OPEN", shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void hiddenTextShowsOnlyACount() throws Exception {
        LockSettings.putBoolean(app(), "ky_hide_noty", true);
        post(1, "secret", 1000L);
        LockManagerView lock = showLoaded();
        post(1, "secret two", 2000L);

        View row = ((SwipeListView) lock.findViewById(R.id.list)).getChildAt(0);
        assertEquals("  +2  " + app().getString(R.string.notification), text(row, R.id.subtitle));
        assertEquals(View.GONE, row.findViewById(R.id.msgcount).getVisibility());
    }
}
