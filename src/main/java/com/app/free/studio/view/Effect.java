package com.app.free.studio.view;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A particle layer that LiveView draws on every frame.
 */
public interface Effect {
	/** Milliseconds between two frames. */
	int getInterval();

	/** Draws the layer; advance is true when a new frame is due and the particles move on. */
	void draw(Canvas canvas, boolean advance, Paint paint);

	/** Frees the bitmaps. */
	void recycle();
}
