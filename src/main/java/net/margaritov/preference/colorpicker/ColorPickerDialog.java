/*
 * Shows a colour picker in a dialog. The colour is kept inside PickerView as HSV plus a separate
 * alpha, seeded from the ARGB int given to the constructor. Each touch on the square, the hue bar
 * or the alpha bar rewrites part of that state, repaints the picker and recolours the new colour
 * panel. getColor and the OK button join the state back into one ARGB int. Area sizes are worked
 * out again on every touch and draw, so showing the alpha bar reshapes the other areas at once.
 */
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.app.free.studio.os.locker.R;

/**
 * A dialog showing the given layout with a colour picker in its color_picker_view: a
 * saturation/value square, a hue bar at its right and, when asked for, an alpha bar below. The old
 * and new colour panels show the starting and the picked colour. OK hands the picked colour to the
 * listener and closes; cancel closes. A caller may set its own OK and cancel listeners instead.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	/**
	 * Seven stops run from red back to red, so the hue bar's gradient covers hues 0 to 360 at even
	 * spacing (red 0, yellow 60, and so on) and matches hsv[0] = fy * 360 in onTouchEvent.
	 */
	private static final int[]		HUES	= { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
			Color.BLUE, Color.MAGENTA, Color.RED };

	private final PickerView		picker;
	private final View				newColorPanel;
	private OnColorChangedListener	listener;

	public ColorPickerDialog(Context context, int layoutRes, int color) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutRes);
		// The layout must contain color_picker_view, old_color_panel, new_color_panel, ok and
		// cancel; if any is missing, findViewById returns null and the constructor throws.
		picker = new PickerView(context, color);
		((ViewGroup) findViewById(R.id.color_picker_view)).addView(picker);
		findViewById(R.id.old_color_panel).setBackgroundColor(color);
		newColorPanel = findViewById(R.id.new_color_panel);
		newColorPanel.setBackgroundColor(color);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the field directly and invalidates; svRect and hueRect read alphaVisible on every call,
	 * so the square and hue bar shrink or grow with the next draw and touch.
	 */
	public void setAlphaSliderVisible(boolean visible) {
		picker.alphaVisible = visible;
		picker.invalidate();
	}

	public int getColor() {
		return picker.color();
	}

	@Override
	public void onClick(View v) {
		// Only OK with a listener reports the colour, but every click, cancel included, closes the
		// dialog.
		if(v.getId() == R.id.ok && listener != null) {
			listener.onColorChanged(getColor());
		}
		dismiss();
	}

	/** The picking areas. The alpha bar keeps the alpha as it is while it is hidden. */
	private class PickerView extends View {
		/**
		 * Hue in 0..360, saturation and value in 0..1, as filled by Color.colorToHSV.
		 */
		private final float[]	hsv		= new float[3];
		private final Paint		paint	= new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Pixel width of the hue bar and height of the alpha bar (30 dp); a third of it is left as
		 * a gap before each bar.
		 */
		private final float		bar;
		private int				alpha;
		private boolean			alphaVisible;
		/** What the touch went down on: 0 nothing, 1 the square, 2 the hue bar, 3 the alpha bar. */
		private int				target;

		PickerView(Context context, int color) {
			super(context);
			bar = 30 * getResources().getDisplayMetrics().density;
			Color.colorToHSV(color, hsv);
			alpha = Color.alpha(color);
		}

		int color() {
			return Color.HSVToColor(alpha, hsv);
		}

		private RectF svRect() {
			// With width 400 and bar 60, the square spans x 0 to 320, leaving 20 px of gap before
			// the hue bar at 340 to 400.
			return new RectF(0, 0, getWidth() - bar * 4 / 3, getHeight() - (alphaVisible ? bar * 4 / 3 : 0));
		}

		private RectF hueRect() {
			// The hue bar's bottom follows the square, so it stops above the alpha bar when that
			// bar is shown.
			return new RectF(getWidth() - bar, 0, getWidth(), svRect().bottom);
		}

		private RectF alphaRect() {
			return new RectF(0, getHeight() - bar, getWidth(), getHeight());
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX(), y = event.getY();
			// The area is picked only on ACTION_DOWN, so a drag keeps editing it even after the
			// finger leaves that area; the square is tested first.
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				target = svRect().contains(x, y) ? 1 : hueRect().contains(x, y) ? 2
						: alphaVisible && alphaRect().contains(x, y) ? 3 : 0;
			}
			RectF r = target == 1 ? svRect() : target == 2 ? hueRect() : alphaRect();
			// Clamping keeps drags outside the area at its edge: x = 400 over a square 320 wide
			// gives 1.25, which becomes 1.
			float fx = Math.max(0, Math.min(1, (x - r.left) / r.width()));
			float fy = Math.max(0, Math.min(1, (y - r.top) / r.height()));
			if(target == 1) {
				hsv[1] = fx;
				// Value runs from 1 at the top to 0 at the bottom.
				hsv[2] = 1 - fy;
			} else if(target == 2) {
				hsv[0] = fy * 360;
			} else if(target == 3) {
				// fx = 0.5 gives 127.5, which rounds to 128.
				alpha = Math.round(fx * 255);
			} else {
				// Returning false on ACTION_DOWN means the view gets no further events of that
				// gesture.
				return false;
			}
			newColorPanel.setBackgroundColor(color());
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			RectF sv = svRect(), hue = hueRect(), a = alphaRect();
			// An opaque colour, because a paint's alpha still applies when a shader draws.
			paint.setColor(Color.BLACK);
			int pure = Color.HSVToColor(new float[] { hsv[0], 1, 1 });
			// Multiplying white-to-pure across by white-to-black down gives the saturation/value
			// plane: white at top left, the pure hue at top right, black along the bottom.
			paint.setShader(new ComposeShader(
					new LinearGradient(sv.left, 0, sv.right, 0, Color.WHITE, pure, Shader.TileMode.CLAMP),
					new LinearGradient(0, sv.top, 0, sv.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP),
					PorterDuff.Mode.MULTIPLY));
			canvas.drawRect(sv, paint);
			paint.setShader(new LinearGradient(0, hue.top, 0, hue.bottom, HUES, null, Shader.TileMode.CLAMP));
			canvas.drawRect(hue, paint);
			if(alphaVisible) {
				// Masking off the alpha byte gives a transparent version of the current colour at
				// the left; OR-ing in 0xFF000000 gives the opaque version at the right.
				paint.setShader(new LinearGradient(a.left, 0, a.right, 0, color() & 0xFFFFFF,
						color() | 0xFF000000, Shader.TileMode.CLAMP));
				canvas.drawRect(a, paint);
				marker(canvas, a.left + alpha / 255f * a.width(), a.centerY());
			}
			// Markers are drawn after every fill so they stay on top.
			marker(canvas, sv.left + hsv[1] * sv.width(), sv.top + (1 - hsv[2]) * sv.height());
			marker(canvas, hue.centerX(), hue.top + hsv[0] / 360 * hue.height());
		}

		/**
		 * Draws a white ring 4 px wide, then a black ring 2 px wide over it, so the marker shows
		 * on light and dark colours; it restores FILL style for the next onDraw.
		 */
		private void marker(Canvas canvas, float x, float y) {
			paint.setShader(null);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(x, y, bar / 4, paint);
			paint.setStrokeWidth(2);
			paint.setColor(Color.BLACK);
			canvas.drawCircle(x, y, bar / 4, paint);
			paint.setStyle(Paint.Style.FILL);
		}
	}
}
