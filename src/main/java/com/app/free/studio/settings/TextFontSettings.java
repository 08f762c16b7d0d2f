/*
 * Second font screen: lists candidate typefaces for one text element and saves the chosen row
 * index. onCreate reads three extras from TextFontSelect: the list variant ("requestCode"), the
 * preview text ("extra_string") and the preference key ("extra_key"). Each one has a default when
 * absent. Every row renders the same preview in a different typeface, with a check mark on the
 * saved index. A tap records the row, and onOptionSelected either goes back to TextFontSelect or
 * moves the check mark, stores the new index and returns.
 */
package com.app.free.studio.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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

public class TextFontSettings extends BaseSettingsActivity implements AdapterView.OnItemClickListener {
    private SettingsAdapter adapter;
    /**
     * Index currently saved under fontKey, used to place the check mark and to clear it when a new
     * row is chosen.
     */
    private int selectedIndex;
    /**
     * Row tapped most recently; onOptionSelected saves this value, so it has to be set by
     * onItemClick first.
     */
    private int clickedIndex;
    /**
     * Preference key the chosen index is stored under; overwritten by the "extra_key" extra when
     * present.
     */
    private String fontKey = "key_clock_font";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBackTarget(getString(R.string.text_font));
        super.onCreate(savedInstanceState);

        setTitleText(getString(R.string.text_font));
        ListView listView = (ListView) findViewById(R.id.list);

        int requestCode = 1;
        String extraString = "12:00";

        Intent intent = getIntent();
        if (intent.hasExtra("requestCode")) {
            requestCode = getIntent().getIntExtra("requestCode", 1);
        }
        if (intent.hasExtra("extra_string")) {
            extraString = getIntent().getStringExtra("extra_string");
        }
        if (intent.hasExtra("extra_key")) {
            fontKey  = getIntent().getStringExtra("extra_key");
        }

        // With no saved value, the default index comes from Typefaces.fontIndexFor for this key.
        selectedIndex = LockSettings.getInt2(this, fontKey, Typefaces.fontIndexFor(fontKey));

        ArrayList<SettingItem> data = new ArrayList<SettingsAdapter.SettingItem>();

        // Code 1 gives 14 rows: six bundled clock fonts, then seven system family and style pairs,
        // then the default. Code 2 gives 12 rows: the same seven pairs first, then four font
        // files, then the default. A stored index therefore names a different typeface depending
        // on the list.
        if (requestCode == 1) {
            // The last argument is the check mark visibility, VISIBLE only on the saved row.
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typefaces.loadTypeface(this, Typefaces.clockFontFiles[0]),selectedIndex == 0 ? View.VISIBLE : View.INVISIBLE));
            // Rows 1–5 follow the same pattern with the next entries of clockFontFiles, up to
            // index 5.
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typefaces.loadTypeface(this, Typefaces.clockFontFiles[1]),selectedIndex == 1 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typefaces.loadTypeface(this, Typefaces.clockFontFiles[2]),selectedIndex == 2 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typefaces.loadTypeface(this, Typefaces.clockFontFiles[3]),selectedIndex == 3 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typefaces.loadTypeface(this, Typefaces.clockFontFiles[4]),selectedIndex == 4 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typefaces.loadTypeface(this, Typefaces.clockFontFiles[5]),selectedIndex == 5 ? View.VISIBLE : View.INVISIBLE));
            // From here on the rows use a built-in family with a style constant instead of a
            // bundled file; index 6 here is SERIF italic.
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typeface.SERIF, Typeface.ITALIC,selectedIndex == 6 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typeface.SERIF, Typeface.BOLD_ITALIC,selectedIndex == 7 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typeface.SERIF, Typeface.BOLD,selectedIndex == 8 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typeface.SANS_SERIF, Typeface.ITALIC,selectedIndex == 9 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typeface.SANS_SERIF, Typeface.BOLD,selectedIndex == 10 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typeface.MONOSPACE, Typeface.BOLD,selectedIndex == 11 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typeface.MONOSPACE, Typeface.ITALIC,selectedIndex == 12 ? View.VISIBLE : View.INVISIBLE));
            // Last row of this list, index 13, is the plain default typeface.
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typeface.DEFAULT,selectedIndex == 13 ? View.VISIBLE : View.INVISIBLE));
        } else {
            // For request code 2, index 0 is SERIF italic, so these indices do not line up with
            // the request code 1 list.
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typeface.SERIF, Typeface.ITALIC,selectedIndex == 0 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typeface.SERIF, Typeface.BOLD_ITALIC,selectedIndex == 1 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typeface.SERIF, Typeface.BOLD,selectedIndex == 2 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typeface.SANS_SERIF, Typeface.ITALIC,selectedIndex == 3 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typeface.SANS_SERIF, Typeface.BOLD,selectedIndex == 4 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typeface.MONOSPACE, Typeface.BOLD,selectedIndex == 5 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typeface.MONOSPACE, Typeface.ITALIC,selectedIndex == 6 ? View.VISIBLE : View.INVISIBLE));
            // Indices 7–10 of this list load font files from the app by name.
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typefaces.loadTypeface(this, "clock.ttf"),selectedIndex == 7 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typefaces.loadTypeface(this, "slide.ttf"),selectedIndex == 8 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typefaces.loadTypeface(this, "clock6.ttf"),selectedIndex == 9 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typefaces.loadTypeface(this, "clock7.ttf"),selectedIndex == 10 ? View.VISIBLE : View.INVISIBLE));
            data.add(new SettingItem(null, ItemType.TYPE_TEXT, extraString, -1, Typeface.DEFAULT,selectedIndex == 11 ? View.VISIBLE : View.INVISIBLE));
        }

        adapter = new SettingsAdapter(data,this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only recorded here; nothing is saved until onOptionSelected confirms the choice.
        clickedIndex = position;
        TextView selectValueTextView = (TextView) view.findViewById(R.id.textValue);
        navigateWithAd(selectValueTextView.getText().toString()) ;
    }

    @Override
    public final void onOptionSelected(String name) {
        // The label equal to the back target set in onCreate returns to the selector without
        // saving.
        if (getString(R.string.text_font).equals(name)) {
            openActivity(TextFontSelect.class);
        } else {
            // Tapping the row that is already checked skips the update and the write, and goes
            // straight back.
            if (selectedIndex != clickedIndex) {
                ((SettingItem) adapter.getItem(clickedIndex)).visibility = View.VISIBLE;
                ((SettingItem) adapter.getItem(selectedIndex)).visibility = View.INVISIBLE;
                adapter.notifyDataSetChanged();
                // The raw row position is stored, so its meaning depends on which list variant was
                // shown.
                LockSettings.putInt(this, fontKey, clickedIndex);
            }
            // Returns to TextFontSelect through LockSettings.openActivity, passing true.
            LockSettings.openActivity(this, TextFontSelect.class, true);
        }
    }
}
