/*
 * A checkable image view that keeps its checked state in the selected flag, flips it on each
 * click, and scales to 1.25 while pressed, springing back on release or cancel.
 */
package com.app.free.studio.ctl;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Checkable;

public class MusicImageView extends AppCompatImageView implements Checkable
{
    public MusicImageView(Context context)
    {
        super(context);
    }

    public MusicImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MusicImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(@Nullable MotionEvent event)
    {
        if (event != null)
            switch (event.getAction())
            {

                case MotionEvent.ACTION_DOWN:
                    animate().scaleX(1.25F).scaleY(1.25F).setDuration(150);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    animate().scaleX(1F).scaleY(1F).setDuration(150);
                    break;
            }
        // The superclass turns a completed tap into performClick.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean isChecked()
    {
        return isSelected();
    }

    @Override
    public boolean performClick()
    {
        // Toggles before super so a click listener sees the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked)
    {
        // No listener or redraw logic exists beyond what a change in the selected state itself
        // triggers.
        setSelected(checked);
    }

    @Override
    public void toggle()
    {
        setChecked(!isChecked());
    }
}
