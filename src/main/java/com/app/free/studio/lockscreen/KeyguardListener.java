package com.app.free.studio.lockscreen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.app.free.studio.os.locker.R;
import com.app.free.studio.view.LockManagerView;

/**
 * The lock overlay: a full-screen window holding activity_main, added by KeyguardService and
 * removed when LockManagerView unlocks.
 */
public class KeyguardListener {

    public interface DismissListener {
        void onDismiss();
    }

    private final WindowManager windowManager;
    /**
     * Kept so later flag changes can update the window already added.
     */
    private WindowManager.LayoutParams params;
    private View contentView;
    private DismissListener dismissListener;
    /**
     * Visibility asked by the lock view (hidden during a call) and by applyState (hidden while the
     * camera or the emergency dialer is open); the window shows only when both are VISIBLE.
     */
    private int overlayVisibility = View.VISIBLE;
    private int activityVisibility = View.VISIBLE;

    public KeyguardListener(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Throws SecurityException when the overlay permission is missing, which KeyguardService
     * catches to open the permission screen. A second call while shown does nothing.
     */
    public void showLockScreen(Context context) {
        // A non-null contentView doubles as the shown flag.
        if (contentView != null) {
            return;
        }
        // Below API 23 no runtime check exists; the manifest permission is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            throw new SecurityException("overlay permission not granted");
        }
        View view = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
        LockManagerView lockView = (LockManagerView) view.findViewById(R.id.lockview);
        lockView.setLockScreenView(this);
        // Handed over now, so a listener set after this call does not reach this lock view.
        lockView.setDismissListener(dismissListener);
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // A new window starts visible, whatever the last one was asked.
        overlayVisibility = View.VISIBLE;
        activityVisibility = View.VISIBLE;
        // contentView is set only after addView returns, so a failing add leaves the overlay
        // counted as not shown.
        windowManager.addView(view, params);
        contentView = view;
    }

    public void dismiss() {
        if (contentView == null) {
            return;
        }
        // The view may already be detached; the state is cleared and the listener called either
        // way.
        try {
            windowManager.removeView(contentView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared before the listener runs, so the listener can show the lock screen again.
        contentView = null;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Called before the exit animation: the window stops taking input, so touches reach the
     * screen below while the content animates out.
     */
    public void prepareUnlock() {
        if (contentView != null) {
            // Both flags stay set; a new showLockScreen builds fresh params.
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowManager.updateViewLayout(contentView, params);
        }
    }

    public View getContentView() {
        return contentView;
    }

    public void setOverlayVisibility(int visibility) {
        overlayVisibility = visibility;
        updateVisibility();
    }

    /**
     * visibility comes from TextActivity/TextActivityOreo: GONE (8) while the camera or
     * emergency dialer is open behind the overlay, VISIBLE (0) when it closes.
     */
    public void applyState(int visibility) {
        activityVisibility = visibility;
        updateVisibility();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private void updateVisibility() {
        // A hidden activity state wins: overlay VISIBLE with activity GONE gives GONE.
        int visibility = activityVisibility != View.VISIBLE ? activityVisibility : overlayVisibility;
        // The lock view asks every 500 ms; only a change touches the window.
        if (contentView == null || contentView.getVisibility() == visibility) {
            return;
        }
        contentView.setVisibility(visibility);
        // A hidden window also stops taking touches and focus, so the screen behind gets the
        // input.
        int inputFlags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (visibility == View.VISIBLE) {
            params.flags &= ~inputFlags;
        } else {
            params.flags |= inputFlags;
        }
        windowManager.updateViewLayout(contentView, params);
    }
}
