/*
 * Crops an image to the lock screen's aspect ratio and saves it as a JPEG. onCreate takes the
 * target size from the screen, or from the photo_width, photo_height and photo_path extras. It
 * loads either the image at the intent's data URI or a bundled wallpaper chosen by the
 * extraWallpaper index. onClick writes the crop to photoPath and returns that path with RESULT_OK;
 * on any failure it shows a toast and finishes without setting a result.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.app.free.studio.crop.CropView;
import com.app.free.studio.libs.UriPathResolver;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropSettings extends Activity implements View.OnClickListener {
	private CropView cropView;
	private String photoPath;
	private int photoWidth;
	private int photoHeight;
	/**
	 * -1 means no bundled wallpaper was chosen, so the image comes from the intent data.
	 */
	private int wallpaperIndex=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_activity);
		photoPath = LockSettings.getCustomWallpaperName();
		int screenWidth = LockSettings.getScreenWidth(this);
		int screenHeight = LockSettings.getScreenHeight(this);
		// These locals shadow the fields. The fields stay 0 unless photo_width is supplied, which
		// makes onClick skip scaling.
		int photoWidth = screenWidth;
		int photoHeight = screenHeight;
		Intent i = getIntent();
		if (i != null) {
			if (i.hasExtra("photo_width")) {
				photoWidth = i.getIntExtra("photo_width", screenWidth);
				photoHeight = i.getIntExtra("photo_height", screenHeight);
				this.photoWidth = photoWidth;
				this.photoHeight = photoHeight;
				photoPath=i.getStringExtra("photo_path");
			}
			if(i.hasExtra("extraWallpaper"))
			{
				wallpaperIndex = i.getIntExtra("extraWallpaper", -1);
			}
		}
		try {
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inDither = false;
			decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			findViewById(R.id.save).setOnClickListener(this);
			cropView = (CropView) findViewById(R.id.cropView);
			cropView.setFixedAspect(true);
			// Fixing the aspect to the target size keeps the later scale in onClick from
			// distorting the crop.
			cropView.setAspectRatio(photoWidth, photoHeight);
			if(wallpaperIndex==-1){
				String path=UriPathResolver.getPath(this, getIntent().getData());
				cropView.setImageUri(Uri.parse(path));
			}else{
				// An index outside wallpapers throws, and the catch below turns that into a toast
				// and finish.
				cropView.setImageResource(IosWallpaper.wallpapers[wallpaperIndex]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Fail to crop wallpaper", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			Bitmap bmp = cropView.getCroppedImage();
			// Only ever shrinks: with photoWidth 1080, a crop 2160 pixels wide becomes 1080 by
			// photoHeight, while a narrower crop is written as is.
			if (photoWidth != 0 && bmp.getWidth() > photoWidth) {
				bmp = Bitmap.createScaledBitmap(bmp, photoWidth, photoHeight,
						true);
			}
			File filePhoto = new File(
					LockSettings.getExternalFilePath(this, photoPath));
			if (filePhoto.exists()) {
				filePhoto.delete();
			}
			try {
				FileOutputStream fileOutStr = new FileOutputStream(filePhoto);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutStr);
				fileOutStr.flush();
				fileOutStr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Rethrown so the outer catch skips setResult and shows the retry toast.
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			Intent result = new Intent();
			result.putExtra("photo_path", photoPath);
			setResult(Activity.RESULT_OK, result);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Fail to crop wallpaper,retry",
					Toast.LENGTH_LONG).show();
		}
		finish();
	}

}
