/*
 * Drives the app headlessly with Robolectric native graphics and dumps what each window shows. It
 * sets up SimpleSettings, takes the service intent that activity started and builds
 * KeyguardService from it. It then broadcasts screen off and advances the main looper 500 ms.
 * Every view the shadow window manager holds is treated as a window: each is measured and laid out
 * to the display size, its visible texts are printed depth first, and it is drawn into a PNG.
 */
package com.app.free.studio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.settings.SimpleSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The host's part, run by the README's start command (not part of the test run): opens the
 * launcher screen, starts KeyguardService, turns the screen off so the lock shows, and prints the
 * visible texts of each window and writes a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // The shadow then reports overlay permission as granted to any code that checks it.
        ShadowSettings.setCanDrawOverlays(true);
        SimpleSettings settings = Robolectric.buildActivity(SimpleSettings.class).setup().get();
        show("settings", settings.getWindow().getDecorView());

        // Depends on SimpleSettings having started a service during setup; if it started none,
        // this intent is null.
        Intent service = shadowOf(app).getNextStartedService();
        // Flags 0 and start id 1.
        Robolectric.buildService(KeyguardService.class, service).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Advances 500 ms of main-looper time, so work posted after screen off runs before the
        // windows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Views added through the window manager, in the order added; the index becomes the name
        // lock0, lock1 and so on.
        List<View> windows = wm.getViews();
        for (int i = 0; i < windows.size(); i++) {
            show("lock" + i, windows.get(i));
        }
    }

    private void show(String name, View root) throws Exception {
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // Nothing here lays out windows added through the window manager, so each root is measured
        // exactly to the display.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        System.out.println("== window " + name);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
