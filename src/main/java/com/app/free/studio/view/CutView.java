/*
 * A round PIN or pattern button that draws a circle outline and, depending on static options
 * shared by every instance, a circular photo, a placeholder image and its text. The photo path is
 * read from LockSettings under a key built from the button's text. setText reads the static
 * options, so setGlobalOptions must be called before it for those options to apply. Touches
 * restyle the circle and turn short presses into clicks. Detaching recycles the bitmaps.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.libs.Typefaces;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import java.io.FileInputStream;

public class CutView extends View {
	/**
	 * These static flags are shared by every CutView, and setGlobalOptions changes them for all
	 * instances at once.
	 */
	public static boolean visible = true;
	public static int mode = 0;
	private static boolean locked = false;

	public static boolean hidePlaceholder = true;
	public static boolean photoMode = false;

	private Paint strokePaint;
	private Paint textPaint;
	private Paint photoPaint;
	private Bitmap photo;
	/**
	 * One decoded placeholder is shared by all instances. The first instance to detach recycles
	 * and clears it, and a later setText decodes it again when the view is not locked and is
	 * visible.
	 */
	private static Bitmap placeholderBitmap = null;
	private int radius = 120;
	private int strokeWidth = 5;

	private String text = "";
	private float textSize;
	private int textOffsetY;
	private Rect photoSrc = new Rect();
	private Rect photoDest;
	private long pressTime;
	/**
	 * Side length in pixels of the loaded photo: the button size minus the stroke width, set in
	 * initPaints.
	 */
	private int photoSize;
	private int savedAlpha = 255;

	public CutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public CutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CutView(Context context) {
		super(context);
		initPaints();
	}

	public static void setGlobalOptions(boolean visible, int mode,
			boolean locked, boolean hidePlaceholder, boolean photoMode) {
		CutView.visible = visible;
		CutView.mode = mode;
		CutView.locked = locked;
		CutView.hidePlaceholder = hidePlaceholder;
		CutView.photoMode = photoMode;
	}

	public final void setText(String text) {
		this.text = text;
		if (visible) {
			loadPhoto(photoSize, text);
		}
		if (!locked && placeholderBitmap == null && visible) {
			placeholderBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.photo_add);
		}
		if (locked) {
			Typefaces.applyFontToPaint(getContext(), "key_pin_num_font",
					textPaint, true, false);
		}
		if (photo != null) {
			updateStrokeColor();
		}
		Typefaces.applyFontToPaint(getContext(), "key_pin_num_font", textPaint,
				true, false);
		FontMetrics fm = textPaint.getFontMetrics();
		// The offset is a quarter of the font's full height, added to the center y to lower the
		// baseline. For example, a height of 41.2 rounds up to 42 and integer-divides to 10.
		textOffsetY = (int) Math.ceil(fm.bottom - fm.top) / 4;
		postInvalidate();
	}

	public final void reloadPhoto() {
		if (photo == null) {
			updateStrokeColor();
		}
		loadPhoto(photoSize, text);
		postInvalidate();
	}

	/**
	 * The argument multiplies the base size from resources rather than replacing it. For example,
	 * 1.5 on a 40 px base gives 60 px.
	 */
	public final void setTextSize(float size) {
		textPaint.setTextSize(textSize * size);
		FontMetrics fm = textPaint.getFontMetrics();
		textOffsetY = (int) Math.ceil(fm.bottom - fm.top) / 4;
	}

	public final void setTextColor(int color) {
		textPaint.setColor(color);
	}

	private void updateStrokeColor() {
		int color = 0xaaffffff;
		if (mode == 2 && visible) {
			// Only in mode 2 with visible set does the color come from settings, under the photo
			// or pattern key; otherwise it is translucent white.
			color = LockSettings.getInt2(getContext(), photoMode ? "key_photo_color" : "key_pattern_color", 0xaaffffff);
		}
		strokePaint.setColor(color);
	}

	private void loadPhoto(int size, String text) {
		try {
			// Appending the button text gives each digit or cell its own stored path. An empty
			// path loads nothing and leaves any current photo in place.
			String path = LockSettings.getString2(getContext(), (photoMode ? "key_photo_index" : "key_patphoto_index") + text,
					"");
			if (!path.equals("")) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				FileInputStream input = new FileInputStream(path);
				// The old photo is released only after the file has opened, so a missing file
				// keeps the current photo.
				if (photo != null && !photo.isRecycled()) {
					photo.recycle();
					photo = null;
				}
				try {
					photo = BitmapFactory.decodeStream(input,
							null, options);
				} finally {
					input.close();
				}
				// If decoding returns null, this line throws. The catch below handles it after the
				// old photo has already been released, which leaves photo null.
				photo = Bitmap.createScaledBitmap(photo, size, size, true);
				photo = LockSettings.toCircleBitmap(photo, photo.getWidth());
				photoSrc.left = 0;
				photoSrc.right = photo.getWidth();
				photoSrc.top = 0;
				photoSrc.bottom = photo.getHeight();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final String getText() {
		return this.text;
	}

	public final float getTextSize() {
		return textPaint.getTextSize();
	}

	private void initPaints() {
		strokeWidth = getResources().getInteger(R.integer.stroke_width);
		strokePaint = new Paint();
		textPaint = new Paint();
		photoPaint = new Paint();

		textSize = getResources().getDimensionPixelSize(R.dimen.pin_passcode_text_size);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		textPaint.setSubpixelText(true);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setColor(Color.WHITE);

		strokePaint.setColor(0xaaffffff);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setAntiAlias(true);

		photoPaint.setAntiAlias(true);

		photoSize = getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) - 
				getResources().getInteger(R.integer.stroke_width);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stored so that ACTION_UP can measure how long the press lasted.
			pressTime = System.currentTimeMillis();
			if (photo != null) {
				if (mode == 1) {
					photoPaint.setAlpha(128);
				}
				// Saves the stroke alpha so that up or cancel can restore it; meanwhile the
				// pressed state fills the circle.
				savedAlpha = strokePaint.getAlpha();
				strokePaint.setAlpha(100);
			}
			strokePaint.setStyle(Style.FILL_AND_STROKE);
			break;

		case MotionEvent.ACTION_MOVE:
			strokePaint.setStyle(Style.FILL_AND_STROKE);
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			strokePaint.setStyle(Style.STROKE);
			if (photo != null) {
				if (mode == 1) {
					photoPaint.setAlpha(255);
				}
				strokePaint.setAlpha(savedAlpha);
			}
			long now = System.currentTimeMillis();
			// Only presses shorter than one second count as a click; a cancelled gesture never
			// does.
			if (event.getAction() == MotionEvent.ACTION_UP && now - pressTime < 1000) {
				performClick();
			}
			break;
		}
		postInvalidate();
		return true;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);
		// Fits the circle and its stroke inside the width. For example, a width of 130 with a
		// stroke of 5 gives a radius of 62.
		radius = (width - strokeWidth) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (radius > 0) {
			if (visible) {
				if (photo != null && !photo.isRecycled()) {
					// The destination rectangle is computed from the size at the first photo draw
					// and reused afterwards.
					if (photoDest == null) {
						photoDest = new Rect();
						photoDest.left = getWidth() / 2 - radius;
						photoDest.top = getHeight() / 2 - radius;
						photoDest.right = getWidth() / 2 + radius;
						photoDest.bottom = getHeight() / 2 + radius;
					}
					canvas.drawBitmap(photo, photoSrc, photoDest, photoPaint);
				} else if (!hidePlaceholder && placeholderBitmap != null
						&& !placeholderBitmap.isRecycled()) {
					canvas.drawBitmap(placeholderBitmap, getWidth() / 2
							- placeholderBitmap.getWidth() / 2,
							(getHeight() - placeholderBitmap.getHeight()) / 2,
							photoPaint);
				}
			}
			// In mode 1 a photo replaces the outline; in every other case the circle is drawn over
			// whatever is beneath it.
			if (photo == null || mode != 1) {
				canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius,
						strokePaint);
			}
			if (visible) {
				// When visible, the text appears only in photo mode, and only if a photo exists or
				// the placeholder is hidden; when not visible, the text is always drawn.
				if (photoMode && (photo != null || hidePlaceholder)) {
					canvas.drawText(text, getWidth() / 2, getHeight() / 2
							+ textOffsetY, textPaint);
				}
			} else {
				canvas.drawText(text, getWidth() / 2, getHeight() / 2
						+ textOffsetY, textPaint);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
		// Recycling the shared static placeholder affects every other instance, which stops
		// drawing it until it is decoded again.
		if (placeholderBitmap != null && !placeholderBitmap.isRecycled()) {
			placeholderBitmap.recycle();
			placeholderBitmap = null;
		}
	}
}
