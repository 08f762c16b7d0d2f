/*
 * Lets the user set up the lock-screen photo for whichever mode the static CutView.photoMode flag
 * selects, pin when true and pattern otherwise. onCreate builds a four-row list: three navigation
 * rows and a photo switch whose preference key depends on the mode. A row tap hands the row's
 * visible label to navigateWithAd, and onOptionSelected maps labels to destinations. The gallery
 * and wallpaper rows both go through launchVerify, which opens the verify screen for the current
 * mode and closes this one.
 */
package com.app.free.studio.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsAdapter;
import com.app.free.studio.customer.SettingsAdapter.ItemType;
import com.app.free.studio.customer.SettingsAdapter.SettingItem;
import com.app.free.studio.customer.SettingsAdapter.ToggleOption;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.view.CutView;

import java.util.ArrayList;
import java.util.List;

public class PhotoSettings extends BaseSettingsActivity implements AdapterView.OnItemClickListener
{
	private ListView optionList;
	private SettingsAdapter optionAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setBackTarget(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		// In pattern mode the prefix is the last entry of the security_settings array, so the
		// title follows whatever that array ends with.
		String title = CutView.photoMode ? ("Pin " + getString(R.string.photo)) : (getResources().getStringArray(R.array.security_settings)[getResources().getStringArray(R.array.security_settings).length - 1] + " " + getString(R.string.photo));
		setTitleText(title);
		optionList = (ListView) findViewById(R.id.list);
		List<SettingItem> data = new ArrayList<SettingItem>();
		data.add(new SettingItem(null, ItemType.TYPE_ARROW, R.string.use_iphone_wallpaper, -1));
		data.add(new SettingItem(null, ItemType.TYPE_ARROW, R.string.gallery, -1));
		data.add(new SettingItem(null, ItemType.TYPE_ARROW, R.string.customer_color, -1));
		// Both branches use the same label and default on; only the preference key differs, so pin
		// and pattern keep separate photo toggles.
		if (CutView.photoMode)
			data.add(new SettingItem(new ToggleOption("key_enable_pin_photo", true), ItemType.TYPE_SWITCH, R.string.photo, -1));
		else
			data.add(new SettingItem(new ToggleOption("key_enable_pattern_photo", true), ItemType.TYPE_SWITCH, R.string.photo, -1));

		optionAdapter = new SettingsAdapter(data, this);
		optionList.setAdapter(optionAdapter);
		optionList.setOnItemClickListener(this);


	}



	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The row is identified by its displayed text, not by position, so onOptionSelected must
		// compare against the same string resources used to build the rows.
		TextView textView = (TextView) view.findViewById(R.id.textValue);
		navigateWithAd(textView.getText().toString());
	}

	@Override
	public final void onOptionSelected(String option)
	{
		// The app_name label matches the back target set in onCreate, and it leads to
		// LockScreenSettings.
		if (getString(R.string.app_name).equals(option))
		{
			openActivity(LockScreenSettings.class);
		}
		else if (getString(R.string.gallery).equals(option))
		{
			launchVerify(true, CutView.photoMode);
		}
		else if (getString(R.string.use_iphone_wallpaper).equals(option))
		{
			launchVerify(false, CutView.photoMode);
		}
		else if (getString(R.string.customer_color).equals(option))
		{
			LockSettings.openActivityAndFinish(this, PhotoColorSettings.class, true, true);
		}
	}

	/**
	 * The gallery path (isFromGallery true) sends only requestCode 7. The wallpaper path also adds
	 * the extra_setphoto marker so the next screen can tell the two apart. CutView.hidePlaceholder
	 * is reset before leaving.
	 */
	private void launchVerify(boolean isFromGallery, boolean isPinMode)
	{
		Intent intent = new Intent();
		intent.putExtra("requestCode", 7);
		if (!isFromGallery)
		{
			intent.putExtra("extra_setphoto", "extra_setphoto");
		}
		CutView.hidePlaceholder = false;
		intent.setClass(this, isPinMode ? PasswordVerify.class : PatternPhotoSettings.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}
}
