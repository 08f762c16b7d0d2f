/*
 * A CheckBox replacement drawn as a slider. A toggle strip bitmap is combined with a mask bitmap
 * and shifted horizontally by thumbX, which runs from minX (off) to 0 (on). Dragging moves the
 * strip. On release, a tap flips the state, while a drag or long press settles on the side the
 * thumb is nearer to. Both run a stepping animation that ends by posting setChecked. The checked
 * state lives in this class's own field; setChecked optionally persists it under prefKey and
 * notifies the listener, with a guard against reentry.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.lockscreen.UiThreadPoster;
import com.app.free.studio.os.locker.R;

public class IosSwitch extends CheckBox {
	private Context appContext;
	private PorterDuffXfermode xfermode;
	private Paint paint;
	private RectF bounds;

	private Bitmap maskBitmap;
	private Bitmap toggleBitmap;

	private boolean animating;
	private float animSpeed;
	private float animPosition;
	private float slideSpeed;

	private float width;
	private float height;

	private float minX;
	private float thumbX;
	private float bitmapY;
	private int alpha = 255;
	private boolean checked = false;
	private float padding;

	private boolean notifying;

	private float startX;
	private float startOffset;
	private boolean pastHalf;

	private String prefKey;

	private int pressTimeout;
	private int touchSlop;

	private ClickRunnable clickTask;
	private CompoundButton.OnCheckedChangeListener checkListener;
	private float downX;
	private float downY;

	public IosSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.appContext = context;
		this.bitmapY = -1;
		this.paint = new Paint();
		this.paint.setColor(Color.WHITE);
		Resources res = context.getResources();
		this.pressTimeout = (ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout());
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.toggleBitmap = BitmapFactory.decodeResource(res, R.drawable.toggle);
		this.maskBitmap = BitmapFactory.decodeResource(res, R.drawable.toggle_mask);
		this.width = this.maskBitmap.getWidth();
		this.height = this.maskBitmap.getHeight();
		// Negative whenever the strip is wider than the mask. For example, a 50 px mask and an 80
		// px strip give -30, which lines up the strip's right edge with the mask's right edge.
		this.minX = -(this.toggleBitmap.getWidth() - this.width);
		this.startX = 0.0F;
		// checked is still false at this point, so the thumb starts at minX, the off position.
		this.thumbX = (this.checked ? 0.0F : this.minX);
		float dp = this.getResources().getDisplayMetrics().density;
		// The animation speed is 350 dp per second rounded to pixels; at density 2.0 it is 700.
		this.slideSpeed = ((int) (350.0F * dp + 0.5F));
		this.padding = ((int) (15.0F * dp + 0.5F));
		// The layer bounds include the vertical padding. bitmapY stays at -1 as a marker until
		// onMeasure sets it.
		this.bounds = new RectF(0.0F, 0.0F, this.maskBitmap.getWidth(), this.maskBitmap.getHeight() + this.padding);
		this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
	}

	public IosSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkboxStyle);
		this.appContext = context;
	}

	public IosSwitch(Context context) {
		this(context, null);
		this.appContext = context;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// A disabled switch is drawn at half opacity through the layer alpha used in onDraw.
		this.alpha = (enabled ? 255 : 127);
		super.setEnabled(enabled);
	}

	@Override
	public boolean isChecked() {
		return this.checked;
	}

	@Override
	public void toggle() {
		setChecked(!this.checked);
	}

	public final void setPrefKey(String key) {
		this.prefKey = key;
	}

	private void postCheck(final boolean checked) {
		postDelayed(new Runnable() {
			@Override
			public final void run() {
				setChecked(checked);
			}
		}, 10L);
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the same value does nothing, so repeated calls neither persist nor notify again.
		if (this.checked != checked) {
			this.checked = checked;
			this.thumbX = (checked ? 0.0F : this.minX);
			invalidate();
			// If the listener or persistence calls setChecked again, the nested change updates the
			// state and redraws but skips persistence and notification.
			if (!this.notifying) {
				this.notifying = true;
				if (this.prefKey != null) {
					LockSettings.putBoolean(appContext, this.prefKey,
							this.checked);
				}
				if (this.checkListener != null) {
					this.checkListener
							.onCheckedChanged(this, this.checked);
				}
				this.notifying = false;
			}
		}
	}

	@Override
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.checkListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		float dx = Math.abs(x - this.downX);
		float dy = Math.abs(y - this.downY);
		float pressDuration;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			ViewParent parent = getParent();
			if (parent != null) {
				// Stops a scrolling parent from taking over the horizontal drag.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			this.downX = x;
			this.downY = y;
			// The drag is anchored at the current resting position, and pastHalf starts at the
			// current state, so a press that barely moves settles back where it was.
			this.startOffset = (this.checked ? 0.0F : this.minX);
			this.pastHalf = this.checked;
			break;
		case MotionEvent.ACTION_MOVE:
			pressDuration = ev.getEventTime() - ev.getDownTime();
			// For example, with minX -30 and the switch off, dragging 20 px right gives -10, which
			// is past -15 and so counts as past half.
			this.thumbX = (this.startOffset + ev.getX() - this.downX);
			if (this.thumbX <= this.minX) {
				this.thumbX = this.minX;
			}
			if (this.thumbX >= 0.0F) {
				this.thumbX = 0.0F;
			}
			// True while the thumb is past the middle of its travel, on the on side.
			this.pastHalf = (this.thumbX > this.minX / 2.0F);
			break;

		case MotionEvent.ACTION_UP:
			pressDuration = ev.getEventTime() - ev.getDownTime();
			// A move beyond touch slop or a long press settles on the side the thumb is on;
			// anything else is a tap.
			if ((dy >= this.touchSlop) || (dx >= this.touchSlop)
					|| (pressDuration >= this.pressTimeout)) {
				startAnimation(this.pastHalf);
				break;
			}
			if (this.clickTask == null) {
				this.clickTask = new ClickRunnable();
			}
			// post returns false when the runnable cannot be queued, and in that case the click
			// runs immediately.
			if (!post(this.clickTask)) {
				performClick();
				break;
			}
			break;
		}
		invalidate();
		// Returning false while disabled means that, after a DOWN, the rest of the gesture is not
		// delivered.
		return isEnabled();
	}

	@Override
	public boolean performClick() {
		startAnimation(!this.checked);
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The layer isolates the SRC_OUT masking from the rest of the canvas.
		canvas.saveLayerAlpha(this.bounds, alpha, Canvas.ALL_SAVE_FLAG);
		// SRC_OUT keeps the strip only where this first mask draw left the layer transparent. The
		// mask is then drawn again on top.
		canvas.drawBitmap(this.maskBitmap, 0.0F, this.bitmapY, this.paint);
		this.paint.setXfermode(this.xfermode);
		canvas.drawBitmap(this.toggleBitmap, this.thumbX, bitmapY, this.paint);
		this.paint.setXfermode(null);
		canvas.drawBitmap(this.maskBitmap, 0.0F, this.bitmapY, this.paint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored: the size is always the mask size plus the padding in
		// height.
		View.MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension((int) this.width, (int) (this.height + this.padding));
		if (this.bitmapY == -1.0F) {
			// Half the padding sits above the bitmaps, which centers them vertically in the
			// measured height.
			this.bitmapY = (this.padding / 2.0F);
		}
	}

	private void startAnimation(boolean toChecked) {
		this.animating = true;
		// The sign of the speed sets the direction: positive slides toward 0 (on), negative toward
		// minX (off).
		this.animSpeed = (toChecked ? this.slideSpeed : -this.slideSpeed);
		this.animPosition = this.thumbX;
		new AnimationStep().run();
	}

	final class AnimationStep implements Runnable {
		private IosSwitch owner = IosSwitch.this;

		@Override
		public final void run() {
			if (owner.animating) {
				// Each step advances as if 30 ms had passed, whatever the real frame time; at 700
				// px/s that is 21 px per step.
				owner.animPosition += owner.animSpeed * 30.0F / 1000.0F;
				if (owner.animPosition >= 0.0F) {
					owner.animating = false;
					owner.animPosition = 0.0F;
					// Reaching either end clamps the position and posts setChecked 10 ms later.
					// The repost below then runs once more, finds animating false and stops.
					postCheck(true);
				} else if (owner.animPosition <= owner.minX) {
					owner.animating = false;
					owner.animPosition = owner.minX;
					postCheck(false);
				}
				owner.thumbX = owner.animPosition;
				owner.invalidate();
				UiThreadPoster.post(this);
			}
		}
	}

	/**
	 * Running performClick from a posted runnable lets the current touch event finish first.
	 */
	final class ClickRunnable implements Runnable {
		private IosSwitch owner = IosSwitch.this;

		@Override
		public final void run() {
			owner.performClick();
		}
	}
}
