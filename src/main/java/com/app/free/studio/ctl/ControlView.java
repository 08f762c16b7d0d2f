/*
 * An image button that stores its checked state in the view's selected flag. A click runs
 * performClick, then toggle, then setChecked, which re-tints or swaps the icon and then calls the
 * listener. The int type, which is also written by setId, picks the look: 0 tints a layer of the
 * drawable, 1 uses rotate icons, and any other value uses silent icons. While pressed it scales
 * up, and it stops its parent from intercepting touches.
 */
package com.app.free.studio.ctl;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Checkable;

import com.app.free.studio.os.locker.R;

public class ControlView extends AppCompatImageView implements Checkable
{
    /**
     * ARGB tints applied to the bg layer in type 0 mode.
     */
    private int uncheckedColor = 0x5AFFFFFF;//semi-transparent
    private int checkedColor = 0xFF0084FF;

    private int type = 0;

    public ControlView(Context context)
    {
        super(context);
    }

    public ControlView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ControlView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Asked on every dispatched event, so once a gesture starts here a scrolling parent cannot
        // take it over.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(@Nullable MotionEvent event)
    {
        if (event != null) switch (event.getAction())
        {

            case MotionEvent.ACTION_DOWN:
                animate().scaleX(1.1F).scaleY(1.1F).setDuration(150);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                animate().scaleX(1F).scaleY(1F).setDuration(150);
                break;
        }
        // The superclass turns a completed tap into performClick, which toggles the state.
        return super.onTouchEvent(event);
    }

    public final void setCheckedColor(int checkedColor)
    {
        this.checkedColor = checkedColor;
    }

    public final void setIconType(int type)
    {
        this.type = type;
    }

    /**
     * Only acts in type 0. The drawable must be a LayerDrawable whose R.id.bg layer is a
     * GradientDrawable; otherwise the cast or null error is caught and printed and the color stays
     * unchanged.
     */
    public final void applyBackgroundColor(int color)
    {
        try
        {
            if (type == 0)
            {

                ((GradientDrawable) ((LayerDrawable) getDrawable()).findDrawableByLayerId(R.id.bg)).setColor(color);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores the value as the icon type without calling super, so this call leaves the view's own
     * id unchanged.
     */
    @Override
    public void setId(int id)
    {
        this.type = id;
    }

    private OnCheckedChangeListener listener;

    /**
     * Does nothing for type 0, where applyBackgroundColor handles the look instead.
     */
    public final void updateIcon(boolean checked)
    {
        //update icon
        if (type != 0)
        {
            if (checked)
            {
                setImageResource(type == 1 ? R.drawable.ic_rotate : R.drawable.i_silent_on);
            }
            else
            {
                setImageResource(type == 1 ? R.drawable.ic_un_rotate : R.drawable.i_silent);
            }
            setBackgroundResource(checked ? R.drawable.bg_white : R.drawable.bg_default);
        }
    }

    @Override
    public boolean isChecked()
    {
        return isSelected();
    }

    @Override
    public boolean performClick()
    {
        // Toggles before super so a click listener already sees the new checked state.
        toggle();
        return super.performClick();
    }

    /**
     * Applies the selected state, tint, icon and then the listener, in that order. The listener is
     * called even when the state did not change.
     */
    @Override
    public void setChecked(boolean checked)
    {
        setSelected(checked);
        applyBackgroundColor(checked ? checkedColor : uncheckedColor);
        updateIcon(checked);
        if (listener != null)
        {
            listener.onCheckedChanged(this, checked);
        }
    }

    public final void setOnCheckedChangeListener(OnCheckedChangeListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void toggle()
    {
        setChecked(!isChecked());
    }

    public interface OnCheckedChangeListener
    {
        void onCheckedChanged(ControlView view, boolean checked);
    }
}
