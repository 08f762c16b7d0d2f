/*
 * Draws a 3x3 unlock grid on a square view and records touches as a pattern. Each cell's hit
 * circle has a radius of 0.35 of a cell side. A cell joins the pattern only once, and a skipped
 * middle cell is inserted before it. On ACTION_UP the listener gets a copy of the pattern;
 * clearPattern and ACTION_CANCEL empty it. Ring colour and ring-versus-photo mode are read from
 * preferences in the constructor, and photos are decoded when the size changes, so a new view is
 * needed to show changed settings. onDraw paints the photos, rings, a translucent fill on chosen
 * cells and the path.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 grid of rings on which an unlock pattern is drawn. Cell i (row * 3 + column) shows the
 * photo PatternPhotoSettings stored under key_patphoto_index + i, ringed in the pattern colour.
 */
public class LockPatternView extends View {
	/**
	 * Whether the cells show their photos, read when the view is sized; the settings screens turn
	 * it off before PatternVerify, the lock screen's PasswordView back on.
	 */
	public static boolean patternVisible = true;

	/**
	 * Call order: onPatternStart on each touch down, onPatternDetected on touch up with a
	 * non-empty pattern, and onPatternCleared from clearPattern.
	 */
	public interface PatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternDetected(List<PatternCell> pattern);
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	/**
	 * A value type whose equals and hashCode let pattern.contains find a cell by its position.
	 */
	public static final class PatternCell {
		public final int row;
		public final int column;

		public PatternCell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof PatternCell && ((PatternCell) o).row == row
					&& ((PatternCell) o).column == column;
		}

		@Override
		public int hashCode() {
			// The hash is the slot index 0 to 8, unique for each cell of the grid.
			return row * 3 + column;
		}
	}

	private PatternListener listener;
	private Vibrator vibrator;
	/**
	 * Off by default: until setPathVisible(true), cells are still recorded but neither the
	 * highlights nor the lines are drawn.
	 */
	private boolean pathVisible = false;
	private DisplayMode displayMode = DisplayMode.Correct;
	private final ArrayList<PatternCell> pattern = new ArrayList<PatternCell>();
	private boolean drawing;
	private float touchX, touchY;
	private float radius;

	/**
	 * Indexed by row * 3 + column; a slot stays null when it has no path or fails to decode.
	 */
	private final Bitmap[] photos = new Bitmap[9];
	private boolean showPhotos;
	/** key_pattern_default 1: a photo stands in for its ring. */
	private final boolean photoReplacesRing;
	private final int ringColor;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF photoRect = new RectF();

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SharedPreferences prefs = LockSettings.getPrefs(context);
		// Defaults to mode 2. Modes 0 and 1 use the fixed 0xaaffffff ring, and only 2 or higher
		// reads the custom colour.
		int mode = prefs.getInt("key_pattern_default", 2);
		ringColor = mode >= 2 ? prefs.getInt("key_pattern_color", 0xaaffffff) : 0xaaffffff;
		photoReplacesRing = mode == 1;

		int strokeWidth = getResources().getInteger(R.integer.stroke_width);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		// The path stroke is twice the ring stroke, with round caps so joined segments meet
		// smoothly.
		pathPaint.setStrokeWidth(strokeWidth * 2);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public final void setOnPatternListener(PatternListener listener) {
		this.listener = listener;
	}

	public final void setTactileFeedbackEnabled(boolean enabled) {
		vibrator = enabled ? (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE) : null;
	}

	public final void setPathVisible(boolean visible) {
		pathVisible = visible;
		invalidate();
	}

	public final void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	public final void clearPattern() {
		pattern.clear();
		drawing = false;
		displayMode = DisplayMode.Correct;
		if (listener != null) {
			listener.onPatternCleared();
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Square, on the smaller side; a side of 0 (unspecified) takes the other.
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		// For example, w=1080 and h=1500 give 1080, while w=0 and h=900 give 900.
		int size = (w == 0 || h == 0) ? Math.max(w, h) : Math.min(w, h);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A 900 px view has 300 px cells, so the radius is 105 px and photos are decoded at 210
		// px.
		radius = Math.min(w, h) / 3f * 0.35f;
		showPhotos = patternVisible && LockSettings.getPrefs(getContext()).getBoolean("key_enable_pattern_photo", true);
		if (showPhotos && radius > 0) {
			loadPhotos((int) (radius * 2));
		}
	}

	private void loadPhotos(int size) {
		SharedPreferences prefs = LockSettings.getPrefs(getContext());
		for (int i = 0; i < 9; i++) {
			// The slot is reset first, so a removed preference or a failed decode leaves no stale
			// bitmap.
			photos[i] = null;
			String path = prefs.getString("key_patphoto_index" + i, "");
			if (path.equals("")) {
				continue;
			}
			// Any failure, such as a missing file, only skips that slot.
			try {
				FileInputStream input = new FileInputStream(path);
				Bitmap photo = BitmapFactory.decodeStream(input);
				input.close();
				if (photo != null) {
					photo = Bitmap.createScaledBitmap(photo, size, size, true);
					photos[i] = LockSettings.toCircleBitmap(photo, size);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private float centerX(int column) {
		// Column 2 on a 900 px wide view gives (2.5) * 300 = 750.
		return (column + 0.5f) * getWidth() / 3f;
	}

	private float centerY(int row) {
		return (row + 0.5f) * getHeight() / 3f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every touch down starts a new pattern and leaves Wrong mode.
			pattern.clear();
			displayMode = DisplayMode.Correct;
			drawing = true;
			if (listener != null) {
				listener.onPatternStart();
			}
			addCellAt(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				// A fast move can cross a cell between two events.
				for (int i = 0; i < event.getHistorySize(); i++) {
					addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				addCellAt(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				drawing = false;
				if (!pattern.isEmpty() && listener != null) {
					// Passing a copy keeps the listener's list unchanged by later touches or by
					// clearPattern.
					listener.onPatternDetected(new ArrayList<PatternCell>(pattern));
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			break;
		}
		// The last touch point is kept as the loose end of the line that onDraw draws while the
		// finger is down.
		touchX = event.getX();
		touchY = event.getY();
		invalidate();
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}

	/** Adds the cell under (x, y) once, after the cell it passed over from the last one. */
	private void addCellAt(float x, float y) {
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				float dx = x - centerX(column);
				float dy = y - centerY(row);
				// Only points inside a circle count, so the gaps between circles add nothing.
				if (dx * dx + dy * dy <= radius * radius) {
					PatternCell cell = new PatternCell(row, column);
					// A cell already in the pattern adds nothing, and no middle cell is added for
					// it either.
					if (pattern.contains(cell)) {
						return;
					}
					if (!pattern.isEmpty()) {
						PatternCell last = pattern.get(pattern.size() - 1);
						int dr = row - last.row;
						int dc = column - last.column;
						// Two rows or columns apart in a straight line: the middle cell was crossed.
						if (dr % 2 == 0 && dc % 2 == 0) {
							PatternCell middle = new PatternCell(last.row + dr / 2, last.column + dc / 2);
							if (!pattern.contains(middle)) {
								// The middle cell goes in before the touched cell, so the recorded
								// order follows the finger.
								addCell(middle);
							}
						}
					}
					addCell(cell);
					return;
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void addCell(PatternCell cell) {
		pattern.add(cell);
		if (vibrator != null) {
			// Each added cell, inserted middle cells included, gives a 20 ms pulse.
			vibrator.vibrate(20);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius is 0 until the first size change, so nothing is drawn before layout.
		if (radius <= 0) {
			return;
		}
		// Only the path and the fills turn red in Wrong mode; the rings keep ringColor.
		int pathColor = displayMode == DisplayMode.Wrong ? 0xffff3b30 : ringColor;
		ringPaint.setColor(ringColor);
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				float cx = centerX(column);
				float cy = centerY(row);
				Bitmap photo = showPhotos ? photos[row * 3 + column] : null;
				if (photo != null) {
					photoRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
					canvas.drawBitmap(photo, null, photoRect, photoPaint);
				}
				// The ring is left out only when the cell has a photo and mode 1 is set.
				if (photo == null || !photoReplacesRing) {
					canvas.drawCircle(cx, cy, radius, ringPaint);
				}
				if (pathVisible && pattern.contains(new PatternCell(row, column))) {
					// The mask caps the alpha: 0xaaffffff becomes 0x22ffffff, and the red
					// 0xffff3b30 becomes 0x66ff3b30.
					pathPaint.setColor(pathColor & 0x66ffffff);
					canvas.drawCircle(cx, cy, radius, pathPaint);
				}
			}
		}
		if (pathVisible && !pattern.isEmpty()) {
			pathPaint.setColor(pathColor);
			PatternCell prev = pattern.get(0);
			for (int i = 1; i < pattern.size(); i++) {
				PatternCell cell = pattern.get(i);
				canvas.drawLine(centerX(prev.column), centerY(prev.row), centerX(cell.column),
						centerY(cell.row), pathPaint);
				prev = cell;
			}
			if (drawing) {
				// The segment from the last cell to the finger is drawn only while a touch is in
				// progress.
				canvas.drawLine(centerX(prev.column), centerY(prev.row), touchX, touchY, pathPaint);
			}
		}
	}
}
