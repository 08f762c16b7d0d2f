/*
 * Caches the device's SDK level once, when the class is loaded.
 */
package com.app.free.studio.quick.tool;

import android.os.Build;

public final class AndroidVersion
{
	public static int sdkVersion = Build.VERSION.SDK_INT;
}
