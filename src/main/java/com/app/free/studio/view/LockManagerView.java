/*
 * Runs a full-screen lock screen with three pages: a transparent page, a main page (clock,
 * notifications, media and quick-settings panel) and a PIN page, ordered by the chosen slide
 * style. onFinishInflate builds the pages, picks a vertical or horizontal pager and wires every
 * listener. onAttachedToWindow registers the screen receiver, binds KeyguardService and starts
 * IdleThread, and onDetachedFromWindow undoes all of this, so inflate, attach and detach must
 * happen in that order. While the view is shown, the pager listeners turn scroll offsets into
 * overlay fades or into unlockScreen calls. Notifications arrive first through NotificationLoader
 * and then one at a time through onNotificationReceived, which merges rows by group key or key.
 */
package com.app.free.studio.view;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.ctl.ControlView;
import com.app.free.studio.ctl.MusicImageView;
import com.app.free.studio.ctl.RectProgress;
import com.app.free.studio.customer.HorizontalPager;
import com.app.free.studio.customer.PageSwitcher;
import com.app.free.studio.customer.PagerAdapterBase;
import com.app.free.studio.libs.GlWallpaperView;
import com.app.free.studio.libs.Typefaces;
import com.app.free.studio.libs.ViewAnimator;
import com.app.free.studio.lockscreen.AdminReceiver;
import com.app.free.studio.lockscreen.TouchTarget;
import com.app.free.studio.lockscreen.KeyguardListener;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.lockscreen.RemoteControlService;
import com.app.free.studio.notifycation.NotificationItem;
import com.app.free.studio.notifycation.NotificationListener;
import com.app.free.studio.notifycation.NotificationListenerServiceImp;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.quick.tool.AndroidVersion;
import com.app.free.studio.quick.tool.DeviceSettings;
import com.app.free.studio.quick.tool.QuickTool;
import com.app.free.studio.settings.IosWallpaper;
import com.app.free.studio.settings.TextActivity;
import com.app.free.studio.settings.TextActivityOreo;
import com.app.free.studio.ui.SlideText;
import com.app.free.studio.ui.SlideTextAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The root lock-screen view and the single listener for clicks, list taps, toggle changes, media
 * callbacks and notification arrivals. Each callback reads shared fields such as hasPassword,
 * pinPageIndex and the pager fields, so they all depend on onFinishInflate having run.
 */
public class LockManagerView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
        ControlView.OnCheckedChangeListener, RemoteControlService.RemoteListener, NotificationListener {

    /**
     * Used as both the key and the value of the extra that openTextScreen adds when it is called
     * with fromCamera set.
     */
    public static String emergencyExtra = "extra_eme";
    /**
     * Static, so the value written by the last view to inflate applies to every instance.
     * onFinishInflate sets it to 2 for slide styles 0 and 2 and to 0 for styles 1 and 3.
     */
    public static int pinPageIndex = 2;
    /**
     * The page the pager always snaps back from: 0 when the PIN page sits at index 2, and 2 when
     * the PIN page sits at index 0.
     */
    private static int transparentPageIndex = 0;

    private boolean pinStyle;
    /**
     * Set on an ACTION_DOWN inside the bottom band of the main page. While it is true,
     * dispatchTouchEvent forwards each event to quickTool. It is cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    private boolean quickPanelDragging;
    /**
     * Latch that stops the no-password swipe from calling unlockScreen more than once while the
     * offset stays inside the trigger window.
     */
    private boolean unlockTriggered;
    /**
     * Taken from LockSettings.checkSimOperator. It picks the half_bg list selector, the 0.6 fade
     * ratio and, before Oreo, the text-screen route in showPasswordPage.
     */
    private boolean halfBgSelector;
    /**
     * Torch state flipped by toggleFlashlight. The flip happens after the camera calls whether or
     * not they succeeded.
     */
    private boolean flashOn;
    public boolean hideNotificationText;

    /**
     * Multiplies a scroll offset into the overlay alpha. onFinishInflate sets it to 0.3, or to 0.6
     * when halfBgSelector is set. Example: offset 0.5 with ratio 0.3 gives alpha 0.15, which is 38
     * out of 255.
     */
    private float fadeRatio = 0.6f;


    /**
     * Decoded by loadWallpaper and wrapped in WallpaperDrawable. Recycled and nulled on detach.
     */
    private Bitmap wallpaper;
    private Bitmap cachedWallpaper;

    private TelephonyManager telephonyManager;
    private PowerManager powerManager;
    AudioManager audioManager;
    private Vibrator vibrator;
    private MusicImageView musicImageView;
    private MusicSongView musicSongView;
    private TextView trackTitleView;
    private Camera camera;
    private ImageView cameraView;
    TouchTarget glView = null;
    private LiveView liveView;
    /**
     * View size from onSizeChanged. The quick-panel touch band and WallpaperDrawable read it. It
     * stays 0 until the first layout.
     */
    private int width;
    private int height;
    /**
     * Shared animator that fadeView uses to fade views in and out.
     */
    private ViewAnimator viewAnimator = new ViewAnimator();

    /**
     * Only one of the two pagers is created: verticalPager when pagerType is 0 or 1,
     * horizontalPager when it is 2 or 3. Code that moves pages tests them in turn and uses
     * whichever is not null.
     */
    PageSwitcher verticalPager;
    HorizontalPager horizontalPager;
    /**
     * The last page reported by onPageSelected. It starts at 1, the main page, to match
     * setCurrentItem(1) in onFinishInflate.
     */
    int currentPage = 1;
    /**
     * The page views in pager order. The adapters add and remove these exact objects. Index 1 is
     * always the main page.
     */
    List<View> pages = new ArrayList<>();
    private FrameLayout backgroundLayout;
    Context context;
    QuickTool quickTool;
    /**
     * Set once the panel's slide offset reaches 0 and cleared when a page scroll collapses the
     * panel. Wallpaper blur follows the panel slide only while this is true.
     */
    boolean quickPanelReset;
    /**
     * True while the panel slide offset is at least 1. dispatchTouchEvent and fadeView use it to
     * leave the expanded panel alone.
     */
    boolean quickPanelExpanded = false;
    /**
     * Backing list of NotificationAdapter. It is set to null on detach, so getCount,
     * addOrMergeNotification and NotificationLoader check it for null first.
     */
    ArrayList<NotificationItem> notifications = new ArrayList<>();
    NotificationAdapter notificationAdapter;
    /**
     * Built with no Looper argument, so it posts to the thread that constructs the view. Adapter
     * changes and the delayed fade steps run there.
     */
    Handler handler = new Handler();

    /**
     * Position of the row last tapped or swiped. It is kept so that fireNotificationIntent can
     * still act on it after the user has passed through the PIN page.
     */
    int selectedNotification;
    /**
     * True for any lock type other than 0. It decides whether actions go through the PIN page or
     * run at once followed by unlockScreen.
     */
    boolean hasPassword;
    private boolean useSystemStatusBar;
    boolean initialized = false;
    /**
     * Slide style 0 to 3. Values 0 and 1 use the vertical pager and 2 and 3 the horizontal one.
     * Even values put the PIN page at index 2 and odd values at index 0.
     */
    private int pagerType = 0;
    private boolean unlockSoundEnabled;
    private int unlockSoundType;

    private FadeRunnable fadeRunnable = new FadeRunnable();
    private NotificationListenerServiceImp notificationService;
    /**
     * Screen size already stored in settings. onSizeChanged writes a new value only when the
     * measured size is larger than this.
     */
    private int savedWidth;
    private int savedHeight;
    private boolean bluetoothOn;
    private boolean wifiOn;
    /**
     * Milliseconds that IdleThread sleeps before each check of call state.
     */
    private long idleTimeout = 500;
    private IdleThread idleThread = new IdleThread();
    /**
     * Receives the codes that IdleThread sends: 0 hides the lock overlay during a call, 1 shows it
     * when the phone is idle, 2 pauses animation on a first pass with the screen off, and 3 starts
     * animation on a first pass with the screen on.
     */
    private Handler screenHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    if (lockScreenView != null) {
                        lockScreenView.setOverlayVisibility(GONE);
                    }
                    break;
                case 1:
                    if (lockScreenView != null) {
                        lockScreenView.setOverlayVisibility(VISIBLE);
                    }
                    break;
                case 2:
                    if (glView != null) {
                        glView.pause();
                    }

                    musicSongView.setAnimating(false);
                    break;
                case 3:
                    if (sliderTextAnimator != null) {
                        sliderTextAnimator.start(slideText);
                    }
                    musicSongView.setAnimating(true);
                    if (liveView != null) {
                        liveView.setAnimating(true);
                    }
                    break;
            }
        }
    };

    {
        new TrackInfoReceiver();
        new Runnable() {

            @Override
            public void run() {
                if (lockScreenView != null) {
                    lockScreenView.dismiss();
                }
            }
        };
    }

    /**
     * Set first thing in onDetachedFromWindow. The wifi, bluetooth and flashlight threads check it
     * before they touch the device.
     */
    private boolean detached;


    private SlideText slideText;
    private SlideTextAnimator sliderTextAnimator;
    private ScreenStateReceiver stateReceiver = new ScreenStateReceiver();

    boolean notificationsEnabled;
    private boolean notificationAccess;
    /**
     * Resource id of the highlighted timeout button. 0 means no button is highlighted.
     */
    private int selectedTimeoutId;
    /**
     * Screen-off timeouts in milliseconds, in the order of the time1 to time6 buttons: 15 s, 30 s,
     * 1 min, 2 min, 5 min and 10 min.
     */
    private int[] timeoutValues = {15000, 30000, 60000, 120000, 300000, 600000};
    private NotificationLoader notificationLoader;
    private ToolStateLoader toolStateTask;
    /**
     * The host lock window. It is set to null after dismiss, so a second unlock path finds nothing
     * left to dismiss.
     */
    KeyguardListener lockScreenView;
    private KeyguardService keyguardService;
    private KeyguardListener.DismissListener dismissListener;

    /**
     * Bound in onAttachedToWindow. Until onServiceConnected runs, keyguardService is null;
     * unlockScreen wraps playSound in its own try block so the unlock goes ahead either way.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof KeyguardService.LocalBinder) {
                keyguardService = ((KeyguardService.LocalBinder) service).getService();
                // Preloads the unlock sound on connection so that unlockScreen can play it without
                // waiting.
                if (unlockSoundEnabled) {
                    keyguardService.loadSound(LockSettings.getUnlockSoundType(context));
                }
            }

        }
    };


    /**
     * Only stores the context. All setup waits for onFinishInflate, once the child views exist.
     */
    public LockManagerView(Context context) {
        super(context);
        this.context = context;
    }


    public LockManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    /**
     * unlockScreen calls this listener before any animation starts. It is cleared on detach.
     */
    public final void setDismissListener(KeyguardListener.DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Synchronized because each tap runs it on a new thread, and two taps must not open or
     * reconfigure the camera at once. The camera is opened the first time and kept until detach,
     * which releases it.
     */
    private synchronized void toggleFlashlight() {
        boolean f = !flashOn;

        try {
            if (camera == null) camera = Camera.open();
            Camera.Parameters params = camera.getParameters();
            if (!f) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                camera.stopPreview();
            } else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                // On API 11 and above, the preview gets a texture to draw into before startPreview
                // runs with the torch mode set.
                if (AndroidVersion.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                    final SurfaceTexture surfaceTexture = new SurfaceTexture(0);
                    camera.setPreviewTexture(surfaceTexture);
                }
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        flashOn = !flashOn;
    }


    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Main setup. It reads settings, inflates and orders the three pages, creates the pager, wires
     * the notification list and quick panel, and starts both loaders. IdleThread reads
     * telephonyManager and powerManager, so both must be set here before the view is attached.
     */
    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Lollipop or later. This enables key-based cancelling on swipe and deduplication of
        // arriving notifications.
        notificationsEnabled = LockSettings.isLollipopPlus();
        hideNotificationText = LockSettings.getBoolean2(
                context, "ky_hide_noty",
                false);
        LockSettings.getBoolean2(context, "key_cam_security", true);
        halfBgSelector = LockSettings.checkSimOperator(context);
        LockSettings.hasWallpaperStyle(context);
        savedWidth = LockSettings.getStoredScreenWidth(context);
        savedHeight = LockSettings.getStoredScreenHeight(context);
        useSystemStatusBar = LockSettings.getBoolean2(context, "key_use_system_status_bar", false);

        // When the system status bar is used, the view hides its own.
        if (useSystemStatusBar) {
            findViewById(R.id.staus_bar).setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LockSettings.setFullScreenFlags(this, useSystemStatusBar);
        }

        // KitKat or later. Only then does the view ask the listener service for its current
        // notifications.
        notificationAccess = LockSettings.isKitKatOrLater();

        hasPassword = LockSettings.getLockType(context) != 0;


        // The vibrator is fetched only when vibration is enabled. unlockScreen tests it for null.
        if (LockSettings.isVibrateEnabled(context)) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        unlockSoundType = LockSettings.getUnlockSoundType(context);
        // Sound type 0 means no unlock sound. Any positive type turns it on.
        unlockSoundEnabled = unlockSoundType > 0;


        // The pages are inflated with no parent; the pager adapters attach them later.
        View view = View.inflate(context, R.layout.quick_time_screen, null);
        View pinPage = View.inflate(context, R.layout.pin_password_verify, null);
        View transparentPage = View.inflate(context, R.layout.transparent, null);


        cameraView = (ImageView) view.findViewById(R.id.camera);
        pagerType = LockSettings.getSlideStyle(context);

        // Builds the pages in position order. Style 0 or 2 gives [transparent, main, PIN], and
        // style 1 or 3 gives [PIN, main, transparent]. Each add uses an index equal to the current
        // list size, so the insertions append in order.
        switch (pagerType) {
            case 0:
            case 2:
                pinPageIndex = 2;
                transparentPageIndex = 0;
                pages.add(transparentPageIndex, transparentPage);
                pages.add(1, view);
                pages.add(pinPageIndex, pinPage);
                break;

            case 1:
            case 3:
                pinPageIndex = 0;
                transparentPageIndex = 2;
                pages.add(pinPageIndex, pinPage);
                pages.add(1, view);
                pages.add(transparentPageIndex, transparentPage);
                break;
        }


        LinearLayout viewpagerLayout = (LinearLayout) findViewById(R.id.viewpagerLayout);


        // Both pagers open on the main page at index 1, so the user can swipe toward either
        // neighbour.
        if (pagerType <= 1) {
            verticalPager = new PageSwitcher(context);
            viewpagerLayout.addView(verticalPager);
            verticalPager.setAdapter(new VerticalPagerAdapter());
            verticalPager.setCurrentItem(1);

            PageScrollListener pagerListener = new PageScrollListener();
            verticalPager.setOnPageScrollListener(pagerListener);
        } else {
            horizontalPager = new HorizontalPager(context);
            viewpagerLayout.addView(horizontalPager);
            horizontalPager.setAdapter(new LockPagerAdapter());
            horizontalPager.setCurrentItem(1);

            PageChangeListener pagerListener = new PageChangeListener();
            horizontalPager.setOnPageChangeListener(pagerListener);
        }

        // With no password the PIN page stays in the pager but is hidden, and the page listeners
        // send the pager back to page 1 whenever it lands there.
        if (!hasPassword) {
            pinPage.setVisibility(INVISIBLE);
        }

        ((PasswordView) pinPage.findViewById(R.id.ios7_pin_password)).setLockManager(this);
        SwipeListView notificationList = (SwipeListView) view.findViewById(R.id.list);
        int slideTextResId = LockSettings.getSlideUnlockTextRes(context);
        // A user-saved text replaces the built-in slide-to-unlock string, which is only the
        // default.
        String slideText = LockSettings.getString2(context, "key_lock_text",
                getResources().getString(slideTextResId));
        this.slideText = (SlideText) view.findViewById(R.id.slide_text);
        boolean slideTextSelected = LockSettings.getBoolean2(context, "key_unlock_text_display", true);

        // The animator is created only when the slide text is shown. Later code tests
        // sliderTextAnimator for null instead of rereading the setting.
        if (slideTextSelected) {
            sliderTextAnimator = new SlideTextAnimator();
            LockSettings.applyTextScale(context, this.slideText, "key_unlock_text_new_size", 2);
            this.slideText.setText(slideText);

            Typefaces.applyFont(context, "key_lock_text_font", this.slideText, false);

            this.slideText.setTextColor(LockSettings.getInt2(context, "key_unlock_text_color", Color.GRAY));
            this.slideText.updateHighlight();
        } else {
            this.slideText.setVisibility(INVISIBLE);
        }


        // The camera icon is shown unless turned off in settings. A tap goes through
        // showPasswordPage, so a password still guards the camera.
        this.cameraView.setVisibility(LockSettings.getBoolean2(context, "key_enable_camera", true) ? VISIBLE : INVISIBLE);
        if (this.cameraView.getVisibility() == VISIBLE) {
            this.cameraView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPasswordPage();
                }
            });
        }
        SharedPreferences settings = LockSettings.getPrefs(context);
        boolean showClock = settings.getBoolean("key_clock_display", true);
        boolean showDate = settings.getBoolean("key_date_display", true);
        // The clock block is hidden only when both clock and date are turned off.
        if (!showClock && !showDate) {
            view.findViewById(R.id.digital_clock).setVisibility(INVISIBLE);
        }
        // If the listener service is not running, no loader starts and no listener is registered,
        // so the list stays empty for the life of the view.
        if (notificationAccess) {
            notificationService = NotificationListenerServiceImp.getInstance();
            if (notificationService != null) {
                notificationLoader = new NotificationLoader();
                notificationLoader.execute();
            }
        }

        liveView = (LiveView) findViewById(R.id.liveView);
        notificationAdapter = new NotificationAdapter(context);
        notificationList.setAdapter(notificationAdapter);
        // On Lollipop and later a swipe cancels the notification and removes its row. Before
        // Lollipop a swipe acts like a tap: it goes through the PIN page, or fires the
        // notification directly when there is no password.
        notificationList.setDismissListener(new SwipeListView.DismissListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onDismiss(int position) {

                try {
                    selectedNotification = position;
                    if (notificationsEnabled) {
                        if (NotificationListenerServiceImp.getInstance() != null) {
                            // More than one key means addOrMergeNotification has merged several
                            // notifications into this row, so all of their keys are cancelled
                            // together with the group key.
                            int keyCount = notifications.get(selectedNotification).keys.size();
                            String notificationGroupKey = notifications.get(selectedNotification).groupKey;

                            if (keyCount > 1) {
                                NotificationListenerServiceImp.getInstance().cancelNotifications(notifications.get(selectedNotification).keys.toArray(new String[keyCount]), notificationGroupKey);
                            } else {
                                NotificationListenerServiceImp.getInstance().cancelNotification(notifications.get(selectedNotification).key);
                            }
                            // The row is removed from the list only after the cancel calls. If the
                            // service instance is gone, the row stays.
                            notifications.remove(selectedNotification);
                            notificationAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Flags the request on the PIN view so it can act once the code is
                        // entered, then moves the pager to the PIN page.
                        if (hasPassword) {
                            ((PasswordView) pages.get(pinPageIndex).findViewById(R.id.ios7_pin_password)).setNotificationRequested(true);

                            if (verticalPager != null) {
                                verticalPager.setCurrentItem(pinPageIndex);
                            } else if (horizontalPager != null) {
                                horizontalPager.setCurrentItem(pinPageIndex);
                            }
                        } else {
                            fireNotificationIntent();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (halfBgSelector) {
            notificationList.setSelector(R.drawable.half_bg);
        }

        notificationList.setOnItemClickListener(this);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        new ComponentName(context, AdminReceiver.class);

        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        LockSettings.getScreenTimeOutMillis(context);

        initialized = true;
        // initialized was set to true on the line before, so this always gives 0.3 unless
        // halfBgSelector is set, which gives 0.6.
        fadeRatio = initialized && !halfBgSelector ? 0.3f : 0.6f;
        // FadeRunnable stops darkening at the same ratio the scroll listeners use, so the
        // automatic fade ends where a manual drag would.
        fadeRunnable.maxAlpha = fadeRatio;
        // Lock type 1 fades the PIN page through PasswordView.setAlphaFactor. Other types tint its
        // background colour instead.
        pinStyle = LockSettings.getLockType(context) == 1;
        backgroundLayout = (FrameLayout) findViewById(R.id.background);
        LinearLayout mainViewContainer = (LinearLayout) findViewById(R.id.myview);

        // The GL wallpaper view sits behind the pages and starts paused. setGlPaused(false) on
        // screen-on resumes it. Its progress value drives the wallpaper blur from both the pager
        // and the quick panel.
        GlWallpaperView wallpaperView = new GlWallpaperView(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Keeps the GL context while paused, so resuming after screen-off does not rebuild it.
            wallpaperView.setPreserveEGLContextOnPause(true);
        }
        glView = wallpaperView;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mainViewContainer.addView(wallpaperView, layoutParams);

        glView.setLockView(this);
        glView.pause();
        // The bitmap wallpaper background is loaded only on versions before Oreo.
        if (LockSettings.isBeforeOreo()) {
            loadWallpaper();
        }

        view.findViewById(R.id.quick_flash).setOnClickListener(this);
        view.findViewById(R.id.quick_calculator).setOnClickListener(this);
        view.findViewById(R.id.quick_clock).setOnClickListener(this);
        view.findViewById(R.id.acamera).setOnClickListener(this);
        final ControlView airplane = (ControlView) view.findViewById(R.id.airplane);
        airplane.setOnCheckedChangeListener(this);
        final ControlView wifi = (ControlView) view.findViewById(R.id.wifi);
        wifi.setOnCheckedChangeListener(this);
        ControlView bluetooth = (ControlView) view.findViewById(R.id.bluetooth);

        bluetooth.setOnCheckedChangeListener(this);
        ControlView data = (ControlView) view.findViewById(R.id.data);
        data.setOnCheckedChangeListener(this);
        ControlView rotate = (ControlView) view.findViewById(R.id.rotate);
        rotate.setOnCheckedChangeListener(this);
        ControlView silent = (ControlView) view.findViewById(R.id.silent);
        silent.setOnCheckedChangeListener(this);
        final RectProgress volumProgress = (RectProgress) view.findViewById(R.id.volum);
        volumProgress.lock();
        // The slider range is the music stream's own maximum and it starts at the current level,
        // so progress maps directly to a volume step.
        volumProgress.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumProgress.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumProgress.setOnProgressChangeListener(new RectProgress.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(int progress) {
                try {
                    // Flags 0 change the volume without showing the system volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        final RectProgress light = (RectProgress) view.findViewById(com.google.android.gms.R.id.light);
        // Brightness runs from 0 to 255, and each write is raised to at least 10. Example:
        // progress 3 writes 10, while progress 120 writes 120.
        light.setMax(255);
        light.setProgress(DeviceSettings.getScreenBrightness(context));
        light.setOnProgressChangeListener(new RectProgress.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(int progress) {
                try {
                    DeviceSettings.setScreenBrightness(context, progress < 10 ? 10 : progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((ControlView) view.findViewById(R.id.airplane)).setCheckedColor(context.getResources().getColor(R.color.yellow_color)); //airplane mode
        ((ControlView) view.findViewById(R.id.wifi)).setCheckedColor(context.getResources().getColor(R.color.blue_color));       //wifi
        ((ControlView) view.findViewById(R.id.bluetooth)).setCheckedColor(context.getResources().getColor(R.color.blue_color));  //bluetooth
        ((ControlView) view.findViewById(R.id.data)).setCheckedColor(context.getResources().getColor(R.color.green_color));  //mobile data
        ((ControlView) view.findViewById(R.id.rotate)).setIconType(1);
        ((ControlView) view.findViewById(R.id.silent)).setIconType(2);

        view.findViewById(R.id.play).setOnClickListener(this);
        view.findViewById(R.id.privious).setOnClickListener(this);
        view.findViewById(R.id.next).setOnClickListener(this);
        // The sliding quick-settings panel. Both sliders get a reference to it.
        quickTool = (QuickTool) view.findViewById(R.id.sliding_layout);
        volumProgress.setQuickTool(quickTool);
        light.setQuickTool(quickTool);
        // Hides the camera shortcut while the panel is dragged. On collapse it restores the
        // shortcut and control centre and closes the timeout chooser.
        quickTool.setPanelSlideListener(new QuickTool.QuickToolListener() {
            @Override
            public void onQuickPanelStateChanged(QuickTool.QuickToolState panelState) {
                if (QuickTool.QuickToolState.DRAGGING == panelState) {
                    findViewById(R.id.quick_camera).setVisibility(View.INVISIBLE);
                } else if (QuickTool.QuickToolState.COLLAPSED == panelState) {
                    findViewById(R.id.quick_camera).setVisibility(View.VISIBLE);
                    findViewById(R.id.ctl_cetner).setVisibility(View.VISIBLE);
                    findViewById(R.id.timeout_view).setVisibility(View.GONE);
                }
            }

            @Override
            public void onQuickPanelSlide(float offset) {

                ViewHelper.setAlpha(findViewById(R.id.list), 1f - offset);
                ViewHelper.setAlpha(findViewById(R.id.slide_text), 1f - offset);
                quickPanelExpanded = offset >= 1f;
                if (quickTool.getSlideOffset() <= 0) {
                    quickPanelReset = true;
                }
                if (currentPage == 1 && quickPanelReset) {
                    if (glView != null && initialized && glView instanceof GlWallpaperView) {
                        ((GlWallpaperView) glView).setProgress(offset);
                        fadeLiveView(offset);
                    }
                    fadeView(null, offset, false);
                }
            }
        });
        quickTool.setCollapseClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quickTool.setPanelState(QuickTool.QuickToolState.COLLAPSED);
            }
        });
        // Wires the six timeout buttons and highlights the one that matches the current system
        // timeout.
        bindTimeoutButtons(view);

        musicSongView = (MusicSongView) view.findViewById(R.id.song);
        musicImageView = (MusicImageView) view.findViewById(R.id.play);

        // When the media service is running, the view registers for play-state and title changes
        // and shows the current values. Otherwise the play buttons fall back to opening listener
        // settings in onClick.
        if (RemoteControlService.getInstance() != null) {
            RemoteControlService.getInstance().setListener(this);
            this.musicSongView.setText(RemoteControlService.getInstance().getTitle());
            ((MusicImageView) view.findViewById(R.id.play))
                    .setChecked(RemoteControlService.getInstance().isPlaying());
        }

        // Reads the toggle states off the UI thread and applies them in onPostExecute.
        toolStateTask = new ToolStateLoader();
        toolStateTask.execute();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Registers for screen on and off broadcasts at high priority and binds KeyguardService.
     * idleThread is a single Thread object, and a Thread can be started only once, so this view
     * supports a single attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(Intent.ACTION_SCREEN_ON);
        intentfilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentfilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

        idleThread.start();
        context.registerReceiver(stateReceiver, intentfilter);
        try {
            context.bindService(new Intent(context, KeyguardService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down in this order: detached is set first so background threads stop touching the
     * device, then callbacks and listeners are cleared, the fade and IdleThread are stopped,
     * bitmaps are recycled, the receiver is unregistered, the service is unbound, the list is
     * nulled and the camera is released.
     */
    @Override
    protected void onDetachedFromWindow() {
        detached = true;
        try {
            if (RemoteControlService.getInstance() != null) {
                RemoteControlService.getInstance().setListener(null);
            }
            handler.removeCallbacks(fadeRunnable);
            idleThread.shutdown();
            dismissListener = null;
            if (sliderTextAnimator != null) {
                sliderTextAnimator.release();
            }
            try {
                if (notificationLoader != null) {
                    notificationLoader.cancel(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (notificationService != null) {
                notificationService.setListener(null);
            }


            // Stops FadeRunnable even if it was already queued; its run method checks stopped
            // before changing anything.
            fadeRunnable.stopped = true;

            if (wallpaper != null) {
                wallpaper.recycle();
                wallpaper = null;
            }

            if (cachedWallpaper != null) {
                cachedWallpaper.recycle();
                cachedWallpaper = null;
            }
            context.unregisterReceiver(stateReceiver);
            context.unbindService(serviceConnection);
            notifications.clear();
            // Set to null rather than only cleared, so posted merge runnables and the adapter,
            // which check for null, skip all work.
            notifications = null;
            keyguardService = null;
            if (toolStateTask != null && toolStateTask.getStatus() != AsyncTask.Status.FINISHED) {
                toolStateTask.cancel(true);
            }

            if (glView != null) {
                glView.setLockView(null);
            }

            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDetachedFromWindow();
    }

    /**
     * Every touch first goes to the GL wallpaper unless the PIN page is showing. The quick panel
     * can then take over a gesture that starts low on the main page. If the panel consumes an
     * event, the pager never sees it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consume = false;
        try {

            if (glView != null && currentPage != pinPageIndex) {
                glView.dispatchTouch(ev);
            }

            // A drag is tracked only off the PIN page, while the camera icon is visible and the
            // panel is not fully expanded.
            if ((verticalPager == null || verticalPager.getCurrentItem() != pinPageIndex) && cameraView.getVisibility() != INVISIBLE && !quickPanelExpanded &&
                    (horizontalPager == null || horizontalPager.getCurrentItem() != pinPageIndex) && cameraView.getVisibility() != INVISIBLE) {

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only vertical styles start a drag, and only when the touch lands in the
                        // bottom band. Example: height 1920 and panel height 400 accept y above
                        // 1520.
                        if ((pagerType == 0 ||
                                pagerType == 1) && verticalPager != null && verticalPager.getCurrentItem() == 1 &&
                                ev.getY() > height - quickTool.getPanelHeight()) {
                            quickPanelDragging = true;
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:

                        // The closing event still goes to the panel so it can settle, then the
                        // drag ends.
                        if (quickPanelDragging) {
                            quickPanelDragging = false;
                            consume = quickTool.dispatchTouchEvent(ev);
                        } else {
                            quickPanelDragging = false;
                        }
                        break;

                    default:
                        break;
                }
                // Events between down and up go to the panel while the drag lasts.
                if (quickPanelDragging) {
                    consume = quickTool.dispatchTouchEvent(ev);
                }
            }

            if (consume) {
                return consume;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Oreo and later use a separate activity class. A new task is needed because the context may
     * not be an activity.
     */
    public final void openTextScreen(boolean fromCamera) {
        Intent intent = new Intent(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? TextActivityOreo.class : TextActivity.class);
        if (fromCamera) {
            intent.putExtra(emergencyExtra, emergencyExtra);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public final void setLockScreenView(KeyguardListener lockScreenView) {
        this.lockScreenView = lockScreenView;

    }

    /**
     * Vibrates, plays the unlock sound unless the ringer is silent, and tells the dismiss
     * listener. Then it either dismisses at once or animates the content out and dismisses when
     * the animation ends. From Oreo on, the style is forced to 0, so dismissal is always
     * immediate.
     */
    @SuppressWarnings("deprecation")
    public final void unlockScreen() {
        try {
            int animationStyle;
            if (vibrator != null) {
                vibrator.vibrate(30L);
            }

            if (unlockSoundEnabled) {
                if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    try {
                        keyguardService.playSound(unlockSoundType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            if (lockScreenView != null) {
                if (LockSettings.isBeforeOreo()) {
                    if (glView != null) {
                        glView.hide(View.GONE);
                    }
                    animationStyle = LockSettings.getUnlockAnimationStyle(context);
                } else {
                    animationStyle = 0;
                }
                // Hiding the pager leaves only the content view to animate. Styles 1 to 10 each
                // select one animation, and any other positive value falls back to a fade.
                if (animationStyle > 0) {
                    if (verticalPager != null) {
                        verticalPager.setVisibility(INVISIBLE);
                    } else if (horizontalPager != null) {
                        horizontalPager.setVisibility(INVISIBLE);
                    }
                    ViewAnimator animator = new ViewAnimator();
                    animator.setAnimationListener(new ViewAnimator.AnimationEndListener() {

                        @Override
                        public void onAnimationEnd() {
                            // Posted so that dismiss runs on the handler's thread after the
                            // animation callback has returned.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (lockScreenView != null) {
                                        lockScreenView.dismiss();
                                        lockScreenView = null;
                                    }
                                }
                            });
                        }
                    });
                    // Called before the animation starts, so the host window can get ready for the
                    // content view to move.
                    lockScreenView.prepareUnlock();
                    View animateView = lockScreenView.getContentView();
                    switch (animationStyle) {
                        case 1:
                            animator.fadeOut(animateView, 500L, 0L);
                            break;
                        case 2:
                            animator.zoomOut(animateView, 500L, 0L);
                            break;
                        case 3:
                            animator.flipOut(animateView);
                            break;
                        case 4:
                            animator.slideOut(animateView, 500L, 0);
                            break;
                        case 5:
                            animator.slideOut(animateView, 500L, 1);
                            break;
                        case 6:
                            animator.rotateOut(animateView, 500L, 0);
                            break;
                        case 7:
                            animator.rotateOut(animateView, 500L, 1);
                            break;
                        case 8:
                            animator.flyOut(animateView, 500L, 0);
                            break;
                        case 9:
                            animator.flyOut(animateView, 500L, 1);
                            break;
                        case 10:
                            animator.explode(animateView);
                            break;
                        default:
                            animator.fadeOut(lockScreenView.getContentView(), 500L, 0L);
                            break;
                    }
                } else {
                    // Without an animation the host is dismissed at once and cleared so later
                    // calls skip it.
                    lockScreenView.dismiss();
                    lockScreenView = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the system screen-off timeout, then highlights the chosen timeout in yellow, resets
     * the previous one to white and returns the panel to its normal controls.
     */
    private void setScreenTimeout(int id, int timeout) {
        try {
            // Writing system settings needs the write-settings permission. If that fails, the
            // exception is caught before the highlight changes.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
            ((TextView) findViewById(id)).setTextColor(context.getResources().getColor(R.color.yellow_color));
            // The old button is reset only when a different one is chosen, so tapping the current
            // timeout again keeps it yellow.
            if (selectedTimeoutId != 0 && selectedTimeoutId != id) {
                ((TextView) findViewById(selectedTimeoutId)).setTextColor(Color.WHITE);
            }
            selectedTimeoutId = id;
            findViewById(R.id.ctl_cetner).setVisibility(View.VISIBLE);
            findViewById(R.id.timeout_view).setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the current timeout cannot be read, it counts as 15000, which highlights time1. A value
     * outside the six presets, such as 45000, leaves selectedTimeoutId at 0 and highlights
     * nothing.
     */
    private void bindTimeoutButtons(View view) {
        view.findViewById(R.id.time1).setOnClickListener(this);
        view.findViewById(R.id.time2).setOnClickListener(this);
        view.findViewById(R.id.time3).setOnClickListener(this);
        view.findViewById(R.id.time4).setOnClickListener(this);
        view.findViewById(R.id.time5).setOnClickListener(this);
        view.findViewById(R.id.time6).setOnClickListener(this);
        view.findViewById(R.id.screen_time).setOnClickListener(this);

        int currentTimeout = 0;
        try {
            currentTimeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
            currentTimeout = 15000;
        }

        switch (currentTimeout) {
            case 15000:
                selectedTimeoutId = R.id.time1;
                ((TextView) view.findViewById(R.id.time1)).setTextColor(context.getResources().getColor(R.color.yellow_color));
                break;

            case 30000:
                selectedTimeoutId = R.id.time2;
                ((TextView) view.findViewById(R.id.time2)).setTextColor(context.getResources().getColor(R.color.yellow_color));
                break;

            case 60000:
                selectedTimeoutId = R.id.time3;
                ((TextView) view.findViewById(R.id.time3)).setTextColor(context.getResources().getColor(R.color.yellow_color));
                break;

            case 120000:
                selectedTimeoutId = R.id.time4;
                ((TextView) view.findViewById(R.id.time4)).setTextColor(context.getResources().getColor(R.color.yellow_color));
                break;

            case 300000:
                selectedTimeoutId = R.id.time5;
                ((TextView) view.findViewById(R.id.time5)).setTextColor(context.getResources().getColor(R.color.yellow_color));
                break;

            case 600000:
                selectedTimeoutId = R.id.time6;
                ((TextView) view.findViewById(R.id.time6)).setTextColor(context.getResources().getColor(R.color.yellow_color));
                break;
        }
    }

    /**
     * Live view opacity is 1 minus alpha, and it changes only when the live view has renderers.
     * Example: alpha 0.4 gives opacity 0.6.
     */
    private void fadeLiveView(float alpha) {
        if (liveView != null && liveView.hasRenderers()) {
            if (glView != null) {
                ViewHelper.setAlpha(findViewById(R.id.liveView), 1f - alpha);
            }
        }
    }

    /**
     * Sends the content intent of the selected row and, on Lollipop and later, cancels that
     * notification. Any failure is caught before unlockScreen, so the screen unlocks either way.
     */
    public final void fireNotificationIntent() {
        try {
            notifications.get(selectedNotification).contentIntent.send();
            if (notificationsEnabled) {
                if (NotificationListenerServiceImp.getInstance() != null) {
                    NotificationListenerServiceImp.getInstance().cancelNotification(notifications.get(selectedNotification).key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        unlockScreen();
    }


    /**
     * With a password, halfBgSelector before Oreo opens the text screen. Otherwise the PIN page is
     * flagged to open the camera after a correct code and the pager moves there. With no password,
     * the camera opens at once and the screen unlocks.
     */
    final void showPasswordPage() {
        if (hasPassword) {
            if (halfBgSelector && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                openTextScreen(false);
            } else {
                ((PasswordView) pages.get(pinPageIndex).findViewById(R.id.ios7_pin_password)).setCameraRequested(true);

                if (verticalPager != null) {
                    verticalPager.setCurrentItem(pinPageIndex);
                } else if (horizontalPager != null) {
                    horizontalPager.setCurrentItem(pinPageIndex);
                }
            }
        } else {
            openCameraApp(null);
            unlockScreen();
        }
    }

    /**
     * Starts the still-image camera in a new task. A missing handler is caught, so callers go on
     * to unlock anyway.
     */
    public final void openCameraApp(String action) {
        try {
            Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Prefers the cropped gallery image, then the full gallery image, then the built-in wallpaper
     * at the saved index (default 5). For a file it first reads only the bounds, then decodes it
     * downsampled and scales it down if it is still larger than the screen.
     */
    @SuppressWarnings("deprecation")
    private void loadWallpaper() {
        int wallpaperIndex = LockSettings.getInt2(context, "key_set_wallpaper", 5);
        String wpPath = LockSettings.getString2(context, "key_gallery_wallpaper_crop", "");
        if ("".equals(wpPath)) {
            wpPath = LockSettings.getString2(context, "key_gallery_wallpaper", "");
            if (!"".equals(wpPath)) {

            }
        }
        WallpaperDrawable backgroundDrawable = null;
        InputStream in = null;
        try {
            if (!"".equals(wpPath)) {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inJustDecodeBounds = true;
                FileInputStream inputStream = new FileInputStream(wpPath);
                // A bounds-only decode fills in the dimensions without allocating pixels. The
                // stream is used up by this, so it is closed here and the file is opened again for
                // the real decode.
                BitmapFactory.decodeStream(inputStream, null, bitmapOptions);
                inputStream.close();
                int targetWidth = LockSettings.getScreenWidth(context);
                int targetHeight = LockSettings.getScreenHeight(context);
                if (glView != null) {
                    // glView is set before this method is called from onFinishInflate, so this
                    // branch is the one taken there. A sample size of 4 divides each side by 4: a
                    // 4000x3000 image decodes at 1000x750.
                    bitmapOptions.inSampleSize = 4;
                } else {
                    bitmapOptions.inSampleSize = LockSettings.calculateInSampleSize(bitmapOptions, targetWidth, targetHeight);
                }
                bitmapOptions.inJustDecodeBounds = false;
                in = new FileInputStream(wpPath);
                wallpaper = BitmapFactory.decodeStream(in, null, bitmapOptions);
                // Scaling happens only when a side is still larger than the screen, so small
                // images keep their decoded size.
                if (wallpaper != null && (wallpaper.getWidth() > targetWidth || wallpaper.getHeight() > targetHeight)) {
                    wallpaper = LockSettings.scaleBitmap(wallpaper, LockSettings.getScreenWidth(context),
                            LockSettings.getScreenHeight(context));
                }
                backgroundDrawable = new WallpaperDrawable(wallpaper, context);
            } else {
                in = getResources().openRawResource(IosWallpaper.wallpapers[wallpaperIndex]);
                if (glView != null) {
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    bitmapOptions.inJustDecodeBounds = false;
                    bitmapOptions.inSampleSize = 4;
                    wallpaper = BitmapFactory.decodeStream(in, null, bitmapOptions);
                } else {
                    wallpaper = BitmapFactory.decodeStream(in);
                }

                backgroundDrawable = new WallpaperDrawable(wallpaper, context);


            }
        } catch (Exception exception) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                }
            }
        }

        if (backgroundDrawable != null) {
            backgroundLayout.setBackgroundDrawable(backgroundDrawable);
        }
    }

    /**
     * Collects installed packages whose lowercased name contains "calcul" and launches the first
     * one that has a launch intent. Only the first two matches are tried. Example: if the first
     * match has no launcher activity, the second one opens. The screen unlocks whether or not
     * anything launched.
     */
    public final void openCalculator() {
        Context launchContext = context;
        PackageManager packageManager = context.getPackageManager();
        ArrayList<String> packages = new ArrayList<String>();
        List<PackageInfo> packageInfos = null;
        try {
            packageInfos = packageManager.getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfos) {
                if (packageInfo.packageName.toLowerCase(Locale.US).contains("calcul")) {
                    packages.add(packageInfo.packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent launchIntent = null;
        if (packages.size() > 0) {
            launchIntent = packageManager.getLaunchIntentForPackage(packages.get(0));
        }
        if (launchIntent == null && packages.size() > 1) {
            launchIntent = packageManager.getLaunchIntentForPackage(packages.get(1));
        }
        if (launchIntent != null) {
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchContext.startActivity(launchIntent);
        }
        unlockScreen();
    }


    /**
     * Opens the set-alarm screen in a new task. A failure is ignored, and the screen unlocks
     * either way.
     */
    public final void openAlarm() {
        Context launchContext = context;
        try {
            Intent alarmIntent = new Intent("android.intent.action.SET_ALARM");
            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchContext.startActivity(alarmIntent);
        } catch (Exception e) {
        }
        unlockScreen();
    }

    /**
     * From API 14 the insert intent targets the calendar events URI. Below that it carries no
     * data.
     */
    public final void addCalendarEvent() {
        try {
            Intent insertIntent = new Intent("android.intent.action.INSERT");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                insertIntent.setData(CalendarContract.Events.CONTENT_URI);
            }
            insertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(insertIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        unlockScreen();
    }

    /**
     * Acts only when a view is given, a cached wallpaper exists, no notification has set
     * slideCompleted and the panel is not expanded. With halfBgSelector and toWhite, a positive
     * alpha animates the view in and zero animates it out. Otherwise the alpha is set directly.
     */
    final void fadeView(View view, float alpha, boolean toWhite) {

        if (view != null && cachedWallpaper != null && !slideCompleted && !quickPanelExpanded) {
            if (halfBgSelector) {
                if (toWhite) {
                    if (alpha > 0) {
                        ViewHelper.setAlpha(view, 1.0f);
                        viewAnimator.fadeIn(view, 500L, 0L);
                    } else {
                        viewAnimator.fadeOut(view, 500L, 0L);
                    }
                } else {
                    if (view.getVisibility() == View.GONE) {
                        view.setVisibility(VISIBLE);
                    }
                    ViewHelper.setAlpha(view, alpha);
                }
            } else {
                ViewHelper.setAlpha(view, alpha);
            }
        }
    }

    /**
     * Set by addOrMergeNotification once initialized. From then on fadeView leaves views
     * unchanged.
     */
    private boolean slideCompleted = false;

    /**
     * On Lollipop and later, items with an empty key are ignored. An item with the same group key
     * or key as an existing row is merged only when both texts are non-null and different; a match
     * with the same text adds nothing. With no match the item is appended. Before Lollipop every
     * item is appended.
     */
    @Override
    public final void onNotificationReceived(final NotificationItem notification) {
        try {
            if (notificationsEnabled) {
                if (!"".equals(notification.key)) {
                    boolean addNotification = true;
                    Iterator<NotificationItem> iterator = notifications.iterator();
                    while (iterator.hasNext()) {
                        NotificationItem data = iterator.next();
                        if ((notification.groupKey.equals(data.groupKey)) || (notification.key.equals(data.key))) {
                            addNotification = false;

                            if ((notification.text != null) && (data.text != null)) {
                                if (!notification.text.equals(data.text)) {
                                    notificationAdapter.addOrMergeNotification(notification, false);
                                }
                            }
                            break;
                        }
                    }
                    if (addNotification) {
                        notificationAdapter.addOrMergeNotification(notification, true);
                    }
                }
            } else {
                notificationAdapter.addOrMergeNotification(notification, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the tapped position before routing. With a password the PIN page is flagged to open
     * the notification after a correct code; without one it fires at once.
     */
    @Override
    public void onItemClick(AdapterView<?> view, View v, int position, long id) {
        try {
            selectedNotification = position;
            if (hasPassword) {

                ((PasswordView) pages.get(pinPageIndex).findViewById(R.id.ios7_pin_password)).setNotificationRequested(true);

                if (verticalPager != null) {
                    verticalPager.setCurrentItem(pinPageIndex);

                } else if (horizontalPager != null) {
                    horizontalPager.setCurrentItem(pinPageIndex);
                }
            } else {
                fireNotificationIntent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored sizes only grow. Example: saved width 1080 and a new width 720 writes nothing.
     * savedWidth itself is never updated, so every larger size is written again.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        if (width > savedWidth) {
            LockSettings.putInt(context, "key_scr_width", width);
        }
        if (height > savedHeight) {
            LockSettings.putInt(context, "key_scr_height", height);
        }
    }


    public final void setGlPaused(boolean isPause) {
        if (glView != null) {
            if (isPause) {
                glView.pause();
            } else {
                glView.resume();
            }
        }
    }

    /**
     * Airplane mode and rotation are set directly. Wifi and bluetooth run on new threads that read
     * wifiOn and bluetoothOn when they start, so each thread applies whatever value is current by
     * then. The data toggle opens the roaming settings screen instead.
     */
    @Override
    public void onCheckedChanged(ControlView view, final boolean isChecked) {
        switch (view.getId()) {
            case R.id.airplane:
                DeviceSettings.setAirplaneMode(context, isChecked);
                break;

            case R.id.wifi:
                wifiOn = isChecked;
                new Thread() {
                    @Override
                    public void run() {

                        if (!detached) {
                            DeviceSettings.setWifiEnabled(context, wifiOn);
                        }
                    }
                }.start();
                break;

            case R.id.bluetooth:
                bluetoothOn = isChecked;
                new Thread() {
                    @Override
                    public void run() {
                        if (!detached) {
                            DeviceSettings.setBluetoothEnabled(bluetoothOn);
                        }
                    }
                }.start();

                break;
            case R.id.data:
                DeviceSettings.openDataRoamingSettings(context);
                break;

            case R.id.rotate:
                DeviceSettings.setAutoRotation(context, isChecked);
                break;

            case R.id.silent:
                // When the ringer change reports false and there is no password, the screen
                // unlocks, for example so a settings screen behind the lock can be reached.
                if (!DeviceSettings.setRingerMode(context, isChecked ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL)) {
                    if (!hasPassword) {
                        unlockScreen();
                    }
                }
                break;
        }
    }

    /**
     * Routes every button on the main page. Media keys go to the media service. Tool buttons
     * either run directly with no password or flag the PIN page and move to it. The timeout
     * buttons write their preset.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.play:
            case R.id.privious:
            case R.id.next:
                int id = v.getId();
                try {
                    if (RemoteControlService.getInstance() != null) {
                        switch (id) {
                            case R.id.play:
                                RemoteControlService.getInstance().sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                                break;

                            case R.id.privious:
                                RemoteControlService.getInstance().sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                                break;

                            case R.id.next:
                                RemoteControlService.getInstance().sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                                break;
                        }
                    } else {
                        // With no media service and no password, the notification listener
                        // settings open and the screen unlocks. With a password the tap does
                        // nothing.
                        if (!hasPassword) {
                            Intent settingsIntent = new Intent(
                                    "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(settingsIntent);
                            unlockScreen();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Swaps the control centre for the timeout chooser. setScreenTimeout and the panel
            // collapse swap them back.
            case R.id.screen_time:
                findViewById(R.id.ctl_cetner).setVisibility(View.GONE);
                findViewById(R.id.timeout_view).setVisibility(View.VISIBLE);
                break;

            case R.id.quick_flash:
                // Camera calls can block, so the toggle runs off the UI thread and is skipped if
                // the view has already detached.
                new Thread() {
                    @Override
                    public void run() {

                        if (!detached) {
                            toggleFlashlight();
                        }
                    }
                }.start();
                break;

            case R.id.quick_clock:
                if (hasPassword) {
                    ((PasswordView) pages.get(pinPageIndex).findViewById(R.id.ios7_pin_password)).setAlarmRequested(true);
                    // The panel collapses before the page change, so the PIN page is not covered.
                    quickTool.setPanelState(QuickTool.QuickToolState.COLLAPSED);
                    if (horizontalPager != null) {
                        horizontalPager.setCurrentItem(pinPageIndex);
                    } else if (verticalPager != null) {
                        verticalPager.setCurrentItem(pinPageIndex);
                    }
                } else {
                    openAlarm();
                }
                break;

            case R.id.quick_calculator:
                if (hasPassword) {
                    ((PasswordView) pages.get(pinPageIndex).findViewById(R.id.ios7_pin_password)).setCalculatorRequested(true);
                    quickTool.setPanelState(QuickTool.QuickToolState.COLLAPSED);

                    if (horizontalPager != null) {
                        horizontalPager.setCurrentItem(pinPageIndex);
                    } else if (verticalPager != null) {
                        verticalPager.setCurrentItem(pinPageIndex);
                    }
                } else {
                    openCalculator();
                }
                break;
            case R.id.acamera:
                showPasswordPage();
                break;
            // Button time(n) uses timeoutValues[n-1]. Example: time4 writes 120000, two minutes.
            case R.id.time1:
                setScreenTimeout(R.id.time1, timeoutValues[0]);
                break;
            case R.id.time2:
                setScreenTimeout(R.id.time2, timeoutValues[1]);
                break;
            case R.id.time3:
                setScreenTimeout(R.id.time3, timeoutValues[2]);
                break;
            case R.id.time4:
                setScreenTimeout(R.id.time4, timeoutValues[3]);
                break;
            case R.id.time5:
                setScreenTimeout(R.id.time5, timeoutValues[4]);
                break;
            case R.id.time6:
                setScreenTimeout(R.id.time6, timeoutValues[5]);
                break;

        }
    }

    /**
     * Called by RemoteControlService through the listener registered in onFinishInflate.
     */
    @Override
    public final void onPlayingChanged(boolean isPlaying) {
        this.musicImageView.setChecked(isPlaying);
    }

    @Override
    public final void onTitleChanged(String title) {
        musicSongView.setText(title);

    }

    /**
     * Maps each position straight to the view in pages. instantiateItem returns that view, so
     * isViewFromObject can compare by identity.
     */
    final class VerticalPagerAdapter extends PagerAdapterBase {

        private LockManagerView owner = LockManagerView.this;

        @Override
        public final void destroyItem(View container, int position) {
            ((PageSwitcher) container).removeView(owner.pages.get(position));
        }

        @Override
        public final int getCount() {
            return owner.pages.size();
        }

        @Override
        public final Object instantiateItem(View v, int position) {
            ((PageSwitcher) v).addView(owner.pages.get(position), 0);
            return owner.pages.get(position);
        }

        @Override
        public final boolean isViewFromObject(View v, Object o) {
            return v == o;
        }
    }

    /**
     * Same mapping as VerticalPagerAdapter, but for the horizontal pager.
     */
    final class LockPagerAdapter extends PagerAdapter {

        private LockManagerView owner = LockManagerView.this;

        @Override
        public final void destroyItem(View container, int position, Object o) {
            ((HorizontalPager) container).removeView(owner.pages.get(position));
        }

        @Override
        public final int getCount() {
            return owner.pages.size();
        }

        @Override
        public final Object instantiateItem(View container, int position) {
            ((HorizontalPager) container).addView(owner.pages.get(position), 0);
            return owner.pages.get(position);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Draws the whole wallpaper bitmap stretched over the view, ignoring aspect ratio. Its size
     * starts as the screen size in portrait and changes to the view size once the view has been
     * measured.
     */
    final class WallpaperDrawable extends Drawable {

        private int intrinsicWidth;
        private int intrinsicHeight;
        private Bitmap bitmap;
        private final Paint paint;
        private Rect srcRect;
        private Rect dstRect;
        private LockManagerView owner = LockManagerView.this;

        private WallpaperDrawable(Bitmap bitmap, Context context) {

            this.bitmap = bitmap;
            this.intrinsicWidth = LockSettings.getScreenWidth(context);
            this.intrinsicHeight = LockSettings.getScreenHeight(context);

            // keep portrait orientation: swap width and height
            if (this.intrinsicWidth > this.intrinsicHeight) {
                this.intrinsicWidth += this.intrinsicHeight;
                this.intrinsicHeight = this.intrinsicWidth - this.intrinsicHeight;
                this.intrinsicWidth -= this.intrinsicHeight;
            }

            // width and height are the outer view's fields, so a view that is already laid out
            // wins over the screen size.
            if (width > 0 && height > 0) {
                intrinsicWidth = width;
                intrinsicHeight = height;
            }
            this.srcRect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
            this.dstRect = new Rect(0, 0, intrinsicWidth, intrinsicHeight);
            this.paint = new Paint();
            // SRC mode writes the bitmap pixels over the destination, alpha included, which goes
            // with getOpacity reporting OPAQUE.
            this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }

        @Override
        public void draw(Canvas canvas) {
            // The target rectangle is updated to the current view size on each draw. Example: a
            // 1000x750 bitmap is stretched to 1080x1920.
            if (height > 0 && dstRect.bottom != height) {
                dstRect.bottom = owner.height;
            }

            if (width > 0 && dstRect.right != width) {
                dstRect.right = owner.width;
            }

            if (bitmap != null) {
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            }
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }

        /**
         * Left empty, so bounds set by the view have no effect and dstRect alone decides where the
         * bitmap is drawn.
         */
        @Override
        public void setBounds(int left, int top, int right, int bottom) {
        }

        /**
         * Alpha, colour filter, dither and filter changes all throw, so this drawable must not be
         * handed to code that sets them.
         */
        @Override
        public void setAlpha(int alpha) {
            throw new UnsupportedOperationException("Not supported with this drawable");
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            throw new UnsupportedOperationException("Not supported with this drawable");
        }

        @Override
        public void setDither(boolean dither) {
            throw new UnsupportedOperationException("Not supported with this drawable");
        }

        @Override
        public void setFilterBitmap(boolean filter) {
            throw new UnsupportedOperationException("Not supported with this drawable");
        }

        @Override
        public int getIntrinsicWidth() {
            return this.intrinsicWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return this.intrinsicHeight;
        }

        @Override
        public int getMinimumWidth() {
            return this.intrinsicWidth;
        }

        @Override
        public int getMinimumHeight() {
            return this.intrinsicHeight;
        }
    }

    /**
     * Darkens the overlays one step at a time toward maxAlpha, posting itself every 10 ms.
     * Example: from 0 with maxAlpha 0.3 it takes about six steps of 0.05, ending at background
     * alpha 76. The pager listeners stop it during a manual drag and restart it from the alpha
     * they leave behind.
     */
    final class FadeRunnable implements Runnable {

        public float alpha;
        public boolean stopped = false;
        public float maxAlpha = 1.0f;
        private float currentAlpha;
        public float appliedAlpha;
        private float finalAlpha = 1.0f;
        private LockManagerView owner = LockManagerView.this;

        @Override
        public void run() {
            // stopped is set by manual scrolling and by detach. Either one stops further changes,
            // even if the runnable was already queued.
            if (!this.stopped && this.alpha < this.maxAlpha) {
                this.alpha += 0.05f;
                currentAlpha = this.alpha;
                // At the top the value is clamped, and the wallpaper and live view jump to full
                // progress.
                if (this.alpha >= maxAlpha) {
                    this.alpha = maxAlpha;
                    this.currentAlpha = 1.0f;
                    this.appliedAlpha = finalAlpha;
                }
                if (owner.glView != null && owner.initialized && owner.glView instanceof GlWallpaperView) {
                    ((GlWallpaperView) owner.glView).setProgress(this.appliedAlpha);
                    owner.fadeLiveView(this.appliedAlpha);
                }
                owner.fadeView(null, this.currentAlpha, false);
                // The same black tint goes on the PIN page (or its alpha factor in PIN style) and
                // on the main page background, so both darken together.
                int transparentColor = Color.argb((int) (255.0f * this.alpha), 0, 0, 0);
                if (pinStyle) {
                    ((PasswordView) pages.get(pinPageIndex).findViewById(R.id.ios7_pin_password)).setAlphaFactor(this.alpha);
                } else {
                    pages.get(pinPageIndex).findViewById(R.id.ios7_pin_password).setBackgroundColor(transparentColor);
                }
                pages.get(1).findViewById(R.id.backgroud).setBackgroundColor(transparentColor);
            }
            // Reposts only while it is still below the maximum and not stopped, so it ends on its
            // own.
            if (!this.stopped && this.alpha < this.maxAlpha) {
                handler.postDelayed(this, 10);
            }
        }

        private FadeRunnable() {

        }
    }

    /**
     * Scroll handler for the horizontal pager. PageScrollListener below holds the same logic for
     * the vertical pager.
     */
    @SuppressWarnings("deprecation")
    final class PageChangeListener implements ViewPager.OnPageChangeListener {

        private LockManagerView owner = LockManagerView.this;

        /**
         * Landing on the transparent page always snaps back to page 1. Landing on the PIN page
         * with no password snaps back as well. Any other page resets the PIN view and clears its
         * camera and notification requests.
         */
        @Override
        public void onPageSelected(int position) {
            try {
                owner.currentPage = position;
                if (position == transparentPageIndex) {
                    if (owner.verticalPager != null) {
                        owner.verticalPager.setCurrentItem(1);
                    } else if (owner.horizontalPager != null) {
                        owner.horizontalPager.setCurrentItem(1);
                    }
                    owner.fadeView(null, 0.0f, false);
                } else if (position == pinPageIndex) {
                    if (!owner.hasPassword) {
                        if (owner.verticalPager != null) {
                            owner.verticalPager.setCurrentItem(1);
                        } else if (owner.horizontalPager != null) {
                            owner.horizontalPager.setCurrentItem(1);
                        }
                    }
                } else if (position != pinPageIndex) {
                    ((PasswordView) pages.get(pinPageIndex).findViewById(R.id.ios7_pin_password)).resetState();
                    ((PasswordView) pages.get(pinPageIndex).findViewById(R.id.ios7_pin_password)).setCameraRequested(false);
                    ((PasswordView) pages.get(pinPageIndex).findViewById(R.id.ios7_pin_password)).setNotificationRequested(false);
                    owner.fadeView(null, 0.0f, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Any scroll first collapses an open quick panel. With a password, the offset drives the
         * overlay tint and wallpaper blur. With no password, the offset becomes an unlock gesture.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            if (owner.quickTool.getSlideOffset() > 0) {
                owner.quickPanelExpanded = false;
                owner.quickPanelReset = false;
                owner.quickTool.setPanelState(QuickTool.QuickToolState.COLLAPSED);
            }
            try {
                float alpha = 0f;
                float blurValue = 0f;

                boolean fadeView = false;
                boolean fadeToPass = false;
                boolean inTriggerWindow = false;

                if (owner.hasPassword) {
                    if (owner.pagerType == 0 || owner.pagerType == 2) {
                        // In even styles the PIN page lies ahead, so the tint grows with the
                        // offset. Example: offset 0.5 and ratio 0.3 give alpha 0.15 and blur 0.5.
                        alpha = Math.abs(positionOffset) * owner.fadeRatio;
                        blurValue = Math.abs(positionOffset);
                        fadeView = ((position == 1) && (positionOffset > 0)) || ((owner.currentPage == 1) && (positionOffset == 0));
                        fadeToPass = (position == pinPageIndex) && (positionOffset <= -1);
                        inTriggerWindow = (positionOffset >= 0.6f) && (positionOffset <= 0.8f);
                    } else {
                        // In odd styles the PIN page lies behind, so the values are inverted.
                        // Example: offset 0.25 and ratio 0.3 give alpha 0.225 and blur 0.75.
                        alpha = (1.0f - Math.abs(positionOffset)) * owner.fadeRatio;
                        blurValue = 1.0f - Math.abs(positionOffset);
                        fadeView = ((position == pinPageIndex) && (positionOffset > 0) && (positionOffset < 1)) || ((owner.currentPage == 1) && (positionOffset == 1)) || ((owner.currentPage == pinPageIndex) && (positionOffset == 0));
                        fadeToPass = (position == pinPageIndex) && (positionOffset >= 1);
                        inTriggerWindow = (positionOffset >= 0.2f) && (positionOffset <= 0.4f);
                    }

                    int transparentColor = Color.argb((int) (0xff * alpha), 0, 0, 0);


                    if (fadeView) {
                        owner.fadeView(null, blurValue, false);
                        if (owner.pinStyle) {
                            ((PasswordView) pages.get(pinPageIndex).findViewById(R.id.ios7_pin_password)).setAlphaFactor(alpha);
                        } else {
                            pages.get(pinPageIndex).findViewById(R.id.ios7_pin_password).setBackgroundColor(transparentColor);

                        }
                        pages.get(1).findViewById(R.id.backgroud).setBackgroundColor(transparentColor);


                        if (glView != null && initialized && glView instanceof GlWallpaperView) {
                            ((GlWallpaperView) glView).setProgress(blurValue);
                            fadeLiveView(blurValue);
                        }


                        // A manual drag stops the automatic fade and hands it the current value,
                        // so a later restart continues from here instead of jumping.
                        fadeRunnable.stopped = true;
                        fadeRunnable.alpha = initialized ? blurValue : alpha;
                        fadeRunnable.appliedAlpha = blurValue;

                    } else if (fadeToPass) {
                        // Settling on the PIN page restarts FadeRunnable to finish the darkening.
                        // Any queued copy is removed first, so only one runs.
                        handler.removeCallbacks(fadeRunnable);
                        fadeRunnable.stopped = false;
                        handler.postDelayed(fadeRunnable, 10);

                    } else {
                        if (inTriggerWindow) {
                            if (owner.verticalPager != null) {
                                owner.verticalPager.setSwipeEnabled(false);
                            } else if (owner.horizontalPager != null) {
                                owner.horizontalPager.setSwipeEnabled(false);
                            }
                        }
                    }
                } else {
                    // Even styles unlock when the offset is between 0.2 and 0.4 and turn swipe off
                    // between 0.6 and 0.8. Odd styles use the two ranges the other way round.
                    if (owner.pagerType == 0 || owner.pagerType == 2) {
                        inTriggerWindow = (positionOffset >= 0.2f) && (positionOffset <= 0.4f);
                        if ((positionOffset >= 0.6f) && (positionOffset <= 0.8f)) {
                            if (owner.verticalPager != null) {
                                owner.verticalPager.setSwipeEnabled(false);
                            } else if (owner.horizontalPager != null) {
                                owner.horizontalPager.setSwipeEnabled(false);
                            }
                        }
                    } else {
                        inTriggerWindow = (positionOffset >= 0.6f) && (positionOffset <= 0.8f);
                        if ((positionOffset >= 0.2f) && (positionOffset <= 0.4f)) {
                            if (owner.verticalPager != null) {
                                owner.verticalPager.setSwipeEnabled(false);
                            } else if (owner.horizontalPager != null) {
                                owner.horizontalPager.setSwipeEnabled(false);
                            }
                        }
                    }

                    // unlockTriggered is a one-shot latch. Later scroll callbacks in the same
                    // window do not call unlockScreen again. It is never reset in this class.
                    if (inTriggerWindow && !owner.unlockTriggered) {
                        owner.unlockTriggered = true;
                        owner.unlockScreen();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @SuppressWarnings("deprecation")
    final class PageScrollListener implements PageSwitcher.OnPageScrollListener {

        private LockManagerView owner = LockManagerView.this;

        /**
         * Same logic as PageChangeListener.onPageScrolled, driven by the vertical pager's page and
         * ratio, including the inverted values for odd styles and the one-shot unlock latch.
         */
        @Override
        public void onPageScrolled(int page, float ratio, int strokePx) {
            if (owner.quickTool.getSlideOffset() > 0) {
                owner.quickPanelExpanded = false;
                owner.quickPanelReset = false;
                owner.quickTool.setPanelState(QuickTool.QuickToolState.COLLAPSED);
            }
            try {
                // Example for an even style with a password: ratio 0.5 and fade ratio 0.6 give
                // alpha 0.3, tint 76 and blur 0.5.
                float alpha = 0f;
                float blurValue = 0f;

                boolean fadeView = false;
                boolean fadeToPass = false;
                boolean inTriggerWindow = false;

                if (owner.hasPassword) {
                    if (owner.pagerType == 0 || owner.pagerType == 2) {
                        alpha = Math.abs(ratio) * owner.fadeRatio;
                        blurValue = Math.abs(ratio);
                        fadeView = ((page == 1) && (ratio > 0)) || ((owner.currentPage == 1) && (ratio == 0));
                        fadeToPass = (page == pinPageIndex) && (ratio <= -1);
                        inTriggerWindow = (ratio >= 0.6f) && (ratio <= 0.8f);
                    } else {
                        alpha = (1.0f - Math.abs(ratio)) * owner.fadeRatio;
                        blurValue = 1.0f - Math.abs(ratio);
                        fadeView = ((page == pinPageIndex) && (ratio > 0) && (ratio < 1)) || ((owner.currentPage == 1) && (ratio == 1)) || ((owner.currentPage == pinPageIndex) && (ratio == 0));
                        fadeToPass = (page == pinPageIndex) && (ratio >= 1);
                        inTriggerWindow = (ratio >= 0.2f) && (ratio <= 0.4f);
                    }

                    int transparentColor = Color.argb((int) (0xff * alpha), 0, 0, 0);


                    if (fadeView) {
                        owner.fadeView(null, blurValue, false);
                        if (owner.pinStyle) {
                            ((PasswordView) pages.get(pinPageIndex).findViewById(R.id.ios7_pin_password)).setAlphaFactor(alpha);
                        } else {
                            pages.get(pinPageIndex).findViewById(R.id.ios7_pin_password).setBackgroundColor(transparentColor);

                        }
                        pages.get(1).findViewById(R.id.backgroud).setBackgroundColor(transparentColor);


                        if (glView != null && initialized && glView instanceof GlWallpaperView) {
                            ((GlWallpaperView) glView).setProgress(blurValue);
                            fadeLiveView(blurValue);
                        }


                        fadeRunnable.stopped = true;
                        fadeRunnable.alpha = initialized ? blurValue : alpha;
                        fadeRunnable.appliedAlpha = blurValue;

                    } else if (fadeToPass) {
                        handler.removeCallbacks(fadeRunnable);
                        fadeRunnable.stopped = false;
                        handler.postDelayed(fadeRunnable, 10);

                    } else {
                        if (inTriggerWindow) {
                            if (owner.verticalPager != null) {
                                owner.verticalPager.setSwipeEnabled(false);
                            } else if (owner.horizontalPager != null) {
                                owner.horizontalPager.setSwipeEnabled(false);
                            }
                        }
                    }
                } else {
                    // Without a password, a ratio between 0.2 and 0.4 unlocks in even styles and
                    // between 0.6 and 0.8 in odd styles. The other range turns swipe off.
                    if (owner.pagerType == 0 || owner.pagerType == 2) {
                        inTriggerWindow = (ratio >= 0.2f) && (ratio <= 0.4f);
                        if ((ratio >= 0.6f) && (ratio <= 0.8f)) {
                            if (owner.verticalPager != null) {
                                owner.verticalPager.setSwipeEnabled(false);
                            } else if (owner.horizontalPager != null) {
                                owner.horizontalPager.setSwipeEnabled(false);
                            }
                        }
                    } else {
                        inTriggerWindow = (ratio >= 0.6f) && (ratio <= 0.8f);
                        if ((ratio >= 0.2f) && (ratio <= 0.4f)) {
                            if (owner.verticalPager != null) {
                                owner.verticalPager.setSwipeEnabled(false);
                            } else if (owner.horizontalPager != null) {
                                owner.horizontalPager.setSwipeEnabled(false);
                            }
                        }
                    }

                    if (inTriggerWindow && !owner.unlockTriggered) {
                        owner.unlockTriggered = true;
                        owner.unlockScreen();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPageSelected(int page) {
            try {
                owner.currentPage = page;
                if (page == transparentPageIndex) {
                    if (owner.verticalPager != null) {
                        owner.verticalPager.setCurrentItem(1);
                    } else if (owner.horizontalPager != null) {
                        owner.horizontalPager.setCurrentItem(1);
                    }
                    owner.fadeView(null, 0.0f, false);
                } else if (page == pinPageIndex) {
                    if (!owner.hasPassword) {
                        if (owner.verticalPager != null) {
                            owner.verticalPager.setCurrentItem(1);
                        } else if (owner.horizontalPager != null) {
                            owner.horizontalPager.setCurrentItem(1);
                        }
                    }
                } else if (page != pinPageIndex) {
                    ((PasswordView) pages.get(pinPageIndex).findViewById(R.id.ios7_pin_password)).resetState();
                    ((PasswordView) pages.get(pinPageIndex).findViewById(R.id.ios7_pin_password)).setCameraRequested(false);
                    ((PasswordView) pages.get(pinPageIndex).findViewById(R.id.ios7_pin_password)).setNotificationRequested(false);
                    owner.fadeView(null, 0.0f, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Every 500 ms, reports the call state to screenHandler so the overlay hides during calls. On
     * its first pass it also reports whether the screen is on. It then blocks while paused until
     * wake or shutdown notifies it.
     */
    public final class IdleThread extends Thread {
        private LockManagerView owner = LockManagerView.this;
        public boolean paused = false;
        private boolean quit = false;
        private boolean firstRun = true;

        public IdleThread() {
        }

        /**
         * Synchronized because notify needs the monitor that run waits on.
         */
        public synchronized void wake() {
            this.paused = false;
            notify();
        }

        /**
         * Clears paused as well, so a waiting thread wakes, sees quit and leaves the loop. A
         * thread that is asleep finishes its sleep and one more round first.
         */
        public synchronized void shutdown() {
            this.paused = false;
            this.quit = true;
            notify();
        }

        @Override
        public void run() {

            while (!quit) {
                try {
                    Thread.sleep(owner.idleTimeout);

                    if (owner.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                        owner.screenHandler.sendEmptyMessage(0);

                    } else {
                        owner.screenHandler.sendEmptyMessage(1);
                    }

                    // Only the first pass checks the screen. Later screen changes come through
                    // ScreenStateReceiver.
                    if (firstRun) {
                        firstRun = false;
                        if (!owner.powerManager.isScreenOn()) {
                            this.paused = true;
                            owner.screenHandler.sendEmptyMessage(2);
                        } else {
                            owner.screenHandler.sendEmptyMessage(3);
                        }
                    }

                    // The wait sits in a loop, so a wake-up while paused is still true waits
                    // again.
                    synchronized (this) {
                        while (this.paused) {
                            wait();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Screen on resumes the slide text, live view, song title and GL wallpaper and wakes
     * IdleThread. Screen off stops them and pauses IdleThread after its current round. A non-idle
     * phone state saves the notifications to the service and dismisses the lock window.
     */
    final class ScreenStateReceiver extends BroadcastReceiver {
        private LockManagerView owner = LockManagerView.this;

        @Override
        public void onReceive(Context context, Intent intent) {


            try {
                String action = intent.getAction();

                if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                    TelephonyManager tmgr = (TelephonyManager) owner.context.getSystemService(Context.TELEPHONY_SERVICE);

                    if (tmgr.getCallState() != TelephonyManager.CALL_STATE_IDLE) {

                        if (owner.notificationAccess) {
                            if (owner.notificationService != null) {
                                owner.notificationService.saveNotifications(owner.notifications);
                            }
                        }
                        if (owner.keyguardService != null) {
                            KeyguardService service = owner.keyguardService;
                        }
                        if (owner.lockScreenView != null) {
                            owner.lockScreenView.dismiss();
                            owner.lockScreenView = null;
                        }
                    }

                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    if (owner.sliderTextAnimator != null) {
                        owner.sliderTextAnimator.start(owner.slideText);
                    }
                    if (owner.liveView != null) {
                        owner.liveView.setAnimating(true);
                    }

                    if (owner.musicSongView != null) {
                        owner.musicSongView.setAnimating(true);
                    }

                    owner.setGlPaused(false);

                    owner.idleThread.wake();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    if (owner.musicSongView != null) {
                        owner.musicSongView.setAnimating(false);
                    }
                    if (owner.sliderTextAnimator != null) {
                        owner.sliderTextAnimator.stop(owner.slideText);
                    }
                    if (owner.liveView != null) {
                        owner.liveView.setAnimating(false);
                    }
                    // Set without the lock. The thread sees it after its next sleep and then waits
                    // until wake.
                    owner.idleThread.paused = true;
                    owner.setGlPaused(true);
                } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    if (owner.lockScreenView != null) {
                        owner.lockScreenView.setOverlayVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the track title from the first of three extras that is present and non-null, checked
     * in a fixed order. The text is set through handler because receivers may run off the view's
     * thread.
     */
    final class TrackInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            try {
                String track = null;
                if (intent.hasExtra("track")) {
                    track = intent.getStringExtra("track");
                }
                if (track == null && intent.hasExtra("TRACK_NAME")) {
                    track = intent.getStringExtra("TRACK_NAME");
                }
                if (track == null && intent.hasExtra("com.amazon.mp3.track")) {
                    track = intent.getStringExtra("com.amazon.mp3.track");
                }
                if (track != null) {
                    final String trackInfo = track;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            trackTitleView.setText(trackInfo);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the listener service's current notifications in the background. onPostExecute adds
     * them on the UI thread and registers for live updates. Detach cancels it.
     */
    final class NotificationLoader extends AsyncTask<Void, Void, Void> {
        private LockManagerView owner = LockManagerView.this;
        private List<NotificationItem> loaded;

        @Override
        protected Void doInBackground(Void... params) {
            return loadNotifications();
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The loaded notifications join the list here, on the UI thread, and the listener
                // is registered only after them, so live updates come after them.
                if (owner.notificationService != null) {
                    if (owner.notifications != null && loaded != null) {
                        owner.notifications.addAll(loaded);
                    }
                    owner.notificationService.setListener(owner);
                    if (owner.notificationAdapter != null) {
                        if (owner.notifications != null && owner.notifications.size() > 0) {
                            owner.notificationAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        private Void loadNotifications() {
            if (owner.notificationService != null) {
                try {
                    loaded = owner.notificationService.getNotifications();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Binds rows of notifications into list_item views, reusing each row's child views through
     * ViewHolder. addOrMergeNotification is the single place in this adapter that changes the
     * list.
     */
    final class NotificationAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private int textColor;


        public NotificationAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            textColor = LockSettings.getInt2(LockManagerView.this.context,
                    "key_notification_color", Color.WHITE);
        }

        @Override
        public final int getCount() {
            return notifications != null ? notifications.size() : 0;
        }

        @Override
        public final Object getItem(int position) {
            // Returns the position, not the item. Callers that need the item read notifications
            // directly.
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }


        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder.msgCount = (TextView) convertView.findViewById(R.id.msgcount);

                // msgCount is hidden only when the row is first inflated. hideNotificationText
                // does not change during the view's life, so reused rows stay consistent.
                if (hideNotificationText) {
                    viewHolder.msgCount.setVisibility(View.GONE);
                }


                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            NotificationItem item;
            try {
                item = notifications.get(position);

                viewHolder.icon.setImageDrawable(item.icon);
                viewHolder.title.setText(item.title);
                viewHolder.time.setText(item.time);


                if (hideNotificationText) {
                    // With text hidden, the subtitle shows a total instead of the text. Example:
                    // count 2 (two merges) gives "  +3  " followed by the notification string.
                    viewHolder.subtitle.setText("  +" + (item.count + 1) + "  " + LockManagerView.this.getResources().getString(R.string.notification));
                } else {
                    viewHolder.subtitle.setText(item.text);
                    // The "+n" badge appears only after merges; a recycled row drops an old one.
                    if (item.count > 0) {
                        viewHolder.msgCount.setText("+" + item.count);
                    } else {
                        viewHolder.msgCount.setText("");
                    }
                }


                viewHolder.title.setTextColor(textColor);

                viewHolder.subtitle.setTextColor(textColor);
                viewHolder.time.setTextColor(textColor);

                viewHolder.msgCount.setTextColor(textColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Posts the change so the list changes only on the handler's thread, the one the adapter
         * is read on. In merge mode the first row with the same group key or key gains the new key
         * if missing, adds 1 to its count and takes the new text and time. If no row matches,
         * nothing is added.
         */
        public final void addOrMergeNotification(final NotificationItem notification, final boolean appendNotification) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (notifications != null) {
                        if (initialized) {
                            // The first arrival after setup brings the view forward and sets
                            // slideCompleted, which makes later fadeView calls do nothing.
                            fadeView(null, 1f, true);
                            slideCompleted = true;
                        }

                        if (!appendNotification) {
                            Iterator<NotificationItem> iterator = notifications.iterator();
                            while (iterator.hasNext()) {
                                NotificationItem element = iterator.next();
                                // A merge matches by group key or by key, as in
                                // onNotificationReceived; a new key joins the row's keys.
                                if ((notification.groupKey.equals(element.groupKey)) || (notification.key.equals(element.key))) {
                                    if (!element.keys.contains(notification.key)) {
                                        element.keys.add(notification.key);
                                    }
                                    // Example: a row with keys [a] and count 0 merges key b to
                                    // become keys [a, b] and count 1, shows the badge "+1", and a
                                    // swipe then cancels both keys.
                                    element.count++;
                                    element.text = notification.text;
                                    element.time = notification.time;
                                    break;
                                }
                            }
                        } else {
                            notifications.add(notification);
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }

        final class ViewHolder {
            ImageView icon;
            TextView title;
            TextView subtitle;
            TextView time;
            TextView msgCount;
        }
    }

    /**
     * Reads the six toggle states on a worker thread, since some reads may be slow. onPostExecute
     * then applies them to the main page's controls on the UI thread.
     */
    final class ToolStateLoader extends AsyncTask<Void, Void, Void> {
        private LockManagerView owner = LockManagerView.this;

        private boolean airplaneOn;
        private boolean wifiOnState;
        private boolean rotationOn;
        private boolean bluetoothOnState;
        private boolean dataOn;
        private boolean silentOn;

        @Override
        protected Void doInBackground(Void... params) {
            airplaneOn = DeviceSettings.isAirplaneModeOn(owner.context);
            wifiOnState = DeviceSettings.isWifiOn(owner.context);
            rotationOn = DeviceSettings.isAutoRotationOn(owner.context);
            bluetoothOnState = DeviceSettings.isBluetoothEnabled();
            dataOn = DeviceSettings.isMobileDataEnabled(owner.context);
            silentOn = DeviceSettings.isSilentMode(owner.context);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Page 1 is always the main page, whichever slide style is chosen.
            View view = owner.pages.get(1);
            ((ControlView) view.findViewById(R.id.airplane))
                    .applyBackgroundColor(airplaneOn ? owner.context.getResources().getColor(R.color.yellow_color) : 0x5AFFFFFF);   // airplane mode
            ((ControlView) view.findViewById(R.id.wifi)).setChecked(wifiOnState);                                                                                                    //wifi
            ((ControlView) view.findViewById(R.id.bluetooth)).setChecked(bluetoothOnState);                                                                                          //bluetooth
            ((ControlView) view.findViewById(R.id.data)).applyBackgroundColor(dataOn ? owner.context.getResources().getColor(R.color.green_color) : 0x5AFFFFFF);           //mobile data
            ((ControlView) view.findViewById(R.id.rotate)).setChecked(rotationOn);                                                                                                    //auto rotation
            ((ControlView) view.findViewById(R.id.silent)).updateIcon(silentOn);
            // Checked state without the listener, so the first tap turns silent off.
            view.findViewById(R.id.silent).setSelected(silentOn);
        }

    }

}
