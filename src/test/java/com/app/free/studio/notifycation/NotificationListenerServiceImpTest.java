/*
 * Robolectric tests of NotificationListenerServiceImp: posted status bar notifications become
 * NotificationItems in the service's list, repeats from one group merge into one item, and removed
 * or cancelled keys leave it. Posts go through post(), which adds the notification to the shadow's
 * active list before calling onNotificationPosted, so the service can find it among the active
 * ones. A listener set in setUp records each item the service passes on.
 */
package com.app.free.studio.notifycation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.format.DateFormat;

import com.app.free.studio.lockscreen.LockSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerServiceImpTest {
    private static final String CHAT = "com.example.chat";

    private NotificationListenerServiceImp service;
    /**
     * Filled by the listener, in the order the service calls it.
     */
    private final List<NotificationItem> received = new ArrayList<NotificationItem>();

    @Before
    public void setUp() {
        service = Robolectric.setupService(NotificationListenerServiceImp.class);
        service.setListener(new NotificationListener() {
            @Override
            public void onNotificationReceived(NotificationItem notification) {
                received.add(notification);
            }
        });
    }

    /**
     * Builds a notification for pkg with the fixed title "Ann" and group "talk", so any two from
     * one package share a group; time is the post time.
     */
    private StatusBarNotification sbn(String pkg, int id, String text, long time) {
        Notification n = new Notification.Builder(service, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Ann").setContentText(text).setGroup("talk").build();
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, n,
                Process.myUserHandle(), null, time);
    }

    private StatusBarNotification post(StatusBarNotification sbn) {
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        return sbn;
    }

    @Test
    public void postedNotificationsBecomeItemsAndGroupRepeatsMerge() {
        // A first post gives one item with the title, the text, the post time in the locale's time
        // format, and count 0.
        StatusBarNotification first = post(sbn(CHAT, 1, "hi", 1000L));
        NotificationItem item = service.getNotifications().get(0);
        assertEquals("Ann", item.title);
        assertEquals("hi", item.text);
        assertEquals(DateFormat.getTimeFormat(service).format(new Date(1000L)), item.time);
        assertEquals(0, item.count);

        // A second post in the same group merges: still one item, which keeps the first key, lists
        // both keys, counts 1 and takes the newer text and time.
        StatusBarNotification second = post(sbn(CHAT, 2, "there", 2000L));
        assertEquals(1, service.getNotifications().size());
        item = service.getNotifications().get(0);
        assertEquals(first.getKey(), item.key);
        assertEquals(Arrays.asList(first.getKey(), second.getKey()), item.keys);
        assertEquals(1, item.count);
        assertEquals("there", item.text);
        assertEquals(DateFormat.getTimeFormat(service).format(new Date(2000L)), item.time);

        // The listener gets each one unmerged, and the list hands out copies.
        assertEquals(2, received.size());
        assertEquals(0, received.get(1).count);
        item.count = 9;
        assertEquals(1, service.getNotifications().get(0).count);
    }

    @Test
    public void switchedOffAppsAndOngoingNotificationsAreSkipped() {
        // A package stored as false in the LockSettings preferences is switched off.
        LockSettings.getPrefs(service).edit().putBoolean("com.example.off", false).commit();
        post(sbn("com.example.off", 1, "hi", 1000L));
        StatusBarNotification ongoing = sbn(CHAT, 2, "playing", 1000L);
        // FLAG_ONGOING_EVENT makes the second notification ongoing.
        ongoing.getNotification().flags |= Notification.FLAG_ONGOING_EVENT;
        post(ongoing);

        // Neither notification reaches the item list or the listener.
        assertTrue(service.getNotifications().isEmpty());
        assertTrue(received.isEmpty());
    }

    @Test
    public void removalsAndGroupCancelling() {
        StatusBarNotification first = post(sbn(CHAT, 1, "hi", 1000L));
        StatusBarNotification second = post(sbn(CHAT, 2, "there", 2000L));
        StatusBarNotification third = post(sbn(CHAT, 3, "again", 3000L));

        // A removed key leaves the group, which keeps the next key.
        service.cancelNotification(first.getKey());
        // After the cancel, the removal callback is called by hand with the same notification.
        service.onNotificationRemoved(first);
        NotificationItem item = service.getNotifications().get(0);
        assertEquals(second.getKey(), item.key);
        assertEquals(Arrays.asList(second.getKey(), third.getKey()), item.keys);

        // Cancelling the item's remaining keys with its group key empties both the active list and
        // the item list.
        service.cancelNotifications(item.keys.toArray(new String[0]), item.groupKey);
        assertEquals(0, service.getActiveNotifications().length);
        assertTrue(service.getNotifications().isEmpty());
    }
}
