package com.app.free.studio.customer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * The horizontal pager of slide styles 2 and 3: a ViewPager whose swiping can be switched off.
 */
public class HorizontalPager extends ViewPager {

    private boolean swipeEnabled = true;

    public HorizontalPager(Context context) {
        super(context);
    }

    /**
     * Off: the rest of the drag is ignored, and a drag in progress springs back to the current
     * page. The next touch starts with swiping on again.
     */
    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Re-enabled on every ACTION_DOWN, so setSwipeEnabled(false) lasts for one gesture only.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            swipeEnabled = true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While off the pager never takes a touch away from its children.
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        // At ACTION_DOWN no drag exists yet, so only later events need the cancel.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // A cancel ends a drag that was running when swiping went off.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return false;
    }
}
