/*
 * A LinearLayout that scales to 1.08 while pressed and returns to normal size on release or
 * cancel. Each constructor stores the context and requests the window service without storing the
 * result.
 */
package com.app.free.studio.ctl;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ScreenTimeout extends LinearLayout
{
    /**
     * Set by every constructor before fetchWindowService reads it.
     */
    private Context context;

    public ScreenTimeout(Context context)
    {
        super(context);
        this.context = context;
        fetchWindowService();
    }

    public ScreenTimeout(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        fetchWindowService();
    }

    public ScreenTimeout(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        fetchWindowService();
    }

    public ScreenTimeout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        fetchWindowService();
    }

    private void fetchWindowService()
    {
        context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The shrink back runs only on UP or CANCEL, which this view receives only after consuming the
     * DOWN, as super does when the view is clickable.
     */
    @Override
    public boolean onTouchEvent(@Nullable MotionEvent event)
    {
        if (event != null) switch (event.getAction())
        {

            case MotionEvent.ACTION_DOWN:
                animate().scaleX(1.08F).scaleY(1.08F).setDuration(150);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                animate().scaleX(1F).scaleY(1F).setDuration(150);
                break;
        }
        return super.onTouchEvent(event);
    }


}
