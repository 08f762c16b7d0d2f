package net.margaritov.preference.colorpicker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.free.studio.os.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {

	private static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void colourFollowsTouchesAndAlphaBarWorksOnlyWhenVisible() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Starts at alpha 0x80 on red. Red's full saturation and value carry into later hues.
		ColorPickerDialog dialog = new ColorPickerDialog(activity, R.layout.layout_color_choose, 0x80FF0000);
		final int[] heard = { 0 };
		dialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				heard[0] = color;
			}
		});
		View picker = ((ViewGroup) dialog.findViewById(R.id.color_picker_view)).getChildAt(0);
		// Measured and laid out by hand at 300 by 250 so touch points land in known areas.
		picker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
		picker.layout(0, 0, 300, 250);

		// The middle of the hue bar (right side, full height) is cyan.
		touch(picker, MotionEvent.ACTION_DOWN, 295, 125);
		touch(picker, MotionEvent.ACTION_UP, 295, 125);
		// Alpha 0x80 is kept, and hue 180 degrees with full saturation and value gives cyan.
		assertEquals(0x8000FFFF, dialog.getColor());
		// A drag begun in the square keeps to it past its edges: no saturation, no value.
		touch(picker, MotionEvent.ACTION_DOWN, 10, 10);
		touch(picker, MotionEvent.ACTION_MOVE, -50, 1000);
		touch(picker, MotionEvent.ACTION_UP, -50, 1000);
		assertEquals(0x80000000, dialog.getColor());
		// The new colour panel shows the same colour as the dialog.
		assertEquals(dialog.getColor(),
				((ColorDrawable) dialog.findViewById(R.id.new_color_panel).getBackground()).getColor());

		// Hidden alpha bar: the bottom strip belongs to the square, the alpha stays.
		touch(picker, MotionEvent.ACTION_DOWN, 0, 245);
		touch(picker, MotionEvent.ACTION_UP, 0, 245);
		assertEquals(0x80, Color.alpha(dialog.getColor()));
		// Keeps the colour without its alpha, to compare after the alpha bar sets it to 0.
		int rgb = dialog.getColor() & 0xFFFFFF;
		// Shown: its left end is transparent, the colour itself stays.
		dialog.setAlphaSliderVisible(true);
		touch(picker, MotionEvent.ACTION_DOWN, 0, 245);
		touch(picker, MotionEvent.ACTION_UP, 0, 245);
		assertEquals(rgb, dialog.getColor());

		dialog.findViewById(R.id.ok).performClick();
		// OK hands the current colour, with alpha 0, to the listener.
		assertEquals(rgb, heard[0]);
	}
}
