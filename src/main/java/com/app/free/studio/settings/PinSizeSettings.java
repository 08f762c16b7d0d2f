/*
 * Shows a pin keypad whose button, label and step-dot sizes are driven live by a seek bar, and
 * also runs pin entry flows chosen by the incoming requestCode. The stored password length picks
 * four or six step dots. Digit taps fill inputBuffer and light dots; once every dot is lit,
 * onClick verifies, sets or confirms the password against the key_password preference. A failed or
 * finished attempt calls scheduleClear, which resets input after a short delay. The chosen size is
 * saved only when back is pressed.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.free.studio.crop.geometry.CropUtils;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.view.CutView;

import java.util.ArrayList;

public class PinSizeSettings extends BaseSettingsActivity
      implements View.OnClickListener, Animation.AnimationListener
{

   /**
    * Index i holds the view id of the button labelled with digit i, and onCreate and applyPinSize
    * rely on that order.
    */
   private static final int[] pinButtonIds = {R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3,
         R.id.pin_btn4, R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9};

   /**
    * Set by finishSetup; onAnimationEnd only navigates away once this is true.
    */
   private boolean finished;

   /**
    * Stays -1 when no requestCode extra arrives. That routes onClick to plain verification and
    * sends the exits to LockScreenSettings instead of SecuritySettings.
    */
   private int requestCode = -1;
   /**
    * Holds the first entry while a new password is being confirmed; the empty string means no
    * first entry yet.
    */
   private String firstPassword = "";

   private TextView enterPasscodeText;
   private TextView cancelText;
   private final int[] shortStepIds = new int[]{R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4};
   private final int[] longStepIds = new int[]{R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4,
         R.id.pin_step_5, R.id.pin_step_6};
   private int[] stepIds;
   private StringBuffer inputBuffer = new StringBuffer();
   /**
    * Number of digits typed so far; it also indexes the next step dot to light, so it must stay
    * equal to inputBuffer's length.
    */
   private int enteredCount;
   private ArrayList<ImageView> stepImages = new ArrayList<ImageView>();


   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.pin_size_settings);
      CutView.visible = false;
      findViewById(R.id.password_group).setVisibility(View.VISIBLE);
      findViewById(R.id.cancel).setVisibility(View.GONE);
      findViewById(R.id.pin_keypad).setBackgroundColor(Color.argb(0x99, 0, 0, 0));
      if (getIntent().hasExtra("requestCode"))
         requestCode = getIntent().getIntExtra("requestCode", 1);
      enterPasscodeText = (TextView) findViewById(R.id.enter_passcode);
      cancelText = (TextView) findViewById(R.id.cancel);
      ((TextView) findViewById(R.id.cancel)).setOnClickListener(this);

      for (int i = 0; i < 10; i++)
      {
         ((CutView) findViewById(pinButtonIds[i])).setText("" + i);
      }
      // A stored six-character password gives six dots; any other length, empty included, gives
      // four.
      stepIds = LockSettings.getString2(PinSizeSettings.this, "key_password", "")
            .length() == 6 ? longStepIds : shortStepIds;

      int size = getResources().getDimensionPixelSize(R.dimen.pin_setup_size);
      for (int i = 0; i < stepIds.length; i++)
      {
         ImageView image = (ImageView) findViewById(stepIds[i]);
         // Only the six-dot layout resizes and shows its dots here, since pin_step_5 and
         // pin_step_6 are not among the four-dot ids.
         if (stepIds.length == 6)
         {
            image.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            layoutParams.height = size;
            layoutParams.width = size;
            image.setLayoutParams(layoutParams);
         }
         stepImages.add(image);
      }
      sizeTitle = (TextView) findViewById(R.id.pin_size_title);
      sizeSeekBar = (SeekBar) findViewById(R.id.seekBar);
      sizeSeekBar.setVisibility(View.VISIBLE);
      // Progress 0..50 maps to a scale of 0.5..1.0 through (progress + 50) / 100.
      sizeSeekBar.setMax(50);

      // Inverse of that mapping: a stored scale of 0.75 gives round(0.25 * 100) = 25, and the
      // default 1 gives 50.
      sizeSeekBar
            .setProgress((int) Math.round((LockSettings.getFloat2(this, "key_pin_size", 1) - 0.5) * 100.0));
      applyPinSize(LockSettings.getFloat2(this, "key_pin_size", 1));

      sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
      {

         public void onStopTrackingTouch(SeekBar seekBar)
         {
         }

         public void onStartTrackingTouch(SeekBar seekBar)
         {
         }

         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
         {
            applyPinSize(((progress + 50) / 100.0f));

         }
      });
   }

   private TextView sizeTitle;
   private SeekBar sizeSeekBar;

   private float baseButtonSize = 0.0f;
   private float baseTextSize = 0.0f;

   private int stepSize = 0;
   /**
    * Scales the keypad, prompt and step dots by size, a factor expected in the 0.5..1.0 range.
    * Base text and dot sizes are read once and cached, so repeated calls scale from the original
    * sizes and do not compound.
    */
   private void applyPinSize(float size)
   {
      sizeTitle.setText("" + size);
      ////--- keypad ---////
      int buttonSize = (int) (getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) * size);
      if (baseButtonSize == 0.0f)
      {
         CutView button = ((CutView) findViewById(pinButtonIds[0]));
         baseButtonSize = button.getTextSize();
      }
      CropUtils.pxToDp(this, baseButtonSize);
      for (int i = 0; i < 10; i++)
      {
         CutView button = ((CutView) findViewById(pinButtonIds[i]));
         button.setTextSize(size);
         ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
         layoutParams.height = buttonSize;
         layoutParams.width = buttonSize;
         button.setLayoutParams(layoutParams);
      }
      ////---- password ---////
      if (baseTextSize == 0.0f)
         baseTextSize = enterPasscodeText.getTextSize();
      // The cached pixel size is converted to dp and scaled, then applied in sp units.
      enterPasscodeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, CropUtils
            .pxToDp(this, baseTextSize) * size);
      // In four-dot mode the base comes from the first dot's measured width. That is 0 before
      // layout, so the dots are left alone until a later call sees a non-zero width.
      if (stepSize == 0)
         if (stepIds.length == 6)
            stepSize = getResources().getDimensionPixelSize(R.dimen.pin_setup_size);
         else
            stepSize = stepImages.get(0).getWidth();
      if (stepSize != 0)
         for (int i = 0; i < stepImages.size(); i++)
         {
            ViewGroup.LayoutParams layoutParams = stepImages.get(i).getLayoutParams();
            layoutParams.width = (int) (stepSize * size);
            layoutParams.height = (int) (stepSize * size);
         }
   }

   @Override
   public final void onOptionSelected(String option)
   {

   }

   public void onClick(View v)
   {
      switch (v.getId())
      {
         case R.id.cancel:
            // With nothing typed, the button acts as cancel and leaves; otherwise it deletes the
            // last digit and dims its dot.
            if (enteredCount == 0)
               finishSetup();
            else
            {
               inputBuffer.deleteCharAt(inputBuffer.length() - 1);
               stepImages.get(enteredCount - 1)
                     .setImageResource(R.drawable.pin_step_off);
               enteredCount--;
               if (enteredCount == 0)
               {
                  // The label switches to delete on the first digit and back to cancel once input
                  // is empty again.
                  cancelText.setText(R.string.cancel);
               }
            }
            break;
         default:
            // Extra taps after every dot is lit are not appended, but they still re-run the check
            // below.
            if (enteredCount < stepIds.length)
            {
               cancelText.setText(R.string.btn_delete_text);
               inputBuffer.append(((Button) v).getText());
               stepImages.get(enteredCount).setImageResource(R.drawable.pin_step_on);
               enteredCount++;
            }

            if (enteredCount >= stepIds.length)
            {
               switch (requestCode)
               {
                  // On a match the stored password is set to empty, because savePassword(false)
                  // writes "", and the screen returns RESULT_OK.
                  case 2:
                     if (checkPassword(inputBuffer.toString()))
                     {
                        savePassword(false);
                        setResult(Activity.RESULT_OK);
                        finish();
                     }
                     else
                     {
                        enterPasscodeText.setText(R.string.password_try_again);
                        scheduleClear();
                     }
                     break;
                  case 3:
                     // With no stored password this acts like case 1. Otherwise a correct entry
                     // empties the stored password, and the input is cleared either way.
                     if ("".equals(LockSettings.getString2(PinSizeSettings.this, "key_password", "")))
                     {
                        confirmNewPassword();
                     }
                     else
                     {
                        if (checkPassword(inputBuffer.toString()))
                        {
                           firstPassword = "";
                           savePassword(false);
                        }
                        scheduleClear();
                     }
                     break;
                  case 1:
                     confirmNewPassword();
                     break;
                  // Reached with requestCode -1 or any unlisted code: a correct entry opens
                  // SecuritySettings.
                  default:
                     if (checkPassword(inputBuffer.toString()))
                     {
                        LockSettings.openActivity(PinSizeSettings.this, SecuritySettings.class,
                              true);
                     }
                     else
                     {
                        enterPasscodeText.setText(R.string.error_password);
                        scheduleClear();
                     }
                     break;
               }
            }
            break;
      }
   }

   @Override
   public void onBackPressed()
   {
      // Saves the scale from the current seek bar position, for example progress 30 gives 0.8,
      // then leaves.
      LockSettings
            .putFloat(PinSizeSettings.this, "key_pin_size", ((sizeSeekBar.getProgress() + 50) / 100.0f));
      finishSetup();
   }

   public void onAnimationStart(Animation animation)
   {

   }

   public void onAnimationEnd(Animation animation)
   {
      if (finished)
         LockSettings
               .openActivity(this, requestCode == -1 ? LockScreenSettings.class : SecuritySettings.class,
                     true);
   }

   public void onAnimationRepeat(Animation animation)
   {
   }

   /**
    * Two-pass set-up. The first full entry is kept in firstPassword and the user is asked again. A
    * matching second entry is saved and opens LockScreenSettings. A mismatch keeps firstPassword,
    * so the next entry is compared with it again. Example: 1234 then 1243 shows try-again, and a
    * third entry of 1234 saves.
    */
   private void confirmNewPassword()
   {
      if ("".equals(firstPassword))
      {
         firstPassword = inputBuffer.toString();
         enterPasscodeText.setText(R.string.re_enter_your_password);
      }
      else
      {
         if (inputBuffer.toString().equals(firstPassword))
         {
            savePassword(true);
            LockSettings.openActivity(PinSizeSettings.this, LockScreenSettings.class, true);
            return;
         }
         enterPasscodeText.setText(R.string.password_try_again);
      }
      scheduleClear();
   }

   private void savePassword(boolean savePassword)
   {
      // true stores firstPassword; false stores an empty string.
      LockSettings.putString(this, "key_password", savePassword ? firstPassword : "");
   }

   private Handler clearHandler = new Handler();

   private void scheduleClear()
   {
      // The 100 ms delay leaves the last lit dot visible briefly before everything resets.
      clearHandler.postDelayed(clearRunnable, 100);
   }

   private boolean checkPassword(String password)
   {
      return LockSettings.getString2(this, "key_password", "").equals(password);
   }

   /**
    * Resets count, buffer and all dots together, keeping them consistent for the next attempt.
    */
   private Runnable clearRunnable = new Runnable()
   {
      public void run()
      {
         enteredCount = 0;
         inputBuffer.delete(0, inputBuffer.length());
         for (ImageView iv : stepImages)
         {
            iv.setImageResource(R.drawable.pin_step_off);
         }
      }
   };

   private void finishSetup()
   {
      finished = true;
      LockSettings
            .openActivity(this, requestCode == -1 ? LockScreenSettings.class : SecuritySettings.class,
                  true);
   }
}
