/*
 * Keeps this activity open only while the keyguard is up. It binds KeyguardService on create,
 * registers itself as the overlay's dismiss listener once connected, and finishes on dismissal or
 * on a disconnect before destruction.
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

public class FullSettings extends Activity implements KeyguardListener.DismissListener {
	/**
	 * Set in onDestroy so that a disconnect arriving after destruction does not call finish again.
	 */
	private boolean destroyed = false;

	/**
	 * Lets the anonymous ServiceConnection pass this activity as the listener.
	 */
	private FullSettings self = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			bindService(new Intent(this, KeyguardService.class),
					keyguardConnection, BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ServiceConnection keyguardConnection = new ServiceConnection() {
		@Override
		public final void onServiceDisconnected(ComponentName name) {
			if (!destroyed) {
				self.finish();
			}
		}

		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// close this screen as soon as the keyguard gets dismissed
			if (service instanceof KeyguardService.LocalBinder) {
				((KeyguardService.LocalBinder) service).getService().getOverlay()
						.setDismissListener(self);
			}
		}
	};

	@Override
	public final void onDismiss() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		try {
			// Releases the binding made in onCreate; a failure here is only logged.
			unbindService(keyguardConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
