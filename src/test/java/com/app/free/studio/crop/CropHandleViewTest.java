/*
 * Drives CropHandleView with synthetic touches and checks the frame it leaves behind. The frame's
 * edges are read from the static CropFrame values, not from the view. So each test first builds a
 * view over a 400x300 image that fills it exactly, then asserts the starting frame. The last test
 * checks CropUtils.expandFromOrigin on its own.
 */
package com.app.free.studio.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.crop.frame.CropFrame;
import com.app.free.studio.crop.geometry.CropUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropHandleViewTest {

	/** A frame view over a 400x300 image that fills it. */
	private static CropHandleView frameView(boolean fixed, int ax, int ay) {
		CropHandleView view = new CropHandleView(RuntimeEnvironment.getApplication());
		// The fixed flag asks for an ax:ay aspect ratio; with false, the edges move freely.
		view.init(1, fixed, ax, ay);
		// The crop bounds equal the view size, so touch coordinates and frame values are the same
		// numbers.
		view.setCropBounds(new Rect(0, 0, 400, 300));
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 300);
		return view;
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time, event time and meta state are all 0.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void assertFrame(float l, float t, float r, float b) {
		assertEquals(l, CropFrame.LEFT.getValue(), 0.01);
		assertEquals(t, CropFrame.TOP.getValue(), 0.01);
		assertEquals(r, CropFrame.RIGHT.getValue(), 0.01);
		assertEquals(b, CropFrame.BOTTOM.getValue(), 0.01);
	}

	private static void assertRatioInside(float ratio) {
		// Checks width / height against the ratio and that all four edges lie inside 0..400 by
		// 0..300.
		assertEquals(ratio, CropFrame.getWidth() / CropFrame.getHeight(), 0.01);
		assertTrue(CropFrame.LEFT.getValue() >= 0 && CropFrame.TOP.getValue() >= 0
				&& CropFrame.RIGHT.getValue() <= 400 && CropFrame.BOTTOM.getValue() <= 300);
	}

	@Test
	public void fixedFrameKeepsRatioAndStaysInsideWhenCornerOrEdgeIsDragged() {
		CropHandleView view = frameView(true, 2, 1);
		// The largest centred 2:1 frame.
		assertFrame(0, 50, 400, 250);

		// Top-left corner inward: the opposite corner stays, the ratio holds.
		touch(view, MotionEvent.ACTION_DOWN, 2, 52);
		touch(view, MotionEvent.ACTION_MOVE, 102, 62);
		// Down at (2, 52) grabs the top-left corner (0, 50); the move of (100, 10) puts the left
		// edge at 100, giving width 300, height 150 at 2:1, so the top is 250 - 150 = 100.
		assertFrame(100, 100, 400, 250);
		// Far outside the image: the frame grows only as far as the image allows.
		touch(view, MotionEvent.ACTION_MOVE, -500, -500);
		assertRatioInside(2);
		// Back to the largest 2:1 frame that fits with the bottom-right corner kept: 400 by 200.
		assertFrame(0, 50, 400, 250);
		touch(view, MotionEvent.ACTION_UP, -500, -500);

		// Right edge inward: the height follows around the middle.
		touch(view, MotionEvent.ACTION_DOWN, 400, 150);
		touch(view, MotionEvent.ACTION_MOVE, 300, 150);
		// Width 300 gives height 150, centred on y 150, so the frame spans 75 to 225.
		assertFrame(0, 75, 300, 225);
		touch(view, MotionEvent.ACTION_MOVE, 900, 150);
		assertRatioInside(2);
		touch(view, MotionEvent.ACTION_UP, 900, 150);
	}

	@Test
	public void centreDragMovesFrameWithoutResizingAndStopsAtEdges() {
		CropHandleView view = frameView(false, 1, 1);
		assertFrame(0, 0, 400, 300);
		// Unfixed, grabbing the bottom-right corner and moving it to (200, 150) resizes the frame
		// to 200 by 150.
		touch(view, MotionEvent.ACTION_DOWN, 400, 300);
		touch(view, MotionEvent.ACTION_MOVE, 200, 150);
		touch(view, MotionEvent.ACTION_UP, 200, 150);
		assertFrame(0, 0, 200, 150);

		// (100, 75) is the centre of that frame, so this drag moves it: a move of (50, 25) shifts
		// every edge by that amount.
		touch(view, MotionEvent.ACTION_DOWN, 100, 75);
		touch(view, MotionEvent.ACTION_MOVE, 150, 100);
		assertFrame(50, 25, 250, 175);
		touch(view, MotionEvent.ACTION_MOVE, 1000, 1000);
		// The move is clamped so the 200 by 150 frame stops against the right and bottom of the
		// image.
		assertFrame(200, 150, 400, 300);
		touch(view, MotionEvent.ACTION_MOVE, -1000, -1000);
		assertFrame(0, 0, 200, 150);
		touch(view, MotionEvent.ACTION_UP, -1000, -1000);
	}

	@Test
	public void expandFromOriginMovesTheFarEdgeOutward() {
		// Origin 10, old origin 14, far 92, scale 2: the far edge moves out by 4 / 2.
		assertEquals(94, CropUtils.expandFromOrigin(10, 14, 92, 2), 0.001);
	}
}
