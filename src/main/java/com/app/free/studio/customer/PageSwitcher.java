/*
 * Stacks its pages vertically, one view height each, and scrolls between them by touch or through
 * setCurrentItem. setAdapter creates all pages up front and keeps the adapter's objects in items,
 * whose order gives each page its place in onLayout. A drag starts once the finger passes the
 * touch slop, in onInterceptTouchEvent or onTouchEvent, and moves the scroll directly. On release
 * a page is chosen from the fling velocity or the scroll position, and setCurrentItem animates
 * there with a Scroller stepped by the settler runnable. Every scroll change reaches the listener
 * through onScrollChanged.
 */
package com.app.free.studio.customer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * The vertical pager of slide styles 0 and 1. Page i lies at i page heights down; a drag scrolls
 * between pages and a release snaps to the nearest page, or to the next one on a fling.
 */
public class PageSwitcher extends ViewGroup {

    public interface OnPageScrollListener {
        /** page: the upper page in view; ratio (0..1) and px: how far the next page has come in. */
        void onPageScrolled(int page, float ratio, int px);

        /**
         * Called only from setCurrentItem, and only when the page index actually changes.
         */
        void onPageSelected(int page);
    }

    private PagerAdapterBase adapter;
    /**
     * Objects returned by instantiateItem, in page order; its size is the page count used for
     * every clamp.
     */
    private final List<Object> items = new ArrayList<>();
    private OnPageScrollListener listener;
    /**
     * Index of the selected page; only setCurrentItem changes it.
     */
    private int current;
    private boolean swipeEnabled = true;
    /**
     * True from the moment the slop is passed until release, cancel or swiping going off; while it
     * is true, onLayout leaves the scroll alone.
     */
    private boolean dragging;
    /**
     * Touch-down position, used to measure the slop; lastY is the last position already applied to
     * the scroll.
     */
    private float downY;
    private float lastY;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFling;

    /**
     * Steps the Scroller about every 16 ms by posting itself. It applies the position once more on
     * the call where computeScrollOffset reports the end, so the scroll lands exactly on the
     * target.
     */
    private final Runnable settler = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            scrollTo(0, scroller.getCurrY());
            if (more) {
                postDelayed(this, 16);
            }
        }
    };

    public PageSwitcher(Context context) {
        super(context);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        // A release only counts as a fling above four times the platform's minimum fling speed.
        minFling = config.getScaledMinimumFlingVelocity() * 4;
    }

    public void setAdapter(PagerAdapterBase adapter) {
        // The old pages are destroyed by position before the new adapter instantiates its own; at
        // this point items.size() is still the old count.
        if (this.adapter != null) {
            for (int i = 0; i < items.size(); i++) {
                this.adapter.destroyItem(this, i);
            }
        }
        items.clear();
        this.adapter = adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.instantiateItem(this, i));
        }
        // The new pages need a layout pass to be placed at their heights.
        requestLayout();
    }

    public void setOnPageScrollListener(OnPageScrollListener listener) {
        this.listener = listener;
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
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            swipeEnabled = true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getCurrentItem() {
        return current;
    }

    /** Scrolls to the page (at once before the first layout) and reports it as selected. */
    public void setCurrentItem(int item) {
        // Requests out of range are clamped to the first or last page; with no pages, min gives -1
        // and max raises it to 0.
        item = Math.max(0, Math.min(item, items.size() - 1));
        // Before the first layout the height is 0, so no scroll starts; onLayout then scrolls
        // straight to current.
        if (getHeight() > 0) {
            // Example: with height 1000, scrollY 1300 and item 2, a 700 px scroll starts and runs
            // over 400 ms.
            scroller.startScroll(0, getScrollY(), 0, item * getHeight() - getScrollY(), 400);
            // A pending settler is removed first, so only one animation loop runs.
            removeCallbacks(settler);
            post(settler);
        }
        // Selected after the scroll starts: a listener that moves on to another page wins.
        if (item != current) {
            current = item;
            if (listener != null) {
                listener.onPageSelected(item);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full spec sizes whatever the mode, and each child is measured to exactly that
        // size.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = b - t;
        // Pages are added at index 0, so a child's place comes from the adapter, not its index.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            for (int p = 0; p < items.size(); p++) {
                // A child that matches no item is not laid out.
                if (adapter.isViewFromObject(child, items.get(p))) {
                    child.layout(0, p * h, r - l, (p + 1) * h);
                }
            }
        }
        // Snaps to the current page only when neither an animation nor a drag owns the scroll, for
        // example after a resize.
        if (scroller.isFinished() && !dragging) {
            scrollTo(0, current * h);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int h = getHeight();
        if (listener != null && h > 0) {
            // t / h is the upper page in view and t % h the pixels of the next page shown: with h
            // 1000 and t 2300 this reports page 2, ratio 0.3 and 300 px.
            listener.onPageScrolled(t / h, (t % h) / (float) h, t % h);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop the drag starts; returning true then takes the rest of the
                // gesture away from the children.
                if (Math.abs(ev.getY() - downY) > touchSlop) {
                    startDrag(ev.getY());
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With swiping off, a running drag ends and is animated back to the current page.
        if (!swipeEnabled) {
            if (dragging) {
                dragging = false;
                setCurrentItem(current);
            }
            return false;
        }
        // One tracker per gesture, created on its first event and recycled on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    startDrag(y);
                }
                if (dragging) {
                    // The scroll stays between the first page and the top of the last. A finger
                    // moving up makes lastY - y positive, which scrolls toward later pages.
                    int max = Math.max(0, (items.size() - 1) * getHeight());
                    scrollTo(0, Math.max(0, Math.min(max, getScrollY() + (int) (lastY - y))));
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    // The height is kept at least 1 so the division below cannot be by zero before
                    // layout.
                    int h = Math.max(1, getHeight());
                    int page = getScrollY() / h;
                    // A fast fling chooses by direction: upward (negative velocity) goes to the
                    // page after the top one in view, and downward keeps that page. A slow release
                    // moves on only past half a page: h 1000 and scrollY 1600 give page 1 and
                    // next, so page 2.
                    boolean next = Math.abs(velocity) > minFling ? velocity < 0 : getScrollY() % h > h / 2;
                    dragging = false;
                    // page + 1 beyond the last page is clamped in setCurrentItem.
                    setCurrentItem(next ? page + 1 : page);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    private void startDrag(float y) {
        dragging = true;
        lastY = y;
        // A running settle stops, so the finger takes over the scroll from where it is.
        scroller.abortAnimation();
        removeCallbacks(settler);
        if (getParent() != null) {
            // Keeps ancestors from taking the gesture once this view owns the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}
