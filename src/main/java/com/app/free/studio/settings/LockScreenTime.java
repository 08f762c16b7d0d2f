/*
 * Lists the lock_screen_time choices and stores the chosen one as the key_lock_screen_time index.
 * The row at the stored index is built with View.VISIBLE as its last argument and all others with
 * View.INVISIBLE. A tap on another row remembers its position and hands the row text to
 * navigateWithAd. onOptionSelected saves that remembered position and returns to MoreSettings,
 * while a key equal to the back target text only reopens MoreSettings without saving.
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

import java.util.ArrayList;
import java.util.List;

public class LockScreenTime extends BaseSettingsActivity implements AdapterView.OnItemClickListener {
    /**
     * Position of the last tapped row, written before navigateWithAd and read by onOptionSelected.
     */
    private int clickedIndex;
    private ListView timeListView;
    private SettingsAdapter timeAdapter;
    /**
     * Stored index from getLockScreenTimeIndex; a tap on the row at this position is ignored.
     */
    private int selectedTimeIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBackTarget(getString(R.string.more));
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.lock_screen));
        selectedTimeIndex = LockSettings.getLockScreenTimeIndex(this);
        timeListView = findViewById(R.id.list);
        List<SettingItem> items = new ArrayList<SettingItem>();
        String[] times = getResources().getStringArray(R.array.lock_screen_time);
        int length = times.length;
        for (int i = 0; i < length; i++) {
            // Row type depends on position: with four entries, row 0 is a switch row, rows 1 and 2
            // are arrow rows and row 3 is a text row. A single entry becomes a switch row because
            // i == 0 is tested first.
            int type = ItemType.TYPE_ARROW;
            int viewState = ((i) == selectedTimeIndex ? View.VISIBLE : View.INVISIBLE);
            if (i == 0) {
                type = ItemType.TYPE_SWITCH;
            } else if (i == length - 1) {
                type = ItemType.TYPE_TEXT;
            }
            items.add(new SettingItem(null, type, times[i], -1, viewState));
        }
        timeAdapter = new SettingsAdapter(items, this);
        timeListView.setAdapter(timeAdapter);
        timeListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Tapping the row that is already selected does nothing. clickedIndex is set before
        // navigateWithAd, because onOptionSelected saves that value.
        if (selectedTimeIndex != position) {
            clickedIndex = position;
            TextView textView = view.findViewById(R.id.textValue);
            String key = textView.getText().toString();
            navigateWithAd(key);
        }
    }

    @Override
    public final void onOptionSelected(String key) {
        // Matches the text passed to setBackTarget in onCreate.
        if (getString(R.string.more).equals(key)) {
            openActivity(MoreSettings.class);
        } else {
            LockSettings.putInt(this, "key_lock_screen_time", clickedIndex);
            LockSettings.openActivity(this, MoreSettings.class, true);
        }
    }
}
