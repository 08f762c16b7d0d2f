package com.app.free.studio.notifycation;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the lock screen's notification list. Repeats of a group are merged into one item:
 * keys then holds every merged notification key and count the number of merges.
 */
public class NotificationItem {
    /**
     * After a removal this becomes the oldest key still in keys.
     */
    public String key;
    public String groupKey;
    public List<String> keys = new ArrayList<String>();
    public String title;
    public String text;
    public String time;
    public Drawable icon;
    public PendingIntent contentIntent;
    /**
     * Starts at 0 and rises by one per repeat with new text, so a lone notification has 0.
     */
    public int count;
}
