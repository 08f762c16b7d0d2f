/*
 * Lets the user drag a crop rectangle over an image and draws it, with the area outside the
 * rectangle shaded. The four edges live in the CropFrame enum constants, so the frame is global
 * state that reset, move and onDraw read and write through setFrame. A touch down picks a handle
 * with CropUtils.hitTest and records the finger's offset from it. Each later move places that
 * handle at the finger plus the offset, clamped inside bounds, no smaller than minSize, and
 * reshaped to aspectX:aspectY when the aspect is fixed. Bounds must be set before the frame is
 * meaningful, since reset centres the frame in them.
 */
package com.app.free.studio.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.crop.frame.CropFrame;
import com.app.free.studio.crop.geometry.CropUtils;
import com.app.free.studio.crop.handle.CropHandle;

/**
 * The crop frame drawn over the image. Its edges live in CropFrame; it is dragged by its corners,
 * edges and centre and always stays inside the image bounds given by setCropBounds.
 */
public class CropHandleView extends View {

	/**
	 * Static, so one value is shared by every CropHandleView and can be read through
	 * isFixedAspectRatio without an instance; each setter that changes it also resets the frame.
	 */
	private static boolean	fixedAspect	= false;

	private final Rect		bounds		= new Rect();
	private final Paint		framePaint	= new Paint();
	private final Paint		guidePaint	= new Paint();
	private final Paint		cornerPaint	= new Paint();
	private final Paint		shadePaint	= new Paint();
	/**
	 * Touch distance in pixels, from 24 dp, within which a handle counts as hit; onDraw also uses
	 * it as the length of the corner marks.
	 */
	private final float		tolerance;
	/**
	 * Smallest width and height, from 40 dp, that a dragged edge may leave against its opposite
	 * edge.
	 */
	private final float		minSize;

	/** 0 hides the guidelines, 1 shows them while the frame is dragged, 2 always. */
	private int				guideMode	= 1;
	private int				aspectX		= 1;
	private int				aspectY		= 1;
	/**
	 * Handle grabbed by the current gesture, null between gestures; onDraw uses it to show the
	 * guides in mode 1.
	 */
	private CropHandle		pressed;
	/**
	 * Added to every move position so the handle keeps the distance from the finger it had at
	 * touch down instead of jumping under the finger.
	 */
	private float			offsetX, offsetY;

	public CropHandleView(Context context) {
		this(context, null);
	}

	public CropHandleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tolerance = CropUtils.dpToPx(context, 24);
		minSize = CropUtils.dpToPx(context, 40);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(0xCCFFFFFF);
		framePaint.setStrokeWidth(CropUtils.dpToPx(context, 2));
		guidePaint.setStyle(Paint.Style.STROKE);
		guidePaint.setColor(0x88FFFFFF);
		guidePaint.setStrokeWidth(1);
		cornerPaint.setColor(0xFFFFFFFF);
		cornerPaint.setStrokeWidth(CropUtils.dpToPx(context, 4));
		shadePaint.setColor(0x99000000);
	}

	public static boolean isFixedAspectRatio() {
		return fixedAspect;
	}

	/**
	 * Sets all options at once and rebuilds the frame from them, using whatever bounds are
	 * currently set.
	 */
	public void init(int guide, boolean fixed, int ax, int ay) {
		guideMode = guide;
		fixedAspect = fixed;
		aspectX = ax;
		aspectY = ay;
		reset();
	}

	/** The frame is reset only when the image bounds really change, so a relayout keeps it. */
	public void setCropBounds(Rect rect) {
		if(!bounds.equals(rect)) {
			bounds.set(rect);
			reset();
		}
	}

	public void setFixedAspect(boolean fixed) {
		fixedAspect = fixed;
		reset();
	}

	public void setAspectX(int ax) {
		aspectX = ax;
		reset();
	}

	public void setAspectY(int ay) {
		aspectY = ay;
		reset();
	}

	/** The whole image, or with a fixed aspect the largest centred frame of that ratio. */
	public void reset() {
		// Example: bounds 1000x500 with ratio 1 gives 1000 / 500 = 2 > 1, so the width shrinks to
		// 500 and the frame is a 500x500 square centred in the bounds; a taller image shrinks the
		// height instead.
		float w = bounds.width(), h = bounds.height();
		if(fixedAspect) {
			if(w / h > ratio()) {
				w = h * ratio();
			} else {
				h = w / ratio();
			}
		}
		// exactCenterX and exactCenterY keep half pixels, so bounds of odd size still get an
		// exactly centred frame.
		setFrame(bounds.exactCenterX() - w / 2, bounds.exactCenterY() - h / 2,
				bounds.exactCenterX() + w / 2, bounds.exactCenterY() + h / 2);
	}

	private float ratio() {
		// The cast comes before the division, so 16:9 gives about 1.78 rather than the integer 1.
		return (float) aspectX / aspectY;
	}

	private void setFrame(float l, float t, float r, float b) {
		CropFrame.LEFT.setValue(l);
		CropFrame.TOP.setValue(t);
		CropFrame.RIGHT.setValue(r);
		CropFrame.BOTTOM.setValue(b);
		// Every frame change ends in a redraw, so callers need not invalidate.
		invalidate();
	}

	private static float clamp(float v, float min, float max) {
		return Math.max(min, Math.min(max, v));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressed = CropUtils.hitTest(x, y, CropFrame.LEFT.getValue(), CropFrame.TOP.getValue(),
						CropFrame.RIGHT.getValue(), CropFrame.BOTTOM.getValue(), tolerance);
				// Returning false for a touch outside every handle declines the whole gesture, so
				// its later events are not delivered to this view.
				if(pressed == null) {
					return false;
				}
				Pair<Float, Float> offset = CropUtils.handleOffset(pressed, x, y, CropFrame.LEFT.getValue(),
						CropFrame.TOP.getValue(), CropFrame.RIGHT.getValue(), CropFrame.BOTTOM.getValue());
				offsetX = offset.first;
				offsetY = offset.second;
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if(pressed == null) {
					return false;
				}
				// The finger position plus the stored offset becomes the handle's wanted position.
				move(x + offsetX, y + offsetY);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Clearing the handle ends the gesture, and the redraw hides the guides in mode 1.
				pressed = null;
				invalidate();
				return true;
		}
		return false;
	}

	/** Moves the pressed handle to (x, y), kept inside the bounds and, if fixed, to the ratio. */
	private void move(float x, float y) {
		float l = CropFrame.LEFT.getValue(), t = CropFrame.TOP.getValue();
		float r = CropFrame.RIGHT.getValue(), b = CropFrame.BOTTOM.getValue();
		if(pressed == CropHandle.CENTER) {
			// The centre handle moves the whole frame. The shift of the middle is clamped so no
			// edge crosses the bounds: with l = 100 and bounds.left = 0, the frame can move at
			// most 100 pixels left.
			float dx = clamp(x - (l + r) / 2, bounds.left - l, bounds.right - r);
			float dy = clamp(y - (t + b) / 2, bounds.top - t, bounds.bottom - b);
			setFrame(l + dx, t + dy, r + dx, b + dy);
			return;
		}
		// Each flag is true for its edge handle and for the two corners touching that edge, so an
		// edge handle sets one flag and a corner sets two.
		boolean left = pressed == CropHandle.TOP_LEFT || pressed == CropHandle.BOTTOM_LEFT || pressed == CropHandle.LEFT;
		boolean right = pressed == CropHandle.TOP_RIGHT || pressed == CropHandle.BOTTOM_RIGHT || pressed == CropHandle.RIGHT;
		boolean top = pressed == CropHandle.TOP_LEFT || pressed == CropHandle.TOP_RIGHT || pressed == CropHandle.TOP;
		boolean bottom = pressed == CropHandle.BOTTOM_LEFT || pressed == CropHandle.BOTTOM_RIGHT || pressed == CropHandle.BOTTOM;
		// Each moved edge is clamped between the image bound and minSize from its opposite edge. A
		// handle never sets both flags of a pair, so the opposite edge it is measured against is
		// the unmoved one.
		if(left) l = clamp(x, bounds.left, r - minSize);
		if(right) r = clamp(x, l + minSize, bounds.right);
		if(top) t = clamp(y, bounds.top, b - minSize);
		if(bottom) b = clamp(y, t + minSize, bounds.bottom);
		if(fixedAspect) {
			float w = r - l, h = b - t;
			if((left || right) && (top || bottom)) {
				// A corner: the longer side shrinks to the ratio, so the frame stays inside.
				if(w > h * ratio()) {
					// Example: ratio 1, w 300 and h 200 gives 300 > 200, so w becomes 200.
					w = h * ratio();
				} else {
					h = w / ratio();
				}
			} else if(left || right) {
				// A side edge: the height follows around the frame's middle, as far as the image allows.
				float cy = (t + b) / 2;
				// The cap is twice the room from the middle to the nearer of the top and bottom
				// bounds, so the grown height fits on both sides; the width is then recomputed
				// from the capped height.
				h = Math.min(w / ratio(), 2 * Math.min(cy - bounds.top, bounds.bottom - cy));
				w = h * ratio();
				// Only t is set here; b follows as t + h below, because top is false for a side
				// handle.
				t = cy - h / 2;
			} else {
				// A top or bottom edge works the same way, with the width following around the
				// frame's horizontal middle; r follows as l + w below.
				float cx = (l + r) / 2;
				w = Math.min(h * ratio(), 2 * Math.min(cx - bounds.left, bounds.right - cx));
				h = w / ratio();
				l = cx - w / 2;
			}
			// The side opposite the handle stays where it was.
			if(left) l = r - w; else r = l + w;
			if(top) t = b - h; else b = t + h;
		}
		setFrame(l, t, r, b);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float l = CropFrame.LEFT.getValue(), t = CropFrame.TOP.getValue();
		float r = CropFrame.RIGHT.getValue(), b = CropFrame.BOTTOM.getValue();
		// Four shade rectangles cover the bounds outside the frame: full-width bands above and
		// below it, then the two sides between t and b, so no area is shaded twice.
		canvas.drawRect(bounds.left, bounds.top, bounds.right, t, shadePaint);
		canvas.drawRect(bounds.left, b, bounds.right, bounds.bottom, shadePaint);
		canvas.drawRect(bounds.left, t, l, b, shadePaint);
		canvas.drawRect(r, t, bounds.right, b, shadePaint);
		// guideMode 2 always draws the guides, and mode 1 draws them only while a handle is
		// pressed.
		if(guideMode == 2 || (guideMode == 1 && pressed != null)) {
			// Thirds of the frame; i = 1 and 2 draw the two inner vertical lines and the two inner
			// horizontal lines.
			float w = (r - l) / 3, h = (b - t) / 3;
			for(int i = 1; i < 3; i++) {
				canvas.drawLine(l + w * i, t, l + w * i, b, guidePaint);
				canvas.drawLine(l, t + h * i, r, t + h * i, guidePaint);
			}
		}
		canvas.drawRect(l, t, r, b, framePaint);
		float c = tolerance;
		// drawLines takes point pairs, so these 32 values make 8 segments: two per corner, each
		// running tolerance pixels along the frame edges from the corner.
		canvas.drawLines(new float[] { l, t, l + c, t, l, t, l, t + c, r, t, r - c, t, r, t, r, t + c,
				l, b, l + c, b, l, b, l, b - c, r, b, r - c, b, r, b, r, b - c }, cornerPaint);
	}
}
