package com.app.free.studio.lockscreen;

import android.view.MotionEvent;

import com.app.free.studio.view.LockManagerView;

/**
 * The GL background of the lock view: LockManagerView drives it through these calls only.
 */
public interface TouchTarget {
    void pause();

    void resume();

    void onPlayingChanged(boolean playing);

    void setLockView(LockManagerView lockView);

    void dispatchTouch(MotionEvent event);

    void hide(int animationType);
}
