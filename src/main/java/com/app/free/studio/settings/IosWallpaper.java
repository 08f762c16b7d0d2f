/*
 * Lets the user browse bundled wallpapers in a Gallery of thumbnails and preview the selected one
 * full size in an ImageSwitcher. Each selection starts a LoadWallpaperTask that decodes the full
 * image off the main thread, after cancelling any unfinished earlier task. ScaledWallpaperDrawable
 * then draws the result stretched to the screen. The set button returns the chosen index to the
 * caller when the screen was launched with an extraWallpaper extra; otherwise it stores the index
 * as the lock wallpaper and opens WallpaperSetings. loadTask and currentBitmap are shared between
 * the activity and the task, and both are released in onDestroy.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.ViewSwitcher;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

public class IosWallpaper extends Activity implements
        AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
    /**
     * Public so CropSettings can load a wallpaper by the index this screen returns. It must stay
     * index-aligned with thumbnails, since the gallery counts thumbnails but the preview decodes
     * wallpapers at the same position.
     */
    public static final Integer[] wallpapers = {R.drawable.wallpaper_0, R.drawable.wallpaper_1,
            R.drawable.wallpaper_2, R.drawable.wallpaper_3, R.drawable.wallpaper_4,
            R.drawable.wallpaper_5, R.drawable.wallpaper_6, R.drawable.wallpaper_7,
            R.drawable.wallpaper_8, R.drawable.wallpaper_9,
            R.drawable.wallpaper_10, R.drawable.wallpaper_11};
    private final Integer[] thumbnails = {R.drawable.wallpaper_small_0,
            R.drawable.wallpaper_small_1, R.drawable.wallpaper_small_2,
            R.drawable.wallpaper_small_3, R.drawable.wallpaper_small_4,
            R.drawable.wallpaper_small_5, R.drawable.wallpaper_small_6,
            R.drawable.wallpaper_small_7, R.drawable.wallpaper_small_8,
            R.drawable.wallpaper_small_9, R.drawable.wallpaper_small_10,
            R.drawable.wallpaper_small_11};
    /**
     * One drawable instance is reused for every preview; only its bitmap changes.
     */
    private ScaledWallpaperDrawable wallpaperDrawable = new ScaledWallpaperDrawable();
    private ImageSwitcher switcher;
    private LoadWallpaperTask loadTask;
    private boolean selectionMade;
    /**
     * True when the caller expects a result. The click listener reads it at click time, so
     * assigning it after the listener is registered is enough.
     */
    private boolean fromResult;

    private Bitmap currentBitmap = null;

    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_chooser);
        switcher = (ImageSwitcher) findViewById(R.id.switcher);
        switcher.setFactory(this);
        final Gallery gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setAdapter(new WallpaperAdapter(this));
        gallery.setOnItemSelectedListener(this);
        final Button selectButton = (Button) findViewById(R.id.set);
        final IosWallpaper wallpaper = this;
        selectButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The gallery position is the array index, because WallpaperAdapter uses positions
                // as items and ids.
                final int index = gallery.getSelectedItemPosition();
                if (fromResult) {
                    Intent result = new Intent();
                    result.putExtra("extraWallpaper", index);
                    wallpaper.setResult(RESULT_OK, result);
                    wallpaper.finish();
                } else {
                    LockSettings.putInt(wallpaper, "key_set_wallpaper", index);
                    // Clears the stored gallery wallpaper and its crop alongside storing the new
                    // bundled index.
                    LockSettings.putString(wallpaper, "key_gallery_wallpaper", "");
                    LockSettings.putString(wallpaper, "key_gallery_wallpaper_crop", "");
                    LockSettings.resetWallpaperStyle(wallpaper, -1);
                    LockSettings.openActivity(wallpaper, WallpaperSetings.class, true);
                }
            }
        });
        selectionMade = false;
        fromResult = getIntent().hasExtra("extraWallpaper");
        if (fromResult) {
            selectButton.setText(android.R.string.ok);
        }
    }

    @Override
    public View makeView() {
        final ImageView view = new ImageView(this);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setLayoutParams(new ImageSwitcher.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        return view;
    }

    @Override
    public void onBackPressed() {
        final IosWallpaper wallpaper = this;
        // super.onBackPressed is not called. Navigation runs 100 ms later on the main-thread
        // handler: in result mode it reports RESULT_CANCELED, otherwise it opens
        // LockScreenSettings or WallpaperSetings depending on selectionMade.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (fromResult) {
                    wallpaper.setResult(RESULT_CANCELED);
                    wallpaper.finish();
                } else {
                    LockSettings.openActivity(wallpaper, selectionMade ? LockScreenSettings.class : WallpaperSetings.class, true);
                }
            }
        }, 100);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Example: moving from item 3 to item 4 while item 3 is still decoding cancels task 3
        // before task 4 starts, so only the latest selection reaches the preview.
        if (loadTask != null) {
            final LoadWallpaperTask old = loadTask;
            if (old.getStatus() != AsyncTask.Status.FINISHED) {
                old.cancelDecode();
            }
        }
        // The position is boxed into an Integer array because decodeWallpaper reads params[0].
        loadTask = (LoadWallpaperTask) new LoadWallpaperTask().execute(new Integer[]{position});
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an unfinished task is cancelled; a finished one has already handed over its bitmap.
        if (loadTask != null) {
            final LoadWallpaperTask old = loadTask;
            if (old.getStatus() != AsyncTask.Status.FINISHED) {
                old.cancel(true);
                loadTask = null;
            }
        }
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
            System.gc();
        }
    }

    /**
     * Draws the whole bitmap into a screen-sized rectangle, so the image is stretched to the
     * screen's aspect rather than cropped.
     */
    static final class ScaledWallpaperDrawable extends Drawable {
        private final Paint paint = new Paint();
        private Bitmap bitmap;
        private Rect sourceRect;
        private Rect targetRect;
        private int drawWidth;
        private int drawHeight;

        @Override
        public final int getOpacity() {
            // Reported as opaque, and it ignores alpha and color filters, because draw copies
            // pixels with SRC mode.
            return android.graphics.PixelFormat.OPAQUE;
        }

        @Override
        public final void setAlpha(int val) {
        }

        @Override
        public final void setColorFilter(ColorFilter cf) {
        }

        /**
         * The target rectangle is computed from the screen size only on the first call that has a
         * bitmap; each later bitmap replaces only the source rectangle. A null bitmap leaves the
         * rectangles as they were, and draw then paints nothing.
         */
        final void setBitmap(Bitmap bit, Context context) {
            bitmap = bit;
            if (bitmap != null) {
                if (drawWidth == 0 || drawHeight == 0) {
                    drawWidth = LockSettings.getScreenWidth(context);
                    drawHeight = LockSettings.getScreenHeight(context);
                    targetRect = new Rect(0, 0, drawWidth, drawHeight);
                }
                sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            }
        }

        @Override
        public final void draw(Canvas canvas) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, sourceRect, targetRect, paint);
            }
        }
    }

    final class WallpaperAdapter extends BaseAdapter implements ListAdapter, SpinnerAdapter {
        private LayoutInflater inflater;
        private IosWallpaper owner;

        WallpaperAdapter(Activity context) {
            owner = IosWallpaper.this;
            inflater = context.getLayoutInflater();
        }

        @Override
        public final int getCount() {
            return owner.thumbnails.length;
        }

        @Override
        public final Object getItem(int position) {
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View image;
            // Reuses the recycled row view when the gallery supplies one, instead of inflating
            // again.
            if (convertView == null) {
                image = inflater.inflate(R.layout.wallpaper_item, parent, false);
            } else {
                image = convertView;
            }
            ImageView imageView = (ImageView) image.findViewById(R.id.wallpaper_image);
            final int thumbRes = owner.thumbnails[position];
            imageView.setImageResource(thumbRes);
            Drawable thumb = imageView.getDrawable();
            // A null drawable means the thumbnail resource did not decode; the row is still
            // returned empty and the failure is logged.
            if (thumb != null) {
                thumb.setDither(true);
            } else {
                Log.e("wallpaper", "Error decoding thumbnail resId=" + thumbRes + " for wallpaper #" + position);
            }
            return image;
        }
    }

    /**
     * A raw AsyncTask, so input and output pass as Object and are cast in doInBackground and
     * onPostExecute.
     */
    final class LoadWallpaperTask extends AsyncTask {
        private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        private IosWallpaper owner;

        LoadWallpaperTask() {
            owner = IosWallpaper.this;
            // These options are set to full 32-bit color without dithering, and cancelDecode sets
            // their cancel flag.
            decodeOptions.inDither = false;
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return decodeWallpaper((Integer[]) params);
        }

        private Bitmap decodeWallpaper(Integer... params) {
            Bitmap bitmap = null;
            // A task cancelled before it runs skips decoding and returns null.
            if (!this.isCancelled()) {
                try {
                    bitmap = BitmapFactory.decodeStream(owner.getResources().openRawResource(owner.wallpapers[params[0]]));
                } catch (OutOfMemoryError e) {
                    System.gc();
                    Log.i("test", "OutOfMemoryError");
                }
            }
            return bitmap;
        }

        @Override
        protected final void onPostExecute(Object result) {
            Bitmap wallpaper = (Bitmap) result;
            if (wallpaper != null) {
                // A bitmap decoded for a cancelled task is freed instead of shown.
                if (this.isCancelled() || decodeOptions.mCancel) {
                    wallpaper.recycle();
                } else {
                    // Frees any previously held bitmap before the new one is installed.
                    if (owner.currentBitmap != null) {
                        owner.currentBitmap.recycle();
                        owner.currentBitmap = null;
                        System.gc();
                    }
                    owner.wallpaperDrawable.setBitmap(wallpaper, owner);
                    owner.switcher.setImageDrawable(owner.wallpaperDrawable);
                    // Clearing loadTask marks that no decode is pending, so onItemSelected and
                    // onDestroy have nothing to cancel.
                    owner.loadTask = null;
                }
            }
        }

        final void cancelDecode() {
            // Sets the options' cancel flag, then cancels the task and interrupts its thread if it
            // is running.
            decodeOptions.requestCancelDecode();
            super.cancel(true);
        }
    }
}
