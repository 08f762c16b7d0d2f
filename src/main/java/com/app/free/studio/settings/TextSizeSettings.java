/*
 * Lets the user scale three lock-screen texts (clock, date, unlock text) with a seek-bar dialog.
 * onCreate loads each stored float scale, default 1.0, and keeps it as a string that is shown as
 * the row subtitle. A row tap records the position. A non-back onOptionSelected opens a dialog
 * whose seek bar maps progress 0–10 to scales 0.5–1.5 and shows the value live in the title. OK
 * saves the scale under that row's key and updates the subtitle; OK and Cancel both dismiss the
 * dialog.
 */
package com.app.free.studio.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsAdapter;
import com.app.free.studio.customer.SettingsAdapter.ItemType;
import com.app.free.studio.customer.SettingsAdapter.SettingItem;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import java.util.ArrayList;

public class TextSizeSettings extends BaseSettingsActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    /**
     * The open size dialog, or null once it has been dismissed; onClick checks it before reading
     * the seek bar.
     */
    private Dialog dialog;
    private SettingsAdapter adapter;
    /**
     * Current scales as display strings such as "1.0", parsed back with Float.valueOf when a
     * dialog opens.
     */
    private String clockSize, dateSize, unlockTextSize;
    private ListView listView;
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.text_size));
        clockSize = LockSettings.getFloat2(this, "key_clock_new_size", 1.0F) + "";
        dateSize = LockSettings.getFloat2(this, "key_date_new_size", 1.0F) + "";
        unlockTextSize = LockSettings.getFloat2(this, "key_unlock_text_new_size", 1.0F) + "";
        listView = (ListView) findViewById(R.id.list);
        ArrayList<SettingItem> data = new ArrayList<SettingsAdapter.SettingItem>();
        // Labels must be filled before any dialog opens, because updateLabel prefixes the title
        // with them.
        labels[0] = getString(R.string.clock);
        labels[1] = getString(R.string.date);
        labels[2] = getString(R.string.lock_text);
        data.add(new SettingItem(null, ItemType.TYPE_TEXT, R.string.clock, clockSize));
        data.add(new SettingItem(null, ItemType.TYPE_TEXT, R.string.date, dateSize));
        data.add(new SettingItem(null, ItemType.TYPE_SWITCH, R.string.lock_text, unlockTextSize));
        adapter = new SettingsAdapter(data, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        TextView selectValueTextView = (TextView) view.findViewById(R.id.textValue);
        navigateWithAd(selectValueTextView.getText().toString()) ;
    }

    /**
     * Row titles indexed like the list rows: 0 clock, 1 date, 2 unlock text.
     */
    private String[] labels = new String[3];

    /**
     * Row the open dialog belongs to, copied from selectedIndex when the dialog opens so the live
     * title and the OK handler use that row.
     */
    int currentIndex;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok && dialog != null) {
            SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
            int value = seekBar.getProgress();
            // Inverse of the seek-bar mapping: progress 7 gives (7 + 5) / 10 = 1.2, progress 0
            // gives 0.5, and 10 gives 1.5.
            float size = (value + 5) / 10f;
            String key = "key_clock_new_size";
            switch (currentIndex) {
                case 0:
                    key = "key_clock_new_size";
                    clockSize = size + "";
                    break;
                case 1:
                    key = "key_date_new_size";
                    dateSize = size + "";
                    break;
                case 2:
                    key = "key_unlock_text_new_size";
                    unlockTextSize = size + "";
                    break;
                default:
                    break;
            }
            LockSettings.putFloat(this, key, size);
            ((SettingItem) adapter.getItem(currentIndex)).subtitle = size + "";
            adapter.notifyDataSetChanged();
        }
        // Runs for both OK and Cancel, so Cancel closes the dialog without saving.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Writes "label: value" into the title; a null value means the row's current saved scale, and
     * an index outside 0–2 falls to the clock value.
     */
    final void updateLabel(TextView titleView, int index, String value) {
        String title = labels[index] + ": ";
        if (value == null) {
            switch (index) {
                default:
                case 0:
                    value = clockSize;
                    break;
                case 1:
                    value = dateSize;
                    break;
                case 2:
                    value = unlockTextSize;
                    break;
            }
        }
        titleView.setText(title + value);
    }

    @Override
    public final void onOptionSelected(String name) {
        // The label equal to the back target set in onCreate returns to LockScreenSettings instead
        // of opening a dialog.
        if (getString(R.string.app_name).equals(name)) {
            openActivity(LockScreenSettings.class);
        } else {
            currentIndex = selectedIndex;
            dialog = new Dialog(this,R.style.IPhoneDialog);
            final View dialogLayout = getLayoutInflater().inflate(R.layout.customer_dialog, null);
            dialogLayout.findViewById(R.id.edit_text).setVisibility(View.GONE);
            dialogLayout.findViewById(R.id.message).setVisibility(View.GONE);
            final TextView titleView = (TextView) dialogLayout.findViewById(R.id.title);
            updateLabel(titleView,currentIndex,null);
            SeekBar seekBar = (SeekBar) dialogLayout.findViewById(R.id.seekBar);
            seekBar.setVisibility(View.VISIBLE);
            // A maximum of 10 gives 11 positions, in 0.1 steps of scale; a stored 1.2 opens at
            // progress round(0.7 × 10) = 7.
            seekBar.setMax(10);
            String value = clockSize;
            switch (currentIndex) {
                default:
                case 0:
                    value = clockSize;
                    break;
                case 1:
                    value = dateSize;
                    break;
                case 2:
                    value = unlockTextSize;
                    break;
            }
            // Progress 0..10 maps to sizes 0.5..1.5
            seekBar.setProgress(Math.round((Float.valueOf(value) - 0.5f) * 10));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                    // Only the title changes while sliding; nothing is saved until OK is pressed.
                    updateLabel(titleView, currentIndex, (progress + 5) / 10f + "");
                }
            });
            dialog.setContentView(dialogLayout);
            // OK and Cancel both go to this activity's onClick, which tells them apart by view id.
            dialogLayout.findViewById(R.id.ok).setOnClickListener(this);
            dialogLayout.findViewById(R.id.cancel).setOnClickListener(this);
            dialog.getWindow().setWindowAnimations(R.style.IPhoneAlertDialogWindowAnim);
            dialog.show();
        }
    }
}
