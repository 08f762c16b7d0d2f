/*
 * Picks the ring style for the photo keys or the pattern dots, with the keys fixed by
 * CutView.photoMode. The three rows are the default ring, no ring, and a custom colour, and the
 * row equal to the stored mode is marked visible. A tap records its row and hands the row text to
 * navigateWithAd. onOptionSelected then either returns to PhotoSettings for the app-name text,
 * saves mode 0 or 1 at once, or opens a colour picker. The picker's colour is saved together with
 * mode 2. Each save also sets CutView.mode and refreshes the marks.
 */
package com.app.free.studio.settings;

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
import com.app.free.studio.view.CutView;

import java.util.ArrayList;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

/**
 * The ring of the photo keys (CutView.photoMode, as PhotoSettings was opened) or of the pattern
 * dots. Row = stored mode: 0 the default ring, 1 the photo without a ring, 2 the custom colour.
 */
public class PhotoColorSettings extends BaseSettingsActivity implements
		AdapterView.OnItemClickListener, ColorPickerDialog.OnColorChangedListener {
	private SettingsAdapter itemAdapter;
	private ArrayList<SettingItem> itemList = new ArrayList<SettingItem>();
	/**
	 * Chosen once in onCreate, so one screen edits either the photo-key settings or the pattern
	 * settings, never both.
	 */
	private String modeKey, colorKey;
	/**
	 * The row of the last tap, read later by onOptionSelected to decide what the selection does.
	 */
	private int selectedPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackTarget(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.customer_color));
		modeKey = CutView.photoMode ? "key_default" : "key_pattern_default";
		colorKey = CutView.photoMode ? "key_photo_color" : "key_pattern_color";
		itemList.add(new SettingItem(null, ItemType.TYPE_TEXT, getString(R.string.default_color), -1, View.INVISIBLE));
		itemList.add(new SettingItem(null, ItemType.TYPE_TEXT, getString(R.string.no_ring), -1, View.INVISIBLE));
		// The colour row shows the saved colour, with the same 0xaaffffff default that
		// LockPatternView uses.
		itemList.add(new SettingItem(null, ItemType.TYPE_COLOR, R.string.customer_color, -1, 0,
				LockSettings.getInt2(this, colorKey, 0xaaffffff)));
		// PasswordView reads key_default with 0, LockPatternView key_pattern_default with 2.
		showMode(LockSettings.getInt2(this, modeKey, CutView.photoMode ? 0 : 2));
		ListView listView = (ListView) findViewById(R.id.list);
		itemAdapter = new SettingsAdapter(itemList, this);
		listView.setAdapter(itemAdapter);
		listView.setOnItemClickListener(this);
	}

	private void showMode(int mode) {
		for (int i = 0; i < itemList.size(); i++) {
			// Math.min sends any mode above 2 to the colour row; a stored 3 marks row 2, matching
			// LockPatternView's mode >= 2 test.
			itemList.get(i).visibility = i == Math.min(mode, 2) ? View.VISIBLE : View.INVISIBLE;
		}
	}

	private void saveMode(int mode) {
		LockSettings.putInt(this, modeKey, mode);
		// The static CutView.mode is updated along with the preference.
		CutView.mode = mode;
		showMode(mode);
		// The adapter shares itemList, so this redraws the moved mark.
		itemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedPosition = position;
		navigateWithAd(((TextView) view.findViewById(R.id.textValue)).getText().toString());
	}

	@Override
	public final void onColorChanged(int color) {
		LockSettings.putInt(this, colorKey, color);
		// Keeping the new colour in the row makes the list show it and the next picker open with
		// it.
		itemList.get(2).extra = color;
		saveMode(2);
	}

	@Override
	public final void onOptionSelected(String text) {
		// The app-name text is the back target set in onCreate, so this branch handles navigation
		// back rather than a row.
		if (getString(R.string.app_name).equals(text)) {
			openActivity(PhotoSettings.class);
		} else if (selectedPosition < 2) {
			saveMode(selectedPosition);
		} else {
			// The picker starts from the row's current colour; its alpha slider matters because
			// the default colour is partly transparent.
			ColorPickerDialog colorPicker = new ColorPickerDialog(this, R.layout.layout_color_choose,
					itemList.get(2).extra);
			colorPicker.setOnColorChangedListener(this);
			colorPicker.setAlphaSliderVisible(true);
			colorPicker.show();
		}
	}
}
