/*
 * A PIN keypad screen whose mode comes from the "requestCode" extra. It checks, sets or clears the
 * 4- or 6-digit password stored under "key_password", or in mode 7 treats the digit buttons as
 * slots that receive photos. Each digit press appends to enteredPin and lights one step indicator.
 * When every step is lit, the entry is handled by mode, and a failed or finished entry is cleared
 * by resetRunnable 100 ms later. In photo mode a press starts a gallery pick or IosWallpaper.
 * onActivityResult then chains picker, crop and storage under "key_photo_index" plus the slot, and
 * reloads that button's photo.
 */
package com.app.free.studio.settings;

import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.free.studio.libs.UriPathResolver;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.view.CutView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class PasswordVerify extends BaseSettingsActivity implements View.OnClickListener, Animation.AnimationListener {

    /**
     * -1 when the extra is absent. 1 sets a password, 2 clears it on a match and returns
     * RESULT_OK, 3 sets one when none is stored or otherwise clears it on a match, and 7 is photo
     * mode. Any other value checks the password and opens SecuritySettings. getTargetClass also
     * reads this field.
     */
    private int requestCode;

    /**
     * Holds the first entry while a password is being set. The empty string means no first entry
     * yet, and confirmPin uses that as its state.
     */
    private String savedPassword;

    private StringBuffer enteredPin;

    /**
     * Kept equal to enteredPin.length() and to the number of lit step views. Cancel and
     * resetRunnable both depend on these three staying in step.
     */
    private int enteredCount;

    private TextView promptText;
    private TextView cancelText;

    /**
     * Set by navigateBack and read by onAnimationEnd.
     */
    private boolean pendingNavigate;

    private ArrayList<ImageView> stepViews;

    private Handler handler;

    /**
     * True only when the "extra_setphoto" extra arrives along with "requestCode". Slot photos then
     * come from IosWallpaper instead of the gallery.
     */
    private boolean setPhotoMode;

    /**
     * Name of the output file for the current slot's cropped photo.
     */
    private String pendingPhotoPath;

    /**
     * Text of the chosen digit button, "1" until one is picked. It suffixes the "key_photo_index"
     * key and, parsed as an int, indexes pinButtonIds to find the button to reload.
     */
    private String selectedSlot;

    /**
     * Points to one of the two arrays below, and its length is the PIN length.
     */
    private int[] stepIds;
    
    private final int[] shortStepIds = { R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4 };
    private final int[] longStepIds = { R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4, R.id.pin_step_5, R.id.pin_step_6 };
    /**
     * Ordered by digit, so pinButtonIds[d] is the button labelled d. onActivityResult relies on
     * this to map a slot back to its button.
     */
    private static final int[] pinButtonIds = { 
        R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, 
        R.id.pin_btn3, R.id.pin_btn4, R.id.pin_btn5,
        R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, 
        R.id.pin_btn9 };

    /**
     * Clears the entered digits and turns every step indicator off. scheduleReset posts it with a
     * delay, so a full row stays lit for 100 ms first.
     */
    private Runnable resetRunnable = new Runnable() {
        public final void run() {
            enteredCount = 0;
            enteredPin.delete(0, enteredPin.length());

            Iterator iterator = stepViews.iterator();
            while (iterator.hasNext()) {
                ImageView stepView = (ImageView)iterator.next();
                stepView.setImageResource(R.drawable.pin_step_off);
            }
        }
    };

    public PasswordVerify() {

        requestCode = -1;
        savedPassword = "";
        enteredPin = new StringBuffer();
        stepViews = new ArrayList<ImageView>();
        handler = new Handler();
        selectedSlot = "1";
    }

    protected void  onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.passcode_verify);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        // photoMode is static, so this setting applies to every CutView.
        CutView.photoMode = true;

        findViewById(R.id.password_group).setVisibility(View.VISIBLE);
        // An alpha of 153 out of 255 gives black at about 60% opacity behind the keypad.
        findViewById(R.id.pin_keypad).setBackgroundColor(Color.argb(153, 0, 0, 0));

        promptText = (TextView)findViewById(R.id.enter_passcode);

        cancelText = (TextView)findViewById(R.id.cancel);

        findViewById(R.id.cancel).setOnClickListener(this);

        // Each button is labelled with its digit. onClick appends that label to the PIN, and photo
        // mode uses it as the slot.
        for (int digit =0; digit < 10; digit++) {
            CutView pinButton = (CutView)findViewById(pinButtonIds[digit]);
            pinButton.setOnClickListener(this);
            pinButton.setText("" + digit);
        }

        Intent intent = getIntent();

        boolean isSixDigits = false;

        // With a requestCode extra, six digits are used only if "key_password_6" is also present.
        // Without it, six are used when the stored password has length 6 or that extra is present.
        // For example, with no extras a stored "123456" selects longStepIds and a stored "1234"
        // selects shortStepIds.
        if (intent.hasExtra("requestCode")) {
            // hasExtra was already checked, so the default of 1 applies only when the extra is not
            // an int.
            requestCode = getIntent().getIntExtra("requestCode", 1);
            setPhotoMode = intent.hasExtra("extra_setphoto");
        } else if (LockSettings.getString2(this, "key_password", "").length() == 6) {
            isSixDigits = true;
        }

        if (!isSixDigits) {
            isSixDigits = intent.hasExtra("key_password_6");
        }

        stepIds = isSixDigits ? longStepIds : shortStepIds;

        int stepSize = getResources().getDimensionPixelSize(R.dimen.pin_setup_size);

        // stepViews follows the order of stepIds, so index i is the indicator for the i-th digit.
        // Only six-digit mode forces the steps visible and sizes them to pin_setup_size.
        for (int i = 0; i < stepIds.length; i++) {
            ImageView stepImage = (ImageView)findViewById(stepIds[i]);
            if (isSixDigits) {

                stepImage.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = stepImage.getLayoutParams();
                layoutParams.height = stepSize;
                layoutParams.width = stepSize;
                stepImage.setLayoutParams(layoutParams);
            }

            stepViews.add(stepImage);
        }

    }

    /**
     * Cancelled results and results without data are ignored. Each request code below is one stage
     * of the slot-photo chain.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
            // The crop has written into the external path for pendingPhotoPath. That path is
            // stored for the slot, and the slot's button reloads its photo.
            case 2: {

                try {
                    String path = LockSettings.getExternalFilePath(this, pendingPhotoPath);
                    LockSettings.putString(this, "key_photo_index" + selectedSlot, path);
                    ((CutView)findViewById(pinButtonIds[Integer.valueOf(selectedSlot).intValue()])).reloadPhoto();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Resolves the returned Uri to a file path. If that succeeds, it crops into the slot's
            // photo file and comes back as code 2.
            case 3: {

                String path = UriPathResolver.getPath(this, data.getData());
                if (path != null) {
                    pendingPhotoPath = LockSettings.getPhotoFileName(selectedSlot);
                    try {
                        startActivityForResult(createCropIntent(path, pendingPhotoPath), 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // CropSettings returns the saved file in "photo_path", and its external path is stored
            // for the slot.
            case 5: {
                if (data.hasExtra("photo_path")) {

                    String photoPath = data.getStringExtra("photo_path");
                    LockSettings.putString(this, "key_photo_index" + selectedSlot, LockSettings.getExternalFilePath(this,photoPath));
                    ((CutView)findViewById(pinButtonIds[Integer.valueOf(selectedSlot).intValue()])).reloadPhoto();
                }

                break;
            }
            // Forwards IosWallpaper's "extraWallpaper" choice to CropSettings with a square size
            // and the slot's file name. The size is the button size minus the stroke width, so for
            // example a 120 px button with a stroke of 4 gives 116 by 116.
            case 6: {

                Intent cropIntent = new Intent(this, CropSettings.class);
                int photoSize = getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) - getResources().getInteger( R.integer.stroke_width);

                cropIntent.putExtra("extraWallpaper", data.getIntExtra("extraWallpaper", 0));
                cropIntent.putExtra("photo_width", photoSize);
                cropIntent.putExtra("photo_height", photoSize);
                cropIntent.putExtra("photo_path", LockSettings.getPhotoFileName(selectedSlot));
                startActivityForResult(cropIntent, 5);
                break;
            }
            // Used below API 24. The picked content Uri is cropped directly, with the output
            // written to a file Uri for the slot's photo file.
            case 7: {
                if (data.getData() != null) {
                    if (pendingPhotoPath == null) {
                        pendingPhotoPath = LockSettings.getPhotoFileName(selectedSlot);
                    }
                    try {
                        Uri dataUri  = data.getData();
                        String path  = LockSettings.getExternalFilePath(this,pendingPhotoPath);
                        Uri fileUri  = Uri.fromFile(new File(path));
                        Intent cropIntent = new Intent("com.android.camera.action.CROP");
                        cropIntent.setDataAndType(dataUri, "image/*");
                        int photoSize    = getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) - getResources().getInteger(R.integer.stroke_width);
                        LockSettings.putCropExtras(cropIntent, fileUri, photoSize, photoSize);
                        startActivityForResult(cropIntent, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            }
            // Used on API 24 and later. The picked Uri is queried for its MediaStore DATA column
            // to get a file path, which createCropIntent turns into a file Uri.
            case 8: {
                if (data.getData() != null) {
                    if (pendingPhotoPath == null) {
                        pendingPhotoPath = LockSettings.getPhotoFileName(selectedSlot);
                    }
                    try {
                        Uri dataUri  = data.getData();
                        String[] column = { MediaStore.Images.Media.DATA };
                        CursorLoader cursorLoader = new CursorLoader(this, dataUri, column, null, null, null);
                        Cursor cursor = cursorLoader.loadInBackground();
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String imagePath = cursor.getString(column_index);
                        if (cursor != null) {
                            cursor.close();
                        }
                        startActivityForResult(createCropIntent(imagePath, pendingPhotoPath), 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            }
            default:
                break;
        }
    }

    public void onClick(View view) {

        switch (view.getId()) {
        case R.id.cancel:
            // Cancel works as backspace when digits are present: it removes the last digit, turns
            // off its step and restores the "cancel" label at zero. With no digits it navigates
            // back.
            if (enteredCount == 0) {
                navigateBack();
            } else {
                enteredPin.deleteCharAt(enteredPin.length() - 1);
                stepViews.get(enteredCount - 1).setImageResource(R.drawable.pin_step_off);
                enteredCount--;
                if (enteredCount == 0) {
                    cancelText.setText(R.string.cancel);
                }
            }
            break;
        default:

            // In photo mode a digit picks a slot instead of adding to a PIN.
            if (requestCode == 7) {

                selectedSlot = ((CutView)view).getText();
                pendingPhotoPath = LockSettings.getPhotoFileName(selectedSlot);
                if (setPhotoMode) {
                    Intent intent = new Intent(this, IosWallpaper.class);
                    intent.putExtra("extraWallpaper", true);
                    overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out);
                    startActivityForResult(intent, 6);
                } else {
                    try {
                        Intent intent   = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        // API 24 and later use code 8, which resolves a file path first. Older
                        // versions use code 7, which crops the content Uri directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            startActivityForResult(intent, 8);
                        } else {
                            startActivityForResult(intent, 7);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {

				// Presses past the PIN length are ignored. The first digit relabels cancel as
				// delete.
				if (enteredCount < stepIds.length) {
                    cancelText.setText(R.string.btn_delete_text);
					enteredPin.append(((CutView) view).getText());
					stepViews.get(enteredCount).setImageResource(R.drawable.pin_step_on);
					enteredCount++;
				} else {
					break;
				}

				// Runs once, on the press that fills the last step.
				if (enteredCount >= stepIds.length) {
                    switch (requestCode) {
                        case 1:
                           confirmPin();
                           break;
                        case 2:
                            if (checkPassword(enteredPin.toString())) {
                                savePassword(false);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                promptText.setText(R.string.password_try_again);
                                scheduleReset();
                            }
                            break;
                        // When no password is stored, this entry goes through the two-step set
                        // flow. Otherwise a matching entry clears the password, and the keypad is
                        // reset whether it matched or not.
                        case 3:
                            if ("".equals(LockSettings.getString2(this, "key_password", ""))) {
                                confirmPin();
                            } else {
                                if (checkPassword(enteredPin.toString())) {
                                    savedPassword = "";
                                    savePassword(false);
                                }
                                scheduleReset();
                            }
                            break;
                        default:
                            if (checkPassword(enteredPin.toString())) {
                                LockSettings.openActivity(this, SecuritySettings.class, true);
                            } else {
                                promptText.setText(R.string.error_password);
                                scheduleReset();
                            }
                            break;
                    }
                }
            }
			break;
        }

    }

    public void onBackPressed() {
        navigateBack();
    }

    /**
     * Opens the target screen only after navigateBack has set pendingNavigate.
     */
    public void onAnimationEnd(Animation animation) {
        if (pendingNavigate) {
            LockSettings.openActivity(this, getTargetClass(), true);
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    private Intent createCropIntent(String inPath, String outPath) {
        String externalPath  = LockSettings.getExternalFilePath(this,outPath);
        Uri fileUri = Uri.fromFile(new File(externalPath));
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(Uri.fromFile(new File(inPath)), "image/*");
        int photoSize = getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) - getResources().getInteger(R.integer.stroke_width);
        LockSettings.putCropExtras(cropIntent, fileUri, photoSize, photoSize);

        return cropIntent;
    }

    /**
     * On a first full entry, stores it and asks for it again. A second entry that matches is saved
     * and opens SimpleSettings, returning before any reset. A mismatch shows "try again" but keeps
     * the first entry, so for example 1234 then 1243 fails and a following 1234 succeeds.
     */
    private void confirmPin() {

        if ("".equals(savedPassword)) {
            savedPassword = enteredPin.toString();
            promptText.setText(R.string.re_enter_your_password);
        } else {
            if (enteredPin.toString().equals(savedPassword)) {

                savePassword(true);
                LockSettings.openActivity(this, SimpleSettings.class, true);
                return ;
            }
            promptText.setText(R.string.password_try_again);
        }

        scheduleReset();
    }

    /**
     * Writing "" makes checkPassword match only an empty entry, and mode 3 treats "" as no
     * password.
     */
    private void savePassword(boolean save) {
        LockSettings.putString(this, "key_password", save ? savedPassword : "");
    }

    private void scheduleReset() {
        handler.postDelayed(resetRunnable, 100L);
    }

    /**
     * An absent password reads as "", which no full PIN entry can equal.
     */
    private boolean checkPassword(String enteredPassword) {
        return LockSettings.getString2(this, "key_password", "").equals(	enteredPassword);
    }

    /**
     * Opens the target right away and also sets the flag that onAnimationEnd checks.
     */
    private void navigateBack() {
        pendingNavigate = true;
        LockSettings.openActivity(this, getTargetClass(), true);
    }

    /**
     * Returns PhotoSettings for mode 7, SimpleSettings when no mode was given (-1) and
     * SecuritySettings for every other mode.
     */
    private Class<?> getTargetClass() {
        return requestCode == 7 ? PhotoSettings.class : 
            (requestCode == -1 ? SimpleSettings.class : SecuritySettings.class);
    }

    public final void onOptionSelected(String option) {
    }
}
