/*
 * Builds the lock-screen app's main settings list, choosing which rows appear from device checks,
 * and reacts to row taps and to preference changes. A tapped row's text is passed to
 * navigateWithAd, and onOptionSelected maps such a text key to a sub-screen, a service intent, an
 * external page or the shared dialog. One Dialog instance is reused for several purposes:
 * showDialog records what it is showing in dialogMessageRes and pendingPrefKey, and onClick reads
 * those fields to decide what OK and Cancel do. For that reason showDialog must set the dialog up
 * before its buttons are used. Preference changes rewrite row subtitles in place or start and stop
 * KeyguardService.
 */
package com.app.free.studio.settings;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsAdapter;
import com.app.free.studio.customer.SettingsAdapter.ItemType;
import com.app.free.studio.customer.SettingsAdapter.SettingItem;
import com.app.free.studio.customer.SettingsAdapter.ToggleOption;
import com.app.free.studio.lockscreen.AdminReceiver;
import com.app.free.studio.lockscreen.AppLauncher;
import com.app.free.studio.lockscreen.InterstitialAdHelper;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.notifycation.NotificationAccess;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.view.CutView;
import com.app.free.studio.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own preference listener, dialog button listener and list item listener, so
 * all three kinds of event land in the methods below.
 */
public class LockScreenSettings extends BaseSettingsActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Created on the first showDialog call and reused afterwards; onDestroy dismisses it and drops
     * the reference.
     */
    private Dialog dialog;
    /**
     * The dialog's text field and message view are looked up once, together with the dialog, and
     * switched between visible and gone for each dialog kind.
     */
    private EditText editText;
    /**
     * Result of LockSettings.checkSimOperator; gates the wake row and, below Oreo, the butterfly
     * row.
     */
    private boolean supportsWake;
    private TextView messageView;
    private String photoItemTitle = "";
    private String patternPhotoTitle = "";
    /**
     * Network operator name from TelephonyManager, left empty when that service is unavailable;
     * used as the operator dialog's fallback text.
     */
    private String operatorName = "";
    /**
     * Preference that the dialog text is written to on OK. Only the device name, operator name and
     * lock text titles set it, so any other edit dialog keeps the key from the previous one.
     */
    private String pendingPrefKey = "";
    /**
     * Marks which dialog kind is showing; onClick compares it with the message resources to choose
     * the OK and Cancel actions.
     */
    private int dialogMessageRes = R.string.dlg_msg;
    /**
     * True while a high-priority confirmation is scheduled or showing, so repeated change
     * callbacks do not queue it twice; OK and Cancel clear it.
     */
    private boolean highPriorityPending = false;
    private Handler myHandler = new Handler();
    /**
     * Row text compared in onItemClick; the interestKey preference is set to true when that row is
     * tapped.
     */
    private String loveLockTitle = "Love Lock Screen";
    private String interestKey = "key_has_intreste_6";
    private InterstitialAdHelper lockStateHelper;
    /**
     * Adapter positions of the sound and animation rows, recorded while the list is built so that
     * subtitle updates can find them later.
     */
    private int unlockSoundIndex;
    private int unlockAnimationIndex;
	/**
	 * Lock type from LockSettings.getLockType, read again when the password or pattern preference
	 * changes.
	 */
	private int securityStyle = 0;
	
	
	/**
	 * Delays the high-priority dialog by 300 ms; onSharedPreferenceChanged removes any queued run
	 * before posting a new one.
	 */
	private Handler highPriorityHandler = new Handler();
	   
	private TextView okButton, cancelButton;
    /**
     * Ten raw sound resources; here only the array length is used, as the cutoff for naming the
     * unlock sound.
     */
    public static final int[] ringSounds = {
              R.raw.ring_01, R.raw.ring_02, R.raw.ring_03, R.raw.ring_04, R.raw.ring_05,
              R.raw.ring_06, R.raw.ring_07, R.raw.ring_08, R.raw.ring_09, R.raw.ring_10
         };
    
    /**
     * Set from LockSettings.isKitKatOrLater in onCreate; picks between the listener and legacy
     * notification access requests.
     */
    private boolean notificationStyleEnabled;

    /**
     * Posted by highPriorityHandler; opens the dialog in its non-cancelable high-priority form.
     */
    private Runnable highPriority = new Runnable() {

        @Override
        public void run() {
            showDialog(getString(R.string.high_priority));
        }
    };
    private int unlockAnimationStyle;
    
    public LockScreenSettings() {
		new ComponentName(
                "com.app.free.studio.os.locker",
                "com.app.free.studio.notifycation.NotificationService");
	}

    private Integer[] titles = new Integer[]{
            R.string.security_settings_title,
            R.string.lock_style_select,
            R.string.pin_size,
            R.string.slide_style,
            R.string.title_unlock_sound_setings,
            R.string.unlock_animation,
            R.string.notification_center,
            R.string.widget,
            R.string.replace_wallpaper,
            R.string.customer_color,
              R.string.text_size,
              R.string.text_font,
            R.string.display,
            R.string.more,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        setTitleText(LockSettings.getString2(this,
                "key_device_name", getString(R.string.action_settings)));

        supportsWake = LockSettings.checkSimOperator(this);
        ListView list = findViewById(R.id.list);
        SharedPreferences prefs = LockSettings.getPrefs(this);
        // Registered here and unregistered in onDestroy, so subtitle updates run only while this
        // activity exists.
        prefs.registerOnSharedPreferenceChangeListener(this);
        String storedPassword = prefs.getString("key_password", "");
        int passwordSet = "".equals(storedPassword) ? 0 : 1;
        int index = LockSettings.getIosStyle(this);
        int soundIndex = LockSettings.getUnlockSoundType(this);
        int slideStyle = LockSettings.getSlideStyle(this);
        unlockAnimationStyle = LockSettings.getUnlockAnimationStyle(this);
        securityStyle = LockSettings.getLockType(this);
        List<SettingItem> items = new ArrayList<SettingItem>();
        // The wake row needs the SIM check, OpenGL ES 2.0 or newer (0x20000 holds major version 2
        // in the high 16 bits) and API 14, and its toggle defaults to on only from KitKat. In
        // every other case key_enable_wake is forced to false, so a previously stored true is
        // overwritten while the row is hidden.
        if (supportsWake) {
            ActivityManager activityManager = ((ActivityManager) getSystemService(
                    ACTIVITY_SERVICE));
            int glEsVersion = activityManager.getDeviceConfigurationInfo().reqGlEsVersion;
            if (glEsVersion >= 0x20000 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                items.add(new SettingItem(new ToggleOption("key_enable_wake",
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT), ItemType.TYPE_ARROW,
                        R.string.enable_water, -1));
            } else {
                LockSettings.putBoolean(this, "key_enable_wake", false);
            }
        } else {
            LockSettings.putBoolean(this, "key_enable_wake", false);
        }
        items.add(new SettingItem(new ToggleOption("key_enable_animation", true),
                ItemType.TYPE_ARROW, R.string.live_animation,
                -1));
        // The butterfly row needs the same SIM check and a release below Oreo.
        if (supportsWake && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            items.add(new SettingItem(new ToggleOption("key_enable_butter", true), ItemType.TYPE_ARROW,
                    R.string.butterfly, -1));
        }
        // These text rows carry titles that onOptionSelected matches to open the color, font,
        // size, pin size, display, more and notification center screens.
        items.add(new SettingItem(null, ItemType.TYPE_TEXT, R.string.customer_color,
                -1));
        items.add(new SettingItem(null, ItemType.TYPE_TEXT, R.string.text_font,
                -1));
        items.add(new SettingItem(null, ItemType.TYPE_TEXT, R.string.text_size,
                -1));
        items.add(new SettingItem(null, ItemType.TYPE_TEXT, R.string.pin_size,
                -1));
        items.add(new SettingItem(null, ItemType.TYPE_TEXT, R.string.display,
                -1));
        items.add(new SettingItem(null, ItemType.TYPE_TEXT, R.string.more, -1));
        items.add(new SettingItem(null, ItemType.TYPE_ARROW, R.string.notification_center,
                -1));

        items.add(new SettingItem(null, ItemType.TYPE_ARROW, R.string.lock_text, -1));
        items.add(new SettingItem(null, ItemType.TYPE_ARROW, R.string.operator_name,
                -1));
        items.add(new SettingItem(null, ItemType.TYPE_TEXT, R.string.device_name, -1));
        items.add(new SettingItem(new ToggleOption("enable_vibtate", false), ItemType.TYPE_SWITCH,
                R.string.enable_vibrator, -1));
        String soundName;
        // Sound indexes above the ten ring sounds all get one fixed label: an index of 12 gives
        // "Ring_" + (10 + 1) = "Ring_11", while an index of 3 takes entry 3 of the unlock_sound
        // array.
        if (soundIndex > ringSounds.length) {
             soundName = "Ring_" + (ringSounds.length + 1);
        } else {
             soundName = getResources().getStringArray(R.array.unlock_sound)[soundIndex];
        }
        items.add(new SettingItem(null, ItemType.TYPE_COLOR,
                R.string.title_unlock_sound_setings, soundName));
        // The row was just appended, so its position is the list size minus one;
        // onSharedPreferenceChanged uses it for key_unlokc_sound.
        unlockSoundIndex = items.size() - 1;
        // The name is looked up even on Oreo and later, where the row itself is not added.
        String animationName = getResources().getStringArray(R.array.unlock_animation)[unlockAnimationStyle];
        if (LockSettings.isBeforeOreo()) {
            items.add(new SettingItem(null, ItemType.TYPE_SWITCH,
                    R.string.unlock_animation, animationName));
            // The index is set only when the row exists; an animation-style change updates it
            // only then.
            unlockAnimationIndex = items.size() - 1;
        }
        String[] settings = getResources().getStringArray(R.array.security_settings);
        int passwordLockMode = LockSettings.getPasswordLockMode(this, securityStyle);
        // Both photo titles are built at runtime, the second from the last security_settings
        // entry, and onOptionSelected compares keys against these exact strings. The rows are
        // added with View.GONE as their last argument.
        photoItemTitle = "Pin " + getString(R.string.photo);
        patternPhotoTitle = settings[settings.length - 1] + " " + getString(R.string.photo);
        items.add(new SettingItem(null, ItemType.TYPE_ARROW,
                photoItemTitle, -1, View.GONE));
        items.add(new SettingItem(null, ItemType.TYPE_ARROW,
                patternPhotoTitle, -1, View.GONE));
        // Toggle rows pair a preference key with its default value; for example
        // key_pattern_insivible starts true and key_number starts false.
        items.add(new SettingItem(new ToggleOption("key_pattern_insivible", true),
                ItemType.TYPE_ARROW, R.string.pattern_invisible, -1));

        items.add(new SettingItem(new ToggleOption("key_number", false), ItemType.TYPE_ARROW,
                R.string.random_pin, -1));
        items.add(new SettingItem(new ToggleOption("key_24_time_format", true), ItemType.TYPE_SWITCH,
                R.string.time_format_title, -1));
        items.add(new SettingItem(new ToggleOption("key_use_system_status_bar", false), ItemType.TYPE_SWITCH,
                R.string.use_system_status_bar, -1));
        items.add(new SettingItem(new ToggleOption("key_high_priority", false), ItemType.TYPE_SWITCH,
                R.string.high_priority, -1));
        // The adapter holds these same SettingItem objects; onSharedPreferenceChanged edits their
        // subtitles and then calls notifyDataSetChanged.
        SettingsAdapter adapter = new SettingsAdapter(items, this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            operatorName = telephonyManager.getNetworkOperatorName();
        }

		lockStateHelper = new InterstitialAdHelper();
        notificationStyleEnabled = LockSettings.isKitKatOrLater();
    }

	@Override
	protected void onResume() {
		super.onResume();
		try {
			notifyLockState(2);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		notifyLockState(1);
		super.onPause();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception here is printed, and the cleanup steps after the failing one are skipped.
        try {
            // The dialog is dismissed before the activity goes away so its window is not left
            // attached to a destroyed activity.
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            LockSettings.getPrefs(this).unregisterOnSharedPreferenceChangeListener(this);
            dialog = null;
            // Leaving this screen with the lock screen disabled while a password is stored clears
            // the lock settings through LockSettings.clearLockSettings.
            if (!LockSettings.isScreenEnabled(this) && LockSettings.hasPassword(this)) {
                LockSettings.clearLockSettings(this);
            }
			notifyLockState(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private void notifyLockState(int state) {
		if (lockStateHelper != null) {
			// no action is taken for the state change
			InterstitialAdHelper helper = lockStateHelper;
		}
	}

    /**
     * Synchronized and built once: the first call inflates customer_dialog, finds its views and
     * wires OK and Cancel to onClick. A call while the dialog is already showing changes nothing,
     * so the earlier dialog stays. The title text picks one of four setups: rate, system lock,
     * high priority, or text entry for any other title.
     */
    private synchronized void showDialog(String dialogTitle) {
        try {
            if (dialog == null) {
                dialog = new Dialog(this, R.style.IPhoneDialog);
                View view = getLayoutInflater().inflate(R.layout.customer_dialog, null);
                editText = view.findViewById(R.id.edit_text);
                messageView = view.findViewById(R.id.message);
                dialog.setContentView(view);
                okButton = view.findViewById(R.id.ok);
                cancelButton = view.findViewById(R.id.cancel);
                okButton.setOnClickListener(this);
                cancelButton.setOnClickListener(this);
                Window window = dialog.getWindow();
                window.setWindowAnimations(R.style.IPhoneAlertDialogWindowAnim);
            }
            if (!dialog.isShowing()) {
                EditText editView = editText;
                // Rate dialog: message only, with rate and later buttons; onClick tells it apart
                // by the OK button text.
                if (dialogTitle.equals(getString(R.string.dlg_rate_title))) {
                    editView.setVisibility(View.GONE);
                    dialogMessageRes = R.string.dlg_msg;
                    messageView.setText(dialogMessageRes);
                    messageView.setVisibility(View.VISIBLE);
                    okButton.setText(R.string.dlg_button_rate);
                    cancelButton.setText(R.string.dlg_button_latter);
                    dialog.setCancelable(true);
                } else if (dialogTitle.equals(getString(R.string.system_lock))) {
                    editView.setVisibility(View.GONE);
                    dialogMessageRes = R.string.disable_system_lock_text;
                    messageView.setText(dialogMessageRes);
                    messageView.setVisibility(View.VISIBLE);
                    okButton.setText(android.R.string.ok);
                    cancelButton.setText(android.R.string.cancel);
                    dialog.setCancelable(true);
                } else if (dialogTitle.equals(getString(R.string.high_priority))) {
                    dialogMessageRes = R.string.dlg_msg_high_priority;
                    messageView.setText(dialogMessageRes);
                    messageView.setVisibility(View.VISIBLE);
                    editView.setVisibility(View.GONE);
                    okButton.setText(R.string.ok);
                    cancelButton.setText(R.string.cancel);
                    dialog.setCancelable(false);
                } else {
                    dialogMessageRes = R.string.dlg_msg;
                    editView.setVisibility(View.VISIBLE);
                    messageView.setVisibility(View.GONE);
                    okButton.setText(R.string.ok);
                    cancelButton.setText(R.string.cancel);
                    dialog.setCancelable(true);
                }

                // Prefill: device name and operator name fall back to the app name and the network
                // operator name, both when unset and when stored empty, while lock text falls back
                // only when unset. Any other title starts with an empty field and leaves
                // pendingPrefKey as it was.
                String content = "";
                SharedPreferences prefs = LockSettings.getPrefs(this);
                if (getString(R.string.device_name).equals(dialogTitle)) {
                    content = prefs.getString("key_device_name",
                            getString(R.string.app_name));
                    pendingPrefKey = "key_device_name";
                    if ("".equals(content)) {
                        content = getString(R.string.app_name);
                    }
                } else if (getString(R.string.operator_name).equals(dialogTitle)) {
                    content = prefs.getString("key_operator_name",
                            operatorName);
                    if ("".equals(content)) {
                        content = operatorName;
                    }
                    pendingPrefKey = "key_operator_name";
                } else if (getString(R.string.lock_text).equals(dialogTitle)) {
                    content = prefs.getString("key_lock_text",
                            getString(LockSettings.getSlideUnlockTextRes(this)));
                    pendingPrefKey = "key_lock_text";
                }
                editView.setText(content);
                // The title view is looked up inside the dialog's content, not in the activity
                // layout.
                TextView title = dialog.findViewById(R.id.title);
                title.setText(dialogTitle);
                dialog.show();
            }
        } catch (Exception e) {
            // A failure while building or showing is only printed, so no dialog appears.
            e.printStackTrace();
        }
    }

	@Override
	public final void onOptionSelected(String key) {
        if (getString(R.string.app_name).equals(key)) {
            openActivity(SimpleSettings.class);
        } else if (getString(R.string.pre_lock_title).equals(key)) {
            // Starts KeyguardService with extra_preview set to true instead of opening an
            // activity.
            Intent intent = new Intent(this, KeyguardService.class);
            intent.putExtra("extra_preview", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(intent);
        } else if (getString(R.string.system_lock).equals(key)) {
            showDialog(getString(R.string.system_lock));
        } else if (getResources().getString(R.string.security_settings_title)
            .equals(key)) {
            Class targetClass = SecuritySettings.class;
            int lockType = LockSettings.getLockType(this);
			// Lock type 0 opens SecuritySettings, 1 opens PasswordVerify and 2 opens PatternVerify
			// with the pattern hidden; any other value keeps SecuritySettings. The static CutView
			// options are set before the screen opens.
			switch (lockType) {
				case 0:
					targetClass = SecuritySettings.class;
					break;
				case 1:
					CutView.setGlobalOptions(false, 2, false, true, false);
					targetClass = PasswordVerify.class;
					break;
				case 2:
					CutView.setGlobalOptions(false, 2, false, false, false);
					LockPatternView.patternVisible = false;
					targetClass = PatternVerify.class;
					break;
				default:
					break;
			}
            LockSettings.openActivity(this, targetClass, false);
        } else if (photoItemTitle.equals(key)) {
            // The pin and pattern photo screens share PhotoSettings and differ only in the CutView
            // options, read from key_default or key_pattern_default with 2 when unset.
            CutView.setGlobalOptions(true,
                LockSettings.getInt2(this, "key_default", 2),
                false, true, true);
            LockSettings.openActivity(this, PhotoSettings.class, false);
        } else if (patternPhotoTitle.equals(key)) {
            CutView.setGlobalOptions(true,
                LockSettings.getInt2(this, "key_pattern_default", 2),
                false, false, false);
            LockSettings.openActivity(this, PhotoSettings.class, false);
        } else if (getString(R.string.pin_size).equals(key)) {
            LockSettings.openActivity(this, PinSizeSettings.class, false);
        } else if (getString(R.string.title_unlock_sound_setings).equals(key)) {
            LockSettings.openActivity(this, UnlockSoundSettings.class, false);
        } else if (getString(R.string.unlock_animation).equals(key)) {
            LockSettings.openActivity(this, UnlockAnimaton.class, false);
        } else if (getString(R.string.notification_center).equals(key)) {
            LockSettings.openActivity(this, NotificationCenter.class, false);
        } else if (getResources().getString(R.string.share_to).equals(key)) {
            AppLauncher.shareApp(this);
        } else if (getResources().getString(R.string.rate_this).equals(key)) {
            // key_rate is recorded before the store page opens, as the rate dialog's OK button
            // also does.
            LockSettings.putBoolean(this, "key_rate", true);
            AppLauncher.openRateApp(this);
        } else if (getResources().getString(R.string.more_app).equals(key)) {
            AppLauncher.openMoreApps(this);
        } else if (getString(R.string.replace_wallpaper).equals(key)) {
            LockSettings.openActivity(this, WallpaperSetings.class, false);
        } else if (getString(R.string.customer_color).equals(key)) {
            LockSettings.openActivity(this, ColorSettings.class, false);
        } else if (getString(R.string.text_size).equals(key)) {
            LockSettings.openActivity(this, TextSizeSettings.class, false);
        }  else if (getString(R.string.text_font).equals(key)) {
            LockSettings.openActivity(this, TextFontSelect.class, false);
        } else if (getString(R.string.notification).equals(key)) {
            // KitKat and later request notification listener access; older releases use the legacy
            // request.
            if (notificationStyleEnabled) {
                NotificationAccess.requestListenerAccess(this);
            }  else {
                NotificationAccess.requestLegacyAccess(this);
            }
        } else if (getString(R.string.display).equals(key)) {
            LockSettings.openActivity(this, DisplaySettings.class, false);
        } else if (getString(R.string.more).equals(key)) {
            LockSettings.openActivity(this, MoreSettings.class, false);
        } else if (!getString(R.string.theme_select).equals(key)) {
            showDialog(key);
        }

    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The key is the row's textValue text. The mroe_apps row does nothing, and the
        // loveLockTitle row opens its market page and sets interestKey without going through
        // navigateWithAd.
        TextView textView = view.findViewById(R.id.textValue);
        String key = textView.getText().toString();
        if (!key.equals(getString(R.string.mroe_apps))) {
            if (key.equals(loveLockTitle)) {
                AppLauncher.openMarketPage(this, "com.app.free.studio.love.locker");
                LockSettings.putBoolean(this, interestKey, true);
                return;
            }
            navigateWithAd(key);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the title closes the screen.
            case R.id.title:
                finish();
                break;
            case R.id.ok:
                // OK dismisses first and clears highPriorityPending, then acts according to the
                // dialog kind.
                dialog.dismiss();
                highPriorityPending = false;
                // The rate dialog is recognized by the OK button text that showDialog set.
                if (((TextView) view).getText().toString()
                        .equals(getString(R.string.dlg_button_rate))) {
                    LockSettings.putBoolean(this, "key_rate", true);
                    AppLauncher.openRateApp(this);
                    finish();
                } else {
                    // High-priority OK starts KeyguardService with ACTION_FOREGROUND;
                    // key_high_priority stays true.
                    if (dialogMessageRes == R.string.dlg_msg_high_priority) {
                        Intent foregroundIntent = new Intent(KeyguardService.ACTION_FOREGROUND);
                        foregroundIntent.setClass(this, KeyguardService.class);
                        startService(foregroundIntent);
                        return;
                    }
                    // "android.app.action.SET_NEW_PASSWORD" is the platform action for choosing a
                    // screen lock; if no screen handles it, the exception is caught and printed.
                    if (dialogMessageRes == R.string.disable_system_lock_text) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.app.action.SET_NEW_PASSWORD");
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    // Non-empty text is saved under pendingPrefKey. A new device name also
                    // replaces the screen title at once, because setTitleText ran only in
                    // onCreate.
                    if (!"".equals(editText.getText().toString())) {
                        LockSettings.putString2(this, pendingPrefKey,
                                editText.getText().toString());
                        if ("key_device_name".equals(pendingPrefKey)) {
                            TextView title = (TextView) findViewById(R.id.title);
                            title.setText(editText.getText().toString());
                        }
                    } else {
                        // Empty text stores a default instead: lock text gets the slide-unlock
                        // text, device name the device_name string and operator name the network
                        // operator name; any other key stores an empty string.
                        String defaultValue = "";
                        if ("key_lock_text".equals(pendingPrefKey)) {
                            defaultValue = getString(LockSettings.getSlideUnlockTextRes(this));
                        } else if ("key_device_name".equals(pendingPrefKey)) {
                            defaultValue = getString(R.string.device_name);
                        } else if ("key_operator_name".equals(pendingPrefKey)) {
                            defaultValue = operatorName;
                        }
                        LockSettings.putString2(this, pendingPrefKey,
                                defaultValue);
                    }
                }
                break;
            case R.id.cancel:
                dialog.dismiss();
                highPriorityPending = false;
                // Cancelling the high-priority dialog writes key_high_priority as false and
                // redraws the list so its switch reflects the stored value.
                if (dialogMessageRes == R.string.dlg_msg_high_priority) {
                    LockSettings.putBoolean(this,
                            "key_high_priority", false);

                    ListView list = findViewById(R.id.list);
                    BaseAdapter adapter = (BaseAdapter) list.getAdapter();
                    adapter.notifyDataSetChanged();
                } else if (dialogMessageRes == R.string.dlg_msg
                        && messageView.getVisibility() == View.VISIBLE) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        ListView list = findViewById(R.id.list);
        BaseAdapter adapter = (BaseAdapter) list.getAdapter();
        // Password and pattern changes rewrite the first row's subtitle with the security_settings
        // entry at getPasswordLockMode's index.
        if (key.equals("key_password")
                || key.equals("lock_pattern")) {
            securityStyle = LockSettings.getLockType(this);
            String[] settings = getResources().getStringArray(R.array.security_settings);
            int passwordLockMode = LockSettings.getPasswordLockMode(this, securityStyle);
            String label = settings[passwordLockMode];
            SettingItem item = (SettingItem) adapter.getItem(0);
            item.subtitle = label;
            adapter.notifyDataSetChanged();
        } else if (key.equals("key_ios_style")) {
            // Style changes also write into the first row, taking the lock_style entry for the
            // stored style.
            int style = LockSettings.getIosStyle(this);
            String styleName = getResources().getStringArray(R.array.lock_style)[style];
            SettingItem item = (SettingItem) adapter.getItem(0);
            item.subtitle = styleName;
            adapter.notifyDataSetChanged();
        } else if (key.equals("key_unlokc_sound")) {
            // Same labeling as in onCreate, written to the row at unlockSoundIndex.
            int soundIndex = LockSettings.getUnlockSoundType(this);
            String soundName;
            if (soundIndex > ringSounds.length) {
                soundName = "Ring_" + (ringSounds.length + 1);
            } else {
                soundName = getResources().getStringArray(R.array.unlock_sound)[soundIndex];
            }
            SettingItem item = (SettingItem) adapter.getItem(unlockSoundIndex);
            item.subtitle = soundName
                    ;
            adapter.notifyDataSetChanged();
        } else if (key.equals("key_unlock_animation_style") && LockSettings.isBeforeOreo()) {
            unlockAnimationStyle = LockSettings.getUnlockAnimationStyle(
                    this);
            String animationName = getResources().getStringArray(R.array.unlock_animation)[unlockAnimationStyle];
            SettingItem item = (SettingItem) adapter.getItem(unlockAnimationIndex);
            item.subtitle = animationName
                    ;
            adapter.notifyDataSetChanged();
        } else if (key.equals("key_time_format")) {
            // nothing to refresh for the time format
        } else if (key.equals("key_high_priority")) {
            // Switching on marks a dialog as pending and posts it 300 ms later, after removing any
            // queued copy; while it is pending, further on events are ignored.
            if (LockSettings.getBoolean2(this, "key_high_priority", false)) {
                if (!highPriorityPending) {
                    highPriorityPending = true;
                    highPriorityHandler.removeCallbacks(highPriority);
                    highPriorityHandler.postDelayed(highPriority, 300);
                }
            } else {
                // Switching off sends ACTION_BACKGROUND on API 18 and later and ACTION_FOREGROUND
                // before it; Build.VERSION.SDK is a string, hence Integer.valueOf.
                Intent intent = new Intent();
                intent.setClass(this, KeyguardService.class);
                if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent.setAction(KeyguardService.ACTION_BACKGROUND);
                } else {
                    intent.setAction(KeyguardService.ACTION_FOREGROUND);
                }
                startService(intent);
            }
        } else if (key.equals("key_enable_screen")) {
            Intent intent = new Intent();
            intent.setClass(this, KeyguardService.class);
            // The lock screen defaults to enabled: false stops KeyguardService and true starts it.
            boolean enabled = LockSettings.getBoolean2(this, "key_enable_screen", true);
            if (!enabled) {
                stopService(intent);
                int timeout = LockSettings.getScreenTimeOutIndex(this);
                if (timeout > 0) {
                    DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                    ComponentName componentName = new ComponentName(this, AdminReceiver.class);
                }
            } else {
                startService(intent);
            }
        }
    }
}
