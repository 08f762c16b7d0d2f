/*
 * A rounded bar that draws a fill proportional to progress / max, clipped to the rounded
 * background by drawing with SRC_ATOP inside an offscreen layer. An optional mask bitmap, a
 * horizontal strip of four frames, has one frame chosen by the percent. Dragging moves the fill
 * edge and reports quantised progress to a listener, while setProgress animates the fill. During a
 * drag the parent cannot intercept, and scrolling in the attached QuickTool is turned off until
 * the finger lifts.
 */
package com.app.free.studio.ctl;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.app.free.studio.os.locker.R;
import com.app.free.studio.quick.tool.QuickTool;

public class RectProgress extends View
{
    private String logTag = "RectProgress";

    private Paint bgPaint;
    private Paint fgPaint;

    private int backgroundColor = 0x90000000;
    private int progressColor = 0xFFFFFFFF;

    /**
     * Sizes are in px. borderWidth stays 0 when no attributes are given but defaults to 10 when
     * they are.
     */
    private float borderWidth, cornerRadius = 34;

    private RectF bounds = new RectF();
    private RectF progressRect = new RectF();

    /**
     * VERTICAL fills from the bottom upward; any other value fills from the left.
     */
    private int orientation = LinearLayout.VERTICAL;//or LinearLayout.HORIZONTAL

    private int max = 100;
    private int progress = 15;
    /**
     * Caches the last whole percent, so the listener only fires when the integer percent changes.
     */
    private int lastPercent = 0;
    /**
     * Once set, this shifts the mask frames one step up; no code here clears it.
     */
    private boolean locked = false;

    /**
     * The bitmap holds four equal-width frames side by side; srcRect selects one of them and
     * dstRect is where it is drawn.
     */
    private Bitmap maskBitmap;
    private int maskResId;
    private Rect srcRect;
    private Rect dstRect;

    public RectProgress(Context context)
    {
        super(context);
        init(context, null);
    }

    public RectProgress(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public RectProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        if (attrs != null)
        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RectProgress);
            backgroundColor = typedArray.
                    getColor(R.styleable.RectProgress_progressBgColor, 0x90000000);
            progressColor = typedArray.
                    getColor(R.styleable.RectProgress_progressColor, 0xFFFFFFFF);
            orientation = typedArray.
                    getInteger(R.styleable.RectProgress_progressOrientation, LinearLayout.VERTICAL);

            maskResId = typedArray.
                    getResourceId(R.styleable.RectProgress_progressMask, 0);

            Log.e(logTag, "" + maskResId);

            borderWidth = typedArray.
                    getDimensionPixelSize(R.styleable.RectProgress_progressBorderWidth, 10);

            cornerRadius = typedArray.
                    getDimensionPixelSize(R.styleable.RectProgress_progressCornerRadius, 34);

            if (max < progress)
            {
                progress = max;
            }

            typedArray.recycle();

            if (maskResId != 0)
            {
                // The mask resource must be a BitmapDrawable, or this cast throws.
                this.maskBitmap = ((BitmapDrawable) getResources().
                        getDrawable(maskResId)).getBitmap();
            }

        }
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(backgroundColor);
        fgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_ATOP paints the fill only where the background already has pixels, so the fill takes
        // on the rounded corners.
        fgPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        fgPaint.setColor(progressColor);
    }

    private QuickTool quickTool = null;

    public final void setQuickTool(QuickTool quickTool)
    {
        this.quickTool = quickTool;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bar area is the view minus its padding; the fill rect and mask placement are derived
        // from it.
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() -
                getPaddingRight(), getHeight() - getPaddingBottom());
        updateProgressRect();

        if (maskBitmap != null)
        {
            int subWidth = maskBitmap.getWidth() / 4;
            int subHeight = maskBitmap.getHeight();

            srcRect = new Rect(0, 0, subWidth, subHeight);
            // The integer division needs a non-zero max, here and in setProgress, or it throws.
            updateMaskPosition(progress * 100 / max);

            if (orientation == LinearLayout.VERTICAL)
            {
                // The mask is a square with sides equal to the bar width minus both borders,
                // sitting on the bottom border. Example: bounds 100 wide and 300 tall with border
                // 10 give dstRect (10, 210, 90, 290).
                int bitmapSize = (int) (bounds.width() - borderWidth * 2);
                int left = (int) bounds.left + (int) borderWidth;
                int top = (int) (bounds.bottom - bitmapSize - borderWidth);
                int right = (int) bounds.right - (int) borderWidth;
                int bottom = (int) bounds.bottom - (int) borderWidth;

                dstRect = new Rect(left, top, right, bottom);
            }
            else
            {
                // In horizontal mode the square's sides equal the bar height minus both borders,
                // and it sits at the left-bottom corner.
                int bitmapSize = (int) (bounds.height() - borderWidth * 2);
                int left = (int) bounds.left + (int) borderWidth;
                int top = (int) (bounds.bottom - borderWidth - bitmapSize);
                int right = (int) (bitmapSize + (bounds.left + borderWidth));
                int bottom = (int) (bounds.bottom - borderWidth);

                dstRect = new Rect(left, top, right, bottom);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The offscreen layer makes SRC_ATOP composite against this bar's background only, not
        // against whatever is drawn behind the view.
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(),
                canvas.getHeight(), null, Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        bgPaint.setColor(backgroundColor);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, bgPaint);
        canvas.drawRect(progressRect, fgPaint);
        bgPaint.setXfermode(null);

        if (maskBitmap != null)
        {
            // The mask is drawn with bgPaint, so the alpha of the background color also applies to
            // the bitmap.
            canvas.drawBitmap(maskBitmap, srcRect, dstRect, bgPaint);
        }

        canvas.restoreToCount(saveCount);
    }

    /**
     * Drops the mask and the QuickTool reference; srcRect and dstRect are kept, and
     * onAttachedToWindow reloads the bitmap.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        this.maskBitmap = null;
        this.quickTool = null;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Only a mask that a detach let go is loaded again.
        if (maskResId != 0 && maskBitmap == null)
        {
            this.maskBitmap = ((BitmapDrawable) getResources().getDrawable(maskResId)).getBitmap();
        }
    }

    /**
     * Runs before onTouchEvent for every event, even one outside the bar. Scrolling stays off from
     * the first DOWN or MOVE until an UP or CANCEL arrives.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                notifyQuickTool(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                notifyQuickTool(true);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A DOWN inside the bounds is consumed so that MOVE events follow. A DOWN outside goes to
     * super, which consumes it only if the view is clickable. MOVE positions are clamped, so a
     * drag may leave the bar.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // 判断是否触摸在区域内
                if (bounds.contains(ev.getX(), ev.getY()))
                {
                    updateProgressFromTouch(ev);
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                updateProgressFromTouch(ev);
                invalidate();
                break;
        }

        invalidate();
        return super.onTouchEvent(ev);
    }

    /**
     * The new mode only shows when updateMaskPosition next runs.
     */
    public final void lock()
    {
        locked = true;
    }

    private void notifyQuickTool(boolean enabled)
    {
        try
        {
            if (quickTool != null)
            {
                quickTool.setScrollEnabled(enabled);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Below 25 percent picks frame 0, below 50 frame 1, below 75 frame 2, otherwise frame
     * 3. Locked mode moves up one frame, except exactly 0.
     */
    private void updateMaskPosition(int percent)
    {
        if (srcRect != null && maskBitmap != null)
        {
            if (percent < 25)
            {
                if (locked)
                {
                    if (percent == 0)
                    {
                        srcRect.left = 0;
                    }
                    else
                    {
                        srcRect.left = maskBitmap.getWidth() / 4;
                    }
                }
                else
                {
                    srcRect.left = 0;
                }
            }

            else if (percent < 50)
            {
                if (locked)
                {
                    srcRect.left = (maskBitmap.getWidth() << 1) / 4;
                }
                else
                {
                    srcRect.left = maskBitmap.getWidth() / 4;
                }
            }
            else if (percent < 75)
            {
                if (locked)
                {
                    srcRect.left = (maskBitmap.getWidth() * 3) / 4;
                }
                else
                {
                    srcRect.left = (maskBitmap.getWidth() << 1) / 4;
                }
            }
            else
            {
                srcRect.left = (maskBitmap.getWidth() * 3) / 4;
            }

            // Example: a 400 px strip has 100 px frames, so 30 percent picks left 100 when
            // unlocked and 200 when locked.
            srcRect.right = srcRect.left + maskBitmap.getWidth() / 4;
            invalidate();
        }
    }

    /**
     * The fill edge follows the touch, clamped to the bounds, and the whole percent is taken from
     * the fill size. Example: for vertical bounds 0..200, a touch at y = 50 leaves a fill 150
     * high, which is 75 percent; with max 100, progress becomes 75.
     */
    private void updateProgressFromTouch(MotionEvent ev)
    {
        if (orientation == LinearLayout.VERTICAL)
        {
            // 判断是否触摸在区域内
            if (ev.getY() < bounds.top)
            {
                progressRect.top = bounds.top;
            }
            else if (ev.getY() > bounds.bottom)
            {
                progressRect.top = bounds.bottom;
            }
            else
            {
                progressRect.top = ev.getY();
            }

            int percent = (int) (progressRect.height() / bounds.height() * 100);

            if (lastPercent != percent)
            {
                lastPercent = percent;
                // Progress is derived from the whole percent, so dragging moves it in steps of max
                // / 100, for example 750 at 75 percent when max is 1000.
                progress = (lastPercent * max) / 100;
                updateMaskPosition(lastPercent);
                if (listener != null)
                {
                    listener.onProgressChanged(progress);
                }
            }
        }
        else
        {
            if (ev.getX() > bounds.right)
            {
                progressRect.right = bounds.right;
            }
            else if (ev.getX() < bounds.left)
            {
                progressRect.right = bounds.left;
            }
            else
            {
                progressRect.right = ev.getX();
            }
            int percent = (int) (progressRect.width() / bounds.width() * 100);

            if (lastPercent != percent)
            {
                lastPercent = percent;
                progress = (lastPercent * max) / 100;
                updateMaskPosition(lastPercent);
                if (listener != null)
                {
                    listener.onProgressChanged(progress);
                }
            }
        }
    }

    private OnProgressChangeListener listener;

    public final void setOnProgressChangeListener(OnProgressChangeListener listener)
    {
        this.listener = listener;
    }

    /**
     * Nothing is clamped or redrawn here; the new max shows on the next setProgress or size
     * change.
     */
    public final void setMax(int max)
    {
        this.max = max;
    }

    private ValueAnimator animator;

    /**
     * Clamps into 0..max, then animates the bar from the old value to the new one.
     */
    public final void setProgress(int progress)
    {
        int old = this.progress;
        this.progress = progress;

        if (max < this.progress)
        {
            this.progress = max;
        }
        else if (this.progress < 0)
        {
            this.progress = 0;
        }

        updateMaskPosition(progress * 100 / max);
        // Syncing lastPercent means a later drag to the same percent does not notify again.
        // setProgress itself never calls the listener.
        lastPercent = this.progress * 100 / max;
        if (animator != null && animator.isRunning())
        {
            animator.cancel();
        }
        // The animation runs from the value before the call to the clamped target.
        animator = ValueAnimator.ofInt(old, this.progress);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                // Swaps in the animated value just long enough for updateProgressRect to draw it,
                // then restores the target, so the progress field holds the final value throughout
                // the animation.
                int target = RectProgress.this.progress;
                RectProgress.this.progress = (Integer) valueAnimator.getAnimatedValue();
                updateProgressRect();
                RectProgress.this.progress = target;
                invalidate();
            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * The fill length is progress / max of the bar, computed in float to avoid truncation.
     * Example: height 200, progress 15 and max 100 give a fill 30 px tall that rises from the
     * bottom.
     */
    final void updateProgressRect()
    {
        if (orientation == LinearLayout.VERTICAL)
        {
            progressRect.set(bounds.left, bounds.bottom -
                    ((float) progress * bounds.height()) / max, bounds.right, bounds.bottom);
        }
        else
        {
            progressRect.set(bounds.left, bounds.top, bounds.left +
                    ((float) progress * bounds.width()) / max, bounds.bottom);
        }
    }

    public interface OnProgressChangeListener
    {
        void onProgressChanged(int progress);
    }

}
