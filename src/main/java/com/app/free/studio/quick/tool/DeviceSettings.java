/*
 * Static helpers that read and change device state: brightness, airplane mode, auto-rotation,
 * Bluetooth, ringer mode, Wi-Fi and mobile data, plus dp-to-pixel conversion. Readers query
 * Settings.System or Settings.Global, system services, or a hidden ConnectivityManager method
 * through reflection, and setters write the same keys or services. The SDK level from
 * AndroidVersion picks the settings table for airplane mode. Many methods catch exceptions, print
 * the stack trace and fall back to false, zero or no action.
 */
package com.app.free.studio.quick.tool;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import java.lang.reflect.Method;

public final class DeviceSettings
{
	/**
	 * Building a Handler with no Looper argument needs a Looper on the current thread, so the
	 * class must first be loaded on such a thread, such as the main thread; otherwise class
	 * initialization throws.
	 */
	static
	{
		new Handler();
	}

	public static int getScreenBrightness(Context context)
	{
		// Stays 0 when the brightness key is missing, since that exception is only logged.
		int nowBrightnessValue = 0;
		ContentResolver resolver = context.getContentResolver();
		try
		{
			nowBrightnessValue = android.provider.Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
		}
		catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}

	@SuppressLint("NewApi")
	public static boolean isAirplaneModeOn(Context context)
	{
		// Airplane mode moved from Settings.System to Settings.Global at API 17; a missing key
		// defaults to 0, read as off.
		if (AndroidVersion.sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		} else {
			return Settings.Global.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
	}

	public static boolean isAutoRotationOn(Context context)
	{
		// Only the exact value 1 counts as on.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	/**
	 * 检测蓝牙状态
	 */
	public static boolean isBluetoothEnabled()
	{
		boolean bluetoothEnabled = false;
		try
		{
			// The default adapter is null on devices without Bluetooth; that case, like any
			// exception, returns false.
			if (BluetoothAdapter.getDefaultAdapter() != null)
				bluetoothEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bluetoothEnabled;
	}

	/**
	 * 检测是否静音开启
	 */
	public static boolean isSilentMode(Context context)
	{
		AudioManager am = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
		// Vibrate mode is not silent here, so it returns false.
		return (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
	}


	public static boolean isWifiOn(Context context)
	{
		WifiManager wifi = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
		return wifi.isWifiEnabled();
	}

	public static boolean isMobileDataEnabled(Context context)
	{
		Method getMobileDataEnabledMethod = null;
		boolean enabled = false;
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			// getMobileDataEnabled is not public API, so it is looked up by reflection; if it is
			// absent or refuses access, the exception is caught and false is returned.
			getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
			getMobileDataEnabledMethod.setAccessible(true);

			enabled = (Boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return enabled;
	}

	public static void setAirplaneMode(Context context, boolean on) {
		try {
			// Below API 23 the setting is written and the change broadcast; from API 23 on, the
			// user is sent to the airplane-mode settings screen instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				boolean isEnabled = isAirplaneModeOn(context);
				Intent intent = null;
				// A write happens only when the requested state differs from the current one, and
				// the broadcast "state" extra carries the same 1 or 0.
				if (!isEnabled) {
					if (on) {
						writeAirplaneModeSetting(context, 1);
						intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
						intent.putExtra("state", 1);
					}
				} else {
					if (!on) {
						writeAirplaneModeSetting(context, 0);
						intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
						intent.putExtra("state", 0);
					}
				}
				context.sendBroadcast(intent);
			} else {
				Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				// NEW_TASK lets a non-Activity context start the screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openDataRoamingSettings(Context context)
	{
		try {
			Intent dataRoamintIntent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
			dataRoamintIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(dataRoamintIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private static void writeAirplaneModeSetting(Context context, int value) {
		// Uses the same API 17 split as isAirplaneModeOn so the value written is the one later
		// read.
		if (AndroidVersion.sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			android.provider.Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, value);
		} else {
			android.provider.Settings.Global.putInt(context.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, value);
		}
	}

	public static void setAutoRotation(Context context, boolean enabled)
	{
		try
		{
			// Writes 1 or 0, matching the == 1 test in isAutoRotationOn.
			Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static boolean setBluetoothEnabled(boolean enabled)
	{
		boolean result=false;
		try
		{
			BluetoothAdapter bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
			// With no adapter the result stays false; if the adapter is already in the requested
			// state, such as enabled=true while on, no call is made and true is returned;
			// otherwise the result is what enable() or disable() returns.
			if(bluetoothAdapter!=null){
				boolean enablednow=bluetoothAdapter.isEnabled();
				if (enabled&&!enablednow){
					result=bluetoothAdapter.enable();
				}
				else if (!enabled&&enablednow){
					result=bluetoothAdapter.disable();
				}
				else {
					result=true;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public static void setScreenBrightness(Context context, int brightness)
	{
		ContentResolver resolver = context.getContentResolver();
		// The value is stored as given, with no clamping, and no exception is caught here.
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
	}

	public static void setWifiEnabled(Context context, boolean enabled)
	{
		try
		{
			WifiManager wifi = (WifiManager) context.getSystemService(context.WIFI_SERVICE);

			// setWifiEnabled is called only when the state would change.
			if (enabled)
			{
				if (!wifi.isWifiEnabled())
				{
					wifi.setWifiEnabled(true);
				}
			}
			else
			{
				if (wifi.isWifiEnabled())
				{
					wifi.setWifiEnabled(false);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets the ringer mode; on API 24+ without notification policy access,
	 * opens the access settings instead and returns false.
	 */
	public static boolean setRingerMode(Context context,final int value)
	{
		try
		{
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.isNotificationPolicyAccessGranted()) {
				Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return false;
			}
			AudioManager audioManger = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
			// value is expected to be one of the AudioManager.RINGER_MODE_ constants.
			audioManger.setRingerMode(value);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Reached after a successful set and after any caught exception; only the access-settings
		// branch returns false.
		return true;
	}
	
	

	public static int dpToPx(Context contex,float dps) {
		final float scale = contex.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive results to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, cast to 5.
		return (int) (dps * scale + 0.5f);
	}
	

}
