package com.app.free.studio.settings;

import static com.app.free.studio.settings.SettingsRows.click;
import static com.app.free.studio.settings.SettingsRows.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.app.free.studio.lockscreen.InterstitialAdHelper;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/** The interstitial between settings screens, with an ad service that never fills an ad. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts failed ad loads logged under the tag ad.
     */
    private static int failedLoads() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ad")) {
            if (item.msg.contains("onAdFailedToLoad")) {
                count++;
            }
        }
        return count;
    }

    /**
     * The helper is static and outlives a test; a load another test left pending, whose failure
     * the reset looper dropped, is dropped here too.
     */
    @Before
    public void dropPendingLoad() throws Exception {
        // The private static helper is reached by reflection and its pending ad cleared.
        Field helper = BaseSettingsActivity.class.getDeclaredField("adHelper");
        helper.setAccessible(true);
        Field ad = InterstitialAdHelper.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        ad.set(helper.get(null), null);
    }

    @Test
    public void withNoAdRowsOpenAtOnceAndAFailedLoadIsRetriedOnTheNextScreen() {
        SimpleSettings main = Robolectric.buildActivity(SimpleSettings.class).setup().get();
        // The main screen loads once on setup, and the load fails.
        idle(10);
        assertEquals(1, failedLoads());

        click(main, app.getString(R.string.action_settings));
        // With no ad the row opens its screen at once, with loading hidden and the content shown.
        assertNotNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_content).getVisibility());

        // The next screen loads again because the last load failed.
        Robolectric.buildActivity(LockScreenSettings.class).setup();
        idle(10);
        assertEquals(2, failedLoads());

        // Within ten minutes of the last ad shown, no screen loads one.
        LockSettings.putLong(app, "key_last_update_time", System.currentTimeMillis());
        Robolectric.buildActivity(ColorSettings.class).setup();
        Robolectric.buildActivity(SimpleSettings.class).setup();
        idle(10);
        assertEquals(2, failedLoads());
    }

    /** The screen a row opens takes the ad's close listener, and keeps it when the old one closes. */
    @Test
    public void theOpenedScreenKeepsTheAdCloseListenerWhenTheOldOneIsDestroyed() throws Exception {
        ActivityController<SimpleSettings> main = Robolectric.buildActivity(SimpleSettings.class).setup();
        click(main.get(), app.getString(R.string.action_settings));
        LockScreenSettings next = Robolectric.buildActivity(LockScreenSettings.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // Destroying the old screen must not take the close listener back from the new one.
        main.pause().stop().destroy();
        Field helper = BaseSettingsActivity.class.getDeclaredField("adHelper");
        helper.setAccessible(true);
        assertSame(next, ((InterstitialAdHelper) helper.get(null)).getCloseListener());
    }
}
