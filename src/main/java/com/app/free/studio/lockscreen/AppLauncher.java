package com.app.free.studio.lockscreen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.app.free.studio.os.locker.R;

/**
 * Opens store pages, other apps and the share sheet from the settings screens.
 */
public final class AppLauncher {
    private static final String WEB_STORE = "https://play.google.com/store/";
    /**
     * Serves as both the market path and the web path.
     */
    private static final String MORE_APPS_QUERY = "search?q=com.app.free.studio";

    /**
     * Whether a store app handles market:// links; until init runs the web store is used.
     */
    private static boolean marketAvailable = false;

    public static void init(Context ctx) {
        // Checked once; a store app installed or removed later is not noticed until init runs
        // again.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName()));
        marketAvailable = ctx.getPackageManager().resolveActivity(market, 0) != null;
    }

    public static void shareApp(Context ctx) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));
        send.putExtra(Intent.EXTRA_TEXT, WEB_STORE + "apps/details?id=" + ctx.getPackageName());
        // Through a chooser, so the user picks the target each time.
        ctx.startActivity(Intent.createChooser(send, ctx.getString(R.string.share_to)));
    }

    public static void openRateApp(Context ctx) {
        openMarketPage(ctx, ctx.getPackageName());
    }

    public static void openMoreApps(Context ctx) {
        openStore(ctx, MORE_APPS_QUERY, MORE_APPS_QUERY);
    }

    /**
     * Launches the app when it is installed, otherwise opens its store page.
     */
    public static void openApp(Context ctx, String pkg) {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
        if (launch != null) {
            // Started as given by the package manager, with no extra flags.
            ctx.startActivity(launch);
        } else {
            openMarketPage(ctx, pkg);
        }
    }

    /**
     * The store page of pkg; with no package, the list of more apps.
     */
    public static void openMarketPage(Context ctx, String pkg) {
        if (pkg == null) {
            openMoreApps(ctx);
        } else {
            openStore(ctx, "details?id=" + pkg, "apps/details?id=" + pkg);
        }
    }

    private static void openStore(Context ctx, String marketPath, String webPath) {
        // With pkg x this is details?id=x on the market scheme, or apps/details?id=x under
        // WEB_STORE.
        Uri uri = Uri.parse(marketAvailable ? "market://" + marketPath : WEB_STORE + webPath);
        try {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
