package com.app.free.studio.ui;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.TextView;

/**
 * The shine of "slide to unlock": a base-highlight-base gradient on the text paint whose middle
 * sits intervalX pixels right of the first letter.
 */
public final class SlideTextRenderer {
	private LinearGradient shader;
	private final Matrix matrix = new Matrix();
	private TextView view;

	public final void updateColors(TextView view, int base, int highlight) {
		this.view = view;
		// The shine is three letter heights wide.
		float half = view.getTextSize() * 1.5f;
		// The gradient runs from -half to half around x = 0; CLAMP keeps the base colour outside
		// it. A text size of 40 gives half = 60, a 120 px shine.
		shader = new LinearGradient(-half, 0, half, 0, new int[] { base, highlight, base }, null,
				Shader.TileMode.CLAMP);
	}

	/** Puts the moved shine on the paint while drawing, and takes it off otherwise. */
	public final void apply(Paint paint, boolean drawing, float intervalX) {
		if (drawing && shader != null) {
			// The left edge counts padding and the line's offset under centre or right gravity.
			// Before layout there is no Layout, and 0 is used.
			float left = view.getLayout() == null ? 0
					: view.getTotalPaddingLeft() + view.getLayout().getLineLeft(0);
			matrix.setTranslate(left + intervalX, 0);
			shader.setLocalMatrix(matrix);
			paint.setShader(shader);
		} else {
			// Without the reset, other drawing with this paint would keep the gradient.
			paint.setShader(null);
		}
	}
}
