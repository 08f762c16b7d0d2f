/*
 * Lets the user choose the unlock sound from the R.array.unlock_sound entries plus a trailing
 * "Ring_11" row that opens the system ringtone picker. Row taps go through navigateWithAd, so
 * onOptionSelected runs after any interstitial and reads the clickedIndex saved by onItemClick. A
 * built-in choice moves the check mark, stores the row index under "key_unlokc_sound" and previews
 * it from a SoundPool filled 500 ms after creation; a picked ringtone is resolved to a file path
 * and stored together with the value 11.
 */
package com.app.free.studio.settings;

import static com.app.free.studio.customer.SettingsAdapter.ItemType.TYPE_ARROW;
import static com.app.free.studio.customer.SettingsAdapter.ItemType.TYPE_SWITCH;
import static com.app.free.studio.customer.SettingsAdapter.ItemType.TYPE_TEXT;

import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsAdapter;
import com.app.free.studio.customer.SettingsAdapter.SettingItem;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import java.util.ArrayList;
import java.util.List;

public class UnlockSoundSettings extends BaseSettingsActivity
        implements AdapterView.OnItemClickListener {
    private SettingsAdapter adapter;
    private int selectedIndex;
    private ListView listView;
    /**
     * Pool sample ids; row i plays soundIds[i - 1], so row 0 has no preview.
     */
    private int[] soundIds = new int[10];
    private int clickedIndex;
    /**
     * At most one stream plays at once, so previews do not overlap.
     */
    SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class wires the title tap back to the app_name
        // screen.
        setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Install an empty VM policy so file:// URIs can be handed to other apps
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        setTitleText(getString(R.string.title_unlock_sound_setings));
        final UnlockSoundSettings self = this;

        // Stored row index; it decides which row starts with the visible check mark.
        selectedIndex = LockSettings.getUnlockSoundType(this);

        listView = (ListView) findViewById(R.id.list);
        List<SettingItem> items = new ArrayList<SettingItem>();
        final String[] listArray = getResources().getStringArray(R.array.unlock_sound);
        int length = listArray.length;
        // Row 0 is a switch and the last array row plain text; the rest show arrows. With five
        // entries, for example, rows 1 to 3 get arrows.
        for (int i = 0; i < length; ++i) {
            int type = TYPE_ARROW;
            int visible = View.INVISIBLE;
            if (i == selectedIndex) {
                visible = View.VISIBLE;
            }
            if (i == 0) {
                type = TYPE_SWITCH;
            } else if (i == length - 1) {
                type = TYPE_TEXT;
            }
            items.add(new SettingItem(null, type,
                    listArray[i], -1, visible));
        }
        // Extra row at index listArray.length, one past the array; being added last, it is the
        // adapter's last row, which onOptionSelected sends to the picker.
        items.add(new SettingItem(null, TYPE_ARROW,
                "Ring_11",
                -1, selectedIndex == listArray.length ?
                View.VISIBLE : View.INVISIBLE));

        adapter = new SettingsAdapter(items, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Filling is delayed 500 ms after onCreate; it loads the ten samples from
        // LockScreenSettings.ringSounds, and a failure leaves the remaining soundIds entries at 0.
        handler.postDelayed(new Runnable() {

            public void run() {
                try {
                    for (int i = 0; i < 10; ++i) {
                        soundIds[i] = soundPool.load(self, LockScreenSettings.ringSounds[i], 1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        // The pool is released after the base teardown and the field is nulled.
        super.onDestroy();
        try {
            soundPool.release();
            soundPool = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Position is saved for onOptionSelected; the row's textValue is the option navigateWithAd
     * carries.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        clickedIndex = position;
        TextView option = (TextView) view.findViewById(R.id.textValue);
        navigateWithAd(option.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            try {
                // Only a returned ringtone URI moves the check to the last row; cancelling keeps
                // the old choice.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    ((SettingItem) adapter.getItem(selectedIndex)).visibility = View.INVISIBLE;
                    selectedIndex = adapter.getCount() - 1;
                    ((SettingItem) adapter.getItem(selectedIndex)).visibility = View.VISIBLE;
                    adapter.notifyDataSetChanged();
                    SharedPreferences prefs = LockSettings.getPrefs(this);
                    SharedPreferences.Editor editor = prefs.edit();
                    // 11 marks a custom ringtone while built-in rows store their index; this value
                    // and the path below go out in the single commit at the end.
                    editor.putInt("key_unlokc_sound", 11);
                    // The URI is resolved to a file path through the MediaStore DATA column of its
                    // first row.
                    String[] proj = {MediaStore.Audio.Media.DATA};
                    CursorLoader loader = new CursorLoader(this, uri, proj, null, null, null);
                    Cursor cursor = loader.loadInBackground();
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);
                    if (cursor != null)
                        cursor.close();
                    editor.putString("key_ring_uri", path);
                    editor.commit();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onOptionSelected(String option) {
        // app_name is the back target passed to setBackTarget, delivered here by onBackPressed or
        // the title tap.
        if (getString(R.string.app_name).equals(option)) {
            openActivity(LockScreenSettings.class);
        } else {
            // The last adapter row is the Ring_11 entry; it launches the notification ringtone
            // picker with request code 1.
            if (clickedIndex == adapter.getCount() - 1) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                        getString(R.string.title_unlock_sound_setings));
                startActivityForResult(intent, 1);
            } else {
                // Tapping the already checked row changes nothing and plays no preview.
                if (selectedIndex != clickedIndex) {
                    // select new option
                    ((SettingItem) adapter.getItem(clickedIndex)).visibility = View.VISIBLE;
                    // unselect old option
                    ((SettingItem) adapter.getItem(selectedIndex)).visibility = View.INVISIBLE;
                    adapter.notifyDataSetChanged();
                    LockSettings.putInt(this, "key_unlokc_sound", clickedIndex);
                    selectedIndex = clickedIndex;
                    try {
                        // Row 0 is the switch row, so only rows 1 and above play; row 3, for
                        // example, plays soundIds[2].
                        if (selectedIndex > 0) {
                            soundPool.play(soundIds[selectedIndex - 1], 1f, 1f, 0, 0, 1.0f);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
