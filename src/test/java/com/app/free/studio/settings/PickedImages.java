package com.app.free.studio.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The picture app of these tests: answers a picked image's Uri with the _data path of the file it
 * holds, as the media provider does.
 */
public class PickedImages extends ContentProvider {
	/**
	 * Set by pick on the instance Robolectric registers, and null until then.
	 */
	private File file;

	/** A plain image of one colour on external storage, picked: the Uri the picker returns. */
	static Uri pick(String name, int color) throws Exception {
		// The crop intent later exposes this path, which is why the test checks that it ends with
		// "/picked.png".
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		image.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Each pick registers a fresh provider under "test.pictures", the authority of the
		// returned Uri, so queries answer only the latest picked file.
		Robolectric.setupContentProvider(PickedImages.class, "test.pictures").file = file;
		return Uri.parse("content://test.pictures/images/1");
	}

	/** What the system crop activity does: writes a width x height frame of one colour to output. */
	static void systemCrop(Uri output, int width, int height, int color) throws Exception {
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		frame.eraseColor(color);
		// Writes straight to output's path, so output must be a file Uri that names a path on
		// disk.
		FileOutputStream out = new FileOutputStream(output.getPath());
		frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// One row holding the file's path and name, whatever Uri, projection or selection is asked
		// for.
		MatrixCursor cursor = new MatrixCursor(new String[] { "_data", "_display_name" });
		cursor.addRow(new Object[] { file.getAbsolutePath(), file.getName() });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
