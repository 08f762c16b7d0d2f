/*
 * A two-child ViewGroup that slides its second child up from the bottom edge over the first.
 * slideOffset, from 0 to 1, times the panel's measured height gives how far the panel rises above
 * the bottom; applyOffset moves the panel and reports the offset, and setState reports each state
 * change. A touch is sorted by down, becomes a drag through startDrag once it passes the touch
 * slop, and on release goes to setPanelState, which animates through a Scroller that the settler
 * runnable polls every 16 ms.
 */
package com.app.free.studio.quick.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * The sliding control panel of the main lock page. First child: the page content, filling the
 * view. Second child: the panel, below the bottom edge while collapsed. A drag or fling up that
 * starts in the bottom band (getPanelHeight) opens it; one down on the panel closes it.
 */
public class QuickTool extends ViewGroup {

    /**
     * DRAGGING is set only by startDrag; COLLAPSED and EXPANDED are reached when a settle ends or
     * when setPanelState applies a target at once.
     */
    public enum QuickToolState {
        COLLAPSED, EXPANDED, DRAGGING
    }

    public interface QuickToolListener {
        void onQuickPanelStateChanged(QuickToolState state);

        /** offset: 0 collapsed .. 1 expanded. */
        void onQuickPanelSlide(float offset);
    }

    /**
     * Converted to pixels in the constructor: at density 2.0 this band is 96 px.
     */
    private static final int BAND_DP = 48;

    private QuickToolListener listener;
    private OnClickListener collapseClickListener;
    private QuickToolState state = QuickToolState.COLLAPSED;
    /**
     * The state a running animation reports when it ends; setPanelState compares against it so
     * that a repeated request for the same target does not restart the animation.
     */
    private QuickToolState settleTarget = QuickToolState.COLLAPSED;
    private float slideOffset;
    private boolean scrollEnabled = true;
    private boolean settling;
    private boolean dragging;
    private boolean onPanel;
    private float downY;
    private float lastY;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    private final int band;
    private final int touchSlop;
    private final int minFling;

    /**
     * Runs once per frame while settling: the scroller's current y, in pixels, divided by the
     * panel height gives the offset, and only when the scroller finishes is the target state
     * reported.
     */
    private final Runnable settler = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            applyOffset(scroller.getCurrY() / (float) range());
            if (more) {
                postDelayed(this, 16);
            } else {
                settling = false;
                setState(settleTarget);
            }
        }
    };

    public QuickTool(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        band = (int) (BAND_DP * context.getResources().getDisplayMetrics().density);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        // A release counts as a fling only above four times the platform's minimum fling velocity.
        minFling = config.getScaledMinimumFlingVelocity() * 4;
    }

    public void setPanelSlideListener(QuickToolListener listener) {
        this.listener = listener;
    }

    /** Called on a tap above the open panel. */
    public void setCollapseClickListener(OnClickListener listener) {
        collapseClickListener = listener;
    }

    /** False: the panel takes no drags (a slider inside it is being dragged). */
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    /** Height of the band at the bottom edge where a drag opens the collapsed panel. */
    public int getPanelHeight() {
        return band;
    }

    public float getSlideOffset() {
        return slideOffset;
    }

    /** Slides the panel open (EXPANDED) or shut (COLLAPSED); at once before the first layout. */
    public void setPanelState(QuickToolState target) {
        // While animating, a request is checked against where the panel is heading, so asking for
        // the opposite end restarts the slide from the current offset.
        if (settling ? target == settleTarget : target == state) {
            return;
        }
        settleTarget = target;
        float to = target == QuickToolState.EXPANDED ? 1f : 0f;
        removeCallbacks(settler);
        // Before the first layout, or with no measured panel, there is nothing to animate, so the
        // offset and state are applied directly.
        settling = getHeight() > 0 && range() > 0;
        if (!settling) {
            applyOffset(to);
            setState(target);
            return;
        }
        // Example: offset 0.25 on a 400 px panel gives from = 100; opening then scrolls by 300 px
        // over 300 ms.
        int from = Math.round(slideOffset * range());
        scroller.startScroll(0, from, 0, Math.round(to * range()) - from, 300);
        post(settler);
    }

    private int range() {
        // Zero when the panel is missing, which also disables dragging and animation.
        return getChildCount() < 2 ? 0 : getChildAt(1).getMeasuredHeight();
    }

    private int panelTop() {
        // Example: view height 1000, offset 0.5, panel height 400 gives a panel top of 800.
        return getHeight() - Math.round(slideOffset * range());
    }

    private void applyOffset(float offset) {
        slideOffset = offset;
        if (getChildCount() > 1) {
            View panel = getChildAt(1);
            // offsetTopAndBottom moves by a delta, so the difference from the current top is
            // passed.
            panel.offsetTopAndBottom(panelTop() - panel.getTop());
            invalidate();
        }
        if (listener != null) {
            listener.onQuickPanelSlide(offset);
        }
    }

    private void setState(QuickToolState newState) {
        if (newState != state) {
            state = newState;
            if (listener != null) {
                listener.onQuickPanelStateChanged(newState);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        if (getChildCount() > 0) {
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        if (getChildCount() > 1) {
            // AT_MOST lets the panel pick its own height, up to the full view height; that
            // measured height becomes range().
            measureChild(getChildAt(1), MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, r - l, b - t);
        }
        if (getChildCount() > 1) {
            View panel = getChildAt(1);
            // Placing the panel from slideOffset keeps an open or half-open panel in place across
            // relayouts.
            int top = panelTop();
            panel.layout(0, top, r - l, top + panel.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled || getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev.getY());
                // A tap above the open panel is the panel's: it closes it.
                return state == QuickToolState.EXPANDED && !onPanel;
            case MotionEvent.ACTION_MOVE:
                // The gesture is taken from the children only after it starts on the panel and
                // passes the slop; returning dragging then keeps the remaining events here.
                if (onPanel && Math.abs(ev.getY() - downY) > touchSlop) {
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
        if (!scrollEnabled || getChildCount() < 2) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(y);
                // Claims the gesture when it starts on the panel or band, or when the panel is
                // open, so a tap above it can close it.
                return onPanel || state == QuickToolState.EXPANDED;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && onPanel && Math.abs(y - downY) > touchSlop) {
                    startDrag(y);
                }
                if (dragging && range() > 0) {
                    // Moving the finger up lowers y and raises the offset, clamped to 0..1;
                    // example: panel 400 px, lastY 600, y 500 adds 0.25.
                    applyOffset(Math.max(0f, Math.min(1f, slideOffset + (lastY - y) / range())));
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    // A fast enough fling sets the direction, negative velocity meaning upward and
                    // so open; otherwise the panel settles at the nearer end, opening when more
                    // than half is shown.
                    boolean open = Math.abs(velocity) > minFling ? velocity < 0 : slideOffset > 0.5f;
                    setPanelState(open ? QuickToolState.EXPANDED : QuickToolState.COLLAPSED);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !onPanel
                        && state == QuickToolState.EXPANDED && collapseClickListener != null) {
                    collapseClickListener.onClick(this);
                }
                // The tracker lives for one gesture and is obtained again on the next event.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    private void down(float y) {
        downY = lastY = y;
        dragging = false;
        // The higher of the panel's top and the band's top; collapsed, the panel top equals the
        // view height, so the band decides, e.g. 1000 - 96 = 904.
        onPanel = y >= Math.min(getChildAt(1).getTop(), getHeight() - band);
        // While open, the panel keeps its gestures from the pager around it.
        if (state != QuickToolState.COLLAPSED && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void startDrag(float y) {
        dragging = true;
        lastY = y;
        // A drag stops any running settle, so the finger and the animation never move the panel at
        // the same time.
        settling = false;
        removeCallbacks(settler);
        setState(QuickToolState.DRAGGING);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}
