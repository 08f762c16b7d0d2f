/*
 * Device admin receiver that hands every broadcast to the default DeviceAdminReceiver handling.
 */
package com.app.free.studio.lockscreen;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class AdminReceiver extends DeviceAdminReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
