/*
 * Lock-screen unlock panel that shows either a PIN keypad or a pattern grid, chosen by the stored
 * lock type, and runs an unlock action when the input matches. In PIN mode, onFinishInflate reads
 * the settings and sets up the step indicators and paints. dispatchDraw then draws a ten-key grid
 * around the view centre that onSizeChanged records, and onTouchEvent hit-tests that same grid.
 * Digits collect in inputBuffer and enteredCount; a full entry is compared with the stored
 * password and either posts unlockAction or starts a shake whose end clears the entry. In pattern
 * mode, touches go to LockPatternView and onPatternDetected checks the result. setLockManager must
 * be called before any unlock, because unlockAction and the emergency button both call into the
 * lock manager.
 */
package com.app.free.studio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.crop.geometry.CropUtils;
import com.app.free.studio.customer.PageSwitcher;
import com.app.free.studio.customer.HorizontalPager;
import com.app.free.studio.libs.Native;
import com.app.free.studio.libs.Typefaces;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PasswordView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener, LockPatternView.PatternListener
{
    private Context context;
    
    /**
     * Indicator ids in use: shortStepIds for a four-character password, longStepIds for any other
     * length. Its length is how many digits make a complete entry.
     */
    private int[] stepIds;
    
    /**
     * Ten key ids in digit order, used only in the branch that sizes, labels and wires CutView
     * buttons.
     */
    private final int[] keyIds;
    
    private final int[] shortStepIds;
    
    private final int[] longStepIds;
    
    private LinearLayout stepGroup;
    
    private String password; 
    
    /**
     * Digits entered so far, from 0 up to stepIds.length. It also picks the step indicator to
     * switch on or off, at index enteredCount - 1.
     */
    private int enteredCount;
    
    private int letterHeight;
    
    private float letterGap;
    
    private float numberPadding;
    
    private float letterBaseline;
    
    /**
     * Size multiplier from "key_pin_size", default 1. loadPhotos reads it too, so it must be set
     * before the photos load.
     */
    private float pinScale;
    
    private ArrayList<ImageView> stepImages = new ArrayList<ImageView>();
    
    private TextView cancelButton;
    
    /**
     * Posted 200 ms after a correct PIN or pattern; the request flags decide what it runs.
     */
    private Runnable unlockAction;
    
    private Animation shakeAnimation;
    
    /**
     * Holds the entered digits. onAnimationEnd empties it after a wrong entry, and the cancel
     * button removes its last character.
     */
    private StringBuffer inputBuffer = new StringBuffer();
    
    private Vibrator vibrator;
    
    private boolean hasTelephony;
    
    /**
     * Set only in PIN mode. In pattern mode it stays false, so onSizeChanged and dispatchDraw skip
     * the drawn keypad and only the child views are drawn.
     */
    private boolean usePhotoBackground;
    
    /**
     * Enables the DST_OUT cut-outs in dispatchDraw; it needs both the "key_blur_effect" setting
     * and hasTelephony.
     */
    private boolean blurEffect;
    
    private boolean drawLetters;
    
    private boolean shuffledKeypad;
    
    /**
     * Label shown at each key position: digitLabels[i] is the label of grid position i. Positions
     * run 1-2-3, 4-5-6, 7-8-9 in rows, with 0 alone below the middle column.
     */
    private String[] digitLabels;
    
    private LockManagerView lockManager;
    
    /**
     * Only this flag still unlocks after its action: the camera branch of unlockAction falls
     * through to unlockScreen, while the others return first.
     */
    private boolean cameraRequested;
    
    private boolean calculatorRequested;
    
    private boolean alarmRequested;
    
    private boolean calendarRequested;
    
    private boolean notificationRequested;
    
    private LockPatternView patternView;
    
    private PatternChecker patternChecker;
    
    private Runnable wrongAction;
    
    /**
     * A 1x1 black bitmap that is stretched over the whole view and drawn with alphaPaint, which
     * turns it into a dimming layer behind the keys.
     */
    private Bitmap blurBitmap;
    
    private Rect srcRect;
    
    private Rect dstRect;
    
    private Paint maskPaint = new Paint();
    
    private Paint alphaPaint = new Paint();
    
    private Paint strokePaint = new Paint();
    
    private Paint numberPaint = new Paint();
    
    private Paint letterPaint = new Paint();
    
    private Paint letterBitmapPaint = new Paint();
    
    /**
     * Static, so the list is split once and then shared by every instance in the process.
     * letters[n - 2] belongs to digit n for n from 2 to 9.
     */
    private static String[] letters = null;
    
    /**
     * Circular key photos, keyed by the digit string "0" to "9". dispatchDraw and drawKeyLabel
     * look them up by label.
     */
    private HashMap<String, Bitmap> photoCache = new HashMap<String, Bitmap>();
    
    /**
     * True when "key_default" is 1. Keys that have a photo then get no circle drawn at all.
     */
    private boolean photoMode;
    
    private int photoColor = 0x55ffffff;
    
    /**
     * Fill colour for the pressed key circle; with a custom photo colour its alpha bits are masked
     * with 0xaa.
     */
    private int selectedColor = photoColor;
    
    private boolean touching = false;
    
    /**
     * Label of the key found on ACTION_DOWN; it stays null when the touch falls between circles.
     * It is cleared on up and on cancel.
     */
    private String pressedKey = null; 
    
    /**
     * Default 3 until onFinishInflate reads R.integer.stroke_width. Only values above 3 turn on
     * the letter line under the digits.
     */
    private int strokeWidth = 3;
    
    /**
     * Centre of the pressed key as {x, y}, reused on each draw so no array is allocated per frame.
     */
    private int[] pressPoint = new int[2];
    
    private int centerX;
    
    private int centerY;
    
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    
    /**
     * Last value passed to setAlphaFactor. At 0.5 or above, the key circles are cut out of the
     * dimming layer.
     */
    private float alphaFactor;
    
    private int circleRadius = 115;
    
    private int circleSpacing = 60;
    
    /**
     * Initial value is 115 * 2 + 60 = 290 px. It is the distance between neighbouring key centres,
     * and onFinishInflate replaces it.
     */
    private int keySpacing = circleRadius * 2 + circleSpacing;
    
    /**
     * A quarter of the digit text height. Adding it to a key centre puts the digit baseline low
     * enough that the glyph looks vertically centred.
     */
    private int numberOffsetY;
    
    /**
     * Code constructor; it builds the same runnables and id tables as the XML constructor below.
     */
    @SuppressWarnings({ "RedundantCast" })
    public PasswordView(Context context)
    {
        super(context);
        // Checks the requests in a fixed order: camera, calculator, alarm, calendar, notification.
        // Only the first flag that is set acts, and only the camera branch goes on to
        // unlockScreen.
        unlockAction = new Runnable()
        {
            @Override
            public void run()
            {
                if (cameraRequested)
                {
                    lockManager.openCameraApp(null);
                }
                else if (calculatorRequested)
                {
                    lockManager.openCalculator();
                    return;
                }
                else if (alarmRequested)
                {
                    lockManager.openAlarm();
                    return;
                }
                else if (calendarRequested)
                {
                    lockManager.addCalendarEvent();
                    return;
                }
                else if (notificationRequested)
                {
                    lockManager.fireNotificationIntent();
                    return;
                }
                lockManager.unlockScreen();
            }
        };
        // Restores an empty pattern after a wrong attempt. onPatternDetected posts it, and a new
        // touch removes it in onInterceptTouchEvent.
        wrongAction = new Runnable()
        {
            @Override
            public void run()
            {
                patternView.clearPattern();
            }
        };
        keyIds = new int[] {
                R.id.pin_btn0,
                R.id.pin_btn1,
                R.id.pin_btn2,
                R.id.pin_btn3,
                R.id.pin_btn4,
                R.id.pin_btn5,
                R.id.pin_btn6,
                R.id.pin_btn7,
                R.id.pin_btn8,
                R.id.pin_btn9 };
        // Four step indicators, used when the password has four characters.
        shortStepIds = new int[] {
                R.id.pin_step_1,
                R.id.pin_step_2,
                R.id.pin_step_3,
                R.id.pin_step_4 };
        // Six step indicators, used for a password of any other length.
        longStepIds = new int[] {
                R.id.pin_step_1,
                R.id.pin_step_2,
                R.id.pin_step_3,
                R.id.pin_step_4,
                R.id.pin_step_5,
                R.id.pin_step_6 };
        this.context = context;
    }

    /**
     * Constructor used when the view is inflated from XML; it sets up the same state as the one
     * above.
     */
    @SuppressWarnings({ "RedundantCast" })
    public PasswordView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        unlockAction = new Runnable()
        {
            @Override
            public void run()
            {
                if (cameraRequested)
                {
                    lockManager.openCameraApp(null);
                }
                else if (calculatorRequested)
                {
                    lockManager.openCalculator();
                    return;
                }
                else if (alarmRequested)
                {
                    lockManager.openAlarm();
                    return;
                }
                else if (calendarRequested)
                {
                    lockManager.addCalendarEvent();
                    return;
                }
                else if (notificationRequested)
                {
                    lockManager.fireNotificationIntent();
                    return;
                }
                lockManager.unlockScreen();
            }
        };
        wrongAction = new Runnable()
        {
            @Override
            public void run()
            {
                patternView.clearPattern();
            }
        };
        keyIds = new int[] {
                R.id.pin_btn0,
                R.id.pin_btn1,
                R.id.pin_btn2,
                R.id.pin_btn3,
                R.id.pin_btn4,
                R.id.pin_btn5,
                R.id.pin_btn6,
                R.id.pin_btn7,
                R.id.pin_btn8,
                R.id.pin_btn9 };
        shortStepIds = new int[] {
                R.id.pin_step_1,
                R.id.pin_step_2,
                R.id.pin_step_3,
                R.id.pin_step_4 };
        longStepIds = new int[] {
                R.id.pin_step_1,
                R.id.pin_step_2,
                R.id.pin_step_3,
                R.id.pin_step_4,
                R.id.pin_step_5,
                R.id.pin_step_6 };
        this.context = context;
    }

    /**
     * Runs once the children exist, because every branch looks children up by id. Lock type 1
     * builds the PIN keypad; any other type shows the pattern grid and hides the keypad.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("RedundantCast")
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        int pinPatternColor = LockSettings.getInt2(context, "key_pin_pattern_color", Color.WHITE);
        TextView enterPassCode = (TextView) findViewById(R.id.enter_passcode);
        
        // lock type 1 shows the PIN keypad, anything else the pattern view
        if (LockSettings.getLockType(context) == 1)
        {
            // A hardware layer is set only when "key_enable_wake" is off; that setting defaults to
            // on from KitKat.
            if (!LockSettings.getBoolean2(context, "key_enable_wake", android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT))
            {
                if (Integer.valueOf(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.HONEYCOMB)
                {
                    setLayerType(LAYER_TYPE_HARDWARE, null);
                }
            }
            
            // With "key_number" set, the key labels come from LockSettings.shuffledDigits;
            // otherwise position i shows digit i.
            shuffledKeypad = LockSettings.getBoolean2(context, "key_number", false);
            
            if (shuffledKeypad)
            {
                digitLabels = LockSettings.shuffledDigits(10);
            }
            else
            {
                digitLabels = new String[]{ "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
            }
            
            stepGroup = (LinearLayout) findViewById(R.id.pin_step_group);
            cancelButton = (TextView) findViewById(R.id.cancel);
            cancelButton.setOnClickListener(this);
            cancelButton.setTextColor(pinPatternColor);
            enterPassCode.setTextColor(pinPatternColor);
            Typefaces.applyFont(context, "key_pin_pattern_font", cancelButton, false);
            Typefaces.applyFont(context, "key_pin_pattern_font", (TextView) findViewById(R.id.enter_passcode), false);
            
            float scale = LockSettings.getFloat2(context, "key_pin_size", 1f);
            pinScale = scale;
            boolean honeycombOrNewer = Integer.valueOf(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.HONEYCOMB;
            
            // The PIN that a complete entry must equal exactly; it defaults to an empty string
            // when nothing is stored.
            password = LockSettings.getString2(context, "key_password", "");
            // Example: "1234" gives four indicators, while "123456" gives six.
            stepIds = (password.length() == 4) ? shortStepIds : longStepIds;
            int stepSize = getResources().getDimensionPixelSize(R.dimen.pin_setup_size);
            for (int i = 0; i < stepIds.length; i++)
            {
              ImageView imageView = (ImageView) findViewById(stepIds[i]);
              // Six-character passwords resize the indicator through its layout params. Other
              // lengths use a scale transform from Honeycomb on, or 15 dp times scale before that.
              if (password.length() == 6)
              {
                  ViewGroup.LayoutParams params = imageView.getLayoutParams();
                  params.height = (int) (stepSize * scale);
                  params.width = (int) (stepSize * scale);
                  imageView.setLayoutParams(params);
              }
              else
              {
                  if (honeycombOrNewer)
                  {
                      imageView.setScaleX(scale);
                      imageView.setScaleY(scale);
                  }
                  else
                  {
                      ViewGroup.LayoutParams params = imageView.getLayoutParams();
                      params.width = (int) (CropUtils.dpToPx(context, 15.0f) * scale);
                      params.height = params.width;
                  }
              }
              // Indicators start hidden in the layout. Only the ones in use are made visible and
              // added to stepImages, so stepImages indexes match digit positions.
              imageView.setVisibility(View.VISIBLE);
              stepImages.add(imageView);
            }
            
            int buttonColor = LockSettings.getInt2(context, "key_pin_num_color", Color.WHITE); 
            // Scaled button size, used only for the CutView buttons in the else branch.
            int buttonRadius = (int) (context.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) * scale);
            float pinTextSize = context.getResources().getDimensionPixelSize(R.dimen.pin_passcode_text_size) * scale;
            hasTelephony = LockSettings.checkSimOperator(context);
            usePhotoBackground = true;
            LockSettings.isFeatureEnabled();
            // blurEffect is false whenever hasTelephony is false, whatever the setting says.
            blurEffect = LockSettings.getBoolean2(context, "key_blur_effect", true) && hasTelephony;
            
            if (usePhotoBackground)
            {
                int buttonSize = context.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size);
                int keyHorizontalGap = context.getResources().getDimensionPixelSize(R.dimen.pin_left_right_padding);
                
                strokeWidth = getResources().getInteger(R.integer.stroke_width);
                boolean photosEnabled = LockSettings.getBoolean2(context, "key_enable_pin_photo", true);
                
                if (photosEnabled)
                {
                    // Photos are scaled to the button diameter minus the stroke width before they
                    // are cut into circles.
                    loadPhotos(buttonSize - strokeWidth);
                    int keyStyle = LockSettings.getInt2(context, "key_default", 0);
                    // Styles 2 and above take "key_photo_color" for outlines. Example: 0xff336699
                    // gives a selectedColor of 0xaa336699, because ff & aa = aa and the RGB bits
                    // pass through.
                    if (keyStyle >= 2)
                    {
                        photoColor = LockSettings.getInt2(context, "key_photo_color", 0xaaffffff);
                        selectedColor = photoColor & 0xaaffffff;
                    }
                    photoMode = keyStyle == 1;
                }
                
                // Example: a 120 px button at scale 0.8 gives a radius of 48 px. With a 40 px gap,
                // keySpacing is 96 + 32 = 128 px.
                circleRadius = (int) ((buttonSize / 2) * scale);
                keySpacing = circleRadius * 2 + (int) (keyHorizontalGap * scale);
                
                CropUtils.dpToPx(context, 2.0f);
                View stepGroupView = findViewById(R.id.pin_step_group);
                LinearLayout.LayoutParams stepParams = (LinearLayout.LayoutParams) stepGroupView.getLayoutParams();
                // Moves the indicator row along with the keypad size. Example: margin 100, gap 40,
                // button 120, scale 0.8 gives 80 - (40 + 180) * 0.2 = 36. At scale 1 the margin is
                // unchanged.
                stepParams.bottomMargin = (int) ((stepParams.bottomMargin * scale) - (keyHorizontalGap + (1.5 * buttonSize)) * (1f - scale));
                stepGroupView.setLayoutParams(stepParams);
                
                // Replaces the field's initial Paint. This stroke paint is the one that punches
                // holes when DST_OUT is set on it.
                maskPaint = new Paint();
                maskPaint.setStyle(Paint.Style.STROKE);
                maskPaint.setStrokeWidth(strokeWidth);
                maskPaint.setAntiAlias(true);
                
                strokePaint.setColor(photoColor);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(strokeWidth);
                strokePaint.setAntiAlias(true);
                
                numberPaint.setAntiAlias(true);
                numberPaint.setSubpixelText(true);
                
                numberPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                numberPaint.setTextAlign(Paint.Align.CENTER);
                numberPaint.setColor(buttonColor);
                numberPaint.setTextSize(pinTextSize);
                
                Typefaces.applyFontToPaint(context, "key_pin_num_font", numberPaint, true, false);
                
                Paint.FontMetrics fontMetrics = numberPaint.getFontMetrics();
                int textHeight = (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
                // Example: a font whose top-to-bottom height is 60 px gives an offset of 15 px.
                numberOffsetY = (textHeight / 4);
                // The letter line under digits 2 to 9 is drawn only for stroke widths above 3 and
                // with "key_draw_let" on.
                if (strokeWidth > 3)
                {
                    boolean drawTextureLetters = LockSettings.getBoolean2(context, "key_draw_let", true);
                    
                    if (drawTextureLetters)
                    {
                        if (letters == null)
                        {
                            // Loaded only on first use; later instances reuse the static array.
                            letters = Native.getIntLet().split(",");
                        }
                        drawLetters = true;
                        letterPaint.setAntiAlias(true);
                        letterPaint.setSubpixelText(true);
                        letterPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        letterPaint.setTextAlign(Paint.Align.CENTER);
                        letterPaint.setColor(buttonColor);
                        
                        // 11 sp turned into pixels and rounded; example: a scaledDensity of 3
                        // gives 33.5 and then 33, before pinScale is applied.
                        int letterTextSize = (int) ((11 * context.getResources().getDisplayMetrics().scaledDensity) + 0.5f);
                        letterPaint.setTextSize(letterTextSize * scale);
                        
                        Typefaces.applyFontToPaint(context, "key_pin_num_font", letterPaint, true, true);
                        
                        fontMetrics = letterPaint.getFontMetrics();
                        letterGap = CropUtils.dpToPx(context, 10.0f) * scale;
                        // The integer division comes after the ceil. Example: a height of 30 px
                        // gives 7.
                        letterHeight = (int) Math.ceil(fontMetrics.bottom - fontMetrics.top) / 4;
                        numberPadding = CropUtils.dpToPx(context, 5.0f) * scale;
                        // Distance from the digit baseline down to the letter baseline: the gap
                        // plus two of the quarter-heights.
                        letterBaseline = letterGap + (2 * letterHeight) ;
                        
                        letterBitmapPaint.setAntiAlias(true);
                        letterBitmapPaint.setSubpixelText(true);
                        letterBitmapPaint.setTextAlign(Paint.Align.CENTER);
                    }
                }
            }
            else
            {
                // CutView branch: each key is a child button that reaches onClick. Its label is
                // digitLabels[i], or plain i when the keypad is not shuffled.
                CutView.setGlobalOptions(LockSettings.getBoolean2(context, "key_enable_pin_photo", true), LockSettings.getInt2(context, "key_default", 2), true, true, true);
                
                findViewById(R.id.password_group).setVisibility(View.VISIBLE);
                for (int i = 0; i < keyIds.length; i++)
                {
                    CutView btn = (CutView) findViewById(keyIds[i]);
                    ViewGroup.LayoutParams params = btn.getLayoutParams();
                    params.height = buttonRadius;
                    params.width = buttonRadius;
                    btn.setTextSize(scale);
                    btn.setOnClickListener(this);
                    btn.setTextColor(buttonColor);
                    if (shuffledKeypad)
                    {
                        btn.setText(digitLabels[i]);
                    }
                    else
                    {
                        btn.setText(i + "");
                    }
                }
            }
            
            // The vibrator is only fetched when vibration is enabled; playWrongAnimation skips
            // vibrating while it is null.
            if (LockSettings.isVibrateEnabled(context))
            {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }
            // Each current pixel size is converted with CropUtils.pxToDp, multiplied by scale and
            // set back as sp, so the labels follow "key_pin_size".
            enterPassCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, CropUtils.pxToDp(context, enterPassCode.getTextSize()) * scale);
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, CropUtils.pxToDp(context, cancelButton.getTextSize()) * scale);
            findViewById(R.id.lock_pattern_view).setVisibility(View.GONE);
            try
            {
                // The emergency button appears only with hasTelephony, a telephony system feature
                // and "key_eme" on. Any exception is logged so that the rest of the keypad still
                // works.
                if (hasTelephony && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
                {
                    if (LockSettings.getBoolean2(context, "key_eme", false))
                    {
                        TextView emergencyButton = (TextView) findViewById(R.id.eme);
                        emergencyButton.setVisibility(View.VISIBLE);
                        emergencyButton.setTextColor(pinPatternColor);
                        Typefaces.applyFont(context, "key_pin_pattern_font", emergencyButton, false);
                        emergencyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, CropUtils.pxToDp(context, emergencyButton.getTextSize()) * scale);
                        
                        emergencyButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(final View v)
                            {
                                lockManager.openTextScreen(true);
                            }
                        });
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // Pattern branch: the pattern layout is shown, the keypad is hidden and this view
            // listens for detected patterns.
            LockPatternView.patternVisible = true;
            findViewById(R.id.lock_pattern_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.pattern_cancel).setOnClickListener(this);
                
            patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
            try
            {
                // A failure to set the layer is caught here, so the pattern listener below is
                // still installed.
                if (Integer.valueOf(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.HONEYCOMB)
                {
                    patternView.setLayerType(LAYER_TYPE_HARDWARE, null);
                }
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
            findViewById(R.id.pin_keypad).setVisibility(View.GONE);
            
            patternView.setOnPatternListener(this);
            patternView.setTactileFeedbackEnabled(LockSettings.isVibrateEnabled(context));
            patternChecker = new PatternChecker(context);
            patternView.clearPattern();
            patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            // The path is made visible only when "key_pattern_insivible" is stored as false;
            // otherwise the view's own default stays.
            if (!LockSettings.getBoolean2(context, "key_pattern_insivible", true))
            {
                patternView.setPathVisible(true);
            }
            ((TextView)findViewById(R.id.pattern_cancel)).setTextColor(pinPatternColor);
            ((TextView)findViewById(R.id.pattern_wrong_text)).setTextColor(pinPatternColor);
            Typefaces.applyFont(context, "key_pin_pattern_font", (TextView)findViewById(R.id.pattern_cancel), false);
            Typefaces.applyFont(context, "key_pin_pattern_font", (TextView)findViewById(R.id.pattern_wrong_text), false);
            
        }
    }


    /**
     * Pattern mode only. A touch hides the wrong-pattern text, stops the parent from taking the
     * gesture as a swipe and cancels a pending clear; up or cancel hands the gesture back to the
     * parent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        try
        {
            if (patternView!=null)
            {
                switch (event.getAction())
                {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    findViewById(R.id.pattern_wrong_text).setVisibility(View.INVISIBLE);
                    getParent().requestDisallowInterceptTouchEvent(true);
                    patternView.removeCallbacks(wrongAction);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return super.onInterceptTouchEvent(event);
    }


    /**
     * In pattern mode, every touch is forwarded to the pattern view. In PIN mode on the drawn
     * keypad, a down event picks a key by rectangle tests around the circle centres, and the
     * matching up event enters that key.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Any exception is logged and the event falls through to the default handling.
        try
        {
            if (patternView!=null)
            {
                // Events that reach this view go straight to the pattern grid.
                return patternView.onTouchEvent(event);
            }
            float fx = event.getX();
            float fy = event.getY();
            
            // Box around all ten keys. Example: centre (500, 800), keySpacing 160 and radius 60
            // give x from 280 to 720 and y from 580 to 1180, because key 0 sits two spacings below
            // the centre.
            int left = (centerX - keySpacing - circleRadius);
            int right = (centerX + keySpacing + circleRadius);
            int top = (centerY - keySpacing - circleRadius);
            int bottom = (centerY + (2 * keySpacing) + circleRadius);
            
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                if (fx > left && fx < right && fy > top && fy < bottom)
                {
                    // Example with the numbers above: x from 440 to 560 is the middle column. y at
                    // or below 700 hits position 2, y at or above 1060 hits position 0, 740 to 860
                    // hits position 5, and 900 to 1020 hits position 8.
                    if (fx >= (centerX - circleRadius) && fx <= (centerX + circleRadius)) // middle column: 2, 5, 8, 0
                    {
                        if (fy <= (centerY - keySpacing + circleRadius))
                        {
                            pressedKey = digitLabels[2];
                        }
                        else if (fy >= (centerY + (2 * keySpacing) - circleRadius))
                        {
                            pressedKey = digitLabels[0];
                        }
                        else if (fy >= (centerY - circleRadius) && fy <= (centerY + circleRadius))
                        {
                            pressedKey = digitLabels[5];
                        }
                        else if (fy >= (centerY + keySpacing - circleRadius) && fy <= (centerY + keySpacing + circleRadius))
                        {
                            pressedKey = digitLabels[8];
                        }
                    }
                    else if (fx <= (left + 2 * circleRadius) || fx >= (right - 2 * circleRadius)) // left or right column
                    {
                        // Left column when x is at or below left + 2r (400 in the example); right
                        // column when x is at or above 600. The labels come from digitLabels, so a
                        // shuffled keypad still maps positions to the labels shown.
                        boolean isLeft = fx <= (left + 2 * circleRadius);
                        if (fy <= (top + 2 * circleRadius)) // top row: 1, 3
                        {
                            pressedKey = isLeft ? digitLabels[1] : digitLabels[3];
                        }
                        else if (fy >= (centerY + keySpacing - circleRadius) && fy <= (centerY + keySpacing + circleRadius)) // bottom row: 7, 9
                        {
                            pressedKey = isLeft ? digitLabels[7] : digitLabels[9];
                        }
                        else if (fy >= (centerY - circleRadius) && fy <= (centerY + circleRadius)) // middle row: 4, 6
                        {
                            pressedKey = isLeft ? digitLabels[4] : digitLabels[6];
                        }
                    }
                    
                    // The down event is consumed only when a key was hit, so the matching up event
                    // comes back to this view.
                    if (pressedKey !=null)
                    {
                        touching = true;
                        invalidate();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture, such as one a page swipe took over, enters no key.
                touching = false;
                pressedKey = null;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // An up event only enters a key if the matching down event hit one.
                if (touching)
                {
                    touching = false;
                    // pressedKey is non-null whenever touching is true, so key is always a real
                    // label here.
                    String key = String.valueOf(pressedKey);
                    // A key pressed after the entry is full is not appended. The comparison below
                    // still runs and restarts the shake only if the last one has ended.
                    if (enteredCount < stepIds.length)
                    {
                        cancelButton.setText(R.string.btn_delete_text);
                        inputBuffer.append(key);
                        enteredCount++;
                    }
                    // Example: a four-digit PIN reaches this check on the fourth up, when
                    // enteredCount becomes 4.
                    if (enteredCount >= stepIds.length)
                    {
                        String pwd = inputBuffer.toString();
                        if (!pwd.equals(password))
                        {
                            playWrongAnimation();
                        }
                        else
                        {
                            // Removing the pending run first means repeated matches never queue
                            // two unlocks.
                            removeCallbacks(unlockAction);
                            postDelayed(unlockAction, 200);
                        }
                    }
                    if (enteredCount > 0)
                    {
                        // Lights the indicator for the digit just entered; onAnimationEnd turns
                        // them all off after a wrong entry.
                        stepImages.get(enteredCount-1).setImageResource(R.drawable.pin_step_on);
                    }
                    invalidate();
                    // Cleared after the redraw request. Because touching is already false, the
                    // next draw shows no pressed highlight.
                    pressedKey = null;
                    return true;
                }
                break;
            default:
                break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return super.onTouchEvent(event);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.cancel:
            // With no digits entered the button acts as cancel and swipes the parent pager to page
            // 1; otherwise it deletes one digit.
            if (enteredCount == 0)
            {
                // nothing entered yet: go back to the previous page
                ViewParent parent = getParent();
                if (parent instanceof PageSwitcher)
                {
                    PageSwitcher switcher = (PageSwitcher) parent;
                    switcher.setCurrentItem(1);
                }
                else if (parent instanceof HorizontalPager)
                {
                    HorizontalPager pager = (HorizontalPager) parent;
                    pager.setCurrentItem(1);
                }
            }
            else
            {
                // remove the last entered digit
                inputBuffer.deleteCharAt(inputBuffer.length()-1);
                stepImages.get(enteredCount-1).setImageResource(R.drawable.pin_step_off);
                enteredCount--;
                // Once the last digit is deleted, the button reads cancel again, so the next tap
                // navigates away.
                if (enteredCount == 0)
                {
                    cancelButton.setText(R.string.cancel);
                }
            }
            break;
        // The pattern cancel button always goes to page 1 of whichever pager holds this view.
        case R.id.pattern_cancel:
            ViewParent parent = getParent();
            if (parent instanceof PageSwitcher)
            {
                PageSwitcher switcher = (PageSwitcher) parent;
                switcher.setCurrentItem(1);
            }
            else if (parent instanceof HorizontalPager)
            {
                HorizontalPager pager = (HorizontalPager) parent;
                pager.setCurrentItem(1);
            }
            break;
        default:
            // Any other click is a CutView key. It follows the same append, compare and light-up
            // steps as ACTION_UP in onTouchEvent.
            if (enteredCount < stepIds.length)
            {
                cancelButton.setText(R.string.btn_delete_text);
                if (v instanceof CutView)
                {
                    CutView btn = (CutView) v;
                    inputBuffer.append(btn.getText());
                }
                enteredCount++;
            }
            if (enteredCount >= stepIds.length)
            {
                String pwd = inputBuffer.toString();
                if (!pwd.equals(password))
                {
                    playWrongAnimation();
                }
                else
                {
                    removeCallbacks(unlockAction);
                    postDelayed(unlockAction, 200);
                }
            }
            
            if (enteredCount > 0)
            {
                stepImages.get(enteredCount-1).setImageResource(R.drawable.pin_step_on);
            }
            break;
        }
    }

    /** 
     * Loads the photos assigned to the keys into the photo cache.
     * @param width size the photos are scaled to
     */ 
    private void loadPhotos(int width)
    {
        // One photo path per digit, stored under "key_photo_index" plus the digit. Empty paths,
        // read errors and undecodable files are skipped, so those digits simply have no photo.
        for (int i = 0; i < 10; i++)
        {
            Bitmap bitmap;
            try
            {
                String path = LockSettings.getString2(context, "key_photo_index"+i, "");
                if (path.equals(""))
                {
                    continue;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                FileInputStream inputStream = new FileInputStream(path);
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
                if (bitmap == null)
                {
                    continue;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                continue;
            }
            
            // Scaled to width by width only when the size differs, so every cached photo starts
            // from the same square size.
            if (bitmap.getWidth() != width || bitmap.getHeight() != width)
            {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, width, true);
            }
            // The photo is cut into a circle sized from its width times pinScale and stored under
            // the digit string.
            Bitmap b = LockSettings.toCircleBitmap(bitmap, (int) (bitmap.getWidth() * pinScale));
            photoCache.put("" + i, b);
        }
    }

    /**
     * @param requested whether the camera is opened on unlock
     */
    public final void setCameraRequested(boolean requested)
    {
        cameraRequested = requested;
    }
    
    /**
     * @param request ignored, the flag is always set
     */
    public final void setCalculatorRequested(boolean request)
    {
        calculatorRequested = true;
    }
    
    /**
     * @param requested ignored, the flag is always set
     */
    public final void setAlarmRequested(boolean requested)
    {
        alarmRequested = true;
    }
    
    /**
     * Clears the pending requests.
     */
    public final void resetState()
    {
        // notificationRequested is not cleared here. Only setNotificationRequested changes it.
        cameraRequested = false;
        calculatorRequested = false;
        alarmRequested = false;
        calendarRequested = false;
    }
    
    /**
     * @param request whether the notification intent is fired on unlock
     */
    public final void setNotificationRequested(boolean request)
    {
        notificationRequested = request;
    }
    
    /**
     * Shakes the step indicators and vibrates after a wrong PIN.
     */
    @SuppressWarnings("deprecation")
    private void playWrongAnimation()
    {
        // The animation is loaded on the first wrong entry and reused after that. It restarts only
        // once the previous run has ended, so repeated wrong entries during a shake do not restart
        // it; the vibration still fires each time.
        if (shakeAnimation==null)
        {
            shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.erro_shake_x);
            shakeAnimation.setAnimationListener(this);
            stepGroup.startAnimation(shakeAnimation);
        }
        else if (shakeAnimation.hasEnded())
        {
            stepGroup.startAnimation(shakeAnimation);
        }
        if (vibrator != null)
        {
            vibrator.vibrate(500);
        }
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // The wrong entry is cleared only when the shake finishes, so until then the full entry
        // and its lit indicators stay on screen.
        enteredCount = 0;
        inputBuffer.delete(0, inputBuffer.length());
        for (ImageView img : stepImages)
        {
            img.setImageResource(R.drawable.pin_step_off);
        }
        cancelButton.setText(R.string.btn_cancel_text);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
        
    }


    /**
     * Must be set before any unlock, request action or emergency tap runs, because those call into
     * it without a null check.
     */
    public final void setLockManager(LockManagerView lockManager)
    {
        this.lockManager = lockManager;
    }


    @Override
    public final void onPatternStart()
    {
    }


    @Override
    public final void onPatternCleared()
    {
    }


    @Override
    public final void onPatternDetected(List<LockPatternView.PatternCell> pattern)
    {
        // A correct pattern posts unlockAction after 200 ms. A wrong one shows the error text in
        // Wrong mode and clears itself after 2 s unless a new touch cancels the clear first.
        if (pattern != null)
        {
            if (PatternChecker.isPatternCorrect(pattern))
            {
                removeCallbacks(unlockAction);
                postDelayed(unlockAction, 200);
            }
            else
            {
                findViewById(R.id.pattern_wrong_text).setVisibility(View.VISIBLE);
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                patternView.removeCallbacks(wrongAction);
                patternView.postDelayed(wrongAction, 2000);
            }
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // A zero-sized pass is skipped. The dimming bitmap is created only once, but the centre
        // and destination rectangle are recomputed on every size change.
        if (w > 0 && h > 0)
        {
            if (usePhotoBackground)
            {
                if (blurBitmap == null)
                {
                    blurBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
                    blurBitmap.eraseColor(Color.BLACK);
                    srcRect = new Rect(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
                }
                // Key 5 sits on this centre, and every other key is placed by whole multiples of
                // keySpacing from it.
                centerX = getWidth() / 2;
                centerY =  getHeight() / 2;
                dstRect = new Rect(0, 0, getWidth(), getHeight());
            }
        }
    }
    
    /**
     * Sets the opacity of the background layer.
     * 
     * @param alpha opacity from 0 to 1
     */
    public final void setAlphaFactor(float alpha)
    {
        // Example: 0.5 gives an alpha of 127. That value is also the threshold at which
        // dispatchDraw cuts the key circles out of the dimming layer.
        alphaFactor = alpha;
        alphaPaint.setAlpha((int) (255 * alpha));
        invalidate();
    }
    
    /** 
     * Draws the circle of one key, unless its photo replaces it.
     * @param cx center x
     * @param cy center y
     * @param radius circle radius
     * @param p paint to draw with
     * @param id grid position of the key
     * @param canvas target canvas
     */ 
    private void drawKeyCircle(float cx, float cy, float radius, Paint p, int id, Canvas canvas)
    {
        try
        {
            // A key with a photo gets a filled circle, or none at all in photoMode; a key without
            // a photo gets only the outline. Any exception is logged and that circle is skipped.
            boolean containsId = photoCache.containsKey(digitLabels[id]);
            if (!(containsId && photoMode))
            {
                p.setStyle(containsId ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
                canvas.drawCircle(cx, cy, radius, p);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @SuppressWarnings("unused")
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Drawing order: dimming layer, cut-outs, outlines, pressed highlight, then labels and
        // photos. Children are drawn last, on top of all of these.
        if (usePhotoBackground)
        {
            if (blurBitmap != null && !blurBitmap.isRecycled())
            {
                canvas.drawBitmap(blurBitmap, srcRect, dstRect, alphaPaint);
                
                if (alphaFactor >= 0.5f)
                {
                    // With DST_OUT, drawing the circle removes the layer pixels already drawn
                    // under it instead of adding colour.
                    maskPaint.setXfermode(xfermode);
                    
                    if (blurEffect)
                    {
                        // cut the key circles out of the background
                        drawKeyCircle(centerX, centerY + (2 * keySpacing), circleRadius, maskPaint, 0, canvas);
                        drawKeyCircle(centerX - keySpacing, centerY - keySpacing, circleRadius, maskPaint, 1, canvas);
                        drawKeyCircle(centerX, centerY - keySpacing, circleRadius, maskPaint, 2, canvas);
                        drawKeyCircle(centerX + keySpacing, centerY - keySpacing, circleRadius, maskPaint, 3, canvas);
                        drawKeyCircle(centerX - keySpacing, centerY, circleRadius, maskPaint, 4, canvas);
                        drawKeyCircle(centerX, centerY, circleRadius, maskPaint, 5, canvas);
                        drawKeyCircle(centerX + keySpacing, centerY, circleRadius, maskPaint, 6, canvas);
                        drawKeyCircle(centerX - keySpacing, centerY + keySpacing, circleRadius, maskPaint, 7, canvas);
                        drawKeyCircle(centerX, centerY + keySpacing, circleRadius, maskPaint, 8, canvas);
                        drawKeyCircle(centerX + keySpacing, centerY + keySpacing, circleRadius, maskPaint, 9, canvas);
                    }
                    // Cleared so that maskPaint carries no xfermode outside the passes that need
                    // it.
                    maskPaint.setXfermode(null);
                }
                
                // The id passed here is the key position, not its label. drawKeyCircle looks the
                // photo up by the label at that position, as drawKeyLabel does.
                drawKeyCircle(centerX, centerY + (2 * keySpacing), circleRadius, strokePaint, 0, canvas);
                drawKeyCircle(centerX - keySpacing, centerY - keySpacing, circleRadius, strokePaint, 1, canvas);
                drawKeyCircle(centerX, centerY - keySpacing, circleRadius, strokePaint, 2, canvas);
                drawKeyCircle(centerX + keySpacing, centerY - keySpacing, circleRadius, strokePaint, 3, canvas);
                drawKeyCircle(centerX - keySpacing, centerY, circleRadius, strokePaint, 4, canvas);
                drawKeyCircle(centerX, centerY, circleRadius, strokePaint, 5, canvas);
                drawKeyCircle(centerX + keySpacing, centerY, circleRadius, strokePaint, 6, canvas);
                drawKeyCircle(centerX - keySpacing, centerY + keySpacing, circleRadius, strokePaint, 7, canvas);
                drawKeyCircle(centerX, centerY + keySpacing, circleRadius, strokePaint, 8, canvas);
                drawKeyCircle(centerX + keySpacing, centerY + keySpacing, circleRadius, strokePaint, 9, canvas);
                
                if (pressedKey != null && touching)
                {
                    // photoCache is keyed by the digit on the key, as pressedKey is.
                    if (photoCache != null && !photoCache.containsKey(pressedKey))
                    {
                        String key = String.valueOf(pressedKey);
                        // Unshuffled labels equal their positions. With a shuffled keypad, the
                        // loop below replaces this with the position that shows the label.
                        int num = Integer.valueOf(key);
                        if (shuffledKeypad) // shuffled labels: find the key position of the label
                        {
                            for (int i = 0 ; i < digitLabels.length; i++)
                            {
                                if (key.equals(digitLabels[i]))
                                {
                                    num = i;
                                    break;
                                }
                            }
                        }
                        // Maps the grid position to its key centre, in the same layout as the hit
                        // tests in onTouchEvent.
                        switch (num)
                        {
                        case 0:
                            pressPoint[0] = centerX;
                            pressPoint[1] = centerY + (2 * keySpacing);
                            break;
                        case 1:
                            pressPoint[0] = centerX - keySpacing;
                            pressPoint[1] = centerY - keySpacing;
                            break;
                        case 2:
                            pressPoint[0] = centerX;
                            pressPoint[1] = centerY - keySpacing;
                            break;
                        case 3:
                            pressPoint[0] = centerX + keySpacing;
                            pressPoint[1] = centerY - keySpacing;
                            break;
                        case 4:
                            pressPoint[0] = centerX - keySpacing;
                            pressPoint[1] = centerY;
                            break;
                        case 5:
                            pressPoint[0] = centerX;
                            pressPoint[1] = centerY;
                            break;
                        case 6:
                            pressPoint[0] = centerX + keySpacing;
                            pressPoint[1] = centerY;
                            break;
                        case 7:
                            pressPoint[0] = centerX - keySpacing;
                            pressPoint[1] = centerY + keySpacing;
                            break;
                        case 8:
                            pressPoint[0] = centerX;
                            pressPoint[1] = centerY + keySpacing;
                            break;
                        case 9:
                            pressPoint[0] = centerX + keySpacing;
                            pressPoint[1] = centerY + keySpacing;
                            break;
                        default:
                            break;
                        }
                        
                        // The pressed key's hole is filled rather than outlined, so the whole
                        // circle shows through the dimming layer.
                        if (blurEffect)
                        {
                            maskPaint.setXfermode(xfermode);
                            maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                            canvas.drawCircle(pressPoint[0], pressPoint[1], circleRadius, maskPaint);
                            maskPaint.setXfermode(null);
                        }
                        
                        // This leaves strokePaint filled after drawing; drawKeyCircle sets the
                        // style again on every call. The outline colour is set back here.
                        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        strokePaint.setColor(selectedColor);
                        canvas.drawCircle(pressPoint[0], pressPoint[1], circleRadius, strokePaint);
                        strokePaint.setColor(photoColor);
                    }
                }
            }
            
            // Each label y is the key centre plus numberOffsetY minus numberPadding. drawKeyLabel
            // adds the padding back for 0 and 1 and uses it to centre photos.
            drawKeyLabel(canvas, digitLabels[0], centerX, (centerY + numberOffsetY + (2 * keySpacing) - numberPadding), letterPaint);
            drawKeyLabel(canvas, digitLabels[1], centerX - keySpacing, centerY + numberOffsetY - keySpacing - numberPadding, letterPaint);
            drawKeyLabel(canvas, digitLabels[2], centerX, centerY + numberOffsetY - keySpacing - numberPadding, letterPaint);
            drawKeyLabel(canvas, digitLabels[3], centerX + keySpacing, centerY + numberOffsetY - keySpacing - numberPadding, letterPaint);
            drawKeyLabel(canvas, digitLabels[4], centerX - keySpacing, centerY + numberOffsetY - numberPadding, letterPaint);
            drawKeyLabel(canvas, digitLabels[5], centerX, centerY + numberOffsetY - numberPadding, letterPaint);
            drawKeyLabel(canvas, digitLabels[6], centerX + keySpacing, centerY + numberOffsetY - numberPadding, letterPaint);
            drawKeyLabel(canvas, digitLabels[7], centerX - keySpacing, (centerY + numberOffsetY + keySpacing - numberPadding), letterPaint);
            drawKeyLabel(canvas, digitLabels[8], centerX, (centerY + numberOffsetY + keySpacing - numberPadding), letterPaint);
            drawKeyLabel(canvas, digitLabels[9], centerX + keySpacing, (centerY + numberOffsetY + keySpacing - numberPadding), letterPaint);
        }
        super.dispatchDraw(canvas);
    }

    private void drawKeyLabel(Canvas canvas, String key, float cx, float cy, Paint letterPaint)
    {
        try
        {
            // Non-numeric labels throw here and are logged, so nothing is drawn for that key.
            int num = Integer.valueOf(key);
            Bitmap photo = photoCache.get(key);
            if (photo != null)
            {
                float halfSize = photo.getWidth() / 2;
                letterBitmapPaint.setAlpha(pressedKey != null && key.equals(pressedKey) ? 0x80 : 0xff);
                // The photo's top lands at key centre minus half its size. Example: cy = c + 15 -
                // 10 gives a top of cy - h + 10 - 15 = c - h. A pressed key's photo is drawn at
                // alpha 0x80.
                canvas.drawBitmap(photo, cx - halfSize, cy - halfSize + numberPadding - numberOffsetY, letterBitmapPaint);
            }
            // Digits 0 and 1 have no letter line, so they move down by numberPadding to sit
            // centred. Digits 2 to 9 keep room for letters[num - 2] below them.
            canvas.drawText(key, cx, cy + (num > 1 ? 0 : numberPadding), numberPaint);
            if (drawLetters && num > 1)
            {
                canvas.drawText(letters[num - 2], cx, cy + letterBaseline, letterPaint);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        // Releases the bitmaps when the view leaves the window.
        super.onDetachedFromWindow();
        
        if (blurBitmap != null)
        {
            blurBitmap.recycle();
            blurBitmap = null;
        }
        try
        {
            // Only the keys "0" to "9" that loadPhotos could have stored are checked; each found
            // bitmap is recycled before its entry is removed.
            for (int i = 0 ; i < 10; i++)
            {
                String key = "" + i;
                if (photoCache.containsKey(key))
                {
                    Bitmap photo = photoCache.get(key);
                    photo.recycle();
                    photoCache.remove(key);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The map is cleared and its field set to null, so the recycled bitmaps are no longer
        // reachable from this view.
        if (photoCache != null)
        {
            photoCache.clear();
            photoCache = null;
        }
    }
    
}
