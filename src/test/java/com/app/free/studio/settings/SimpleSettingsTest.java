package com.app.free.studio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.os.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAppOpensOnSimpleSettingsWithItsRowsAndClosesAfterThreeSeconds() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(SimpleSettings.class.getName(), found.get(0).activityInfo.name);

        SimpleSettings activity = Robolectric.buildActivity(SimpleSettings.class).setup().get();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = adapter.getView(i, null, null).findViewById(R.id.textValue);
            rows.add(title.getText().toString());
        }
        assertTrue(rows.contains(app.getString(R.string.security_settings_title)));
        assertTrue(rows.contains(app.getString(R.string.replace_wallpaper)));
        assertTrue(rows.contains(app.getString(R.string.notification_center)));
        // The lock is on by default, so the keyguard service is started.
        assertEquals(KeyguardService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The native check answers 0: the screen closes after three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewWithoutOverlayPermissionOpensScreenActivityWithTheLock() {
        ShadowSettings.setCanDrawOverlays(false);
        SimpleSettings settings = Robolectric.buildActivity(SimpleSettings.class).setup().get();
        shadowOf(app).clearStartedServices();
        settings.onOptionSelected(app.getString(R.string.pre_lock_title));
        Intent started = shadowOf(settings).getNextStartedActivity();
        while (started != null && !ScreenActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(settings).getNextStartedActivity();
        }
        assertNotNull(started);
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class, started).setup().get();
        assertNotNull(screen.findViewById(R.id.lockview));
    }
}
