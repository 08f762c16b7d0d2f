package com.app.free.studio.notifycation;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Checks and requests the access that lets a listener service read notifications.
 */
public final class NotificationAccess {

    /**
     * True when the component is in the secure setting that lists the enabled listeners.
     */
    public static boolean isListenerEnabled(ComponentName component, Context context) {
        // The setting holds flattened component names joined by colons, and is null when absent;
        // then no listener counts as enabled.
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (enabled != null) {
            for (String name : enabled.split(":")) {
                // unflattenFromString gives null for an entry it cannot parse, and equals is then
                // false, so a bad entry is skipped.
                if (component.equals(ComponentName.unflattenFromString(name))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the system screen that grants notification access to listener services.
     */
    public static void requestListenerAccess(Context context) {
        open(context, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
    }

    /**
     * Before listener services the access goes through the accessibility settings, which is what
     * the caller watches in that mode.
     */
    public static void requestLegacyAccess(Context context) {
        open(context, Settings.ACTION_ACCESSIBILITY_SETTINGS);
    }

    private static void open(Context context, String action) {
        // With no activity for the action the failure is only logged, and the caller sees no
        // screen and no change.
        try {
            context.startActivity(new Intent(action));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
