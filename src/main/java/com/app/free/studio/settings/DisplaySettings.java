/*
 * Shows the lock-screen display toggles in a list handled by SettingsAdapter. Each row is a
 * ToggleOption that pairs a preference key with its default value. Two rows are added only when
 * the device passes LockSettings.checkSimOperator and also has telephony or high density,
 * respectively. No item click listener is set on the list here, and only the back target is
 * handled in onOptionSelected.
 */
package com.app.free.studio.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.app.free.studio.customer.SettingsAdapter;
import com.app.free.studio.customer.SettingsAdapter.ItemType;
import com.app.free.studio.customer.SettingsAdapter.SettingItem;
import com.app.free.studio.customer.SettingsAdapter.ToggleOption;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import java.util.ArrayList;

public class DisplaySettings extends BaseSettingsActivity {
	private ListView listView;
	private SettingsAdapter itemAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackTarget(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.display));
		listView = (ListView) findViewById(R.id.list);
		ArrayList<SettingItem> itemList = new ArrayList<>();
		// The camera row is the only TYPE_TEXT entry; every toggle here defaults to true except
		// key_eme.
		itemList.add(new SettingItem(new ToggleOption("key_enable_camera", true),
				ItemType.TYPE_TEXT, R.string.screenlocker_camera, -1));
	
		itemList.add(new SettingItem(new ToggleOption("key_battery_display",
				true), ItemType.TYPE_SWITCH, R.string.battery, -1));
		itemList.add(new SettingItem(new ToggleOption("key_battery_percent",
				true), ItemType.TYPE_SWITCH, R.string.battery_percent, -1));
		itemList.add(new SettingItem(new ToggleOption("key_signal_display",
				true), ItemType.TYPE_SWITCH, R.string.signal, -1));
		itemList.add(new SettingItem(new ToggleOption("key_operator_display",
				true), ItemType.TYPE_SWITCH, R.string.operator_name, -1));
		itemList.add(new SettingItem(new ToggleOption("key_wifi_display", true),
				ItemType.TYPE_SWITCH, R.string.wifi_display, -1));
		itemList.add(new SettingItem(new ToggleOption("key_clock_display",
				true), ItemType.TYPE_SWITCH, R.string.clock, -1));
		itemList.add(new SettingItem(new ToggleOption("key_date_display", true),
				ItemType.TYPE_SWITCH, R.string.date, -1));
		itemList.add(new SettingItem(new ToggleOption("key_unlock_text_display",
				true), ItemType.TYPE_SWITCH, R.string.lock_text, -1));
		// The emergency row needs both the SIM operator check and the telephony feature, so a
		// device without telephony never shows it.
		if (LockSettings.checkSimOperator(this)
				&& getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_TELEPHONY)) {
			itemList.add(new SettingItem(
					new ToggleOption("key_eme", false),
					ItemType.TYPE_ARROW, R.string.btn_eme_text, -1));
		}
		if (LockSettings.checkSimOperator(this)
				&& LockSettings.isHighDensity(this)) {
			// This row uses the constructor that takes a literal label, built from "Pin " plus the
			// letter string, and an extra View.GONE argument.
			itemList.add(new SettingItem(new ToggleOption("key_draw_let", true),
					ItemType.TYPE_ARROW, "Pin " + this.getString(R.string.letter), -1, View.GONE));
		}
		itemAdapter = new SettingsAdapter(itemList, this);
		listView.setAdapter(itemAdapter);
	}

	@Override
	public final void onOptionSelected(String text) {
		// Any other text is ignored.
		if (getString(R.string.app_name).equals(text)) {
			openActivity(LockScreenSettings.class);
		}
	}
	
}
