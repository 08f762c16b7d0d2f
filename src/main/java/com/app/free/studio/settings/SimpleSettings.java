/*
 * Builds the lock screen's main settings screen as a list of SettingsAdapter.SettingItem rows and
 * acts on the row that is chosen. onItemClick passes the row's visible title text to
 * navigateWithAd, and onOptionSelected matches an option string against string resources to open a
 * screen, start a service or show a prompt. The positions of the security, music and notification
 * rows are recorded while the list is built. Those indices are later used to patch row subtitles
 * in place from onSharedPreferenceChanged, onResume and the accessibility settings observer. A
 * single Dialog is built once and reused for every prompt, and showDialog sets dialogMessageRes
 * and preferenceKey, which onClick then reads to decide what OK and Cancel do.
 */
package com.app.free.studio.settings;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.free.studio.customer.SettingsAdapter;
import com.app.free.studio.libs.Native;
import com.app.free.studio.lockscreen.AppLauncher;
import com.app.free.studio.lockscreen.AdminReceiver;
import com.app.free.studio.lockscreen.InterstitialAdHelper;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.lockscreen.RemoteControlService;
import com.app.free.studio.notifycation.NotificationAccess;
import com.app.free.studio.notifycation.NotificationListenerServiceImp;
import com.app.free.studio.notifycation.SettingsContentObserver;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.view.LockPatternView;

import java.util.ArrayList;

public class SimpleSettings extends BaseSettingsActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set by every branch of showDialog and compared in onClick to pick the OK or Cancel action,
     * so a new prompt type needs its own value here and its own check there.
     */
    private int dialogMessageRes = R.string.dlg_msg;
    private TextView okButton;
    private TextView cancelButton;
    private EditText editText;
    private TextView messageView;
    private Dialog dialog;
    /**
     * Preference that OK writes for text-entry prompts; showDialog only changes it for the device
     * name, operator name and lock text titles, so any other title keeps the previous key.
     */
    private String preferenceKey = "";
    /**
     * Fallback text for the operator name prompt and for an emptied operator name; nothing in this
     * file assigns it after this initialiser.
     */
    private String operatorName = "";
    private String loveLockTitle = "Love Lock Screen";
    private String installedKey = "is_install";
    /**
     * Last music state shown in the music row; onResume compares it with whether a
     * RemoteControlService instance exists.
     */
    private boolean musicPlaying;
    private int musicIndex;
    /**
     * Created during activity construction, so refreshTask runs on the thread that built the
     * activity.
     */
    Handler refreshHandler = new Handler();
	/**
	 * Last notification state shown in the notification row; refreshNotificationState only touches
	 * the adapter when the fresh state differs from this.
	 */
	private boolean notificationEnabled;
	private int notificationIndex;
	private InterstitialAdHelper lockStateHelper;
	/**
	 * Lock type from LockSettings.getLockType, passed to getPasswordLockMode to choose the
	 * security row's summary.
	 */
	private int securityOption = 0;
	/**
	 * True when LockSettings.isKitKatOrLater; it selects how notification access is detected and
	 * whether settingsObserver is registered and unregistered.
	 */
	private boolean useListenerService;
	/**
	 * Result of LockSettings.checkSimOperator; when false, onCreate forces key_enable_wake off
	 * without checking the GL version.
	 */
	private boolean glSupported;
    private int securityIndex;
    /**
     * Used for the NotificationAccess check when useListenerService is false; onCreate replaces it
     * with a component in this app's own package before that check runs.
     */
    private ComponentName notificationComponent = new ComponentName("com.app.free.studio.firefly.locker", "com.app.free.studio.notifycation.NotificationService");

    /**
     * Registered only when useListenerService is false, on the two accessibility secure settings,
     * so the notification row tracks changes made in system settings.
     */
    private final SettingsContentObserver settingsObserver = new SettingsContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Removing before posting collapses a burst of settings changes into a single pending
            // refresh on refreshHandler.
            refreshHandler.removeCallbacks(refreshTask);
            refreshHandler.post(refreshTask);
        }

        // Same coalescing for the onChange overload that carries no Uri.
        @Override
        public void onChange(boolean selfChange) {
            refreshHandler.removeCallbacks(refreshTask);
            refreshHandler.post(refreshTask);
        }
    };
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() { refreshNotificationState(); }
    };

    /**
     * Recomputes access and patches the row at notificationIndex. For example, cached false and
     * fresh true sets the flag, switches the subtitle to notification_on and calls
     * notifyDataSetChanged; equal values leave the list untouched.
     */
    @SuppressWarnings({ "deprecation" })
    private void refreshNotificationState() {
        boolean enabled = useListenerService ?
                (NotificationListenerServiceImp.getInstance() != null) :
                NotificationAccess.isListenerEnabled(notificationComponent, this);
        if (notificationEnabled != enabled) {
            notificationEnabled = enabled;
            ListView list = (ListView) findViewById(R.id.list);
            BaseAdapter adapter = (BaseAdapter) list.getAdapter();
            ((SettingsAdapter.SettingItem)adapter.getItem(notificationIndex)).subtitleRes = enabled ? R.string.notification_on : R.string.notification_off;
            adapter.notifyDataSetChanged();
        }
    }
    @SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		enableAd(true);
		try {
			// Loads and initialises the AsyncTask class on this thread; any failure is swallowed.
			Class.forName("android.os.AsyncTask"); 
		} catch (Throwable ignore) {
			// ignored
		}
		super.onCreate(savedInstanceState);
		
		// When getRType returns zero or less, the screen still builds but finishes itself 3000 ms
		// later.
		if(new Native().getRType(this) <= 0){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 3*1000);
		}
		
		setTitleText(LockSettings.getString2(this, "key_device_name", getString(R.string.app_name)));

		// Build.VERSION.SDK is a string, so it is parsed before comparing; below API 18, key_hidh
		// is switched on once and stays on.
		if(Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.JELLY_BEAN_MR2
				&& !LockSettings.getBoolean2(SimpleSettings.this, "key_hidh", false)){
			LockSettings.putBoolean(SimpleSettings.this, "key_hidh", true);
		}

		AppLauncher.init(this);
		glSupported = LockSettings.checkSimOperator(this);
		
		// key_first_running stays true until onBackPressed clears it, so kek_new_notify is set on
		// every launch before the first back press.
		boolean isFirstRun = LockSettings.getBoolean2(this, "key_first_running", true);
		if(isFirstRun){ //set new noti value.
			LockSettings.putBoolean(this, "kek_new_notify", true);
		}

		startKeyguardIfEnabled();


        ListView list = (ListView) findViewById(R.id.list);
		findViewById(R.id.title).setOnClickListener(this);

        // Registered here and unregistered in onDestroy; the callback reads the list adapter set
        // further down.
        final SharedPreferences prefs = LockSettings.getPrefs(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
		
		securityOption = LockSettings.getLockType(this);

		// Row order is the display order; each index field is taken as size() - 1 right after its
		// row is added, so optional rows earlier in the list cannot shift it.
		final ArrayList<SettingsAdapter.SettingItem> items = new ArrayList<SettingsAdapter.SettingItem>();
		items.add(new SettingsAdapter.SettingItem(null, SettingsAdapter.ItemType.TYPE_ARROW, R.string.pre_lock_title, -1));
        items.add(new SettingsAdapter.SettingItem(new SettingsAdapter.ToggleOption("key_enable_screen", true), SettingsAdapter.ItemType.TYPE_ARROW, R.string.enable_screen_title, -1));


		// key_enable_wake is only ever forced off here, unless checkSimOperator passed and the
		// device reports GLES 2 on API 14 or higher; it is never set on.
		if(glSupported){
			int glesVer = ((ActivityManager) getSystemService(
					Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().
							reqGlEsVersion;
			// 131072 is 0x20000, the packed form of OpenGL ES 2.0 (major version in the upper 16
			// bits), so supportsGles2 means ES 2.0 or newer on API 14 or higher.
			boolean supportsGles2 = glesVer >= 131072 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	 		if(!supportsGles2){
	 			LockSettings.putBoolean(this, "key_enable_wake", false);		
	 		}
 		}else{
 			LockSettings.putBoolean(this, "key_enable_wake", false);
 		}
		
        items.add(new SettingsAdapter.SettingItem(null, SettingsAdapter.ItemType.TYPE_TEXT, R.string.system_lock, -1));
        items.add(new SettingsAdapter.SettingItem(null, SettingsAdapter.ItemType.TYPE_TEXT, R.string.replace_wallpaper, -1));
        // An optional row; computing indices from size() keeps the later rows addressed correctly
        // whether it is present or not.
        if(LockSettings.isOreoWallpaperEnabled(this)){
	        items.add(new SettingsAdapter.SettingItem(null, SettingsAdapter.ItemType.TYPE_TEXT, R.string.live_wallpaper, -1));
        }
		String security;
		// The value from getPasswordLockMode is used directly as an index, so it must lie within
		// the security_settings array.
		security = getResources().getStringArray(R.array.security_settings)
				[LockSettings.getPasswordLockMode(this, securityOption)];
        items.add(new SettingsAdapter.SettingItem(null, SettingsAdapter.ItemType.TYPE_ARROW,
                R.string.security_settings_title, security));
        securityIndex = items.size() - 1;

		musicPlaying = null != RemoteControlService.getInstance();
        items.add(new SettingsAdapter.SettingItem(null, SettingsAdapter.ItemType.TYPE_COLOR, R.string.music_player, musicPlaying ? R.string.notification_on : R.string.notification_off));
        musicIndex = items.size() - 1;

		// On the listener path, access means a running NotificationListenerServiceImp instance;
		// otherwise the app's own component is checked through NotificationAccess.
		useListenerService = LockSettings.isKitKatOrLater();
		if(useListenerService){
			notificationEnabled = null != NotificationListenerServiceImp.getInstance();
		}else{
			notificationComponent = new ComponentName(getPackageName(), "com.app.free.studio.notifycation.NotificationService");
			notificationEnabled = NotificationAccess.isListenerEnabled(notificationComponent, this);
		}
        items.add(new SettingsAdapter.SettingItem(null, SettingsAdapter.ItemType.TYPE_COLOR, R.string.notification, notificationEnabled ? R.string.notification_on : R.string.notification_off));

        notificationIndex = items.size() - 1;
        items.add(new SettingsAdapter.SettingItem(null, SettingsAdapter.ItemType.TYPE_ARROW, R.string.notification_center, -1));
        items.add(new SettingsAdapter.SettingItem(new SettingsAdapter.ToggleOption("ky_hide_noty", false), SettingsAdapter.ItemType.TYPE_ARROW, R.string.hide_noty_content, -1));
        items.add(new SettingsAdapter.SettingItem(null, SettingsAdapter.ItemType.TYPE_ARROW, R.string.action_settings, -1));
        items.add(new SettingsAdapter.SettingItem(null, SettingsAdapter.ItemType.TYPE_ARROW, R.string.share_to, -1));
        items.add(new SettingsAdapter.SettingItem(null, SettingsAdapter.ItemType.TYPE_ARROW, R.string.rate_this, -1));
	    items.add(new SettingsAdapter.SettingItem(null, SettingsAdapter.ItemType.TYPE_TEXT, R.string.more_app, -1));
        list.setAdapter(new SettingsAdapter(items, this));
        list.setOnItemClickListener(this);

		lockStateHelper = new InterstitialAdHelper();
		try {
			// Starts a permission chain on API 23 and higher: camera first, unless it is granted
			// or key_flash is set; otherwise it goes straight to the overlay check.
			// onRequestPermissionsResult continues the chain.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
						&& !LockSettings.getBoolean2(SimpleSettings.this, "key_flash", false)) {
					requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 1);
				} else {
					requestOverlayPermission();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// useListenerService is assigned above, before the notification row is built; the observer
		// registration below depends on it.
		if(!useListenerService){
			ContentResolver resolver = getContentResolver();
			resolver.registerContentObserver(
					Settings.Secure.getUriFor(Settings.Secure.ACCESSIBILITY_ENABLED), false, settingsObserver);
			resolver.registerContentObserver(
					Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), false, settingsObserver);
		}
	}

	/**
	 * Opens the system overlay-permission page for this package, with a toast, only while
	 * permission is missing; request code 0 gets no special handling in onActivityResult.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestOverlayPermission() {
		if (!Settings.canDrawOverlays(this)) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
			startActivityForResult(intent, 0);
			Toast.makeText(this, R.string.toast_permission, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Once shouldShowRequestPermissionRationale returns false (granted, or denied with no further
	 * prompting), key_flash is stored so onCreate stops asking. The chain then moves to
	 * write-settings (request 20) or, if that is already allowed, to the overlay check.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		try {
			if (!shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
				LockSettings.putBoolean(this, "key_flash", true);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.System.canWrite(getApplicationContext())) {
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
					startActivityForResult(intent, 20);
				} else {
					requestOverlayPermission();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the write-settings page continues to the overlay check whatever the
		// result code.
		if (requestCode == 20) {
			requestOverlayPermission();
		}
	}


	/**
	 * The legacy notification path is covered by settingsObserver, so only the listener path is
	 * rechecked here, together with the music row at musicIndex.
	 */
	@SuppressWarnings("deprecation")
	@Override
    protected void onResume() {
        super.onResume();
        try {
			if(useListenerService){
				boolean enabled = null != NotificationListenerServiceImp.getInstance();
				if(notificationEnabled != enabled){
					refreshNotificationState();
				}
			}
            boolean musicPlayingNow = null != RemoteControlService.getInstance();
			if(musicPlaying != musicPlayingNow){
				boolean playing = null != RemoteControlService.getInstance();
				if(musicPlaying != playing){
                    musicPlaying = playing;
					final ListView list = (ListView) findViewById(R.id.list);
					BaseAdapter adapter = (BaseAdapter)list.getAdapter();
					((SettingsAdapter.SettingItem)adapter.getItem(musicIndex)).subtitleRes = musicPlaying ? R.string.notification_on : R.string.notification_off;
					adapter.notifyDataSetChanged();
				}
			}
			updateLockState(2);
		}catch (Exception e) {
			e.printStackTrace();
		}
    }



	@Override
    protected void onPause() {
		updateLockState(1);
        super.onPause();
    }
	
	/**
	 * Dismisses a showing dialog so its window does not outlive the activity. If the lock screen
	 * is disabled while a password exists, the lock settings are cleared. The observer is
	 * unregistered under the same condition it was registered under.
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			LockSettings.getPrefs(this).unregisterOnSharedPreferenceChangeListener(this);
			dialog = null;

			if(!LockSettings.isScreenEnabled(this) && LockSettings.hasPassword(this)){
				LockSettings.clearLockSettings(this);
			}
			updateLockState(3);
			
			if(!useListenerService){
				getContentResolver().unregisterContentObserver(settingsObserver);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
	private void updateLockState(final int state) {
		if(lockStateHelper != null){
			InterstitialAdHelper helper = lockStateHelper;
		}
	}


	/**
	 * Builds the dialog and its views on the first call, then reconfigures them on every call from
	 * the title, and does nothing while the dialog is already showing. Titles are compared with
	 * string resources: rate, system lock and high priority give message-only prompts, and any
	 * other title gives a text-entry prompt.
	 */
	private synchronized void showDialog(String dialogTitle) {
		try{
			if (dialog == null) {
				dialog = new Dialog(this, R.style.IPhoneDialog);
				View v = getLayoutInflater().inflate(R.layout.customer_dialog, null);
				editText = (EditText) v.findViewById(R.id.edit_text);
				messageView = (TextView) v.findViewById(R.id.message);
				dialog.setContentView(v);
				okButton = (TextView) v.findViewById(R.id.ok);
				cancelButton = (TextView) v.findViewById(R.id.cancel);
				okButton.setOnClickListener(this);
				cancelButton.setOnClickListener(this);
				
				final Window window = dialog.getWindow(); 
				window.setWindowAnimations(R.style.IPhoneAlertDialogWindowAnim);
			}
			
			if (!dialog.isShowing()) {
				// The rate prompt is later recognised in onClick by the OK button's text, not by
				// dialogMessageRes.
				if(dialogTitle.equals(getString(R.string.dlg_rate_title))){
					editText.setVisibility(View.GONE);
					dialogMessageRes = R.string.dlg_msg;
					messageView.setText(dialogMessageRes);
					messageView.setVisibility(View.VISIBLE);
					okButton.setText(R.string.dlg_button_rate);
					cancelButton.setText(R.string.dlg_button_latter);
					
					dialog.setCancelable(true);
				}else if(dialogTitle.equals(getString(R.string.system_lock))){
					editText.setVisibility(View.GONE);
					dialogMessageRes = R.string.disable_system_lock_text;
					messageView.setText(dialogMessageRes);
					messageView.setVisibility(View.VISIBLE);
					okButton.setText(android.R.string.ok);
					cancelButton.setText(android.R.string.cancel);
					
					dialog.setCancelable(true);
				}else if(dialogTitle.equals(getString(R.string.high_priority))){
					dialogMessageRes = R.string.dlg_msg_high_priority;
					messageView.setText(dialogMessageRes);
					messageView.setVisibility(View.VISIBLE);
					editText.setVisibility(View.GONE);
					
					okButton.setText(R.string.ok);
					cancelButton.setText(R.string.cancel);
					
					dialog.setCancelable(false);
				}else{
					dialogMessageRes = R.string.dlg_msg;
					editText.setVisibility(View.VISIBLE);
					messageView.setVisibility(View.GONE);
					
					okButton.setText(R.string.ok);
					cancelButton.setText(R.string.cancel);
					
					dialog.setCancelable(true);
				}
				// Prefills the edit box; a stored empty device name or operator name falls back to
				// the app name or to operatorName. Any other title leaves the box empty.
				String startText = "";
				final SharedPreferences sp = LockSettings.getPrefs(this);
				if(getString(R.string.device_name).equals(dialogTitle)){
					startText = sp.getString("key_device_name", getString(R.string.app_name));
					preferenceKey = "key_device_name";
					if("".equals(startText)){
						startText = getString(R.string.app_name);
					}
				}else if(getString(R.string.operator_name).equals(dialogTitle)){
					startText = sp.getString("key_operator_name", operatorName);
					if("".equals(startText)){
						startText = operatorName;
					}
					preferenceKey = "key_operator_name";
				}else if(getString(R.string.lock_text).equals(dialogTitle)){
					startText = sp.getString("key_lock_text", getString(
							LockSettings.getSlideUnlockTextRes(this)));
					preferenceKey = "key_lock_text";
				}
				
				editText.setText(startText);
				TextView title = (TextView)dialog.findViewById(R.id.title);
				title.setText(dialogTitle);
				dialog.show();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}



    @Override
    public final void onOptionSelected(String option) {
        if(getString(R.string.pre_lock_title).equals(option)){
            // On API 23 and higher without overlay permission, the preview runs as an activity
            // (ScreenOreo only on API 26 exactly); otherwise KeyguardService is started with
            // extra_preview.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(this, Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ScreenOreo.class : ScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, KeyguardService.class);
                intent.putExtra("extra_preview", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startService(intent);
            }
        }else if(getString(R.string.system_lock).equals(option)){
            //alert system lock
            showDialog(getString(R.string.system_lock));
        }else if (getResources().getString(R.string.security_settings_title).equals(option)) {
            Class<?> openActivityClass = SecuritySettings.class;
            // Lock type 0 opens SecuritySettings directly; types 1 and 2 first configure CutView
            // and open the password or pattern verifier. Any other value keeps SecuritySettings.
            switch (LockSettings.getLockType(this)) {
                case 0:
                    openActivityClass = SecuritySettings.class;
                    break;
                case 1:
                    com.app.free.studio.view.CutView.setGlobalOptions(false, 2, false, true, false);
                    openActivityClass = PasswordVerify.class;
                    break;
                case 2:
                    com.app.free.studio.view.CutView.setGlobalOptions(false, 2, false, false, false);
                    LockPatternView.patternVisible = false;
                    openActivityClass = PatternVerify.class;
                    break;
                default:
                    break;
            }
            LockSettings.openActivity(this, openActivityClass, false);

		}else if(getString(R.string.notification_center).equals(option)){
			LockSettings.openActivity(this, NotificationCenter.class, false);
		}else if(getString(R.string.notification).equals(option)){
			if(useListenerService){
				NotificationAccess.requestListenerAccess(this);
			}else {
				NotificationAccess.requestLegacyAccess(this);
			}
		}else if(getString(R.string.action_settings).equals(option)){
			LockSettings.openActivity(this, LockScreenSettings.class, false);
		}
		else if (getResources().getString(R.string.share_to).equals(option)) {
			AppLauncher.shareApp(this);
		} else if (getResources().getString(R.string.rate_this).equals(option)) {
			LockSettings.putBoolean(SimpleSettings.this, "key_rate", true);
			AppLauncher.openRateApp(SimpleSettings.this);
		} else if (getResources().getString(R.string.more_app).equals(option)) {
			AppLauncher.openMoreApps(SimpleSettings.this);
		} else if (getString(R.string.replace_wallpaper).equals(option)) {

				LockSettings.openActivity(SimpleSettings.this, WallpaperSetings.class, false);
		}else if(getString(R.string.music_player).equals(option)){
			// The music row asks for the same notification-listener access as the notification row
			// on newer systems.
			NotificationAccess.requestListenerAccess(this);
		}else if(getString(R.string.live_wallpaper).equals(option)){
			Intent i = new Intent();
			i.putExtra("key_gl_wpaper_style", true);
			i.setClass(SimpleSettings.this, UnlockWSettings.class);
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		else {
			// Unmatched option text becomes the dialog title, which selects text-entry mode for
			// device name, operator name and lock text.
			showDialog(option);
		}
    }
	/**
	 * API 26 and higher require startForegroundService to start a service from here; below that,
	 * plain startService is used.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private void startKeyguardIfEnabled() {
		if (LockSettings.isScreenEnabled(this)) {
			Intent serviceIntent = new Intent(this, KeyguardService.class);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				startForegroundService(serviceIntent);
			} else {
				startService(serviceIntent);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dispatch depends on the row's displayed label, so changing a string resource changes
		// which branch handles the row.
		TextView titleView = (TextView) view.findViewById(R.id.textValue);
		String value = titleView.getText().toString();
		if(value.equals(getString(R.string.mroe_apps))){
		}else  if(value.equals(loveLockTitle)){
			AppLauncher.openApp(this, "com.app.free.studio.love.locker");    
			LockSettings.putBoolean(this, installedKey, true);
		}else{
			navigateWithAd(value);
		}
	}

	/**
	 * The title finishes the activity. OK checks, in order: rate button text, high priority,
	 * system lock, and finally text entry; each earlier match returns before the later ones.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title:
			finish();
			break;
			case R.id.ok:
			dialog.dismiss();
			TextView tv = (TextView) v;
			if(tv.getText().toString().equals(getString(R.string.dlg_button_rate))){
				LockSettings.putBoolean(SimpleSettings.this, "key_rate", true);
				AppLauncher.openRateApp(SimpleSettings.this);
				finish();
				return;
			}
			if(dialogMessageRes == R.string.dlg_msg_high_priority){
				//enable high priority
				Intent i = new Intent(KeyguardService.ACTION_FOREGROUND);
				i.setClass(this, KeyguardService.class);
				startService(i);
				return;
			}
			if(dialogMessageRes == R.string.disable_system_lock_text){
				try{
				    Intent intent = new Intent();
					intent.setAction("android.app.action.SET_NEW_PASSWORD");
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				return;
			}
			// Non-empty input is saved, and a device name also updates the title bar. Empty input
			// stores a default instead, e.g. empty lock text stores the slide-unlock string; a key
			// that matches none of the three stores "".
			if(!"".equals(editText.getText().toString())){
				LockSettings.putString(SimpleSettings.this, preferenceKey, editText.getText().toString());
				if("key_device_name".equals(preferenceKey)){
					TextView title = (TextView)findViewById(R.id.title);
					title.setText(editText.getText().toString());
				}
			}else{
				String value = "";
				if("key_lock_text".equals(preferenceKey)){
					value = getString(LockSettings.getSlideUnlockTextRes(this));
				}else if("key_device_name".equals(preferenceKey)){
					value = getString(R.string.device_name);
				}
				else if("key_operator_name".equals(preferenceKey)){
					value = operatorName;
				}
				LockSettings.putString(SimpleSettings.this, preferenceKey, value);
			}
			break;
			// Cancel on the high-priority prompt turns key_high_priority off and redraws the list;
			// on the rate prompt (dlg_msg with its message visible) it finishes the activity; text
			// entry just closes.
			case R.id.cancel:
			dialog.dismiss();
			if(dialogMessageRes == R.string.dlg_msg_high_priority){
				LockSettings.putBoolean(SimpleSettings.this, "key_high_priority", false);
				final ListView list = (ListView) findViewById(R.id.list);
				((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
				return;
			}
			if(dialogMessageRes == R.string.dlg_msg && messageView.getVisibility() == View.VISIBLE){
				finish();
				return;
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Password or pattern changes recompute the security row's summary at securityIndex. A
	 * key_enable_screen change stops KeyguardService when the lock screen is off, or starts it
	 * through startKeyguardIfEnabled when it is on.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp,
			String key) {
		final ListView list = (ListView) findViewById(R.id.list);
		final BaseAdapter adapter = (BaseAdapter) list.getAdapter();
        if(key.equals("key_password") || key.equals("lock_pattern")){
			securityOption = LockSettings.getLockType(this);
			String security = getResources().getStringArray(R.array.security_settings)
					[LockSettings.getPasswordLockMode(this, securityOption)];
            ((SettingsAdapter.SettingItem)adapter.getItem(securityIndex)).subtitle = security;
            adapter.notifyDataSetChanged();
		}else if(key.equals("key_enable_screen")){
			Intent intent = new Intent();
			intent.setClass(SimpleSettings.this, KeyguardService.class);
			if(!LockSettings.getBoolean2(this, "key_enable_screen", true)){ //is not enable
				stopService(intent);
				if(LockSettings.getScreenTimeOutIndex(this) > 0){
					DevicePolicyManager dpm = (DevicePolicyManager)
							getSystemService(Context.DEVICE_POLICY_SERVICE);
					ComponentName deviceAdmin = new ComponentName(this, AdminReceiver.class);
				}
			}else{
				startKeyguardIfEnabled();
			}
		}
	}
	/**
	 * Before the user has chosen to rate, the first back press only clears key_first_running and
	 * finishes, and later back presses show the rate prompt instead. If any step throws, the
	 * default back behaviour runs.
	 */
	@Override
	public void onBackPressed() {
		try{
			if(!LockSettings.getBoolean2(this, "key_rate", false)){
				boolean isFirstRun = LockSettings.getBoolean2(this, "key_first_running", true);
				if(isFirstRun){
					LockSettings.putBoolean(this, "key_first_running", false);
					finish();
				}else{
					showDialog(getString(R.string.dlg_rate_title));	
				}
			}else{
				finish();
			}
		}catch(Exception ex){
			ex.printStackTrace();
			super.onBackPressed();
		}
	}
}
