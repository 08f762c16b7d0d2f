/*
 * One Robolectric test of LockPatternView touch handling. The view is laid out at 300×300 with no
 * parent, and events go straight to onTouchEvent. A listener records each callback in order in
 * calls and keeps the last detected pattern. The test checks that a diagonal stroke picks up the
 * cell it passes over, and that a revisited cell and a gap add nothing. It also checks that after
 * clearPattern a touch on no cell reports only a start.
 */
package com.app.free.studio.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.app.free.studio.view.LockPatternView.PatternCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {
	/**
	 * Callback names in the order they fire; detected keeps the list passed to the last
	 * onPatternDetected.
	 */
	private final List<String> calls = new ArrayList<String>();
	private List<PatternCell> detected;

	private static void touch(LockPatternView view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	@Test
	public void drawingReportsStartCellsAndClear() {
		LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication(), null);
		// With no measure pass, this layout alone sets the size the cell grid is computed from.
		view.layout(0, 0, 300, 300);
		view.setOnPatternListener(new LockPatternView.PatternListener() {
			@Override
			public void onPatternStart() {
				calls.add("start");
			}

			@Override
			public void onPatternCleared() {
				calls.add("cleared");
			}

			@Override
			public void onPatternDetected(List<PatternCell> pattern) {
				calls.add("detected");
				detected = pattern;
			}
		});

		// Cell centres are at 50, 150 and 250. From (0,0) straight to (2,2) crosses (1,1);
		// going back over (0,0) and onto the gap between cells adds nothing.
		touch(view, MotionEvent.ACTION_DOWN, 50, 50);
		touch(view, MotionEvent.ACTION_MOVE, 250, 250);
		touch(view, MotionEvent.ACTION_MOVE, 50, 50);
		touch(view, MotionEvent.ACTION_MOVE, 100, 100);
		// The point (250, 150) lands on the cell expected as PatternCell(1, 2), which is added
		// last.
		touch(view, MotionEvent.ACTION_MOVE, 250, 150);
		touch(view, MotionEvent.ACTION_UP, 250, 150);
		// The up reports the pattern without a "cleared"; that comes only from clearPattern.
		assertEquals(Arrays.asList("start", "detected"), calls);
		assertEquals(Arrays.asList(new PatternCell(0, 0), new PatternCell(1, 1), new PatternCell(2, 2),
				new PatternCell(1, 2)), detected);

		view.clearPattern();
		// A touch that hits no cell starts but detects nothing.
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, MotionEvent.ACTION_UP, 100, 100);
		// clearPattern added "cleared", and the touch on the gap added only "start".
		assertEquals(Arrays.asList("start", "detected", "cleared", "start"), calls);
	}
}
