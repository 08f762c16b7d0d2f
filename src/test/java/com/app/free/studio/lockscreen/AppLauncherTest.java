package com.app.free.studio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {

    @Test
    public void openAppOfMissingPackageOpensItsStorePage() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // No store app: the web store.
        AppLauncher.init(app);
        AppLauncher.openApp(app, "com.example.missing");
        Intent started = shadowOf(app).getNextStartedActivity();
        // The started intent is an ACTION_VIEW whose data is the store page for the requested
        // package.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.missing",
                started.getDataString());

        // With a store app: its market link.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "com.example.store.Details";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.example.store";
        // The entry answers the market link for this app's own package, not the missing one, yet
        // the later openApp still uses the market scheme.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + app.getPackageName())), store);
        // init runs again after the store is registered; the second openApp then produces the
        // market link.
        AppLauncher.init(app);
        AppLauncher.openApp(app, "com.example.missing");
        assertEquals("market://details?id=com.example.missing",
                shadowOf(app).getNextStartedActivity().getDataString());
    }
}
