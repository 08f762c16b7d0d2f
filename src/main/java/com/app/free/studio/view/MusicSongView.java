package com.app.free.studio.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The track title of the quick panel: one line that scrolls (marquee) while animating.
 */
public class MusicSongView extends TextView {

    public MusicSongView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
    }

    /** The marquee runs only while the view is selected. */
    public void setAnimating(boolean animating) {
        // TextView runs a marquee only while the view is selected.
        setSelected(animating);
    }
}
