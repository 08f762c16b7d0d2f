/*
 * Lists the screen_time_out choices with a visibility marker on the selected row, and remembers
 * the choice under key_screen_time_out. Taps pass the row label to navigateWithAd and store the
 * row position in clickedIndex; onOptionSelected then moves the marker and persists the index.
 * Picking any row but the first also opens the system device-admin request for AdminReceiver.
 * selectedIndex is pulled back to 0 both at creation and on every resume.
 */
package com.app.free.studio.settings;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsAdapter;
import com.app.free.studio.customer.SettingsAdapter.ItemType;
import com.app.free.studio.customer.SettingsAdapter.SettingItem;
import com.app.free.studio.lockscreen.AdminReceiver;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import java.util.ArrayList;
import java.util.List;

public class ScreenTimeOut extends BaseSettingsActivity implements AdapterView.OnItemClickListener
{
	private ComponentName adminComponent;
	private int selectedIndex;
	private ListView optionList;
	private SettingsAdapter optionAdapter;
	private int clickedIndex;
	private boolean awaitingAdmin;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setBackTarget(getString(R.string.more));
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.screen_time_out));
		getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(this, AdminReceiver.class);
		awaitingAdmin = false;
		// Any stored index above 0 is reset to 0 and written back, so the screen always starts on
		// the first row.
		selectedIndex = LockSettings.getScreenTimeOutIndex(this);
		if (selectedIndex > 0)
		{
			selectedIndex = 0;
			LockSettings.putInt(this, "key_screen_time_out", selectedIndex);
		}
		optionList = (ListView) findViewById(R.id.list);
		List<SettingItem> data = new ArrayList<SettingItem>();
		String[] titles = getResources().getStringArray(R.array.screen_time_out);
		int size = titles.length;
		int type;
		int visible;
		for (int i = 0; i < size; i++)
		{
			type = ItemType.TYPE_ARROW;
			visible = i == selectedIndex ? View.VISIBLE : View.INVISIBLE;
			// The first row is a switch, the last a plain text row, and the rest are arrows; the
			// marker visibility is the same for every type.
			if (i == 0)
				type = ItemType.TYPE_SWITCH;
			else if (i == size - 1)
				type = ItemType.TYPE_TEXT;
			data.add(new SettingItem(null, type, titles[i], -1, visible));
		}
		optionAdapter = new SettingsAdapter(data, this);
		optionList.setAdapter(optionAdapter);
		optionList.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		clickedIndex = position;
		TextView textView = (TextView) view.findViewById(R.id.textValue);
		navigateWithAd(textView.getText().toString());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		awaitingAdmin = false;
		// When returning with a row other than the first selected, the marker moves back to row 0
		// in memory. The stored value is left as is until the next onCreate resets it.
		if (selectedIndex != 0)
		{
			((SettingItem) optionAdapter.getItem(0)).visibility = View.VISIBLE;
			((SettingItem) optionAdapter.getItem(selectedIndex)).visibility = View.INVISIBLE;
			optionAdapter.notifyDataSetChanged();
			selectedIndex = 0;
		}
	}

	@Override
	public final void onOptionSelected(String option)
	{
		if (getString(R.string.more).equals(option))
		{
			openActivity(MoreSettings.class);
		}
		else
		{
			// A non-first row, for example index 2, opens the device-admin activation screen; row
			// 0 only moves the marker.
			if (clickedIndex != 0)
			{
				final Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
				startActivity(intent);
			}

			((SettingItem) optionAdapter.getItem(clickedIndex)).visibility = View.VISIBLE;
			((SettingItem) optionAdapter.getItem(selectedIndex)).visibility = View.INVISIBLE;
			selectedIndex = clickedIndex;
			LockSettings.putInt(ScreenTimeOut.this, "key_screen_time_out", clickedIndex);
		}
	}
}
