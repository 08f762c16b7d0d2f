/*
 * An ImageView that shows a square swatch of solid color. setFillColor creates a 31 dp bitmap on
 * first use, fills it with the color and sets it as the image. Detaching from the window drops the
 * bitmap, so the next call creates it again.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomerView extends ImageView {

	private float density = 0;
	private int fillColor = Color.WHITE;
	private Bitmap bitmap;

	public CustomerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDensity(context);
	}

	public CustomerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDensity(context);
	}

	public CustomerView(Context context) {
		super(context);
		initDensity(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		bitmap = null;
	}

	public final void setFillColor(int color) {
		// Skips the work when the color is unchanged and the bitmap exists; a missing bitmap
		// forces creation even for the same color.
		if (fillColor != color || bitmap == null) {
			fillColor = color;
			if (bitmap == null) {
				// For example, at density 2.0 the swatch is 62 by 62 pixels.
				int size = (int) (density * 31);
				bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(fillColor);
			} else {
				bitmap.eraseColor(fillColor);
			}
			setImageBitmap(bitmap);
		}
	}

	private void initDensity(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}
}
