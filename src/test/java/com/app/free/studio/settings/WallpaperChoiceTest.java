/*
 * Tests how the lock wallpaper is chosen. Native graphics are used so that bitmaps hold real
 * pixels that can be compared. A built-in image is picked in IosWallpaper's gallery and set. A
 * gallery image goes through the pick and crop intents of WallpaperSetings, whose results are fed
 * back by hand, with PickedImages supplying the file and the cropped output. Each path is checked
 * through the stored keys, the check marks on the WallpaperSetings rows and the pixel at (10, 10)
 * of the lock wallpaper bitmap.
 */
package com.app.free.studio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The lock wallpaper chosen from the built-in set or the gallery (real pixels). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperChoiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static void idle() {
		// Runs all main-looper work that is due now, without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void tapRow(Activity activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// A fresh adapter view is clicked, with row used as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	public static boolean checked(Activity activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// A row counts as checked when its select mark is visible. The view is built anew from the
		// adapter, so it reflects the current state.
		return list.getAdapter().getView(row, null, list).findViewById(R.id.select).getVisibility() == View.VISIBLE;
	}

	/** Shows position in the chooser and presses its button. */
	static IosWallpaper chooseBuiltIn(Intent intent, int position) {
		IosWallpaper chooser = Robolectric.buildActivity(IosWallpaper.class, intent).setup().get();
		((Gallery) chooser.findViewById(R.id.gallery)).setSelection(position);
		// The gallery's new selection is allowed to settle before the set button is pressed, so
		// the button acts on position.
		idle();
		chooser.findViewById(R.id.set).performClick();
		idle();
		return chooser;
	}

	private int builtInColor(int index) {
		// Decodes the built-in resource and samples (10, 10), the same spot that is checked on the
		// lock wallpaper.
		return BitmapFactory.decodeResource(app.getResources(), IosWallpaper.wallpapers[index]).getPixel(10, 10);
	}

	private static void assertColorNear(int expected, int actual) {
		// Allows a difference of up to 3 per channel, because the crop output is written as JPEG,
		// which need not keep exact colours. Alpha is not compared, and the failure message shows
		// the actual colour in hex.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) <= 3
				&& Math.abs(Color.green(expected) - Color.green(actual)) <= 3
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3);
	}

	@Test
	public void builtInWallpaperIsStoredOrReturnedAndBecomesTheLockWallpaper() {
		// A wallpaper style is stored first, so the test can see that choosing an image clears it.
		LockSettings.putInt(app, "key_unlock_wpaper_style", 2);
		IosWallpaper chooser = chooseBuiltIn(new Intent(app, IosWallpaper.class), 7);
		// Choosing index 7 stores 7 under key_set_wallpaper and opens WallpaperSetings.
		assertEquals(7, LockSettings.getInt2(app, "key_set_wallpaper", -1));
		// The image, not a live style, is the lock background now.
		assertFalse(LockSettings.hasWallpaperStyle(app));
		assertEquals(WallpaperSetings.class.getName(),
				shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		// Here the lock bitmap matches the resource pixel exactly.
		assertEquals(builtInColor(7), LockSettings.getWallpaperBitmap(app).getPixel(10, 10));

		// Opened for a result, it hands the index back and stores nothing.
		chooser = chooseBuiltIn(new Intent(app, IosWallpaper.class).putExtra("extraWallpaper", true), 3);
		// With extraWallpaper set, the chooser returns RESULT_OK with the index, and
		// key_set_wallpaper still holds 7.
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(3, shadowOf(chooser).getResultIntent().getIntExtra("extraWallpaper", -1));
		assertEquals(7, LockSettings.getInt2(app, "key_set_wallpaper", -1));
	}

	@Test
	public void galleryImageIsCroppedStoredAndChecked() throws Exception {
		int green = 0xff11aa55;
		// The picked image is a PNG registered with PickedImages, whose query answers with the
		// file's path.
		Uri picked = PickedImages.pick("picked.png", green);
		LockSettings.putInt(app, "key_unlock_wpaper_style", 2);
		// No SIM operator here, so no live wallpaper row: row 0 is the built-in set, row 1 the gallery.
		WallpaperSetings settings = Robolectric.buildActivity(WallpaperSetings.class).setup().get();
		tapRow(settings, 0);
		// Built-in 4 is chosen first so that row 0 holds the check mark; the gallery result must
		// then move it.
		chooseBuiltIn(shadowOf(settings).getNextStartedActivity(), 4);
		assertTrue(checked(settings, 0));

		tapRow(settings, 1);
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick result is handed back as if the picker had returned the Uri, and
		// WallpaperSetings then starts a crop.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(settings).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop works on the file path that the provider reported in its _data column, not on
		// the content Uri.
		assertTrue(crop.getData().getPath().endsWith("/picked.png"));
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the crop output itself, at the outputX by outputY size the crop intent
		// asks for.
		PickedImages.systemCrop(output, crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), green);
		shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(output));

		// The stored gallery path is the path of the crop output.
		assertEquals(output.getPath(), LockSettings.getString2(app, "key_gallery_wallpaper_crop", ""));
		assertFalse(LockSettings.hasWallpaperStyle(app));
		assertTrue(checked(settings, 1));
		assertFalse(checked(settings, 0));
		Bitmap wallpaper = LockSettings.getWallpaperBitmap(app);
		// The lock bitmap has the screen's width and height.
		assertEquals(LockSettings.getScreenWidth(app), wallpaper.getWidth());
		assertEquals(LockSettings.getScreenHeight(app), wallpaper.getHeight());
		assertColorNear(green, wallpaper.getPixel(10, 10));

		// The same built-in wallpaper chosen again takes the check mark and the lock screen back.
		tapRow(settings, 0);
		IosWallpaper chooser = chooseBuiltIn(shadowOf(settings).getNextStartedActivity(), 4);
		// The chooser starts WallpaperSetings again, and a new instance is built from that intent
		// so the marks can be read afresh.
		settings = Robolectric.buildActivity(WallpaperSetings.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
		assertTrue(checked(settings, 0));
		assertFalse(checked(settings, 1));
		assertEquals(builtInColor(4), LockSettings.getWallpaperBitmap(app).getPixel(10, 10));
	}
}
