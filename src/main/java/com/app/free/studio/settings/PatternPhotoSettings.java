/*
 * Lets the user give each of the nine pattern dots its own photo. The first cell touched sets a
 * slot index (row * 3 + column), kept in selectedCell until the crop result comes back. The
 * picture comes from IosWallpaper (request 6) when extra_setphoto is present, otherwise from the
 * system image picker (request 3). Both results go to CropSettings (request 5) with a square size
 * and a file name tied to the slot. The cropped path is stored under key_patphoto_index plus the
 * slot, and the layout is rebuilt so a new pattern view shows it.
 */
package com.app.free.studio.settings;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.view.LockPatternView;

import java.util.List;

/**
 * PasswordVerify's request 7 for the pattern: the dot tapped gets a photo, from the built-in
 * wallpapers (extra_setphoto) or the gallery, cropped by CropSettings and saved under
 * key_patphoto_index + (row * 3 + column).
 */
public class PatternPhotoSettings extends BaseSettingsActivity implements View.OnClickListener, LockPatternView.PatternListener {

    /**
     * Fixed in onCreate from the launching intent; it chooses the image source for every tap on
     * this screen.
     */
    private boolean setPhotoMode;

    /**
     * The slot index 0 to 8 of the last tapped dot. It must stay set across two activity results,
     * because the crop result names the preference key only through it.
     */
    private int selectedCell;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPhotoMode = getIntent().hasExtra("extra_setphoto");
        // The static flag is read when a LockPatternView is sized, so it must be set before
        // showPattern builds the view; photos also need key_enable_pattern_photo.
        LockPatternView.patternVisible = true;
        showPattern();
    }

    /** A new view loads the photos again. */
    private void showPattern() {
        setContentView(R.layout.pattern_verify);
        ((TextView) findViewById(R.id.enter_passcode)).setText(R.string.pattern_photo_tap);
        findViewById(R.id.pattern_cancel).setOnClickListener(this);
        ((LockPatternView) findViewById(R.id.lock_pattern_view)).setOnPatternListener(this);
    }

    public void onPatternStart() {
    }

    public void onPatternCleared() {
    }

    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        // Only the first cell counts, so a drag across several dots picks the dot where it began;
        // row 1, column 2 gives slot 5.
        selectedCell = pattern.get(0).row * 3 + pattern.get(0).column;
        ((LockPatternView) findViewById(R.id.lock_pattern_view)).clearPattern();
        if (setPhotoMode) {
            Intent intent = new Intent(this, IosWallpaper.class);
            intent.putExtra("extraWallpaper", true);
            // The result of request 6 carries the chosen wallpaper as an int extra, which is
            // passed on to the cropper.
            startActivityForResult(intent, 6);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            // startActivityForResult throws ActivityNotFoundException when no app handles
            // ACTION_PICK; the catch keeps this screen open in that case.
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result stops the chain at any step and leaves the stored photo as
        // it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 3:
            case 6: {
                Intent intent = new Intent(this, CropSettings.class);
                // Square side in pixels: the pin_r_btn_size dimension minus the stroke_width
                // integer, sent as both width and height.
                int photoSize = getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) - getResources().getInteger(R.integer.stroke_width);
                if (requestCode == 6) {
                    intent.putExtra("extraWallpaper", data.getIntExtra("extraWallpaper", 0));
                } else {
                    intent.setData(data.getData());
                }
                intent.putExtra("photo_width", photoSize);
                intent.putExtra("photo_height", photoSize);
                // The target file name depends only on the slot, so slot 5 always gets the name
                // made from "pattern5".
                intent.putExtra("photo_path", LockSettings.getPhotoFileName("pattern" + selectedCell));
                startActivityForResult(intent, 5);
                break;
            }
            case 5:
                // Only a crop result that reports a path is saved; it is turned into an external
                // file path first.
                if (data.hasExtra("photo_path")) {
                    LockSettings.putString(this, "key_patphoto_index" + selectedCell,
                            LockSettings.getExternalFilePath(this, data.getStringExtra("photo_path")));
                    showPattern();
                }
                break;
            default:
                break;
        }
    }

    public void onClick(View view) {
        navigateBack();
    }

    public void onBackPressed() {
        navigateBack();
    }

    private void navigateBack() {
        LockSettings.openActivity(this, PhotoSettings.class, true);
    }

    public final void onOptionSelected(String option) {
    }
}
