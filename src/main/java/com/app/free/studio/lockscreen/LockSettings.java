/*
 * Static helpers built over the app's default SharedPreferences, plus display, network,
 * notification, app-list, navigation and bitmap utilities. Each getter reads one key with its own
 * default, and each put commits synchronously, so the value is written before the call returns.
 * The lock is held as two strings, key_password and lock_pattern, and any non-empty value counts
 * as set. Settings chosen from lists are stored as indexes and turned into milliseconds through
 * the tables here, clamped so an index out of range still maps to an entry.
 */
package com.app.free.studio.lockscreen;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.app.free.studio.os.locker.R;
import com.app.free.studio.settings.IosWallpaper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers shared by the lock screen and its settings: the one preferences file of the app,
 * the lock type, the stored choices with their defaults, and a few device and bitmap utilities.
 */
public final class LockSettings {
    /** 24 hour clock pattern for DateFormat.format. */
    public static String timeFormat = "HH:mm";

    /** Milliseconds for each key_lock_screen_time index (array lock_screen_time); 0 locks at once. */
    private static final int[] LOCK_SCREEN_TIMES = {0, 5000, 15000, 30000, 60000, 300000};
    /** Milliseconds for each key_screen_time_out index (array screen_time_out); 0 is off. */
    private static final int[] SCREEN_TIME_OUTS = {0, 15000, 30000, 60000, 120000, 300000, 600000};

    private LockSettings() {
    }

    // ---- preferences ----

    public static SharedPreferences getPrefs(Context ctx) {
        // The default preferences file is the one PreferenceManager-backed preference screens also
        // write, so these helpers share values with them.
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Each getter returns def when the key is absent; a key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static boolean getBoolean2(Context ctx, String key, boolean def) {
        return getPrefs(ctx).getBoolean(key, def);
    }

    public static boolean getBooleanPref(Context ctx, String key, boolean def) {
        return getBoolean2(ctx, key, def);
    }

    public static int getInt2(Context ctx, String key, int def) {
        return getPrefs(ctx).getInt(key, def);
    }

    public static String getString2(Context ctx, String key, String def) {
        return getPrefs(ctx).getString(key, def);
    }

    public static float getFloat2(Context ctx, String key, float def) {
        return getPrefs(ctx).getFloat(key, def);
    }

    public static long getLong2(Context ctx, String key, long def) {
        return getPrefs(ctx).getLong(key, def);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        // commit writes before returning, so a read right after sees the value; its boolean result
        // is not used.
        getPrefs(ctx).edit().putBoolean(key, value).commit();
    }

    public static void putInt(Context ctx, String key, int value) {
        getPrefs(ctx).edit().putInt(key, value).commit();
    }

    public static void putString(Context ctx, String key, String value) {
        getPrefs(ctx).edit().putString(key, value).commit();
    }

    public static void putString2(Context ctx, String key, String value) {
        putString(ctx, key, value);
    }

    public static void putFloat(Context ctx, String key, float value) {
        getPrefs(ctx).edit().putFloat(key, value).commit();
    }

    public static void putLong(Context ctx, String key, long value) {
        getPrefs(ctx).edit().putLong(key, value).commit();
    }

    // ---- lock type ----

    /** 0 none, 1 PIN (key_password), 2 pattern (lock_pattern); a saved PIN wins. */
    public static int getLockType(Context ctx) {
        // A non-empty PIN is checked first, so when both a PIN and a pattern are stored the type
        // is 1.
        if (!"".equals(getString2(ctx, "key_password", ""))) {
            return 1;
        }
        // With no PIN, the type is 2 if a pattern string is stored and 0 otherwise.
        return "".equals(getString2(ctx, "lock_pattern", "")) ? 0 : 2;
    }

    /** Index into security_settings: 0 none, 1 4-digit PIN, 2 6-digit PIN, 3 pattern. */
    public static int getPasswordLockMode(Context ctx, int lockType) {
        switch (lockType) {
            case 1:
                // The PIN length picks the mode: exactly six characters gives 2, and any other
                // length gives 1.
                return getString2(ctx, "key_password", "").length() == 6 ? 2 : 1;
            case 2:
                return 3;
            default:
                return 0;
        }
    }

    public static boolean hasPassword(Context ctx) {
        return getLockType(ctx) != 0;
    }

    public static void clearLockSettings(Context ctx) {
        // Both keys become empty strings, so getLockType returns 0 afterwards.
        getPrefs(ctx).edit().putString("key_password", "").putString("lock_pattern", "").commit();
    }

    // ---- stored choices ----

    public static boolean isScreenEnabled(Context ctx) {
        // Defaults to true, so the lock screen is on until the user turns it off.
        return getBoolean2(ctx, "key_enable_screen", true);
    }

    /** 0 no sound, 1 to 10 ring_01..ring_10, 11 the picked ringtone (key_ring_uri). */
    public static int getUnlockSoundType(Context ctx) {
        // Defaults to 0, no sound.
        return getInt2(ctx, "key_unlokc_sound", 0);
    }

    /** Index into unlock_animation; 0 is none. */
    public static int getUnlockAnimationStyle(Context ctx) {
        return getInt2(ctx, "key_unlock_animation_style", 0);
    }

    /** Pager type of the lock screen: 0, 1 vertical, 2, 3 horizontal; 0 and 2 put the PIN page last. */
    public static int getSlideStyle(Context ctx) {
        return getInt2(ctx, "key_slide_style", 0);
    }

    /** Index into lock_style. */
    public static int getIosStyle(Context ctx) {
        return getInt2(ctx, "key_ios_style", 0);
    }

    /** Default text of the slide-to-unlock line (key_lock_text overrides it). */
    public static int getSlideUnlockTextRes(Context ctx) {
        // ctx is not read; the same resource id is always returned.
        return R.string.slide_to_unlock;
    }

    public static int getScreenTimeOutIndex(Context ctx) {
        return getInt2(ctx, "key_screen_time_out", 0);
    }

    public static int getScreenTimeOutMillis(Context ctx) {
        // The stored index is clamped into the table, so a negative or too large value gives the
        // first or last entry; index 2 gives 30000 ms.
        return SCREEN_TIME_OUTS[clamp(getScreenTimeOutIndex(ctx), SCREEN_TIME_OUTS.length)];
    }

    public static int getLockScreenTimeIndex(Context ctx) {
        return getInt2(ctx, "key_lock_screen_time", 0);
    }

    /** Delay between screen off and the lock; 0 locks at once. */
    public static int getLockScreenTimeMillis(Context ctx) {
        // The same lookup in LOCK_SCREEN_TIMES: index 3 gives 30000 ms, and index 9 is clamped to
        // 5 and gives 300000 ms.
        return LOCK_SCREEN_TIMES[clamp(getLockScreenTimeIndex(ctx), LOCK_SCREEN_TIMES.length)];
    }

    private static int clamp(int index, int length) {
        // Limits index to the range 0 to length - 1.
        return Math.max(0, Math.min(index, length - 1));
    }

    public static int getGlWallpaperStyle(Context ctx) {
        return getInt2(ctx, "key_gl_wpaper_style", 0);
    }

    /** The chosen unlock wallpaper style, -1 when none is chosen. */
    public static int getWallpaperStyle(Context ctx) {
        // The default of -1 marks that no style is stored; hasWallpaperStyle tests for a value of
        // 0 or more.
        return getInt2(ctx, "key_unlock_wpaper_style", -1);
    }

    public static boolean hasWallpaperStyle(Context ctx) {
        return getWallpaperStyle(ctx) >= 0;
    }

    /**
     * Stores style as given, so passing -1 makes hasWallpaperStyle false again.
     */
    public static void resetWallpaperStyle(Context ctx, int style) {
        putInt(ctx, "key_unlock_wpaper_style", style);
    }

    /** The live wallpaper entry: from Oreo, on devices that run live wallpapers. */
    public static boolean isOreoWallpaperEnabled(Context ctx) {
        // Both the OS level and the live wallpaper system feature must hold.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER);
    }

    public static boolean is24HourFormat(Context ctx) {
        // Defaults to the 24 hour clock.
        return getBoolean2(ctx, "key_24_time_format", true);
    }

    public static boolean isVibrateEnabled(Context ctx) {
        return getBoolean2(ctx, "enable_vibtate", false);
    }

    /** The date line of the clock, in the date_format pattern. */
    public static String formatDateTime(Calendar calendar, Context ctx) {
        // The pattern comes from the date_format string resource, so it follows the app's
        // localized resources.
        return DateFormat.format(ctx.getString(R.string.date_format), calendar).toString();
    }

    /** Scales the view's text size by the float stored under key; unit is a TypedValue unit. */
    public static void applyTextScale(Context ctx, TextView view, String key, int unit) {
        float scale = getFloat2(ctx, key, 1.0F);
        // Size of one unit in pixels, used to turn getTextSize, which is in pixels, back into the
        // unit before scaling: with sp at a scaled density of 2, text of 28 px and scale 1.5, the
        // result is 28 / 2 * 1.5 = 21 sp. Each call scales the current size again, so repeated
        // calls multiply.
        float unitPx = TypedValue.applyDimension(unit, 1, ctx.getResources().getDisplayMetrics());
        view.setTextSize(unit, view.getTextSize() / unitPx * scale);
    }

    /** The digits 0 to n-1 as text, in random order. */
    public static String[] shuffledDigits(int n) {
        // n of 0 gives an empty array.
        List<String> digits = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            digits.add(String.valueOf(i));
        }
        Collections.shuffle(digits);
        return digits.toArray(new String[n]);
    }

    // ---- screen ----

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    /** The largest width seen so far; it only grows. */
    public static int getStoredScreenWidth(Context ctx) {
        // storeLarger keeps the larger of the stored and current values, so once the device has
        // been in landscape, the stored width can be the landscape width.
        return storeLarger(ctx, "key_scr_width", getScreenWidth(ctx));
    }

    public static int getStoredScreenHeight(Context ctx) {
        return storeLarger(ctx, "key_scr_height", getScreenHeight(ctx));
    }

    private static int storeLarger(Context ctx, String key, int current) {
        // The stored value is 0 when unset, so the first call stores any positive current size.
        int saved = getInt2(ctx, key, 0);
        if (current > saved) {
            putInt(ctx, key, current);
            return current;
        }
        return saved;
    }

    public static boolean isHighDensity(Context ctx) {
        // True for hdpi (240 dpi) and above.
        return ctx.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH;
    }

    public static void setFullScreenFlags(View view, boolean showStatusBar) {
        // The navigation bar is always hidden, with sticky immersive mode showing it only briefly
        // after a swipe; the stable and hide-navigation layout flags keep the content laid out as
        // if the bar were absent.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (!showStatusBar) {
            // Without the status bar, the layout also extends under it and the bar itself is
            // hidden.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        view.setSystemUiVisibility(flags);
    }

    // ---- device ----

    /** True when a SIM with an operator is present. */
    public static boolean checkSimOperator(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // A null or empty operator counts as no SIM, and a missing telephony service gives false.
        return tm != null && !TextUtils.isEmpty(tm.getSimOperator());
    }

    public static boolean hasNetworkConnection(Context ctx) {
        // getActiveNetworkInfo returns null when no network is active.
        NetworkInfo info = activeNetwork(ctx);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        // Only Wi-Fi counts, so a connection over mobile data gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** Notification channels exist (the foreground notification needs one). */
    public static boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Hardware layers exist. */
    public static boolean isFeatureEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isLollipopPlus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isBeforeOreo() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /** The ongoing notification KeyguardService runs in the foreground with. */
    public static Notification createNotification(Context ctx) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every call; creating an existing channel id again updates
            // its name but keeps the user's settings for it. IMPORTANCE_MIN keeps the notification
            // silent and low in the shade.
            NotificationChannel channel = new NotificationChannel("lock_screen",
                    ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
            ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
            // The builder must name the same channel id as the channel created above.
            builder = new Notification.Builder(ctx, "lock_screen");
        } else {
            builder = new Notification.Builder(ctx);
        }
        // setOngoing keeps the user from swiping the notification away.
        return builder.setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setOngoing(true)
                .build();
    }

    /** Installed apps that have a launcher entry, sorted by label. */
    public static List<PackageInfo> getSortedApps(Context ctx) {
        final PackageManager pm = ctx.getPackageManager();
        final Map<String, String> labels = new HashMap<String, String>();
        List<PackageInfo> apps = new ArrayList<PackageInfo>();
        // Only packages with a launch intent are kept. Each label is read once into labels, so
        // sorting does not query the package manager again.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (info.applicationInfo != null && pm.getLaunchIntentForPackage(info.packageName) != null) {
                labels.put(info.packageName, String.valueOf(pm.getApplicationLabel(info.applicationInfo)));
                apps.add(info);
            }
        }
        Collections.sort(apps, new Comparator<PackageInfo>() {
            public int compare(PackageInfo a, PackageInfo b) {
                // Compares the cached labels case-insensitively.
                return labels.get(a.packageName).compareToIgnoreCase(labels.get(b.packageName));
            }
        });
        return apps;
    }

    // ---- navigation ----

    public static void openActivity(Activity activity, Class<?> cls, boolean finish) {
        // Always plays the slide transition.
        openActivityAndFinish(activity, cls, finish, true);
    }

    /** Starts cls; with finish the current screen closes and cls comes back to the top. */
    public static void openActivityAndFinish(Activity activity, Class<?> cls, boolean finish, boolean animate) {
        Intent intent = new Intent(activity, cls);
        if (finish) {
            // If cls already runs in the task, the activities above it are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
        if (animate) {
            // Must be called right after startActivity to apply to this transition.
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        if (finish) {
            activity.finish();
        }
    }

    // ---- files and bitmaps ----

    public static String getExternalFilePath(Context ctx, String name) {
        File dir = ctx.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files directory is the fallback.
        if (dir == null) {
            dir = ctx.getFilesDir();
        }
        return new File(dir, name).getAbsolutePath();
    }

    /** File name of the photo of one PIN key. */
    public static String getPhotoFileName(String slot) {
        return "photo_" + slot + ".jpg";
    }

    /** A new file name for each cropped wallpaper. */
    public static String getCustomWallpaperName() {
        // The current time in milliseconds makes each name differ from earlier ones.
        return "wallpaper_" + System.currentTimeMillis() + ".jpg";
    }

    /** Extras of a com.android.camera.action.CROP request writing a width x height JPEG to output. */
    public static void putCropExtras(Intent intent, Uri output, int width, int height) {
        // The aspect and the output size are the same pair, so the result is exactly width x
        // height.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // With return-data false the cropped image goes to EXTRA_OUTPUT instead of coming back as
        // a bitmap in the result.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    }

    /** The lock wallpaper: the gallery image (cropped one first), else the built-in one chosen. */
    public static Bitmap getWallpaperBitmap(Context ctx) {
        // A cropped path wins, and the uncropped gallery path is used when it is empty.
        String path = getString2(ctx, "key_gallery_wallpaper_crop", "");
        if ("".equals(path)) {
            path = getString2(ctx, "key_gallery_wallpaper", "");
        }
        if (!"".equals(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, so the sample size can be chosen before
            // the second pass decodes the pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateInSampleSize(options, getScreenWidth(ctx), getScreenHeight(ctx));
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // A missing or unreadable file decodes to null and falls through to the built-in
            // wallpaper.
            if (bitmap != null) {
                return bitmap;
            }
        }
        return BitmapFactory.decodeResource(ctx.getResources(),
                IosWallpaper.wallpapers[getInt2(ctx, "key_set_wallpaper", 5)]);
    }

    /** Largest power of two that keeps the decoded image at least width x height. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        // Example: a 4000x3000 image for 1000x1000 has halves 2000 and 1500. Sample 1 passes both
        // tests and doubles to 2; at 2, 1500 / 2 = 750 < 1000 stops the loop, so the image decodes
        // at 2000x1500.
        if (options.outHeight > height || options.outWidth > width) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            while (halfHeight / sampleSize >= height && halfWidth / sampleSize >= width) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /** Scales the bitmap, keeping its aspect, so that it just covers width x height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // The larger factor makes both sides at least the target, so one side can overshoot:
        // 500x1000 scaled for 1000x1000 gives a factor of 2 and a 1000x2000 result.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Sizes are rounded and kept at least 1 pixel.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** A new, box-blurred copy of the bitmap. */
    public static Bitmap blurBitmap(Bitmap bitmap, Context ctx) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, temp, w, h, 1, w, 6);
        boxBlur(temp, pixels, h, w, w, 1, 6);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Averages each pixel with its neighbours within radius along one direction. */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                // The window is cut at the ends, so edge pixels average fewer neighbours; radius 6
                // gives up to 13 samples.
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                for (int k = from; k <= to; k++) {
                    int c = in[base + k * step];
                    // Alpha is taken with an unsigned shift, because with >> the top byte would
                    // come out negative.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                int n = to - from + 1;
                // Integer division truncates each channel's average.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /** The bitmap scaled to size x size and cut to a circle. */
    public static Bitmap toCircleBitmap(Bitmap bitmap, int size) {
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The circle is drawn first, and SRC_IN then keeps the bitmap only where the circle has
        // alpha.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A null source rect takes the whole bitmap, stretched to size x size whatever its aspect.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, size, size), paint);
        return output;
    }

    public static Bitmap loadAssetBitmap(Context ctx, String name) {
        try {
            InputStream in = ctx.getAssets().open(name);
            // decodeStream returns null for data it cannot decode, and that null is returned as
            // is.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
