/*
 * Invisible activity that stays open while the KeyguardService overlay needs it and finishes when
 * asked. onCreate binds to the service; once connected, it registers itself as the overlay's
 * dismiss listener. The activity then finishes when onDismiss is called or the service
 * disconnects. onDestroy unbinds.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.app.free.studio.lockscreen.KeyguardListener;
import com.app.free.studio.lockscreen.KeyguardService;

/**
 * Has no UI of its own. It binds to KeyguardService so the overlay can ask it to finish through
 * onDismiss.
 */
public class TextSettings extends Activity implements KeyguardListener.DismissListener {
    /**
     * Set in onDestroy so a later service disconnect does not call finish on an activity already
     * being destroyed.
     */
    private boolean destroyed = false;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            if (!destroyed) finish();
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // Only an in-process LocalBinder gives access to the service object; any other binder
            // is ignored and no listener is set.
            if (service instanceof KeyguardService.LocalBinder) {
                KeyguardListener overlay = ((KeyguardService.LocalBinder) service).getService().getOverlay();
                overlay.setDismissListener(TextSettings.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // BIND_AUTO_CREATE starts KeyguardService if it is not running; a failed bind is only
            // logged, leaving the activity open with no listener.
            bindService(new Intent(this, KeyguardService.class), connection, android.content.Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        try {
            unbindService(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDismiss() {
        // Called by the overlay once this activity is no longer needed.
        finish();
    }
}
