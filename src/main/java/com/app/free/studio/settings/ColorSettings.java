/*
 * Lists eight lock-screen elements with their stored colors and lets the user pick a new color for
 * one of them. Tapping a row records its position and current color in selectedPosition and
 * selectedColor, and passes the row text to navigateWithAd. onOptionSelected then either goes back
 * or opens a ColorPickerDialog seeded with selectedColor. A color confirmed with OK, or reported
 * through onColorChanged, goes to saveColor, which writes it into the row and into LockSettings
 * under the key for selectedPosition.
 */
package com.app.free.studio.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsAdapter;
import com.app.free.studio.customer.SettingsAdapter.ItemType;
import com.app.free.studio.customer.SettingsAdapter.SettingItem;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import java.util.ArrayList;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class ColorSettings extends BaseSettingsActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		ColorPickerDialog.OnColorChangedListener {
	private ListView listView;
	private SettingsAdapter itemAdapter;
	private ColorPickerDialog colorPicker;
	/**
	 * Shared by the click handler, the picker builder and saveColor; both stay 0 until a row is
	 * tapped.
	 */
	private int selectedColor, selectedPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The back target is set before super.onCreate, because the base class reads it
		// while it builds the screen.
		setBackTarget(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.customer_color));
		listView = (ListView) findViewById(R.id.list);
		ArrayList<SettingItem> itemList = new ArrayList<>();
		// Row order here is the position order that saveColor maps to preference keys, so adding
		// or moving a row needs the same change there. Each stored color defaults to white, except
		// the lock text, which defaults to gray.
		itemList.add(new SettingItem(null, ItemType.TYPE_SWITCH, R.string.clock,
				-1, 0, LockSettings.getInt2(this, "key_clock_color", Color.WHITE)));
		itemList.add(new SettingItem(null, ItemType.TYPE_SWITCH, R.string.date,
				-1, 0, LockSettings.getInt2(this, "key_date_color", Color.WHITE)));
		itemList.add(new SettingItem(null, ItemType.TYPE_SWITCH,
				R.string.lock_text, -1, 0, LockSettings.getInt2(this,
				"key_unlock_text_color", Color.GRAY)));
		itemList.add(new SettingItem(null, ItemType.TYPE_SWITCH,
				R.string.operator_name, -1, 0, LockSettings.getInt2(this,
				"key_operator_text_color", Color.WHITE)));
		itemList.add(new SettingItem(null, ItemType.TYPE_SWITCH,
				R.string.battery_percent, -1, 0, LockSettings.getInt2(this,
				"key_battery_color", Color.WHITE)));
		itemList.add(new SettingItem(null, ItemType.TYPE_SWITCH,
				R.string.pin_num, -1, 0, LockSettings.getInt2(this,
				"key_pin_num_color", Color.WHITE)));
		itemList.add(new SettingItem(null, ItemType.TYPE_SWITCH,
				R.string.pin_or_pattern, -1, 0, LockSettings.getInt2(this,
				"key_pin_pattern_color", Color.WHITE)));
		itemList.add(new SettingItem(null, ItemType.TYPE_SWITCH,
				R.string.notification, -1, 0, LockSettings.getInt2(this,
				"key_notification_color", Color.WHITE)));
		itemAdapter = new SettingsAdapter(itemList, this);
		listView.setAdapter(itemAdapter);
		listView.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedPosition = position;
		// The row's extra field carries its color, the same field that saveColor overwrites.
		selectedColor = ((SettingItem) itemAdapter.getItem(selectedPosition)).extra;
		TextView title = (TextView) view.findViewById(R.id.textValue);
		this.navigateWithAd(title.getText().toString());
	}
	private void saveColor(int newColor) {
		((SettingItem) itemAdapter.getItem(selectedPosition)).extra = newColor;
		String key = "key_clock_color";
		switch (selectedPosition) {
		// A position outside 0–7 falls through to case 0 and writes the clock color; for example,
		// position 2 selects key_unlock_text_color.
		default:
		case 0:
			key = "key_clock_color";
			break;
		case 1:
			key = "key_date_color";
			break;
		case 2:
			key = "key_unlock_text_color";
			break;
		case 3:
			key = "key_operator_text_color";
			break;
		case 4:
			key = "key_battery_color";
			break;
		case 5:
			key = "key_pin_num_color";
			break;
		case 6:
			key = "key_pin_pattern_color";
			break;
		case 7:
			key = "key_notification_color";
			break;
		}
		LockSettings.putInt(this, key, newColor);
		itemAdapter.notifyDataSetChanged();
	}
	@Override
	public final void onColorChanged(int color) {
		saveColor(color);
	}
	@Override
	public void onClick(View v) {
		// Cancel saves nothing and OK saves the picker's current color; in both cases the dialog
		// is closed.
		switch (v.getId()) {
		case R.id.cancel:
			break;
		case R.id.ok:
			saveColor(colorPicker.getColor());
			break;
		}
		colorPicker.dismiss();
	}

	@Override
	public final void onOptionSelected(String text) {
		// The app name is the back target set in onCreate, so that text returns to
		// LockScreenSettings; any other text opens the picker.
		if (getString(R.string.app_name).equals(text)) {
			openActivity(LockScreenSettings.class);
			return;
		}
		colorPicker = new ColorPickerDialog(this, R.layout.layout_color_choose,
				selectedColor);
		colorPicker.setOnColorChangedListener(this);
		colorPicker.setAlphaSliderVisible(true);
		// The OK and Cancel buttons inside the custom layout are routed to this activity's
		// onClick.
		colorPicker.findViewById(R.id.ok).setOnClickListener(this);
		colorPicker.findViewById(R.id.cancel).setOnClickListener(this);
		if (!colorPicker.isShowing()) {
			colorPicker.show();
		}
	}
}
