/*
 * A TextView that shares part of its drawing with a SlideTextRenderer. Before each draw it hands
 * the renderer the view's paint, the drawing flag and the current horizontal offset, and then lets
 * TextView draw as usual. SlideTextAnimator moves the offset through setIntervalX and switches the
 * flag with setDrawing.
 */
package com.app.free.studio.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class SlideText extends TextView {
	private boolean drawing;
	private Paint paint = getPaint();
	private float intervalX;
	private SlideTextRenderer renderer = new SlideTextRenderer();
	private int highlightColor = 0xffffffff;
	private int savedTextColor;

	public SlideText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlideText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideText(Context context) {
		super(context);
	}

	public float getIntervalX() {
		return intervalX;
	}

	public void setIntervalX(float intervalX) {
		this.intervalX = intervalX;
		// ObjectAnimator sets this property by calling this setter, so the invalidate here is what
		// redraws each animation frame.
		invalidate();
	}

	public final void setDrawing(boolean drawing) {
		this.drawing = drawing;
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		// Stores the resolved current color, including one picked from a ColorStateList, for
		// updateHighlight to pass on.
		savedTextColor = this.getCurrentTextColor();
	}

	@Override
	public void setTextColor(ColorStateList colors) {
		super.setTextColor(colors);
		savedTextColor = this.getCurrentTextColor();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// This runs before super.onDraw, so anything the renderer sets on the shared paint applies
		// to this frame.
		renderer.apply(paint, drawing, intervalX);
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void updateHighlight() {
		if (paint == null) {
			paint = getPaint();
		}
		renderer.updateColors(this, savedTextColor, highlightColor);
	}
}
