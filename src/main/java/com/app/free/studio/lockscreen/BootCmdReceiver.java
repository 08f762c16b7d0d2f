/*
 * Reacts to two broadcasts by starting the lock service, checking the stored screen switch first,
 * so a lock screen that has been switched off stays off after a reboot.
 */
package com.app.free.studio.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts KeyguardService after boot, and on the lock action, while the screen lock is enabled.
 */
public class BootCmdReceiver extends BroadcastReceiver {
    public static final String ACTION_LOCK = "com.app.free.studio.lockscreen.lock";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ((Intent.ACTION_BOOT_COMPLETED.equals(action) || ACTION_LOCK.equals(action))
                && LockSettings.isScreenEnabled(context)) {
            Intent service = new Intent(context, KeyguardService.class);
            // From Oreo a background start must use startForegroundService, after which the
            // service has to call startForeground; earlier versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        }
    }
}
