/*
 * Shows battery, signal, operator name and wifi state in a status strip, each part switched by
 * preferences. Monitor callbacks post messages 100 and 101 to a Handler made in init, and the
 * Handler updates the icons and battery text. onFinishInflate binds the child views, so it must
 * run before any message is handled or the task finishes. Attaching registers the monitors and
 * starts a LoadOperatorTask; detaching unregisters them, cancels the task and sets detached, which
 * the task checks before reading or touching anything.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.SignalStrength;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.free.studio.libs.Typefaces;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.monitor.BatteryMonitor;
import com.app.free.studio.monitor.SignalMonitor;

import java.lang.reflect.Method;

public class StatusBarView extends RelativeLayout implements BatteryMonitor.BatteryListener, SignalMonitor.SignalListener {
	private BatteryMonitor batteryMonitor;
	private SignalMonitor signalMonitor;
	private ImageView batteryIcon;
	private ImageView signalIcon;
	private ImageView chargeIcon;
	private TextView batteryText;
	private TextView operatorText;
	private ImageView wifiIcon;
	
	/**
	 * Signal icons are indexed by level 0 to 4, the range getSignalLevel returns; the battery
	 * arrays run from lowest to full in seven steps, the green ones used while charging.
	 */
	private static final int[] signalIcons = {R.drawable.phone_signal_1, R.drawable.phone_signal_2, R.drawable.phone_signal_3, R.drawable.signal_4, R.drawable.phone_signal_4};
	private static final int[] batteryIcons = {R.drawable.battery_10, R.drawable.battery_20, R.drawable.battery_35, R.drawable.battery_50,
			R.drawable.battery_75, R.drawable.battery_90, R.drawable.battery_full};
	private static final int[] greenBatteryIcons = {R.drawable.battery_10_green, R.drawable.battery_20_green, R.drawable.battery_35_green,
			R.drawable.battery_50_green, R.drawable.battery_75_green, R.drawable.battery_90_green, R.drawable.battery_full_green};
	private Handler handler;
	private boolean hasSignal;
	private boolean batteryVisible;
	private boolean isApi14;
	private LoadOperatorTask operatorTask;
	private Context context;
	private boolean detached = false;
	public StatusBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public StatusBarView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// The no-argument Handler binds to the looper of the thread that builds the view, so
		// updates from the monitors reach the child views on that thread.
		handler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				int what = msg.what;
				// Stays as the icon when there is no SIM operator.
				int icon = R.drawable.phone_signal_5;
				switch(what) {
				// battery state changed: arg1 = status, arg2 = level
				case 100:
					final int status = msg.arg1;
					final int level = msg.arg2;
					int icons[] = batteryIcons;
					if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
						icons = greenBatteryIcons;
						// The charge icon shows only while charging with the battery icon enabled,
						// and hides whenever not charging.
						if (batteryVisible) {
							chargeIcon.setVisibility(View.VISIBLE);
						}
					} else {
						chargeIcon.setVisibility(View.GONE);
					}
					// For example a level of 50 passes only the >35 test and picks icons[3]; 96
					// gives the full icon, and 10 or less gives icons[0].
					if (level > 95) {
						icon = icons[6];
					} else if (level > 85) {
						icon = icons[5];
					} else if (level > 60) {
						icon = icons[4];
					} else if (level > 35) {
						icon = icons[3];
					} else if (level > 20) {
						icon = icons[2];
					} else if (level > 10) {
						icon = icons[1];
					} else {
						icon = icons[0];
					}
					batteryText.setText(level + "%");
					batteryIcon.setImageResource(icon);
					break;
				// signal strength changed: obj = SignalStrength
				case 101:
					final SignalStrength strength = (SignalStrength) msg.obj;
					if (hasSignal) {
						// Full strength (4) is kept below API 14 or when the reading is null; a
						// non-GSM reading is read as CDMA.
						int signalLevel = 4;
						if (isApi14) {
							if (strength != null) {
								boolean cdma = !strength.isGsm();
								if (cdma) {
									signalLevel = getSignalLevel(strength, "getCdmaLevel");
								} else {
									signalLevel = getSignalLevel(strength, "getLevel");
								}
							}
						}
						icon = signalIcons[signalLevel];
					} 
					signalIcon.setImageResource(icon);
					break;
				}
			}
			
		};
		SharedPreferences prefs = LockSettings.getPrefs(this.context);
		// A monitor is made when either of its preferences is on; otherwise it stays null and
		// attach and detach skip it.
		if (prefs.getBoolean("key_battery_display", true) || prefs.getBoolean("key_battery_percent", true)) {
			batteryMonitor = new BatteryMonitor();
		}
		if (prefs.getBoolean("key_signal_display", true) 
				|| prefs.getBoolean("key_operator_display", true)) {
			signalMonitor = new SignalMonitor();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Each findViewById here expects its id in the inflated layout; a missing one leaves a
		// null that the first call on that view dereferences.
		hasSignal = LockSettings.checkSimOperator(this.context);
		
		SharedPreferences prefs = LockSettings.getPrefs(this.context);
		
		batteryIcon = (ImageView) findViewById(R.id.battery);
		chargeIcon = (ImageView) findViewById(R.id.charge_on);
		batteryVisible = prefs.getBoolean("key_battery_display", true);
		batteryIcon.setVisibility(batteryVisible ? View.VISIBLE : View.GONE);
		batteryText = (TextView) findViewById(R.id.battery_value);
		
		wifiIcon = (ImageView) findViewById(R.id.wifi);
		
		boolean batteryTextEnable = prefs.getBoolean("key_battery_percent", true);
		if (batteryTextEnable) {
			batteryText.setVisibility(View.VISIBLE);
			Typefaces.applyFont(this.context, "key_battery_font", batteryText, true);
		} else {
			batteryText.setVisibility(View.GONE);
		}
		signalIcon = (ImageView) findViewById(R.id.signal);
		boolean signalEnable = prefs.getBoolean("key_signal_display", true);
		// Only hidden here; when enabled, the task decides later whether it shows.
		if (!signalEnable) {
			signalIcon.setVisibility(View.GONE);
		} 
		operatorText = (TextView) findViewById(R.id.operator);
		boolean operatorEnable = prefs.getBoolean("key_operator_display", true);
		if (!operatorEnable) {
			operatorText.setVisibility(View.GONE);
		} else {
			Typefaces.applyFont(this.context, "key_operator_font", operatorText, false);
		}
		Typefaces.applyFont(this.context, "key_battery_font", batteryText, true);
		int batteryColor = LockSettings.getInt2(this.context, "key_battery_color", Color.WHITE);
		batteryText.setTextColor(batteryColor);
		// Parses the SDK string and compares it with API 14; only at or above it are the level
		// methods looked up by reflection.
		isApi14 = Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (signalMonitor != null) {
			signalMonitor.setListener(this);
			signalMonitor.register(this.context);
		}
		detached = false;
		// A fresh task on each attach, since an AsyncTask can execute only once; detached is
		// cleared first so the task does its work.
		operatorTask = new LoadOperatorTask();
		operatorTask.execute();
		if (batteryMonitor != null) {
			batteryMonitor.setListener(this);
			batteryMonitor.register(this.context);
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
		// Exceptions are printed so detach itself completes even if unregistering fails.
		try {
			if (batteryMonitor != null) {
				batteryMonitor.unregister(this.context);
			}
			
			if (signalMonitor != null) {
				signalMonitor.unregister();
			}
			// A task still running is cancelled; one that has finished has nothing left to stop.
			if (operatorTask != null && operatorTask.getStatus() != AsyncTask.Status.FINISHED) {
				operatorTask.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Calls the named no-argument method by reflection; a missing method, any other exception or a
	 * result outside 0 to 4 yields 4. A result of 2 selects signalIcons[2].
	 */
	private static int getSignalLevel(SignalStrength strength, String methodName) {
		int ret = 4;
		if (strength != null) {
			try {
				final Method method = SignalStrength.class.getDeclaredMethod(methodName);
				method.setAccessible(true);
				ret = (Integer)method.invoke(strength);
				if (ret > 4 || ret < 0) {
					ret = 4;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}

	/**
	 * Reads the operator name and wifi state off the main thread and applies them in
	 * onPostExecute, skipping both when the view has been detached.
	 */
	final class LoadOperatorTask extends AsyncTask<Void, Void, Void> {
		private String operatorName;
		private boolean wifiOn;
		@Override
		protected final Void doInBackground(Void... params) {
			try {
				if (!detached) {
					if (signalMonitor != null) {
						operatorName = signalMonitor.getOperatorName();
					}
					wifiOn = LockSettings.isWifiConnected(context);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected final void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!detached) {
				try {
					// A null or empty name hides both operator and signal views, and while
					// key_has_init is unset it also stores key_show_more as false.
					if (operatorName != null && !operatorName.equals("")) {
						final SharedPreferences prefs = LockSettings.getPrefs(context);
						if (prefs.getBoolean("key_operator_display", true)) {
                            // A stored key_operator_name overrides the name from the network.
                            operatorName = prefs.getString("key_operator_name", operatorName);
							operatorText.setText(operatorName);
							operatorText.setVisibility(View.VISIBLE);
							int operatorColor = LockSettings.getInt2(context, "key_operator_text_color", Color.WHITE);
							operatorText.setTextColor(operatorColor);
						}
						if (prefs.getBoolean("key_signal_display", true) && hasSignal) {
							signalIcon.setVisibility(View.VISIBLE);
						} else {
							signalIcon.setVisibility(View.GONE);
						}
					} else {
						operatorText.setVisibility(View.GONE);
						signalIcon.setVisibility(View.GONE);
						if (!LockSettings.getBoolean2(context, "key_has_init", false)) {
							LockSettings.putBoolean(context, "key_show_more", false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The wifi icon is only ever made visible here, never hidden.
				if (wifiIcon != null && wifiOn) {
					if (LockSettings.getBoolean2(context, "key_wifi_display", true)) {
						wifiIcon.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	public final void onBatteryChanged(int status, int level) {
		// Dropping a pending update first means only the latest reading is drawn when several
		// arrive before the handler runs.
		handler.removeMessages(100);
		handler.obtainMessage(100, status, level).sendToTarget();
	}

	@Override
	public final void onSignalStrengthChanged(SignalStrength strength) {
		// Null readings are ignored, keeping the last icon.
		if (strength != null) {
			handler.removeMessages(101);
			handler.obtainMessage(101, strength).sendToTarget();
		}
		
	}
}
