/*
 * Passes battery status and level from the system battery broadcast to one listener. register and
 * unregister track whether the receiver is active, so calling either twice does nothing. Missing
 * extras arrive as 0.
 */
package com.app.free.studio.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public final class BatteryMonitor {
	/**
	 * Guards against registering the receiver twice or unregistering it when inactive.
	 */
	private boolean				registered	= false;

	private BroadcastReceiver	receiver;
	private BatteryListener		listener;

	public interface BatteryListener {
		public void onBatteryChanged(int status, int level);
	}

	public BatteryMonitor() {
		receiver = new BroadcastReceiver() {
			@Override
			public final void onReceive(Context context, Intent intent) {
				// The system sends this broadcast as sticky, so a listener normally gets a first
				// call soon after register.
				if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
					int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					@SuppressWarnings("unused")
					int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

					if(listener != null) {
						listener.onBatteryChanged(status, level);
					}
				}
			}
		};
	}

	public final void register(Context context) {
		if( ! registered) {
			IntentFilter intentFilterBattery = new IntentFilter();

			intentFilterBattery.addAction(Intent.ACTION_BATTERY_CHANGED);
			context.registerReceiver(receiver, intentFilterBattery);
			registered = true;
		}
	}

	public final void unregister(Context context) {
		if(registered) {
			try {
				// Any exception from unregistering is printed and ignored, and the flag is cleared
				// anyway.
				context.unregisterReceiver(receiver);
			} catch(Exception e) {
				e.printStackTrace();
			}
			registered = false;
		}
	}

	public final void setListener(BatteryListener listener) {
		this.listener = listener;
	}
}
