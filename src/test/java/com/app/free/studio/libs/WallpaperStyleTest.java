/*
 * Follows wallpaper styles from the settings screens into the code that draws them: the live
 * wallpaper engine and the GL background of the lock overlay. Renderer callbacks are called
 * directly with null GL arguments and a 320 by 470 surface. Private state is read by reflection to
 * see what was set up. The same file also checks three helpers: VertexBuffer.writeValues,
 * ImageLoader carrying on past a failing item, and UriPathResolver on document Uris.
 */
package com.app.free.studio.libs;

import static com.app.free.studio.settings.WallpaperChoiceTest.checked;
import static com.app.free.studio.settings.WallpaperChoiceTest.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.service.wallpaper.WallpaperService;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;
import com.app.free.studio.settings.KeyPhotoTest;
import com.app.free.studio.settings.PickedImages;
import com.app.free.studio.settings.UnlockWSettings;
import com.app.free.studio.settings.WallpaperSetings;
import com.app.free.studio.wallpaper.LiveWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The numbered styles of UnlockWSettings, for the live wallpaper and for the lock screen. GL does
 * not render here: the renderers' callbacks are called as the GL thread would, and GL calls do
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStyleTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The style whose program the renderer draws with (GL gives each program its own id). */
	@SuppressWarnings("unchecked")
	private static int drawnStyle(ShaderRenderer renderer) throws Exception {
		// program is the id drawn with; programs maps each style to its program id. The lookup
		// goes backwards, and -1 means no style owns the current program.
		Field program = ShaderRenderer.class.getDeclaredField("program");
		Field programs = ShaderRenderer.class.getDeclaredField("programs");
		program.setAccessible(true);
		programs.setAccessible(true);
		for (Map.Entry<Integer, Integer> style : ((Map<Integer, Integer>) programs.get(renderer)).entrySet()) {
			if (style.getValue() == program.getInt(renderer)) {
				return style.getKey();
			}
		}
		return -1;
	}

	/**
	 * Depth first; returns the first GlWallpaperView found, or null.
	 */
	private static GlWallpaperView findGlView(View view) {
		if (view instanceof GlWallpaperView) {
			return (GlWallpaperView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GlWallpaperView found = findGlView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The GL background of the lock overlay shown at screen off, through its first frame. */
	private GlWallpaperView lockScreenBackground() {
		GlWallpaperView view = findGlView(KeyPhotoTest.lockScreen());
		// A renderer built as an inner instance of the found view, so its callbacks set up that
		// view's fields.
		GlWallpaperView.WallpaperRenderer renderer = view.new WallpaperRenderer();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 470);
		renderer.onDrawFrame(null);
		return view;
	}

	@Test
	public void liveWallpaperStyleGoesThroughTheSystemPickerToTheEngine() throws Exception {
		// As SimpleSettings opens it.
		UnlockWSettings styles = Robolectric.buildActivity(UnlockWSettings.class,
				new Intent(app, UnlockWSettings.class).putExtra("key_gl_wpaper_style", true)).setup().get();
		// Style 0 is checked before any choice.
		assertTrue(checked(styles, 0));
		// Tapping row 4 starts the system live wallpaper picker aimed at LiveWallpaper.
		tapRow(styles, 4);
		Intent picker = shadowOf(styles).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
		assertEquals(new ComponentName(app, LiveWallpaper.class),
				picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		// The preview already runs the new style; cancelled, the old one comes back.
		assertEquals(4, LockSettings.getGlWallpaperStyle(app));
		// A cancelled result puts the stored style back to 0 and re-checks row 0.
		shadowOf(styles).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertEquals(0, LockSettings.getGlWallpaperStyle(app));
		assertTrue(checked(styles, 0));

		tapRow(styles, 4);
		picker = shadowOf(styles).getNextStartedActivity();
		// RESULT_OK keeps style 4 stored and moves the check to row 4.
		shadowOf(styles).receiveResult(picker, Activity.RESULT_OK, null);
		assertEquals(4, LockSettings.getGlWallpaperStyle(app));
		assertTrue(checked(styles, 4));
		assertTrue(!checked(styles, 0));

		// The engine is also the GL renderer, so the cast below gives its draw callbacks.
		WallpaperService.Engine engine = Robolectric.buildService(LiveWallpaper.class).create().get().onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) engine;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 470);
		renderer.onDrawFrame(null);
		// The engine's private shader renderer, read to find which style's program it drew with.
		Field shader = engine.getClass().getDeclaredField("shader");
		shader.setAccessible(true);
		assertEquals(4, drawnStyle((ShaderRenderer) shader.get(engine)));
		engine.onDestroy();
	}

	@Test
	public void lockScreenStyleReplacesTheWallpaperOfTheGlBackground() {
		// Without a style, the chosen wallpaper is uploaded, sharp and blurred.
		GlWallpaperView plain = lockScreenBackground();
		// With no style set, there is no style shader, the wallpaper texture exists, and the
		// ripple is set up.
		assertNull(plain.styleShader);
		assertNotEquals(-1, plain.frontTexture);
		assertNotNull(plain.ripple);

		// With a SIM operator the wallpaper screen lists the styles first.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("00101");
		WallpaperSetings settings = Robolectric.buildActivity(WallpaperSetings.class).setup().get();
		// No style is chosen yet, so row 0 is unchecked.
		assertTrue(!checked(settings, 0));
		tapRow(settings, 0);
		Intent stylesIntent = shadowOf(settings).getNextStartedActivity();
		UnlockWSettings styles = Robolectric.buildActivity(UnlockWSettings.class, stylesIntent).setup().get();
		// Choosing style 3 stores it and opens WallpaperSetings again, which now shows row 0
		// checked.
		tapRow(styles, 3);
		assertEquals(3, LockSettings.getWallpaperStyle(app));
		Intent back = shadowOf(styles).getNextStartedActivity();
		assertEquals(WallpaperSetings.class.getName(), back.getComponent().getClassName());
		assertTrue(checked(Robolectric.buildActivity(WallpaperSetings.class, back).setup().get(), 0));

		GlWallpaperView styled = lockScreenBackground();
		assertNotNull(styled.styleShader);
		// A style leaves the wallpaper texture at -1 but keeps the ripple.
		assertEquals(-1, styled.frontTexture);
		assertNotNull(styled.ripple);
	}

	@Test
	public void vertexBufferWritesEveryValueAskedFor() throws Exception {
		VertexBuffer vertices = new VertexBuffer(new float[4]);
		// Source indices 1 and 2 land at the same positions; positions 0 and 3 keep the zeros from
		// the constructor's array.
		vertices.writeValues(new float[] { 1, 2, 3, 4 }, 1, 2);
		Field buffer = VertexBuffer.class.getDeclaredField("buffer");
		buffer.setAccessible(true);
		float[] written = new float[4];
		((FloatBuffer) buffer.get(vertices)).get(written);
		assertArrayEquals(new float[] { 0, 2, 3, 0 }, written, 0);
	}

	@Test
	public void imageLoaderDeliversTheItemsAfterOneThatFails() throws Exception {
		final CountDownLatch delivered = new CountDownLatch(1);
		ImageLoader loader = new ImageLoader() {
			@Override
			protected void onImageLoaded(Object item) {
				if ("bad".equals(item)) {
					// Delivery of "bad" throws; the loader must still go on to "good".
					throw new IllegalStateException("no icon");
				}
				delivered.countDown();
			}
		};
		// Newest first: "bad" comes out before "good".
		loader.enqueue("good");
		loader.enqueue("bad");
		loader.start();
		// Waits up to five seconds for the loader to deliver "good".
		assertTrue(delivered.await(5, TimeUnit.SECONDS));
		loader.stopLoading();
	}

	/** A document Uri of a provider the system picker knows. */
	private Uri document(String authority, String id) {
		ResolveInfo info = new ResolveInfo();
		info.providerInfo = new ProviderInfo();
		info.providerInfo.authority = authority;
		// Registers a resolve entry carrying this authority for the documents provider interface,
		// then builds the document Uri.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
		return DocumentsContract.buildDocumentUri(authority, id);
	}

	@Test
	public void pickedDocumentGivesItsFilePathOrNull() throws Exception {
		// No storage root holds this file.
		assertNull(UriPathResolver.getPath(app, document("com.android.externalstorage.documents", "primary:DCIM/none.jpg")));

		// Newer downloads providers name the file in the ID; the document answers with its path.
		File file = new File(app.getExternalFilesDir(null), "picked.jpg");
		// PickedImages is registered under the downloads authority, and its private file field is
		// pointed at the test file by reflection.
		PickedImages downloads = Robolectric.setupContentProvider(PickedImages.class, "com.android.providers.downloads.documents");
		Field picked = PickedImages.class.getDeclaredField("file");
		picked.setAccessible(true);
		picked.set(downloads, file);
		// The ID "raw:" plus the path resolves to that absolute path.
		assertEquals(file.getAbsolutePath(), UriPathResolver.getPath(app,
				document("com.android.providers.downloads.documents", "raw:" + file.getAbsolutePath())));
	}
}
