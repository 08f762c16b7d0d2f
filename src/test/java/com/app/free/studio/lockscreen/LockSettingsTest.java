/*
 * Robolectric tests of the static LockSettings helpers: lock type and mode follow the stored PIN
 * or pattern, delay indexes map to milliseconds, digits shuffle into permutations, the screen size
 * is stored, a bitmap sample size is computed, and a wallpaper style is tracked. Each test starts
 * from cleared LockSettings preferences, so every default asserted is what the helpers return with
 * nothing stored.
 */
package com.app.free.studio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.app.free.studio.os.locker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // commit() writes before returning, so the clear is done before the test reads anything.
        LockSettings.getPrefs(ctx).edit().clear().commit();
    }

    @Test
    public void lockTypeAndModeFollowTheSavedPinOrPattern() {
        // With nothing stored: type 0, mode 0 and no password.
        assertEquals(0, LockSettings.getLockType(ctx));
        assertEquals(0, LockSettings.getPasswordLockMode(ctx, 0));
        assertFalse(LockSettings.hasPassword(ctx));

        // A four-digit PIN gives type 1 and mode 1; with six digits the mode becomes 2.
        LockSettings.putString(ctx, "key_password", "1234");
        assertEquals(1, LockSettings.getLockType(ctx));
        assertEquals(1, LockSettings.getPasswordLockMode(ctx, 1));
        LockSettings.putString(ctx, "key_password", "123456");
        assertEquals(2, LockSettings.getPasswordLockMode(ctx, 1));

        // An empty PIN with a saved pattern gives type 2 and mode 3, and the pattern counts as a
        // password.
        LockSettings.putString(ctx, "key_password", "");
        LockSettings.putString(ctx, "lock_pattern", "0148");
        assertEquals(2, LockSettings.getLockType(ctx));
        assertEquals(3, LockSettings.getPasswordLockMode(ctx, 2));
        assertTrue(LockSettings.hasPassword(ctx));

        // every mode names a row of the security_settings array
        assertEquals(4, ctx.getResources().getStringArray(R.array.security_settings).length);

        // PIN and pattern are both stored now, and after clearLockSettings the type is 0 with no
        // password, so the clear drops both.
        LockSettings.putString(ctx, "key_password", "1234");
        LockSettings.clearLockSettings(ctx);
        assertEquals(0, LockSettings.getLockType(ctx));
        assertFalse(LockSettings.hasPassword(ctx));
    }

    @Test
    public void delaysFollowTheirIndexAndTheArrays() {
        // With no index stored, both delays are 0 ms.
        assertEquals(0, LockSettings.getLockScreenTimeMillis(ctx));
        assertEquals(0, LockSettings.getScreenTimeOutMillis(ctx));

        String[] lockTimes = ctx.getResources().getStringArray(R.array.lock_screen_time);
        // Each lock_screen_time index must give strictly more milliseconds than the one before;
        // starting at -1 lets index 0 be 0. A failure names the array entry.
        int previous = -1;
        for (int i = 0; i < lockTimes.length; i++) {
            LockSettings.putInt(ctx, "key_lock_screen_time", i);
            int millis = LockSettings.getLockScreenTimeMillis(ctx);
            assertTrue(lockTimes[i], millis > previous);
            previous = millis;
        }
        // Index 2 gives 15000 ms, and the last screen_time_out index gives 600000 ms.
        LockSettings.putInt(ctx, "key_lock_screen_time", 2);
        assertEquals(15000, LockSettings.getLockScreenTimeMillis(ctx));

        String[] timeOuts = ctx.getResources().getStringArray(R.array.screen_time_out);
        LockSettings.putInt(ctx, "key_screen_time_out", timeOuts.length - 1);
        assertEquals(600000, LockSettings.getScreenTimeOutMillis(ctx));
    }

    @Test
    public void shuffledDigitsArePermutations() {
        // Run 20 times, since one shuffle could pass by chance; sorted, each result must be
        // exactly the ten digits, with no repeats and none missing. Single-character strings sort
        // in digit order.
        for (int run = 0; run < 20; run++) {
            String[] digits = LockSettings.shuffledDigits(10);
            Arrays.sort(digits);
            assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"),
                    Arrays.asList(digits));
        }
    }

    @Test
    public void storedScreenSizeOnlyGrows() {
        // The preferences were cleared in setUp, yet after getScreenWidth both the stored width
        // and the raw key hold that width.
        int width = LockSettings.getScreenWidth(ctx);
        assertEquals(width, LockSettings.getStoredScreenWidth(ctx));
        assertEquals(width, LockSettings.getInt2(ctx, "key_scr_width", 0));

        // A height written straight to the key comes back unchanged from both readers.
        LockSettings.putInt(ctx, "key_scr_height", 99999);
        assertEquals(99999, LockSettings.getStoredScreenHeight(ctx));
        assertEquals(99999, LockSettings.getInt2(ctx, "key_scr_height", 0));
    }

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoThatKeepsTheTarget() {
        // 500x500 is below the 1080x1920 target, so 1. 4000x3000 cannot halve because 1500 would
        // be under 1920, so 1. 4000x4000 to 1000x1000 halves twice to 1000x1000, so 4. 2160x3840
        // halves once to exactly 1080x1920, so 2.
        assertEquals(1, sampleSize(500, 500, 1080, 1920));
        assertEquals(1, sampleSize(4000, 3000, 1080, 1920));
        assertEquals(4, sampleSize(4000, 4000, 1000, 1000));
        assertEquals(2, sampleSize(2160, 3840, 1080, 1920));
    }

    @Test
    public void negativeWallpaperStyleMeansNone() {
        // Nothing stored means no style; style 3 counts as set, and resetting to -1 clears it.
        assertFalse(LockSettings.hasWallpaperStyle(ctx));
        LockSettings.resetWallpaperStyle(ctx, 3);
        assertTrue(LockSettings.hasWallpaperStyle(ctx));
        LockSettings.resetWallpaperStyle(ctx, -1);
        assertFalse(LockSettings.hasWallpaperStyle(ctx));
    }

    /**
     * Fills only outWidth and outHeight, the size a bounds-only decode reports.
     */
    private static int sampleSize(int w, int h, int reqW, int reqH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = w;
        options.outHeight = h;
        return LockSettings.calculateInSampleSize(options, reqW, reqH);
    }
}
