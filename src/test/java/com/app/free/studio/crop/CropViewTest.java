/*
 * Writes a four-colour PNG to the cache directory, loads it into a CropView laid out at half its
 * size, and checks that getCroppedImage returns bitmap pixels for the frame. It does this first
 * for the whole image, then for a frame set directly through the static CropFrame edges in view
 * coordinates.
 */
package com.app.free.studio.crop;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.app.free.studio.crop.frame.CropFrame;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropViewTest {

	@Test
	public void croppedImageIsTheFramedPartOfTheBitmap() throws Exception {
		// 400x200 in four quadrants: red, green / blue, yellow.
		Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(source);
		Paint paint = new Paint();
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		for(int i = 0; i < 4; i++) {
			paint.setColor(colors[i]);
			// i % 2 picks the column and i / 2 the row: i = 2 fills x 0 to 200, y 100 to 200 with
			// blue.
			canvas.drawRect(i % 2 * 200, i / 2 * 100, i % 2 * 200 + 200, i / 2 * 100 + 100, paint);
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop_source.png");
		FileOutputStream out = new FileOutputStream(file);
		source.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		CropView cropView = new CropView(RuntimeEnvironment.getApplication());
		cropView.setLayoutParams(new FrameLayout.LayoutParams(200, 100));
		// A plain path, as CropSettings passes it.
		cropView.setImageUri(Uri.parse(file.getAbsolutePath()));
		// Shown at half size.
		cropView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		cropView.layout(0, 0, 200, 100);

		// The frame starts on the whole image.
		Bitmap whole = cropView.getCroppedImage();
		// The crop is in bitmap pixels, so the whole image comes out 400 by 200 even though the
		// view is 200 by 100.
		assertEquals(400, whole.getWidth());
		assertEquals(200, whole.getHeight());

		// At half size, the view frame 50..150 by 25..75 covers bitmap 100..300 by 50..150, which
		// is 200 by 100.
		CropFrame.LEFT.setValue(50);
		CropFrame.TOP.setValue(25);
		CropFrame.RIGHT.setValue(150);
		CropFrame.BOTTOM.setValue(75);
		Bitmap cropped = cropView.getCroppedImage();
		assertEquals(200, cropped.getWidth());
		assertEquals(100, cropped.getHeight());
		// Pixel (0, 0) is bitmap (100, 50) in the red quadrant, (199, 0) is (299, 50) in green,
		// and (199, 99) is (299, 149) in yellow.
		assertEquals(Color.RED, cropped.getPixel(0, 0));
		assertEquals(Color.GREEN, cropped.getPixel(199, 0));
		assertEquals(Color.YELLOW, cropped.getPixel(199, 99));
	}
}
