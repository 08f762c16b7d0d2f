/*
 * Passes cellular signal-strength updates from TelephonyManager to one listener and reports the
 * network operator name. register gets the telephony service and starts listening. unregister
 * stops listening and also drops the listener, so setListener must be called again after a new
 * register.
 */
package com.app.free.studio.monitor;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public final class SignalMonitor {
	private boolean				registered	= false;

	private SignalListener		listener;
	private TelephonyManager	telephony;

	private PhoneStateListener	phoneStateListener;

	public interface SignalListener {
		public void onSignalStrengthChanged(SignalStrength signalStrength);
	}

	public SignalMonitor() {
		phoneStateListener = new PhoneStateListener() {
			@Override
			public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
				if(listener != null) {
					listener.onSignalStrengthChanged(signalStrength);
				}
			}
		};
	}

	public final void register(Context context) {
		if( ! registered) {
			// The service is fetched only here, so getOperatorName returns an empty string until
			// register runs.
			telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			registered = true;
		}
	}

	public final void unregister() {
		if(registered) {
			// LISTEN_NONE cancels every update this listener was receiving.
			telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			listener = null;
			registered = false;
		}
	}

	public final String getOperatorName() {
		return telephony != null ? telephony.getNetworkOperatorName() : "";
	}

	public final void setListener(SignalListener listener) {
		this.listener = listener;
	}
}
