/*
 * Tests paging by touch on a vertical PageSwitcher and a HorizontalPager, each with three plain
 * views starting on page 1. setUp wires the vertical pager into a resumed activity, with a
 * listener that records selected pages and the largest scroll ratio seen on page 1. dragUp sends a
 * seven-step upward drag, can switch swiping off before a chosen move, and then advances the
 * looper one second so the page settles. The horizontal test repeats the swipe-off check inline
 * with the same timing, moving leftward.
 */
package com.app.free.studio.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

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
public class PageSwitcherTest {
    /**
     * Pages passed to onPageSelected, in order.
     */
    private final List<Integer> selected = new ArrayList<>();
    /**
     * Largest ratio reported while page 1 was scrolling.
     */
    private float ratioOnPage1;
    private PageSwitcher pager;

    @Before
    public void setUp() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        final List<View> pages = Arrays.asList(new View(activity), new View(activity), new View(activity));
        pager = new PageSwitcher(activity);
        pager.setAdapter(new PagerAdapterBase() {
            public int getCount() { return pages.size(); }
            // Returns the view itself, so the identity check in isViewFromObject matches it.
            public Object instantiateItem(View v, int p) { ((PageSwitcher) v).addView(pages.get(p), 0); return pages.get(p); }
            public void destroyItem(View v, int p) { ((PageSwitcher) v).removeView(pages.get(p)); }
            public boolean isViewFromObject(View v, Object o) { return v == o; }
        });
        // Called before the listener is set, so this selection never reaches the selected list.
        pager.setCurrentItem(1);
        pager.setOnPageScrollListener(new PageSwitcher.OnPageScrollListener() {
            public void onPageScrolled(int page, float ratio, int px) {
                if (page == 1) ratioOnPage1 = Math.max(ratioOnPage1, ratio);
            }
            public void onPageSelected(int page) { selected.add(page); }
        });
        activity.setContentView(pager);
        controller.start().resume().visible();
        // Runs the pending layout, so getHeight is above zero in the tests.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Drags the finger up by 70% of a page (60% after the touch slop), swiping off from the move
     * given on, and lets the pager settle.
     */
    private void dragUp(int swipeOffAtMove) {
        int h = pager.getHeight();
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, h * 0.9f, 0));
        // Moves 20 ms apart, from 0.8 h up to 0.2 h in steps of 0.1 h.
        for (int i = 1; i <= 7; i++) {
            // i starts at 1, so 0 never matches and the drag runs with swiping on throughout.
            if (i == swipeOffAtMove) {
                pager.setSwipeEnabled(false);
            }
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 10, h * (0.9f - 0.1f * i), 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 160, MotionEvent.ACTION_UP, 10, h * 0.2f, 0));
        // One second is enough for the settle scroll to finish before the asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void swipingOffEndsTheDragUntilTheNextTouch() {
        // Swiping is switched off before the third move: the pager stays on page 1 at scroll y of
        // one page height, and nothing is selected.
        dragUp(3);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(pager.getHeight(), pager.getScrollY());
        assertTrue(selected.isEmpty());
        // Swiping is never switched back on, yet this drag reaches page 2, so the switch-off
        // lasted only until the next ACTION_DOWN.
        dragUp(0);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void dragAndSetCurrentItemMoveThePageAndTellTheListener() {
        assertTrue(pager.getHeight() > 0);
        dragUp(0);
        assertEquals(2, pager.getCurrentItem());
        // Pages are stacked one height apart, so page 2 sits at scroll y 2 h.
        assertEquals(2 * pager.getHeight(), pager.getScrollY());
        // During the drag, page 1's scroll passed half a page.
        assertTrue(ratioOnPage1 > 0.5f);

        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, pager.getScrollY());
        // 2 comes from the drag and 0 from setCurrentItem.
        assertEquals(Arrays.asList(2, 0), selected);
    }

    @Test
    public void horizontalPagerSwipingOffEndsTheDragUntilTheNextTouch() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        final List<View> pages = Arrays.asList(new View(activity), new View(activity), new View(activity));
        HorizontalPager horizontal = new HorizontalPager(activity);
        horizontal.setAdapter(new PagerAdapter() {
            public int getCount() { return pages.size(); }
            public Object instantiateItem(ViewGroup v, int p) { v.addView(pages.get(p)); return pages.get(p); }
            public void destroyItem(ViewGroup v, int p, Object o) { v.removeView((View) o); }
            public boolean isViewFromObject(View v, Object o) { return v == o; }
        });
        horizontal.setCurrentItem(1);
        activity.setContentView(horizontal);
        controller.start().resume().visible();
        ShadowLooper.idleMainLooper();
        // Run 0 switches swiping off at move 3 and stays on page 1; run 1 leaves it as it is and
        // reaches page 2.
        for (int run = 0; run < 2; run++) {
            int w = horizontal.getWidth();
            long t = SystemClock.uptimeMillis();
            horizontal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 10, 0));
            for (int i = 1; i <= 7; i++) {
                if (run == 0 && i == 3) {
                    horizontal.setSwipeEnabled(false);
                }
                horizontal.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), 10, 0));
            }
            horizontal.dispatchTouchEvent(MotionEvent.obtain(t, t + 160, MotionEvent.ACTION_UP, w * 0.2f, 10, 0));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(run == 0 ? 1 : 2, horizontal.getCurrentItem());
        }
    }
}
