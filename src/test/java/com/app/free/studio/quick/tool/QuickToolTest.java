/*
 * Robolectric tests of the QuickTool sliding panel: dragging up from the bottom band opens it only
 * while scrolling is enabled, a tap above the open panel calls the collapse listener, and
 * setPanelState reports each state change. setUp makes QuickTool an activity's content, with a
 * default-sized first child and a second child 300 px tall, and records each reported state and
 * the last slide offset. Touches go through dispatchTouchEvent, and the looper then runs for one
 * second so posted settling work has finished.
 */
package com.app.free.studio.quick.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.free.studio.quick.tool.QuickTool.QuickToolState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QuickToolTest {
    private final List<QuickToolState> states = new ArrayList<>();
    /**
     * -1 means no slide offset has been reported yet.
     */
    private float lastSlide = -1f;
    private QuickTool tool;

    @Before
    public void setUp() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        // No attribute set, so the tool uses its defaults.
        tool = new QuickTool(activity, null);
        tool.addView(new View(activity));
        tool.addView(new View(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        tool.setPanelSlideListener(new QuickTool.QuickToolListener() {
            public void onQuickPanelStateChanged(QuickToolState state) { states.add(state); }
            public void onQuickPanelSlide(float offset) { lastSlide = offset; }
        });
        activity.setContentView(tool);
        // Making the activity visible gives the tool a real height for the drag positions.
        controller.start().resume().visible();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Moves from fromY to toY in five equal steps 20 ms apart and lifts at toY 120 ms after the
     * down; with equal ends it is a tap with moves in place.
     */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        tool.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            tool.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 5, 0));
        }
        tool.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, toY, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void dragUpFromTheBandOpensOnlyWhileScrollingIsEnabled() {
        // The drag starts 10 px above the bottom and ends 240 px higher.
        int bottom = tool.getHeight();
        assertTrue(bottom > 300);
        tool.setScrollEnabled(false);
        drag(bottom - 10, bottom - 250);
        // With scrolling off, the same drag leaves the offset at 0 and reports no state.
        assertEquals(0f, tool.getSlideOffset(), 0f);
        assertTrue(states.isEmpty());

        tool.setScrollEnabled(true);
        drag(bottom - 10, bottom - 250);
        // With scrolling on, the drag opens the panel fully: offset 1, the listener saw 1, and the
        // states were DRAGGING then EXPANDED.
        assertEquals(1f, tool.getSlideOffset(), 0.001f);
        assertEquals(1f, lastSlide, 0.001f);
        assertEquals(Arrays.asList(QuickToolState.DRAGGING, QuickToolState.EXPANDED), states);
    }

    @Test
    public void tapAboveOpenPanelAsksToCollapseAndCloseReportsCollapsed() {
        // Expanding by call reports EXPANDED; idling lets it settle before the tap.
        tool.setPanelState(QuickToolState.EXPANDED);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        final int[] clicks = {0};
        tool.setCollapseClickListener(v -> clicks[0]++);
        // A tap at y 10, near the top and above the open panel, calls the collapse listener once.
        drag(10, 10);
        assertEquals(1, clicks[0]);

        // Collapsing by call gives offset 0 and reports COLLAPSED; the tap added no state in
        // between.
        tool.setPanelState(QuickToolState.COLLAPSED);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0f, tool.getSlideOffset(), 0f);
        assertEquals(0f, lastSlide, 0f);
        assertEquals(Arrays.asList(QuickToolState.EXPANDED, QuickToolState.COLLAPSED), states);
    }
}
