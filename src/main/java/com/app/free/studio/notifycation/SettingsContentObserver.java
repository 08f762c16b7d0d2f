package com.app.free.studio.notifycation;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches a settings value; the caller overrides onChange with what a change should do.
 */
public class SettingsContentObserver extends ContentObserver {

    /**
     * The handler picks the thread onChange runs on; with null, it runs on an arbitrary thread.
     */
    public SettingsContentObserver(Handler handler) {
        super(handler);
    }
}
