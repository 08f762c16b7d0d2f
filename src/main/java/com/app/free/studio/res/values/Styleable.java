package com.app.free.studio.res.values;

import com.app.free.studio.os.locker.R;

/**
 * Attribute arrays for the custom views; RectProgress reads RECT_PROGRESS by index.
 */
public final class Styleable {
    public static final int[] RECT_PROGRESS = R.styleable.RectProgress;
}
