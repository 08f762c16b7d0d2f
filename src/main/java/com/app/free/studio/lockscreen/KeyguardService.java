/*
 * Long-running service that shows the lock screen overlay after the screen turns off and plays the
 * unlock sound. onCreate registers ScreenReceiver for screen-on, screen-off and user-present
 * broadcasts, builds the KeyguardListener overlay and preloads the chosen sound. A screen-off
 * event posts lockRunnable, which lockIfAllowed turns into lockDevice when locking is enabled and
 * no call is active, and a screen-on event cancels it. onStartCommand handles explicit lock,
 * preview and recheck requests and foreground switching, while the static instance and running
 * flag let other code reach the service.
 */
package com.app.free.studio.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.app.free.studio.os.locker.R;
import com.app.free.studio.settings.LockScreenSettings;

public class KeyguardService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy; read through isRunning.
     */
    private static boolean running = false;

    /**
     * Set to the service in onCreate; getInstance hands it to other code.
     */
    private static KeyguardService instance = null;

    public static KeyguardService getInstance() {
        return instance;
    }

    /**
     * Created with the service, so lockRunnable is posted to and removed from the main thread's
     * queue.
     */
    private Handler handler = new Handler();

    private boolean started = false;
    private boolean screenOn = true;
    /**
     * Read once in onCreate from kek_new_notify; when it is true, onStartCommand wraps foreground
     * starts in try/catch and skips the foreground and background actions.
     */
    private boolean newNotify;

    private ScreenReceiver screenReceiver;

    private PowerManager powerManager;

    private boolean isMarshmallow;
    private boolean useForegroundService;

    private KeyguardListener overlay;

    /**
     * Holds the bundled unlock sounds, while ringPool separately holds a custom ringtone loaded
     * from a URI.
     */
    private SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    private SoundPool ringPool;

    /**
     * Sound ids for bundled types 1 to 10, stored at index type - 1; -1 means not loaded yet.
     */
    private int[] soundIds = new int[10];
    private int ringSoundId = -1;

    private int screenOffTimeout;

    private TelephonyManager telephonyManager;

    private boolean ready = false;

    private String ringUri = "";

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOn = true;
                // Turning the screen back on before the delay ends cancels a pending lock.
                handler.removeCallbacks(lockRunnable);
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;

                screenOffTimeout = LockSettings.getLockScreenTimeMillis(context);
                // A positive timeout delays the lock; zero or less posts it after 10 ms, and
                // lockIfAllowed then checks the screen lock and the call state when it runs.
                if (screenOffTimeout > 0) {
                    // Schedules only when the lock is enabled and the phone is idle; for example,
                    // a 5000 ms timeout during a call posts nothing.
                    if (LockSettings.isScreenEnabled(context)
                            && (telephonyManager == null || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)) {
                        handler.removeCallbacks(lockRunnable);
                        handler.postDelayed(lockRunnable, screenOffTimeout);
                    }
                } else {
                    handler.removeCallbacks(lockRunnable);
                    handler.postDelayed(lockRunnable, 10);
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // powerManager is assigned in onCreate, which runs before the first onStartCommand, so the
        // screen state is sampled here once.
        if (!started) {
            started = true;
            screenOn = powerManager.isScreenOn();
        }
        if (intent != null) {
            // extra_lock also moves the service to the foreground before locking; extra_preview
            // locks even when the lock setting is off.
            if (intent.hasExtra("extra_lock")
                    || intent.hasExtra("extra_preview")) {
                if (intent.hasExtra("extra_lock")) {
                    LockSettings.isAvailable();
                    startForegroundIfNeeded();
                }

                lockIfAllowed(intent.hasExtra("extra_preview"));

            } else if (intent.hasExtra("extra_rechek_lock")) {
                // A recheck locks right away only if the lock is enabled and the screen is already
                // off.
                if (LockSettings.isScreenEnabled(this)) {
                    LockSettings.isAvailable();
                    startForegroundIfNeeded();
                    if (!screenOn) {
                        lockDevice(this);
                    }
                }
            } else {
                if (!newNotify) {
                    if (ACTION_FOREGROUND.equals(intent.getAction())) {
                        startForegroundIfNeeded();
                    } else if (ACTION_BACKGROUND.equals(intent.getAction())) {
                        stopForeground(true);
                    } else {
                        LockSettings.isAvailable();
                        startForegroundIfNeeded();
                    }
                } else {
                    try{
                        startForegroundIfNeeded();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {

            // A null intent arrives when the system restarts the sticky service; it then locks if
            // the lock is enabled and the screen is off.
            if (LockSettings.isScreenEnabled(this)) {
                if (newNotify) {
                    try{
                        startForegroundIfNeeded();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!screenOn) {
                    lockDevice(this);
                }
            }

        }

        // START_STICKY asks the system to restart the service after it is killed, which leads to
        // the null-intent path above.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        getSystemService(ACTIVITY_SERVICE);
        getSystemService(Context.KEYGUARD_SERVICE);

        overlay = new KeyguardListener(this);

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);


        running = true;

        LockSettings.isLollipopPlus();
        isMarshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        // From Android O the service enters the foreground at once in onCreate; below that,
        // startForegroundIfNeeded does it on demand.
        useForegroundService = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

        newNotify = LockSettings.getBoolean2(this, "kek_new_notify",false);

        screenReceiver = new ScreenReceiver();

        final IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The receiver stays registered for the service's whole life, and onDestroy unregisters
        // it.
        registerReceiver(screenReceiver, filter);

        final Intent lockIntent = new Intent(
                getApplicationContext(),
                BootCmdReceiver.class).setAction(BootCmdReceiver.ACTION_LOCK);



        LockSettings.isAvailable();
        LockSettings.checkSimOperator(this);

        getSystemService(NOTIFICATION_SERVICE);
        if (useForegroundService) {
            startForeground(R.string.app_name, LockSettings.createNotification(this));
        }

        // Preload the configured unlock sound off the main thread
        new Thread() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < soundIds.length; i++) soundIds[i] = -1;
                    int soundType = LockSettings.getUnlockSoundType(KeyguardService.this);

                    // Types above 10 load the saved ringtone URI, types 1 to 10 a bundled sound,
                    // and 0 or less loads nothing.
                    if (soundType > 10) {
                        ringUri = LockSettings.getString2(KeyguardService.this, "key_ring_uri", "");
                        if(!"".equals(ringUri)) {
                            ringPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
                            ringSoundId = ringPool.load(ringUri, 1);
                        }
                    } else if (soundType > 0) {
                        soundIds[soundType-1] = soundPool.load(KeyguardService.this, LockScreenSettings.ringSounds[soundType-1], 1);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Unloads and releases the custom ringtone pool, and does nothing when no ring pool exists.
     */
    private void releaseRing() {
        if (ringPool != null) {
            ringPool.autoPause();
            if(ringSoundId != -1) { ringPool.unload(ringSoundId); }
            ringSoundId = -1;
            ringPool.release();
            ringPool = null;
        }
    }

    // Sound types above 10 use the custom ringtone, 1 to 10 the bundled sounds
    public void loadSound(int soundType) {
        // Reloads the ringtone only when the saved URI differs from the loaded one, for example
        // after the user picks a new ringtone; a bundled sound is loaded once and then reused by
        // its id.
        try {
            if (soundType > 10) {
                String newRingUri = LockSettings.getString2(this, "key_ring_uri", "");
                if("".equals(ringUri) || !ringUri.equals(newRingUri)) {
                    releaseRing();
                    ringPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
                    ringSoundId = ringPool.load(newRingUri, 1);
                    ringUri = newRingUri;
                }
            } else if (soundType > 0) {
                if (soundIds[soundType-1] < 0) {
                    soundIds[soundType-1] = soundPool.load(this, LockScreenSettings.ringSounds[soundType-1], 1);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a sound loaded earlier by onCreate or loadSound; a bundled sound whose id is not
     * positive is skipped, and any exception is printed instead of thrown.
     */
    public void playSound(int soundType) {
        try {
            if (soundType > 10) {
                ringPool.play(ringSoundId, 1, 1, 0, 0, 1);
            } else if (soundType > 0) {
                if (soundIds[soundType-1] > 0) {
                    soundPool.play(soundIds[soundType-1], 1, 1, 0, 0, 1);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public KeyguardService() {
    }

    private void lockDevice(Context context) {
        // From Marshmallow, showing the overlay can throw SecurityException when the
        // draw-over-apps permission is missing, and the user is then sent to the overlay
        // permission screen for this package; earlier versions call the overlay directly.
        if (isMarshmallow) {
            try {
                overlay.showLockScreen(context);
            } catch(SecurityException e) {
                e.printStackTrace();
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent);
            }
        } else {
            overlay.showLockScreen(context);
        }
    }

    public KeyguardListener getOverlay() { return overlay; }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            running = false;
            ready = false;
            handler.removeCallbacks(lockRunnable);

            try {
                unregisterReceiver(screenReceiver);
            } catch(Exception e) {
                e.printStackTrace();
            }

            stopForeground(true);
            cleanup();
            // While the lock stays enabled, below Android O the destroyed service restarts itself
            // by sending ACTION_FOREGROUND.
            if (LockSettings.isScreenEnabled(this)) {
                Intent service = new Intent(ACTION_FOREGROUND);
                service.setClass(this, KeyguardService.class);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    startService(service);
                }
            }
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
            releaseRing();
        } catch( Exception e) {
            e.printStackTrace();
            cleanup();
        }
    }

    private void cleanup() {
    }

    /**
     * Acts only below Android O, where onCreate did not already enter the foreground, and only
     * while the lock is enabled.
     */
    private void startForegroundIfNeeded() {
        if (!useForegroundService) {
            if(LockSettings.isScreenEnabled(this))
                startForeground(R.string.app_name, LockSettings.createNotification(this));
        }
    }

    /**
     * Locks when the lock is enabled or this is a preview, and the phone is idle or telephony is
     * unavailable.
     */
    private void lockIfAllowed(boolean isPreview) {
        if ((LockSettings.isScreenEnabled(this) || isPreview)
                && (telephonyManager == null || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)) {
            lockDevice(this);
        }
    }

    public final class LocalBinder extends Binder {
        private KeyguardService service = KeyguardService.this;
        public final KeyguardService getService() {
            return service;
        }
    }

    public static final String ACTION_FOREGROUND = "com.app.free.studio.FOREGROUND";

    public static final String ACTION_BACKGROUND = "com.app.free.studio.BACKGROUND";

    public static boolean isRunning() { return running; }

    /**
     * Posted by ScreenReceiver on screen off; it runs lockIfAllowed without preview, so settings
     * and call state are checked when it fires, not when it was posted.
     */
    private Runnable lockRunnable = new Runnable() {
        @Override
        public void run() {
            lockIfAllowed(false);
            cleanup();
        }
    };

    /**
     * Forwards a visibility value to the overlay, if one was created.
     */
    public void applyOverlayState(int visibility) {
        if(overlay != null) overlay.applyState(visibility);
    }
}
