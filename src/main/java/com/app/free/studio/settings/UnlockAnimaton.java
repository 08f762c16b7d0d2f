/*
 * Picks the unlock animation style. The list rows come from the string array
 * R.array.unlock_animation, and a check mark sits on the stored style. A tap records the row. A
 * non-back onOptionSelected moves the check mark, saves the row index under
 * "key_unlock_animation_style" and returns to LockScreenSettings.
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

public class UnlockAnimaton extends BaseSettingsActivity implements AdapterView.OnItemClickListener {
    private SettingsAdapter adapter;
    private ListView listView;
    private int selectedIndex;
    /**
     * Style index read when the screen opens, used to place the check mark and to clear it when
     * another row is chosen.
     */
    private int savedStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.unlock_animation));
        savedStyle = LockSettings.getUnlockAnimationStyle(this);
        listView = (ListView) findViewById(R.id.list);
        ArrayList<SettingItem> data = new ArrayList<SettingsAdapter.SettingItem>();
        String[] titles = getResources().getStringArray(R.array.unlock_animation);
        int len = titles.length;
        // Row type depends on position: with four titles the types are switch, arrow, arrow, text;
        // with a single title the first branch wins and it is a switch.
        for (int i = 0 ; i < len ; i++) {
            int type = ItemType.TYPE_ARROW;
            int visibility = i == savedStyle ? View.VISIBLE : View.INVISIBLE;
            if (i == 0) {
                type = ItemType.TYPE_SWITCH;
            } else if (i == len - 1) {
                type = ItemType.TYPE_TEXT;
            }
            data.add(new SettingItem(null, type, titles[i], -1,visibility));
        }
        adapter = new SettingsAdapter(data, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only recorded here; onOptionSelected does the saving.
        selectedIndex = position;
        TextView selectValueTextView = (TextView) view.findViewById(R.id.textValue);
        navigateWithAd(selectValueTextView.getText().toString());
    }

    @Override
    public final void onOptionSelected(String name) {
        if (getString(R.string.app_name).equals(name)) {
            openActivity(LockScreenSettings.class);
        } else {
            // Picking the already checked style saves nothing and just returns.
            if (savedStyle != selectedIndex) {
                ((SettingItem) adapter.getItem(selectedIndex)).visibility = View.VISIBLE;
                ((SettingItem) adapter.getItem(savedStyle)).visibility = View.INVISIBLE;
                adapter.notifyDataSetChanged();
                // The stored value is the row position, so it stays valid only while the string
                // array keeps its order.
                LockSettings.putInt(this,"key_unlock_animation_style",selectedIndex);
            }
            LockSettings.openActivity(this, LockScreenSettings.class, true);
        }
    }
}
