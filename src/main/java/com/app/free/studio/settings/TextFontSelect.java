/*
 * First of two screens for picking fonts on the lock screen. It lists seven text elements, from
 * the clock through to the PIN or pattern label. A tap records the row and passes the row's value
 * text to navigateWithAd. onOptionSelected then does one of two things. A name equal to the back
 * label returns to LockScreenSettings. Any other name builds a preview string and a preference key
 * for the recorded row and opens TextFontSettings with them.
 */
package com.app.free.studio.settings;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsAdapter;
import com.app.free.studio.customer.SettingsAdapter.ItemType;
import com.app.free.studio.customer.SettingsAdapter.SettingItem;
import com.app.free.studio.libs.Typefaces;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import java.util.ArrayList;
import java.util.Calendar;

public class TextFontSelect extends BaseSettingsActivity implements AdapterView.OnItemClickListener {
    private SettingsAdapter adapter;
    /**
     * Row position from onItemClick; onOptionSelected reads it, so a non-back option relies on a
     * tap having come first.
     */
    private int selectedIndex;
    /**
     * Operator name cached after the first lookup, so the telephony query and stored-name read
     * happen once per activity.
     */
    private String operatorName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.text_font));
        ListView listView = (ListView) findViewById(R.id.list);

        ArrayList<SettingItem> data = new ArrayList<SettingsAdapter.SettingItem>();
        // Row order matters: onOptionSelected maps positions 0–6 to keys and previews in this same
        // order.
        data.add(new SettingItem(null,ItemType.TYPE_TEXT, R.string.clock, -1));
        data.add(new SettingItem(null,ItemType.TYPE_TEXT, R.string.date, -1));
        data.add(new SettingItem(null,ItemType.TYPE_TEXT, R.string.pin_num, -1));
        data.add(new SettingItem(null,ItemType.TYPE_TEXT, R.string.battery_percent, -1));
        data.add(new SettingItem(null,ItemType.TYPE_TEXT, R.string.lock_text, -1));
        data.add(new SettingItem(null,ItemType.TYPE_TEXT, R.string.operator_name, -1));
        data.add(new SettingItem(null,ItemType.TYPE_TEXT, R.string.pin_or_pattern, -1));

        adapter = new SettingsAdapter(data,this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        TextView selectValueTextView = (TextView) view.findViewById(R.id.textValue);
        navigateWithAd(selectValueTextView.getText().toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fonts loaded through Typefaces while browsing are released when the selector screen goes
        // away.
        Typefaces.clearCache();
    }

    @Override
    public final void onOptionSelected(String name) {
        // The name equal to the back target set in onCreate means "go back" rather than a row
        // choice.
        if (getString(R.string.app_name).equals(name)) {
            openActivity(LockScreenSettings.class);
        } else {
            // Fallback preview and key, left in place only if selectedIndex is outside 0–6.
            String display = "12:58";
            String key = "key_clock_font";
            switch (selectedIndex) {
                case 0:
                    key = "key_clock_font";
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    // Preview is the current time; with 24-hour off, "h:mm" gives for example
                    // "3:07", otherwise LockSettings.timeFormat is used.
                    display = DateFormat.format(LockSettings.is24HourFormat(this) ? LockSettings.timeFormat : "h:mm", calendar).toString();
                    break;
                case 1:
                    key = "key_date_font";
                    calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    display = DateFormat.format(getString(R.string.date_format), calendar).toString();
                    break;
                case 2:
                    key = "key_pin_num_font";
                    display = "0  1  2  3  4";
                    break;
                case 3:
                    key = "key_battery_font";
                    display = "80%";
                    break;
                case 4:
                    key = "key_lock_text_font";
                    display = "Slide to unlock";
                    break;
                case 5:
                    key = "key_operator_font";
                    if (operatorName == null) {
                        TelephonyManager tm = (TelephonyManager) getSystemService(android.content.Context.TELEPHONY_SERVICE);
                        if (tm != null) {
                            operatorName = tm.getNetworkOperatorName();
                        }
                        // An empty or missing network operator name falls back to "AT&T" as the
                        // default.
                        if (operatorName == null || "".equals(operatorName)) {
                            operatorName = "AT&T";
                        }
                        // A name stored under "key_operator_name" takes precedence; the telephony
                        // or fallback value is only its default.
                        operatorName = LockSettings.getString2(this, "key_operator_name", operatorName);
                    }
                    display = operatorName;
                    break;
                case 6:
                    key = "key_pin_pattern_font";
                    display = getString(R.string.cancel);
                    break;
                default:
                    break;
            }

            int requestCode = 1;
            // Rows 0–3 (clock, date, PIN digits, battery) get request code 1 and rows 4–6 get 2;
            // TextFontSettings shows a different font list for each code.
            if (selectedIndex > 3) {
                requestCode = 2;
            }

            Intent intent = new Intent();
            intent.putExtra("requestCode", requestCode);
            intent.putExtra("extra_string", display);
            intent.putExtra("extra_key",key);
            intent.setClass(this, TextFontSettings.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            // This screen is closed so that TextFontSettings replaces it; TextFontSettings
            // navigates back to TextFontSelect afterwards.
            finish();
        }
    }
}
