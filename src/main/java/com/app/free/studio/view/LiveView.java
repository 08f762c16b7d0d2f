/*
 * Repaints up to two particle effects on a timer. Construction picks which effects exist from
 * lock-screen settings and takes the frame delay from one of them. setAnimating starts or stops a
 * Runnable that reposts itself on the Handler; each tick marks a redraw as pending and invalidates
 * the view. onDraw passes that flag to each effect and then clears it, and detaching stops the
 * timer and recycles both effects.
 */
package com.app.free.studio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.app.free.studio.lockscreen.LockSettings;

/**
 * A LiveView is a View subclass that draws particle animations. Call
 * {@link #setAnimating(boolean)} to start or stop the animation.
 */
@SuppressLint("WrongCall")
public class LiveView extends View {
    private Effect butterRenderer;
    private Effect animationRenderer;
    /**
     * Set by each timer tick and cleared at the end of onDraw, so a draw caused by anything other
     * than the timer passes false to the effects.
     */
    private boolean redrawPending;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Used only when neither effect exists; otherwise initRenderers replaces it with an effect's
     * interval.
     */
    private int frameDelay = 20;
    private Paint butterPaint = new Paint();
    private Paint animationPaint = new Paint();
    private Handler handler = new Handler();
    private boolean paused = false;

    private Runnable drawTask = new Runnable() {
        @Override
        public void run() {
            try {
                redrawPending = true;
                invalidate();
                if (!paused) {
                    // Reposting only while not paused lets setAnimating(false) end the loop even
                    // if a tick is already running.
                    handler.postDelayed(this, frameDelay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public LiveView(Context context) {
        super(context);
        initRenderers(context);
    }

    public LiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderers(context);
    }

    public final void setAnimating(boolean start) {
        if (start) {
            paused = false;
            if (butterRenderer != null || animationRenderer != null) {
                // Removing first keeps repeated setAnimating(true) calls from starting parallel
                // loops that would tick faster than frameDelay.
                handler.removeCallbacks(drawTask);
                handler.postDelayed(drawTask, frameDelay);
            }
        } else {
            paused = true;
            handler.removeCallbacks(drawTask);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        paused = true;
        handler.removeCallbacks(drawTask);
        if (butterRenderer != null) {
            butterRenderer.recycle();
        }
        if (animationRenderer != null) {
            animationRenderer.recycle();
        }
    }

    private void initRenderers(Context context) {
        // The butter effect needs both the operator check and its setting, which defaults to off;
        // the animation effect defaults to on.
        if (LockSettings.checkSimOperator(context) &&
                LockSettings.getBoolean2(context, "key_enable_butter", false)) {
            butterRenderer = new ParticleRenderer(context, 6);
        }
        if (LockSettings.getBoolean2(context, "key_enable_animation", true)) {
            animationRenderer = new ParticleEffect(context, 20);
        }

        if (butterRenderer != null || animationRenderer != null) {
            // When both effects exist, the ParticleEffect's interval sets the rate for both.
            frameDelay = animationRenderer != null
                    ? animationRenderer.getInterval()
                    : butterRenderer.getInterval();
            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            butterPaint.setAntiAlias(true);
            animationPaint.setAntiAlias(true);
        }
    }

    public final boolean hasRenderers() {
        return butterRenderer != null || animationRenderer != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawFilter != null) {
            canvas.setDrawFilter(drawFilter);
        }
        if (butterRenderer != null) {
            butterRenderer.draw(canvas, redrawPending, butterPaint);
        }
        if (animationRenderer != null) {
            animationRenderer.draw(canvas, redrawPending, animationPaint);
        }
        // Cleared only after both effects have drawn, so both see the same flag in a frame.
        redrawPending = false;
        super.onDraw(canvas);
    }
}
