/*
 * Shows wallpaperCount numbered wallpaper styles in one of two modes, chosen by whether the
 * launching intent carries "key_gl_wpaper_style". In the plain mode a pick moves the check mark,
 * stores "key_unlock_wpaper_style" and opens WallpaperSetings. In live mode the pick is stored
 * under "key_gl_wpaper_style" and the system live wallpaper chooser opens; onActivityResult moves
 * the mark on success or writes the previous index back on any other result. Taps go through
 * navigateWithAd before reaching onOptionSelected.
 */
package com.app.free.studio.settings;

import static com.app.free.studio.customer.SettingsAdapter.ItemType.TYPE_ARROW;
import static com.app.free.studio.customer.SettingsAdapter.ItemType.TYPE_SWITCH;
import static com.app.free.studio.customer.SettingsAdapter.ItemType.TYPE_TEXT;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsAdapter;
import com.app.free.studio.customer.SettingsAdapter.SettingItem;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.wallpaper.LiveWallpaper;

import java.util.ArrayList;
import java.util.List;

public class UnlockWSettings extends BaseSettingsActivity
        implements AdapterView.OnItemClickListener {
    private SettingsAdapter adapter;
    private int selectedIndex;
    private ListView listView;
    private int clickedIndex;
    /**
     * Number of rows built; labels are numbered from 1, so row 0 reads the live_wallpaper text
     * followed by " 1".
     */
    public static int wallpaperCount = 12;
    private boolean liveMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.live_wallpaper));

        liveMode = getIntent().hasExtra("key_gl_wpaper_style");
        if (liveMode) {
            selectedIndex = LockSettings.getGlWallpaperStyle(this);
        } else {
            selectedIndex = LockSettings.getWallpaperStyle(this);
        }
        // A negative stored style is clamped to 0, so row 0 then starts checked.
        if (selectedIndex <= 0) {
            selectedIndex = 0;
        }

        listView = (ListView) findViewById(R.id.list);
        List<SettingItem> items = new ArrayList<SettingItem>();
        String[] listArray = new String[wallpaperCount];
        String title = getString(R.string.live_wallpaper);
        for (int i = 0; i < wallpaperCount; ++i) {
            listArray[i] = title + " " + (i + 1);
        }
        int length = listArray.length;
        for (int i = 0; i < length; ++i) {
            int type = TYPE_ARROW;
            int visible = View.INVISIBLE;
            if (i == selectedIndex) {
                visible = View.VISIBLE;
            }
            // Row 0 is a switch row and the last one plain text; with 12 rows the ten between show
            // arrows.
            if (i == 0) {
                type = TYPE_SWITCH;
            } else if (i == length - 1) {
                type = TYPE_TEXT;
            }
            items.add(new SettingItem(null, type,
                    listArray[i], -1, visible));
        }

        adapter = new SettingsAdapter(items, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        clickedIndex = position;
        TextView option = (TextView) view.findViewById(R.id.textValue);
        navigateWithAd(option.getText().toString());
    }

    /**
     * Asks the system chooser to preview LiveWallpaper; its result comes back with request code 1,
     * and a failure to start is only logged.
     */
    private static void openLiveWallpaperPicker(Activity activity) {
        try {
            final Intent i = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
            i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(activity, LiveWallpaper.class));
            activity.startActivityForResult(i, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is taken as the chooser's and moves the check mark to the row tapped last.
        if (resultCode == RESULT_OK) {
            if (selectedIndex != clickedIndex) {
                // select new option
                ((SettingItem) adapter.getItem(clickedIndex)).visibility = View.VISIBLE;
                // unselect old option
                ((SettingItem) adapter.getItem(selectedIndex)).visibility = View.INVISIBLE;
                adapter.notifyDataSetChanged();
                selectedIndex = clickedIndex;
            }
        } else {
            // Any other result writes the still-checked index back, undoing the clickedIndex
            // stored before the chooser opened.
            LockSettings.putInt(this, "key_gl_wpaper_style", selectedIndex);
        }
    }

    @Override
    public void onOptionSelected(String option) {
        if (getString(R.string.app_name).equals(option)) {
            // app_name is the back target; live mode returns to SimpleSettings, plain mode to
            // WallpaperSetings.
            openActivity(liveMode ? SimpleSettings.class : WallpaperSetings.class);
        } else if (selectedIndex != clickedIndex) {
            // Live mode defers moving the mark until onActivityResult reports success.
            if (!liveMode) {
                // select new option
                ((SettingItem) adapter.getItem(clickedIndex)).visibility = View.VISIBLE;
                // unselect old option
                ((SettingItem) adapter.getItem(selectedIndex)).visibility = View.INVISIBLE;
                adapter.notifyDataSetChanged();
                selectedIndex = clickedIndex;
            }
            if (liveMode) {
                LockSettings.putInt(this, "key_gl_wpaper_style", clickedIndex);
                openLiveWallpaperPicker(this);
            } else {
                LockSettings.putInt(this, "key_unlock_wpaper_style", clickedIndex);
                LockSettings.openActivity(this, WallpaperSetings.class, true);
            }
        } else if (liveMode) {
            openLiveWallpaperPicker(this);
        }
    }
}
