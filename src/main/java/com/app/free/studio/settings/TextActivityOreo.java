/*
 * Transparent activity that opens the camera or the emergency dialer on top of the lock screen,
 * then closes itself when that task ends. onCreate picks the path from the intent. With
 * LockManagerView.emergencyExtra it starts the dialer. Otherwise it resolves a still-image camera
 * activity and, if one exists, puts a touch-catching OverlayView over the status bar strip and
 * launches that camera. A launch first sets the KeyguardService overlay state to 8, and
 * closeOverlay sets it back to 0. closeOverlay removes the overlay and finishes; it runs on any
 * activity result, on ACTION_CLOSE_SYSTEM_DIALOGS, on Back and on launch failure.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.app.free.studio.libs.Native;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.view.LockManagerView;

import java.util.List;

public class TextActivityOreo extends Activity {
    /**
     * Obtained in onCreate and used both to add the overlay in showOverlay and to remove it in
     * closeOverlay.
     */
    private WindowManager windowManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so the window built for this activity is
        // translucent and untitled.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        if (getIntent().hasExtra(LockManagerView.emergencyExtra)) {
            try {
                // Set before the other app starts; closeOverlay resets it to 0 once the dialer
                // returns or the activity is closed.
                setKeyguardState(8);
                registerReceiver(receiver,new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                // The request code is never checked, because onActivityResult closes the overlay
                // for any result.
                startActivityForResult(new Intent("com.android.phone.EmergencyDialer.DIAL"),12);
            } catch (Exception e) {
                e.printStackTrace();
                // No overlay has been added on this path, so closeOverlay only resets the keyguard
                // state and finishes.
                closeOverlay();
            }
        } else {
            PackageManager packageManager = getPackageManager();
            Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            List<ResolveInfo> list = packageManager.queryIntentActivities(cameraIntent, 0);
            // With no camera activity, nothing is launched and no overlay is shown; the activity
            // stays until Back or the close-system-dialogs broadcast calls closeOverlay.
            if (list != null && list.size() > 0) {
                // Only the first match is used, so with several camera apps the order returned by
                // queryIntentActivities decides which one opens.
                ResolveInfo info = list.get(0);
                String packageName = info.activityInfo.packageName;

                setKeyguardState(8);
                // Runs before launchCamera; if adding the overlay fails, the exception is logged
                // and the camera is still launched.
                showOverlay();
                launchCamera(packageName);
            }
            // Registered whether or not a camera was found, so the unregister in onDestroy has a
            // matching registration.
            registerReceiver(receiver,new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the camera (request 200) or the dialer (request 12) ends the whole flow,
        // whatever the result code.
        closeOverlay();
    }

    /**
     * Stays null unless showOverlay runs, and is not cleared after removal, so a second
     * closeOverlay call makes removeView throw; that exception is caught there.
     */
    private OverlayView overlayView;

    // Swallows every touch in the area it covers
    public static final class OverlayView extends ViewGroup {

        public OverlayView(Context context) {
            super(context);
        }

        /**
         * The view has no children, so there is nothing to position.
         */
        @Override
        protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        }

        @Override
        public final boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }
    }

    /**
     * Looks up the platform "status_bar_height" dimension by name and returns it in pixels for the
     * current density.
     */
    private static int getStatusBarHeight(Context context) {
        int resourceId = 24;
        try {
            resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    // Places the touch-blocking view in the status bar area, as an app overlay window
    private void showOverlay() {
        try {
            overlayView = new OverlayView(this);
            // Full screen width, status-bar height, anchored to the top; TYPE_APPLICATION_OVERLAY
            // exists from API 26 and needs the draw-over-other-apps permission, and failure to add
            // is caught below.
            WindowManager.LayoutParams topParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(this),
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            Native nativeLib = new Native();
            // Extra flag bits from Native.getRFlag3 are OR'd onto FLAG_LAYOUT_IN_SCREEN.
            topParams.flags |= nativeLib.getRFlag3(this);
            topParams.gravity = Gravity.TOP;
            windowManager.addView(overlayView, topParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from the service are logged and swallowed, so callers still go on to launch or
     * finish.
     */
    private static  void setKeyguardState(int state) {
        try {
            KeyguardService.getInstance().applyOverlayState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void launchCamera(String packageName) {
        try {
            Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            // FLAG_ACTIVITY_SINGLE_TOP reuses the camera activity if it is already at the top of
            // its task.
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // A null package leaves the intent implicit, so any camera app may handle it.
            if (packageName != null) {
                cameraIntent.setPackage(packageName);
            }
            startActivityForResult(cameraIntent, 200);
        } catch (Exception e) {
            e.printStackTrace();
            // If the camera cannot start, the overlay just added is taken down at once rather than
            // left covering the status bar.
            closeOverlay();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        private String SYSTEM_DIALOG_REASON_KEY = "reason";
        private String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The reason extra is read, but the overlay is closed for every reason, "homekey"
            // included.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                }
                closeOverlay();
            } 
        }
    };

    /**
     * Teardown order: remove the overlay window, reset the keyguard state to 0, then finish this
     * activity.
     */
    private void closeOverlay() {
        try {
            if (overlayView != null) windowManager.removeView(overlayView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setKeyguardState(0);
        finish();
    }

    @Override
    protected void onDestroy() {
        try {
            // Wrapped in try because on the emergency path registerReceiver may never have run if
            // an earlier step threw.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back ends the whole flow through closeOverlay instead of only finishing, so the overlay
        // and keyguard state are also cleared.
        closeOverlay();
    }
}
