/*
 * Offers the wallpaper sources for the lock screen: an optional live wallpaper row, the built-in
 * iPhone-style wallpapers, a gallery image cropped to the screen size, and an optional "more" row.
 * Taps go through navigateWithAd, and onOptionSelected maps clickedIndex to a source, launching
 * UnlockWSettings, IosWallpaper, a gallery pick or AppLauncher.openMoreApps. Gallery results
 * return in onActivityResult, where request codes 3, 4 and 5 lead to a crop started with code 2,
 * and code 2 stores the cropped file path. Stored paths and a preference listener feed
 * updateSelection, which places the check mark from "key_gallery_wallpaper_crop" and
 * LockSettings.hasWallpaperStyle.
 */
package com.app.free.studio.settings;

import static com.app.free.studio.customer.SettingsAdapter.ItemType.TYPE_ARROW;
import static com.app.free.studio.customer.SettingsAdapter.ItemType.TYPE_TEXT;

import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsAdapter;
import com.app.free.studio.customer.SettingsAdapter.SettingItem;
import com.app.free.studio.libs.UriPathResolver;
import com.app.free.studio.lockscreen.AppLauncher;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WallpaperSetings extends BaseSettingsActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private SettingsAdapter adapter;
    /**
     * Name of the crop output file; set when the gallery is opened and reused in the code 2 result
     * to find the file the crop wrote.
     */
    private String tempFileName;
    private int clickedIndex;
    /**
     * True when the live wallpaper row sits at position 0, shifting every other row down by one.
     */
    private boolean hasLiveWallpaperOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate, which only wires the title tap when a back target is
        // already set.
        setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Install an empty VM policy so file:// URIs can be handed to the crop activity
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        setTitleText(getString(R.string.replace_wallpaper));
        // The top bar height is 18% of screen width, truncated; a 1080 px wide screen gives 194
        // px.
        int heightPx = (int) (LockSettings.getScreenWidth(this) * 0.18);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.top_bar).getLayoutParams();
        params.height = heightPx;

        LockSettings.getInt2(this, "key_set_wallpaper", 5);
        listView = (ListView) findViewById(R.id.list);
        List<SettingItem> items = new ArrayList<SettingItem>();

        // Requires API 23 (M) and a true checkSimOperator; that check alone adds the "more" row,
        // so the list has two to four rows.
        hasLiveWallpaperOption = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && LockSettings.checkSimOperator(this);

        if (hasLiveWallpaperOption) {
            items.add(new SettingItem(null, TYPE_ARROW, R.string.live_wallpaper, -1));
        }

        items.add(new SettingItem(null, TYPE_ARROW, R.string.use_iphone_wallpaper, -1));
        items.add(new SettingItem(null, TYPE_ARROW, R.string.gallery, -1));

        if (LockSettings.checkSimOperator(this)) {
            items.add(new SettingItem(null, TYPE_TEXT, getString(R.string.more),
                    -1, View.INVISIBLE));
        }

        // Registered here and unregistered in onDestroy; a change to "key_set_wallpaper" clears
        // both gallery paths and refreshes the marks.
        LockSettings.getPrefs(this).registerOnSharedPreferenceChangeListener(this);

        adapter = new SettingsAdapter(items, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Runs after setAdapter because it reads and edits the adapter's items.
        updateSelection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            LockSettings.getPrefs(this).unregisterOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // Code 1: a picked image path is stored uncropped and the crop path is cleared;
                // since updateSelection keys on the crop path, the mark then falls on the iPhone
                // or live row.
                case 1: {
                    try {
                        String filePath = UriPathResolver.getPath(this, data.getData());
                        if (filePath != null) {
                            LockSettings.putString(this, "key_gallery_wallpaper", filePath);
                            LockSettings.putString(this, "key_gallery_wallpaper_crop", "");
                            updateSelection();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;
                }
                // Code 2: the crop wrote to the file named by tempFileName, so that path becomes
                // the crop wallpaper, the plain gallery path is cleared and the style is reset
                // with -1 before the marks refresh.
                case 2: {
                    try {
                        String filePath = LockSettings.getExternalFilePath(this, tempFileName);
                        LockSettings.resetWallpaperStyle(this, -1);
                        LockSettings.putString(this, "key_gallery_wallpaper_crop", filePath);
                        LockSettings.putString(this, "key_gallery_wallpaper", "");
                        updateSelection();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                // Code 3: the image URI is resolved to a file path and sent to the crop activity,
                // whose result returns as code 2.
                case 3: {
                    String filePath = UriPathResolver.getPath(this, data.getData());
                    if (filePath != null) {
                        // If no name is set yet, one is generated so the crop has a destination
                        // file.
                        if (tempFileName == null) {
                            tempFileName = LockSettings.getCustomWallpaperName();
                        }
                        try {
                            Intent intent = buildCropIntent(filePath, tempFileName);
                            startActivityForResult(intent, 2);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                }
                // Code 4, used below Android N: the content URI itself is the crop source, and the
                // output goes to a file URI under the external path.
                case 4: {
                    if (data.getData() != null) {
                        if (tempFileName == null) {
                            tempFileName = LockSettings.getCustomWallpaperName();
                        }
                        try {
                            Uri source = data.getData();
                            String filePath = LockSettings.getExternalFilePath(this, tempFileName);
                            Uri destination = Uri.fromFile(new File(filePath));
                            Intent cropIntent = new Intent("com.android.camera.action.CROP");
                            cropIntent.setDataAndType(source, "image/*");
                            LockSettings.putCropExtras(cropIntent, destination,
                                    LockSettings.getScreenWidth(this),
                                    LockSettings.getScreenHeight(this));
                            startActivityForResult(cropIntent, 2);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                }
                // Code 5, used on N and later: the content URI is resolved through the MediaStore
                // DATA column so buildCropIntent can build a file URI from the path.
                case 5: {
                    if (data.getData() != null) {
                        if (tempFileName == null) {
                            tempFileName = LockSettings.getCustomWallpaperName();
                        }
                        try {
                            Uri contentUri = data.getData();
                            String[] proj = {MediaStore.Audio.Media.DATA};
                            CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
                            Cursor cursor = loader.loadInBackground();
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                            cursor.moveToFirst();
                            String filePath = cursor.getString(column_index);
                            if (cursor != null)
                                cursor.close();

                            Intent cropIntent = buildCropIntent(filePath, tempFileName);
                            startActivityForResult(cropIntent, 2);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        clickedIndex = position;
        TextView option = (TextView) view.findViewById(R.id.textValue);
        navigateWithAd(option.getText().toString());
    }

    /**
     * Only "key_set_wallpaper" matters; a new value drops both gallery choices, so the iPhone or
     * live row gets the mark.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals("key_set_wallpaper")) {
            LockSettings.putString(this, "key_gallery_wallpaper", "");
            LockSettings.putString(this, "key_gallery_wallpaper_crop", "");
            updateSelection();
        }
    }

    /**
     * Makes exactly one of the leading rows visible: with the live row, hasWallpaperStyle picks
     * row 0, else a non-empty crop path picks gallery row 2, else iPhone row 1; without it the
     * crop path chooses between gallery row 1 and iPhone row 0. The "more" row is never touched.
     */
    private void updateSelection() {
        LockSettings.getInt2(this, "key_set_wallpaper", 5);
        String filePath = LockSettings
                .getString2(this, "key_gallery_wallpaper_crop", "");
        SettingItem defaultItem = (SettingItem) adapter.getItem(0);

        if (hasLiveWallpaperOption) {
            if (LockSettings.hasWallpaperStyle(this)) {
                // live wallpaper is selected
                defaultItem.visibility = View.VISIBLE;
                ((SettingItem) adapter.getItem(1)).visibility = View.INVISIBLE;
                ((SettingItem) adapter.getItem(2)).visibility = View.INVISIBLE;
            } else if (!"".equals(filePath)) {
                // crop item is selected
                defaultItem.visibility = View.INVISIBLE;
                ((SettingItem) adapter.getItem(1)).visibility = View.INVISIBLE;
                ((SettingItem) adapter.getItem(2)).visibility = View.VISIBLE;
            } else {
                // iphone wallpaper is selected
                defaultItem.visibility = View.INVISIBLE;
                ((SettingItem) adapter.getItem(1)).visibility = View.VISIBLE;
                ((SettingItem) adapter.getItem(2)).visibility = View.INVISIBLE;
            }
        } else {
            if (!"".equals(filePath)) {
                // crop item is selected
                defaultItem.visibility = View.INVISIBLE;
                ((SettingItem) adapter.getItem(1)).visibility = View.VISIBLE;
            } else {
                // iphone wallpaper is selected
                defaultItem.visibility = View.VISIBLE;
                ((SettingItem) adapter.getItem(1)).visibility = View.INVISIBLE;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a crop request from a file on disk to a file named destinationFileName under the
     * external path, sized to the screen through LockSettings.putCropExtras.
     */
    private Intent buildCropIntent(String sourceFileName,
                                   String destinationFileName) {
        String filePath = LockSettings.getExternalFilePath(this, destinationFileName);
        Uri destination = Uri.fromFile(new File(filePath));
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(Uri.fromFile(new File(sourceFileName)), "image/*");
        LockSettings.putCropExtras(
                cropIntent, destination, LockSettings.getScreenWidth(this),
                LockSettings.getScreenHeight(this));
        return cropIntent;
    }

    @Override
    public void onOptionSelected(String option) {
        if (getString(R.string.app_name).equals(option)) {
            openActivity(SimpleSettings.class);
        } else {
            // With the live row, positions shift by one: tapping position 2 gives index 1, the
            // gallery. Without it, position 2 is the "more" row and gives index 2.
            int index = clickedIndex;
            if (hasLiveWallpaperOption) {
                if (clickedIndex == 0) {
                    // The live row opens UnlockWSettings and skips the index switch.
                    LockSettings.openActivity(this, UnlockWSettings.class, false);
                    return;
                }

                index = clickedIndex - 1;
            }

            switch (index) {
                case 0:
                    LockSettings.openActivity(this, IosWallpaper.class, false);
                    break;
                case 1: {
                    try {
                        // The name is chosen before the pick so the later crop and its code 2
                        // result use the same file.
                        tempFileName = LockSettings.getCustomWallpaperName();
                        try {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            // N and later use code 5, which turns the URI into a file path first;
                            // earlier versions use code 4 and crop the content URI directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                startActivityForResult(intent, 5);
                            } else {
                                startActivityForResult(intent, 4);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                }
                case 2: {
                    // Index 2 exists only when the "more" row was added.
                    AppLauncher.openMoreApps(this);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
