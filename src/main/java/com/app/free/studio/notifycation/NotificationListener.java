package com.app.free.studio.notifycation;

/**
 * Told of each notification the listener service accepts, on the service's thread.
 */
public interface NotificationListener {
    /**
     * Called after the item is merged; the item passed is a separate object from the stored one.
     */
    void onNotificationReceived(NotificationItem notification);
}
