/*
 * Shows a three-row settings list for lock-screen time, screen timeout and uninstall. The first
 * two rows take their subtitles from indices stored by LockSettings, used as positions in string
 * arrays. onCreate builds the rows and writes any stored timeout index above zero back as 0.
 * onResume re-reads both indices and refreshes a row's subtitle when its stored value changed
 * while another screen was open. A row click records its position and passes the row's text to
 * navigateWithAd. onOptionSelected routes a title to a settings screen, the uninstall dialog or
 * one of the two time screens, and the dialog's buttons come back to onClick.
 */
package com.app.free.studio.settings;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsAdapter;
import com.app.free.studio.lockscreen.AdminReceiver;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import java.util.ArrayList;

public class MoreSettings extends BaseSettingsActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private boolean timeOutReset;

    private SettingsAdapter adapter;

    /**
     * Row index of the last click. onOptionSelected opens LockScreenTime for 0 and ScreenTimeOut
     * for any other value.
     */
    private int clickedPosition;

    /**
     * Indices into the screen_time_out and lock_screen_time arrays that the two subtitles
     * currently show. onResume compares them with the stored values to decide whether to redraw.
     */
    private int screenTimeOutIndex;
    private int lockScreenIndex;

    private ListView listView;

    /**
     * A new dialog is created on each showUninstallDialog call. onClick dismisses it and expects
     * it to exist.
     */
    private Dialog uninstallDialog;

    public MoreSettings() {
        new Handler();
    }

    protected void onCreate(Bundle bundle) {

        setBackTarget(getString(R.string.app_name));
        super.onCreate(bundle);
        setTitleText(getString(R.string.more));

        getSystemService(Context.DEVICE_POLICY_SERVICE);

        new ComponentName(this, AdminReceiver.class);

        timeOutReset = false;
        screenTimeOutIndex = LockSettings.getScreenTimeOutIndex(this);

        // Any stored timeout index above zero is replaced by 0 in both the field and
        // "key_screen_time_out", so the row shows timeOutOptions[0]. For example, a stored 3
        // becomes 0.
        if (screenTimeOutIndex > 0) {
            screenTimeOutIndex = 0;
            LockSettings.putInt(this, "key_screen_time_out", screenTimeOutIndex);
        }

        lockScreenIndex = LockSettings.getLockScreenTimeIndex(this);
        // The stored indices are used directly as positions in these arrays, so they must lie
        // within the arrays' lengths.
        String[] lockTimeOptions = getResources().getStringArray(R.array.lock_screen_time);
        String[] timeOutOptions  = getResources().getStringArray(R.array.screen_time_out);
        listView = (ListView)findViewById(R.id.list);
        ArrayList<SettingsAdapter.SettingItem> settingItems = new ArrayList<SettingsAdapter.SettingItem>();
        // Row order is fixed: 0 is lock screen, 1 is screen timeout and 2 is uninstall. onResume's
        // getItem(0) and getItem(1) and the clickedPosition test in onOptionSelected depend on
        // this order. The uninstall row passes -1 in place of a subtitle string.
        settingItems.add(new SettingsAdapter.SettingItem(null, SettingsAdapter.ItemType.TYPE_SWITCH, R.string.lock_screen, lockTimeOptions[lockScreenIndex]));
        settingItems.add(new SettingsAdapter.SettingItem(null, SettingsAdapter.ItemType.TYPE_SWITCH, R.string.screen_time_out, timeOutOptions[screenTimeOutIndex]));
        settingItems.add(new SettingsAdapter.SettingItem(null, SettingsAdapter.ItemType.TYPE_TEXT, R.string.uninstall_title, -1));
        adapter = new SettingsAdapter(settingItems, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }

    /**
     * If the timeout index changed, the row is reset to option 0 and 0 is stored again, whatever
     * value was stored. Only otherwise is the lock-screen row updated, so when both indices
     * changed only the timeout branch runs on this resume.
     */
    protected void onResume() {

        super.onResume();
        int currentTimeOut       = LockSettings.getScreenTimeOutIndex(this);
        int currentLockIndex = LockSettings.getLockScreenTimeIndex(this);
        if (screenTimeOutIndex != currentTimeOut || lockScreenIndex != currentLockIndex) {
            if (screenTimeOutIndex != currentTimeOut) {
                String[] timeOutOptions = getResources().getStringArray(R.array.screen_time_out);
                timeOutReset = false;
                SettingsAdapter.SettingItem item = (SettingsAdapter.SettingItem)adapter.getItem(1);
                item.subtitle = timeOutOptions[0];
                screenTimeOutIndex = 0;
                LockSettings.putInt(this, "key_screen_time_out", screenTimeOutIndex);
            } else {
                String[] lockScreenTime = getResources().getStringArray(R.array.lock_screen_time);
                SettingsAdapter.SettingItem item = (SettingsAdapter.SettingItem)adapter.getItem(0);
                item.subtitle   = lockScreenTime[currentLockIndex];
                lockScreenIndex = currentLockIndex;
            }

            // The row objects are changed in place, so the adapter must be told to redraw them.
            adapter.notifyDataSetChanged();

        }

    }

    /**
     * The title is read from the row view's textValue TextView rather than from the adapter item.
     * Routing in onOptionSelected therefore relies on the displayed text equalling a string
     * resource.
     */
    public void onItemClick(AdapterView<?> adapter, View itemView, int position, long id) {

        clickedPosition = position;
        String title   = ((TextView)itemView.findViewById(R.id.textValue)).getText().toString();
        navigateWithAd(title);

    }

    public final void onOptionSelected(String selection) {

        // The app name is the back target set in onCreate, so that selection opens
        // LockScreenSettings. The uninstall title opens the dialog, and every other title opens a
        // time screen chosen by clickedPosition.
        if (getString(R.string.app_name).equals(selection)) {
            openActivity(LockScreenSettings.class);
        } else if (getString(R.string.uninstall_title).equals(selection)) {
            showUninstallDialog();
        } else {
            LockSettings.openActivity(this, clickedPosition == 0 ? LockScreenTime.class : ScreenTimeOut.class, false);
        }
    }

    /**
     * Builds the dialog from the customer_dialog layout, hides its edit field, shows the message
     * and sets this activity as the listener for both buttons. The dialog is not cancelable, so it
     * closes only through onClick. Any exception is printed and no dialog appears.
     */
    private synchronized void showUninstallDialog() {

        try {
            uninstallDialog = new Dialog(this, R.style.IPhoneDialog);
            View dialogView = getLayoutInflater().inflate(R.layout.customer_dialog, null);
            dialogView.findViewById(R.id.edit_text).setVisibility(View.GONE);
            dialogView.findViewById(R.id.message).setVisibility(View.VISIBLE);
            ((TextView)dialogView.findViewById(R.id.message)).setText(R.string.uninstall_text);
            ((TextView)dialogView.findViewById(R.id.title)).setText(R.string.uninstall_title);
            ((TextView)dialogView.findViewById(R.id.ok)).setText(android.R.string.ok);
            ((TextView)dialogView.findViewById(R.id.cancel)).setText(android.R.string.cancel);
            dialogView.findViewById(R.id.ok).setOnClickListener(this);
            dialogView.findViewById(R.id.cancel).setOnClickListener(this);
            uninstallDialog.getWindow().setWindowAnimations(R.style.IPhoneAlertDialogWindowAnim);
            uninstallDialog.setCancelable(false);
            uninstallDialog.setContentView(dialogView);
            uninstallDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every button click first dismisses the dialog. Only ok starts ACTION_DELETE with a
     * "package:" Uri naming this app, which asks the system to uninstall it.
     */
    public void onClick(View view) {

        uninstallDialog.dismiss();
        switch (view.getId()) {
        case R.id.ok:
            Uri packageUri = Uri.parse("package:" + getPackageName());
            startActivity(new Intent(Intent.ACTION_DELETE, packageUri));
            break;
        case R.id.cancel:
            break;
        default:
            break;
        }
    }
}
