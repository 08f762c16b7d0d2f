/*
 * Resolves a stored font choice for a preference key into a Typeface and applies it to a TextView
 * or a Paint. Both apply methods read the saved index through LockSettings.getInt2, with
 * fontIndexFor as the default, then either load a bundled asset font through loadTypeface or pick
 * a system family plus a style. Asset fonts are kept in a process-wide cache shared under one
 * lock, so repeated applications reuse the same Typeface object until clearCache empties it.
 */
package com.app.free.studio.libs;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockSettings;

import java.util.Hashtable;

public final class Typefaces {
    /**
     * Asset names for the clock fonts selected by indexes 0 to 5; both apply methods read this
     * array only when the stored index is below 6, so the order here fixes which saved index maps
     * to which file.
     */
    public static final String[] clockFontFiles = new String[]{
            "clock.ttf",
            "clock2.ttf",
            "clock3.ttf",
            "clock4.ttf",
            "clock5.ttf",
            "clock7.ttf"};

    /**
     * Maps asset path to its loaded Typeface; every read and write happens inside
     * synchronized(cache), so the check and the insert in loadTypeface act as one step.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    /**
     * Returns the cached Typeface for assetPath and creates it from the app's assets on first use.
     * A failed load is logged and returns null without being cached, so the next call tries the
     * asset again.
     */
    public static Typeface loadTypeface(Context context, String assetPath) {
        Typeface tf = null;
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    Log.e("Typefaces", "Could not get typeface '" + assetPath
                            + "' because " + e.getMessage());
                    return null;
                }
            }
            tf = cache.get(assetPath);
        }
        return tf;
    }

    /**
     * Drops every cached Typeface; later loadTypeface calls recreate them from the assets.
     */
    public static void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
    }

    // Default font index for a font preference key
    public static int fontIndexFor(String key) {
        // Calling equals on the literals means a null key falls through to the final return 0
        // instead of throwing.
        if ("key_clock_font".equals(key) || "key_date_font".equals(key)
                || "key_battery_font".equals(key) || "key_pin_num_font".equals(key)) {
            return 0;
        }
        if ("key_lock_text_font".equals(key)) {
            return 8;
        }
        if ("key_operator_font".equals(key) || "key_pin_pattern_font".equals(key)) {
            return 7;
        }
        return 0;
    }

    /**
     * Applies the saved font for key to target. With onlyClockFont, indexes 0 to 5 load a clock
     * asset and 6 to 13 choose a system family, where 13 leaves the current typeface; otherwise 0
     * to 6 choose a system family and 7 to 10 load other asset fonts. For example, a stored 7
     * gives serif bold italic in the clock table but clock.ttf in the general one.
     */
    @SuppressWarnings("deprecation")
    public static void applyFont(Context ctx, String key, TextView target, boolean onlyClockFont) {
        int fontPos = fontIndexFor(key);
        int fontIndex = LockSettings.getInt2(ctx, key, fontPos);
        Typeface tf = null;
        // Italic is the starting style, and cases that set no style keep it, so the plain SERIF,
        // SANS_SERIF and MONOSPACE entries render italic.
        int fontStyle = Typeface.ITALIC;
        if (onlyClockFont) {
            // Indexes below 6 are the bundled clock fonts
            if (fontIndex < 6) {
                // The font is set only when the asset loaded, so on failure target keeps its
                // current font; the second call is served from the cache.
                if (loadTypeface(ctx, clockFontFiles[fontIndex]) != null) {
                    target.setTypeface(loadTypeface(ctx, clockFontFiles[fontIndex]));
                }
                return;
            }

            switch (fontIndex) {
                case 6:
                    tf = Typeface.SERIF;
                    break;
                case 7:
                    tf = Typeface.SERIF;
                    fontStyle = Typeface.BOLD_ITALIC;
                    break;
                case 8:
                    tf = Typeface.SERIF;
                    fontStyle = Typeface.BOLD;
                    break;
                case 9:
                    tf = Typeface.SANS_SERIF;
                    break;
                case 10:
                    tf = Typeface.SANS_SERIF;
                    fontStyle = Typeface.BOLD;
                    break;
                case 11:
                    tf = Typeface.MONOSPACE;
                    fontStyle = Typeface.BOLD;
                    break;
                case 12:
                    tf = Typeface.MONOSPACE;
                    break;
                case 13:
                    break;
                // Indexes above 13 fall back to serif italic.
                default:
                    tf = Typeface.SERIF;
                    break;
            }

            if (tf != null) {
                target.setTypeface(tf, fontStyle);
            }
            return;
        }

        switch (fontIndex) {
            case 0:
                tf = Typeface.SERIF;
                break;
            case 1:
                tf = Typeface.SERIF;
                fontStyle = Typeface.BOLD_ITALIC;
                break;
            case 2:
                tf = Typeface.SERIF;
                fontStyle = Typeface.BOLD;
                break;
            case 3:
                tf = Typeface.SANS_SERIF;
                break;
            case 4:
                tf = Typeface.SANS_SERIF;
                fontStyle = Typeface.BOLD;
                break;
            case 5:
                tf = Typeface.MONOSPACE;
                fontStyle = Typeface.BOLD;
                break;
            case 6:
                tf = Typeface.MONOSPACE;
                break;
            case 7:
                tf = loadTypeface(ctx, "clock.ttf");
                // -1 marks an asset font, which is applied without a style so the font's own
                // design is kept.
                fontStyle = -1;
                break;
            case 8:
                tf = loadTypeface(ctx, "slide.ttf");
                fontStyle = -1;
                break;
            case 9:
                tf = loadTypeface(ctx, "clock6.ttf");
                fontStyle = -1;
                break;
            case 10:
                tf = loadTypeface(ctx, "clock7.ttf");
                fontStyle = -1;
                break;
            default:
                // An unknown index leaves tf null, so nothing is applied to target.
                fontStyle = -1;
                break;
        }

        if (tf != null) {
            if (fontStyle != -1) {
                target.setTypeface(tf, fontStyle);
            } else {
                target.setTypeface(tf);
            }
        }
    }

    /**
     * Makes the same choice as applyFont's clock table, but for a Paint. When isClockPreviewReady
     * is set, indexes 1 to 3 are drawn with clock.ttf; for example, a stored 2 loads
     * clockFontFiles[0] instead of clock3.ttf. The style is applied through Typeface.create, plus
     * fake bold and skew for any part the created face lacks.
     */
    public static void applyFontToPaint(Context context, String keyFont, Paint paint, boolean clockFont,
            boolean isClockPreviewReady) {
        int fontPos = fontIndexFor(keyFont);
        int fontIndex = LockSettings.getInt2(context, keyFont, fontPos);
        if (fontIndex < 6) {
            if (isClockPreviewReady && fontIndex <= 3 && fontIndex > 0) {
                fontIndex = 0;
            }
            if (loadTypeface(context, clockFontFiles[fontIndex]) != null) {
                paint.setTypeface(loadTypeface(context, clockFontFiles[fontIndex]));
            }
            return;
        }
        int fontStyle = Typeface.ITALIC;
        Typeface tf = null;
        switch (fontIndex) {
            // Because the default label shares case 6, any unlisted index above 13 draws serif
            // italic; 13 sets nothing.
            default:
            case 6:
                tf = Typeface.SERIF;
                break;
            case 7:
                tf = Typeface.SERIF;
                fontStyle = Typeface.BOLD_ITALIC;
                break;
            case 8:
                tf = Typeface.SERIF;
                fontStyle = Typeface.BOLD;
                break;
            case 9:
                tf = Typeface.SANS_SERIF;
                break;
            case 10:
                tf = Typeface.SANS_SERIF;
                fontStyle = Typeface.BOLD;
                break;

            case 11:
                tf = Typeface.MONOSPACE;
                fontStyle = Typeface.BOLD;
                break;
            case 12:
                tf = Typeface.MONOSPACE;
                break;
            case 13:
                tf = null;
                break;
        }
        if (tf != null) {
            if (fontStyle > 0) {
                tf = tf == null ? Typeface.defaultFromStyle(fontStyle) : Typeface.create(tf,
                        fontStyle);
                paint.setTypeface(tf);
                int style = tf != null ? tf.getStyle() : 0;
                // Fake the style parts the created typeface does not provide
                int need = fontStyle & ~style;
                // Example: asking for BOLD_ITALIC from a face that comes back only BOLD leaves
                // need equal to ITALIC, so a -0.25 skew is added and fake bold stays off.
                paint.setFakeBoldText((need & Typeface.BOLD) != 0);
                paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
            } else {
                paint.setFakeBoldText(false);
                paint.setTextSkewX(0);
                paint.setTypeface(tf);
            }
        }
    }
}
