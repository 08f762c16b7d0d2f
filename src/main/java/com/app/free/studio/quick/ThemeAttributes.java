/*
 * Holds shared integer constants: a pair of on/off flag values, 1 and 0, and a two-entry array of
 * attribute resource ids for the action bar text style, with supportActionBarTextStyle at index 0
 * and androidActionBarTextStyle at index 1.
 */
package com.app.free.studio.quick;

import com.app.free.studio.os.locker.R;

public final class ThemeAttributes
{
    public static final int FLAG_ON=1;
    public static final int FLAG_OFF=0;

    /**
     * supportActionBarTextStyle,androidActionBarTextStyle
     */
    public static final int[]  THEME_ATTRS = new int[]
            {
                    // 字体
                    R.attr.supportActionBarTextStyle,
                    R.attr.androidActionBarTextStyle
            };

    static {
        /**
         * FFbaseResult FFdetailsResult FFbaseResultResultBackgrounSelected FFbaseResultResultBackgrounFocus
         */
        int[]  windowBackAttrs = new int[] {
                android.R.attr.orientation,
                R.attr.FFbaseResult,
                R.attr.FFdetailsResult,
                R.attr.FFbaseResultResultBackgrounSelected,
                R.attr.FFbaseResultResultBackgrounFocus
        };
    }


}
