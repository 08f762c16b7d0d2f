package com.app.free.studio.notifycation;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.format.DateFormat;

import com.app.free.studio.lockscreen.LockSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the posted notifications as NotificationItems, one per group, for the lock screen, and
 * hands each new one to the listener. Apps switched off in NotificationCenter (a false boolean
 * preference under the package name) and notifications the user cannot clear are skipped.
 * cancelNotification(key) is the framework's own.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NotificationListenerServiceImp extends NotificationListenerService {
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance is null whenever no service is
     * running.
     */
    private static NotificationListenerServiceImp instance = null;

    public static NotificationListenerServiceImp getInstance() {
        return instance;
    }

    /**
     * Guarded by synchronizing on itself: the service thread posts and removes while the lock
     * screen reads and replaces the list.
     */
    private final List<NotificationItem> notifications = new ArrayList<NotificationItem>();
    private NotificationListener listener = null;

    public void setListener(NotificationListener listener) { this.listener = listener; }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onListenerConnected() {
        try {
            // Notifications posted before binding are replayed, so each also reaches the listener.
            // Any failure ends the replay, and items already merged stay.
            for (StatusBarNotification sbn : getActiveNotifications()) {
                onNotificationPosted(sbn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Ongoing notifications are skipped, and an app with no stored preference counts as
        // switched on.
        if (!sbn.isClearable()
                || !LockSettings.getPrefs(this).getBoolean(sbn.getPackageName(), true)) {
            return;
        }
        // The listener gets its own item, so its list and this one never share an object.
        NotificationItem item = toItem(sbn);
        merge(toItem(sbn));
        // Read once, so an onDestroy clearing the field between the check and the call cannot
        // cause a null call.
        NotificationListener current = listener;
        if (current != null) {
            current.onNotificationReceived(item);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        synchronized (notifications) {
            Iterator<NotificationItem> iterator = notifications.iterator();
            while (iterator.hasNext()) {
                NotificationItem item = iterator.next();
                // The whole group stays while any of its keys remain, and it leaves with the last
                // one.
                if (item.keys.remove(sbn.getKey())) {
                    if (item.keys.isEmpty()) {
                        iterator.remove();
                    } else {
                        item.key = item.keys.get(0);
                    }
                }
            }
        }
    }

    /**
     * A repeat of a group adds its key; a changed text replaces text and time and counts one more.
     */
    private void merge(NotificationItem item) {
        synchronized (notifications) {
            for (NotificationItem old : notifications) {
                if (old.groupKey.equals(item.groupKey)) {
                    // A repost of the same key adds no duplicate key.
                    if (!old.keys.contains(item.key)) {
                        old.keys.add(item.key);
                    }
                    // Null or unchanged text leaves count, text and time alone. Texts A, B, B in
                    // one group give count 1. Title, icon and intent stay those of the first item.
                    if (item.text != null && !item.text.equals(old.text)) {
                        old.count++;
                        old.text = item.text;
                        old.time = item.time;
                    }
                    return;
                }
            }
            // A new group is stored as given, with count 0.
            notifications.add(item);
        }
    }

    private NotificationItem toItem(StatusBarNotification sbn) {
        Notification n = sbn.getNotification();
        NotificationItem item = new NotificationItem();
        item.key = sbn.getKey();
        item.groupKey = sbn.getGroupKey();
        item.keys.add(item.key);
        item.title = string(n.extras.getCharSequence(Notification.EXTRA_TITLE));
        item.text = string(n.extras.getCharSequence(Notification.EXTRA_TEXT));
        // Formatted once, as text, in the user's 12 or 24 hour setting at post time.
        item.time = DateFormat.getTimeFormat(this).format(new Date(sbn.getPostTime()));
        item.contentIntent = n.contentIntent;
        try {
            // The app icon is preferred. If it cannot be loaded, the small icon is used only from
            // API 23, and below that icon stays null.
            item.icon = getPackageManager().getApplicationIcon(sbn.getPackageName());
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && n.getSmallIcon() != null) {
                item.icon = n.getSmallIcon().loadDrawable(this);
            }
        }
        return item;
    }

    private static String string(CharSequence s) {
        return s == null ? null : s.toString();
    }

    /**
     * Copies of the items, so a caller's changes stay out of this list.
     */
    public List<NotificationItem> getNotifications() {
        List<NotificationItem> copy = new ArrayList<NotificationItem>();
        synchronized (notifications) {
            for (NotificationItem item : notifications) {
                NotificationItem c = new NotificationItem();
                c.key = item.key;
                c.groupKey = item.groupKey;
                c.keys.addAll(item.keys);
                c.title = item.title;
                c.text = item.text;
                c.time = item.time;
                // The icon and intent objects are shared with the stored item.
                c.icon = item.icon;
                c.contentIntent = item.contentIntent;
                c.count = item.count;
                copy.add(c);
            }
        }
        return copy;
    }

    /**
     * Takes the lock screen's list as this one, keeping what its user already dismissed.
     */
    public void saveNotifications(List<NotificationItem> list) {
        synchronized (notifications) {
            // The given items themselves are stored, so later changes the caller makes to them
            // show here.
            notifications.clear();
            notifications.addAll(list);
        }
    }

    /**
     * Cancels each key of a merged group and drops the group here.
     */
    public void cancelNotifications(String[] keys, String groupKey) {
        for (String key : keys) {
            cancelNotification(key);
        }
        // Everything with this groupKey is dropped, including keys not in the given array.
        synchronized (notifications) {
            Iterator<NotificationItem> iterator = notifications.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().groupKey.equals(groupKey)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The lock screen is no longer called, and getInstance stops returning a destroyed
        // service.
        listener = null;
        instance = null;
    }
}
