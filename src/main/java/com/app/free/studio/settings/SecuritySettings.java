/*
 * Lists the security_settings lock modes, with the marker on the row given by
 * LockSettings.getPasswordLockMode for the current lock type. A tap records the position and
 * passes the row label to navigateWithAd, and onOptionSelected acts on it. Row 0 clears both the
 * stored password and pattern and returns to SimpleSettings. Rows 1 to 3 configure CutView globals
 * and open a verify screen for result, then finish this one.
 */
package com.app.free.studio.settings;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.app.free.studio.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;

public class SecuritySettings extends BaseSettingsActivity implements AdapterView.OnItemClickListener
{
	private int lockType;
	private ListView optionList;
	private SettingsAdapter optionAdapter;
	private int clickedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setBackTarget(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.security_settings_title));
		lockType = LockSettings.getLockType(this);
		optionList = (ListView) findViewById(R.id.list);
		List<SettingItem> data = new ArrayList<SettingItem>();
		String[] titles = getResources().getStringArray(R.array.security_settings);
		int size = titles.length;
		int type;
		int visible;
		// The index chooses which row shows its marker; a value outside 0..size-1 leaves every row
		// unmarked.
		int index = LockSettings.getPasswordLockMode(this, lockType);


		for (int i = 0; i < size; i++)
		{
			type = ItemType.TYPE_ARROW;
			visible = i == index ? View.VISIBLE : View.INVISIBLE;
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



	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{

		super.onWindowFocusChanged(hasFocus);
	}


	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		clickedIndex = position;
		TextView textView = (TextView) view.findViewById(R.id.textValue);
		navigateWithAd(textView.getText().toString());
	}

	@Override
	public final void onOptionSelected(String option)
	{
		// Stays 1 except for the pattern row, which uses 4; it is sent both as an extra and as the
		// result code.
		int requestCode = 1;
		if (getString(R.string.app_name).equals(option))
		{
			openActivity(SimpleSettings.class);
		}
		else
		{
			if (clickedIndex != 0)
			{
				Intent intent = new Intent();
				Class<?> dest = PasswordVerify.class;
				// Row 2 is row 1 plus the key_password_6 marker. Any row above 3 keeps the default
				// of PasswordVerify with requestCode 1.
				switch (clickedIndex)
				{
					case 1:
						dest = PasswordVerify.class;
						CutView.setGlobalOptions(false, 2, false, true, false);
						break;
					case 2:
						intent.putExtra("key_password_6", "key_password_6");
						dest = PasswordVerify.class;
						CutView.setGlobalOptions(false, 2, false, true, false);
						break;
					case 3:
						requestCode = 4;
						dest = PatternVerify.class;
						// The pattern row also hides pattern drawing before PatternVerify opens.
						LockPatternView.patternVisible = false;
						CutView.setGlobalOptions(false, 2, false, false, false);
						break;
				}

				intent.putExtra("requestCode", requestCode);
				intent.setClass(this, dest);
				startActivityForResult(intent, requestCode);
				SecuritySettings.this.overridePendingTransition(R.anim.push_left_in,
					      R.anim.push_left_out);
				finish();
			}
			else
			{
				// commit writes both empty values synchronously before SimpleSettings is opened.
				SharedPreferences.Editor editor = LockSettings.getPrefs(this).edit();
				editor.putString("key_password", "");
				editor.putString("lock_pattern", "");
				editor.commit();
				LockSettings.openActivity(SecuritySettings.this, SimpleSettings.class, true);
			}
		}
	}
}
