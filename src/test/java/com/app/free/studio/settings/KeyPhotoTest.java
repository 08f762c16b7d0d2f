/*
 * Robolectric tests that follow a photo from the settings screens onto a PIN key or pattern cell,
 * and then onto the lock screen. Each test taps a row in PhotoSettings, picks a key or cell, and
 * feeds the chooser, gallery, crop and system-crop results back by hand through receiveResult. It
 * then reads the stored file path from LockSettings and scans natively rendered views for the
 * photo's colour. setUp turns off the letter row and works out photoSize, which the size checks
 * compare against. cropAndSave, render and centreOf are shared by all the tests; lockScreen is
 * public.
 */
package com.app.free.studio.settings;

import static com.app.free.studio.settings.WallpaperChoiceTest.chooseBuiltIn;
import static com.app.free.studio.settings.WallpaperChoiceTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.view.CutView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Photos on the PIN keys and pattern cells, from their settings screens to the lock screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyPhotoTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/** Photo size of a key: the button less its ring. */
	private int photoSize;

	@Before
	public void setUp() {
		// The letter row under the digits comes from the native library, which loads into one
		// sandbox only; this class renders natively, so it goes without.
		LockSettings.putBoolean(app, "key_draw_let", false);
		// A key's photo fills the button less one stroke width of ring, so a crop sized to
		// photoSize fits inside the ring exactly.
		photoSize = app.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size)
				- app.getResources().getInteger(R.integer.stroke_width);
	}

	/**
	 * Runs every main-looper task that is due now, so work an activity posts during setup is done
	 * before the test touches its views.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** PhotoSettings as LockScreenSettings opens it for the PIN or the pattern, with a row tapped. */
	private Intent photoSettingsRow(boolean pin, int row) {
		// The last two flags are the negation and the value of pin, so one call sets up either
		// mode; it runs before PhotoSettings is built so the new screen sees these options.
		CutView.setGlobalOptions(true, 2, false, !pin, pin);
		PhotoSettings photos = Robolectric.buildActivity(PhotoSettings.class).setup().get();
		tapRow(photos, row);
		// getNextStartedActivity removes the intent from the queue, so a later call returns the
		// next screen started, not this one.
		return shadowOf(photos).getNextStartedActivity();
	}

	/** Saves the crop CropSettings opens with and hands its result back. */
	private static void cropAndSave(Activity caller, Intent cropIntent) {
		// Fails at once if the caller started some other screen, instead of building CropSettings
		// from an unrelated intent.
		assertEquals(CropSettings.class.getName(), cropIntent.getComponent().getClassName());
		CropSettings crop = Robolectric.buildActivity(CropSettings.class, cropIntent).setup().get();
		// CropSettings has to finish its posted work before Save has an image to write.
		idle();
		crop.findViewById(R.id.save).performClick();
		// The caller's onActivityResult gets the code and data CropSettings set, as if the crop
		// screen had finished on a device.
		shadowOf(caller).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	/** The lock overlay shown at screen off. */
	public static View lockScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// Settings.canDrawOverlays now answers true, so the service is able to add its window.
		ShadowSettings.setCanDrawOverlays(true);
		// Starts the service with flags 0 and start id 1, the way the system delivers a first
		// start.
		Robolectric.buildService(KeyguardService.class).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Moves the clock 100 ms ahead so work the screen-off handler delays by up to that long
		// also runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		List<View> windows = wm.getViews();
		// The newest window is taken as the overlay; with no windows, get(-1) throws instead of
		// returning null.
		return windows.get(windows.size() - 1).findViewById(R.id.lockview);
	}

	private static Bitmap render(View view) {
		// The bitmap matches the view's laid-out size, so the view must be measured first; a zero
		// width or height makes createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot;
	}

	/**
	 * Each of red, green and blue may differ by at most 3, and alpha is ignored: 0xffcc2200 is
	 * near 0xffcd2302 (differences 1, 1, 2) but not near 0xffd02200 (red differs by 4).
	 */
	private static boolean near(int expected, int actual) {
		return Math.abs(Color.red(expected) - Color.red(actual)) <= 3
				&& Math.abs(Color.green(expected) - Color.green(actual)) <= 3
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3;
	}

	/** Centre of the pixels of that colour, or null when there are none. */
	private static Point centreOf(Bitmap shot, int color) {
		long x = 0, y = 0, n = 0;
		for (int j = 0; j < shot.getHeight(); j++) {
			for (int i = 0; i < shot.getWidth(); i++) {
				// Only fully opaque pixels count, so anti-aliased edges blended toward
				// transparency do not pull the average.
				if (Color.alpha(shot.getPixel(i, j)) == 255 && near(color, shot.getPixel(i, j))) {
					x += i;
					y += j;
					n++;
				}
			}
		}
		// Fewer than 100 matching pixels counts as absent, so a few stray pixels of that colour do
		// not count as a photo; a 10×10 block at x and y 20..29 gives sums of 2450 over 100
		// pixels, so the centre is (24, 24) after integer division.
		return n < 100 ? null : new Point((int) (x / n), (int) (y / n));
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up share the same down time and point and are 50 ms apart, which reads as a
		// single tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void pinKeyPhotoFromBuiltInWallpaperShowsOnThatKey() {
		// Row 0 in PIN mode first asks for the PIN through PasswordVerify, and that screen is
		// where a key is chosen.
		Intent verifyIntent = photoSettingsRow(true, 0);
		assertEquals(PasswordVerify.class.getName(), verifyIntent.getComponent().getClassName());
		PasswordVerify verify = Robolectric.buildActivity(PasswordVerify.class, verifyIntent).setup().get();
		verify.findViewById(R.id.pin_btn3).performClick();
		Intent chooserIntent = shadowOf(verify).getNextStartedActivity();
		// Chooses built-in wallpaper 7; the chooser's result then goes back to PasswordVerify,
		// which starts the crop.
		IosWallpaper chooser = chooseBuiltIn(chooserIntent, 7);
		shadowOf(verify).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		cropAndSave(verify, shadowOf(verify).getNextStartedActivity());

		// The reference colour is read from the same wallpaper resource at (10, 10), so the test
		// needs no fixed colour value.
		int blue = BitmapFactory.decodeResource(app.getResources(), R.drawable.wallpaper_7).getPixel(10, 10);
		// decodeFile gives null if nothing was written at the stored path, and the width check
		// below then fails with a NullPointerException.
		Bitmap photo = BitmapFactory.decodeFile(LockSettings.getString2(app, "key_photo_index3", ""));
		assertEquals(photoSize, photo.getWidth());
		assertEquals(photoSize, photo.getHeight());
		assertTrue(near(blue, photo.getPixel(photoSize / 2, photoSize / 2)));
		// The key on this pad shows it at once, the others do not.
		View key3 = verify.findViewById(R.id.pin_btn3);
		Point onKey = centreOf(render(key3), blue);
		assertNotNull(onKey);
		// The photo's colour must be centred on the key to within 4 px on each axis.
		assertTrue(Math.abs(onKey.x - key3.getWidth() / 2) < 4 && Math.abs(onKey.y - key3.getHeight() / 2) < 4);
		assertNull(centreOf(render(verify.findViewById(R.id.pin_btn1)), blue));

		// On the lock screen's PIN pad, key 3 is the top right one.
		LockSettings.putString(app, "key_password", "1234");
		View pad = lockScreen().findViewById(R.id.ios7_pin_password);
		Point onPad = centreOf(render(pad), blue);
		assertNotNull(onPad);
		// Top right means the colour's centre is in the right 40% and the top 40% of the pad; the
		// point is the failure message.
		assertTrue(onPad.toString(), onPad.x > pad.getWidth() * 0.6 && onPad.y < pad.getHeight() * 0.4);
	}

	/** A crop that cannot be written is reported, not handed back as the key's photo. */
	@Test
	public void pinKeyCropThatCannotBeWrittenIsNotStored() {
		// Key 5 and wallpaper 2 keep this test apart from key 3 in the test above.
		PasswordVerify verify = Robolectric.buildActivity(PasswordVerify.class, photoSettingsRow(true, 0)).setup().get();
		verify.findViewById(R.id.pin_btn5).performClick();
		Intent chooserIntent = shadowOf(verify).getNextStartedActivity();
		IosWallpaper chooser = chooseBuiltIn(chooserIntent, 2);
		shadowOf(verify).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		// A folder stands where the photo goes, so the file cannot be opened for writing.
		assertTrue(new File(LockSettings.getExternalFilePath(app, LockSettings.getPhotoFileName("5")), "x").mkdirs());
		cropAndSave(verify, shadowOf(verify).getNextStartedActivity());
		// The empty default comes back, so no path was stored for key 5 after the write failed.
		assertEquals("", LockSettings.getString2(app, "key_photo_index5", ""));
	}

	@Test
	public void pinKeyPhotoFromGalleryGoesThroughTheSystemCrop() throws Exception {
		int red = 0xffcc2200;
		// PickedImages supplies the uri that is handed back below as the gallery pick.
		Uri picked = PickedImages.pick("face.png", red);
		// Row 1 makes the key tap open the gallery (ACTION_PICK) instead of the built-in chooser.
		PasswordVerify verify = Robolectric.buildActivity(PasswordVerify.class, photoSettingsRow(true, 1)).setup().get();
		verify.findViewById(R.id.pin_btn8).performClick();
		Intent pick = shadowOf(verify).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(verify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// The app has no crop screen for this action: the device's crop activity answers it.
		Intent crop = shadowOf(verify).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(crop.getData().getPath().endsWith("/face.png"));
		// The system crop is asked for exactly photoSize pixels across, the same size CropSettings
		// saves.
		assertEquals(photoSize, crop.getIntExtra("outputX", 0));
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// systemCrop writes a photoSize square of that colour to the output uri, as the device's
		// crop activity would before returning.
		PickedImages.systemCrop(output, photoSize, photoSize, red);
		shadowOf(verify).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(output));

		String stored = LockSettings.getString2(app, "key_photo_index8", "");
		// The stored path is the key-8 photo file and equals the crop's output path, so the system
		// crop writes straight into the final file.
		assertEquals(LockSettings.getExternalFilePath(app, LockSettings.getPhotoFileName("8")), stored);
		assertEquals(output.getPath(), stored);
		assertNotNull(centreOf(render(verify.findViewById(R.id.pin_btn8)), red));
	}

	@Test
	public void patternCellPhotoFromGalleryAndRingColourShowOnTheLockScreen() throws Exception {
		int orange = 0xffcc5500;
		int ring = 0xff00cc00;
		Uri picked = PickedImages.pick("cell.png", orange);
		// In pattern mode, row 1 opens the cell grid directly; no verification screen comes first.
		Intent cellsIntent = photoSettingsRow(false, 1);
		assertEquals(PatternPhotoSettings.class.getName(), cellsIntent.getComponent().getClassName());
		PatternPhotoSettings cells = Robolectric.buildActivity(PatternPhotoSettings.class, cellsIntent).setup().get();
		// The grid has to be laid out before its width and height can place the tap.
		idle();
		View grid = cells.findViewById(R.id.lock_pattern_view);
		// Cell 5: row 1, column 2.
		tap(grid, 2.5f * grid.getWidth() / 3, 1.5f * grid.getHeight() / 3);
		Intent pick = shadowOf(cells).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(cells).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		cropAndSave(cells, shadowOf(cells).getNextStartedActivity());
		// Pattern cells are stored under key_patphoto_index, not the key_photo_index that PIN keys
		// use.
		File photo = new File(LockSettings.getString2(app, "key_patphoto_index5", ""));
		assertTrue(photo.exists());

		// The ring colour the picker hands to PhotoColorSettings.
		PhotoColorSettings colours = Robolectric.buildActivity(PhotoColorSettings.class).setup().get();
		colours.onColorChanged(ring);

		// Passcode on the main screen asks for the pattern without the photos; Cancel leaves it.
		LockSettings.putString(app, "lock_pattern", "0125");
		ShadowSettings.setCanDrawOverlays(true);
		SimpleSettings main = Robolectric.buildActivity(SimpleSettings.class).setup().get();
		while (shadowOf(main).getNextStartedActivity() != null) ;
		SettingsRows.click(main, app.getString(R.string.security_settings_title));
		Intent verifyIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(PatternVerify.class.getName(), verifyIntent.getComponent().getClassName());
		PatternVerify verify = Robolectric.buildActivity(PatternVerify.class, verifyIntent).setup().get();
		idle();
		// The verify screen draws the plain grid: no pixel of the cell photo's colour appears.
		assertNull(centreOf(render(verify.findViewById(R.id.lock_pattern_view)), orange));
		verify.findViewById(R.id.pattern_cancel).performClick();
		assertTrue(verify.isFinishing());

		View lockGrid = lockScreen().findViewById(R.id.lock_pattern_view);
		Bitmap shot = render(lockGrid);
		// One third of the width is one cell; the y offsets also use it, which assumes a square
		// grid.
		float third = lockGrid.getWidth() / 3f;
		float radius = third * 0.35f;
		assertTrue(near(orange, shot.getPixel((int) (2.5f * third), (int) (1.5f * third))));
		// Cell 3 (row 1, column 0) has no photo, so its centre must not show the cell-5 colour.
		assertTrue(!near(orange, shot.getPixel((int) (0.5f * third), (int) (1.5f * third))));
		// A point 0.35 of a cell to the right of cell 0's centre lies on its ring, and it must
		// equal the picked ring colour exactly, alpha included.
		assertEquals(ring, shot.getPixel((int) (0.5f * third + radius), (int) (0.5f * third)));
	}
}
