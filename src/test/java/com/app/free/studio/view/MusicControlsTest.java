/*
 * Robolectric tests of the music row in the lock screen's control panel, driven by a LockOverlay
 * instance that locks the screen and drags the panel open. With RemoteControlService created, the
 * title and play state follow the service's client callbacks. In that case the buttons start no
 * activity and the lock window stays. Without the service, a tap opens notification listener
 * settings and removes the window, unless a PIN is stored. The service must also hold one media
 * session listener and drop it when destroyed.
 */
package com.app.free.studio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.app.free.studio.ctl.MusicImageView;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.lockscreen.RemoteControlService;
import com.app.free.studio.os.locker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.lang.reflect.Field;
import java.util.Collection;

/** The music row of the control panel, with and without RemoteControlService. */
@RunWith(RobolectricTestRunner.class)
public class MusicControlsTest {
    /**
     * JUnit makes a new test instance per test, so each test starts its own KeyguardService here.
     */
    private final LockOverlay lock = new LockOverlay();
    /**
     * Set by tests that create the service; stopMusic destroys it when it is not null.
     */
    private ServiceController<RemoteControlService> music;

    @After
    public void stopMusic() {
        if (music != null) {
            music.destroy();
        }
    }

    /** The resource the button shows now. */
    private static int icon(MusicImageView play) {
        // getCurrent picks the drawable the current state selects, and the shadow gives the
        // resource it was created from.
        return shadowOf(play.getDrawable().getCurrent()).getCreatedFromResId();
    }

    @Test
    public void withTheServiceTitleAndPlayStateShowAndFollowIt() throws Exception {
        music = Robolectric.buildService(RemoteControlService.class).create();
        RemoteControlService service = music.get();
        // The playing state is set before locking, so the panel shows it as soon as it opens.
        service.onClientPlaybackStateUpdate(RemoteControlClient.PLAYSTATE_PLAYING, 0, 0, 1f);
        lock.lock().openPanel();
        TextView song = lock.find(R.id.song);
        MusicImageView play = lock.find(R.id.play);
        assertEquals(service.getTitle(), song.getText().toString());
        assertTrue(play.isChecked());
        assertEquals(android.R.drawable.ic_media_pause, icon(play));

        // An anonymous subclass of the inner MetadataEditor, tied to a RemoteController for the
        // service, carries the new title from an empty Bundle.
        RemoteController.MetadataEditor metadata = new RemoteController(lock.app, service).new MetadataEditor(new Bundle(), 0) { };
        metadata.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, "Track Two");
        service.onClientMetadataUpdate(metadata);
        service.onClientPlaybackStateUpdate(RemoteControlClient.PLAYSTATE_PAUSED, 0, 0, 1f);
        // The idle lets the panel apply both updates before they are read.
        LockOverlay.idle();
        assertEquals("Track Two", song.getText().toString());
        assertFalse(play.isChecked());
        assertEquals(android.R.drawable.ic_media_play, icon(play));

        // With the service, the buttons go to the player: no settings screen, still locked.
        lock.tap(R.id.play);
        lock.tap(R.id.next);
        lock.tap(R.id.privious);
        assertNull(lock.nextStartedAction());
        // One window is left, so the taps did not unlock.
        assertEquals(1, lock.windows().size());
    }

    @Test
    public void theServiceLetsGoOfTheMediaSessionsWhenDestroyed() throws Exception {
        // The session listeners that the system's media session service holds.
        Field held = ShadowMediaSessionManager.class.getDeclaredField("listeners");
        held.setAccessible(true);
        Collection<?> listeners = (Collection<?>) held.get(null);
        music = Robolectric.buildService(RemoteControlService.class).create();
        assertEquals(1, listeners.size());
        music.destroy();
        // Cleared so that stopMusic does not destroy the service a second time.
        music = null;
        assertEquals(0, listeners.size());
    }

    @Test
    public void withoutTheServiceATapOpensNotificationAccessUnlessAPinIsSet() throws Exception {
        lock.lock().openPanel();
        lock.tap(R.id.next);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, lock.nextStartedAction());
        // The tap unlocked: the settings screen started and the window was removed.
        assertEquals(0, lock.windows().size());

        LockSettings.putString(lock.app, "key_password", "1234");
        // lock() takes the new first window, since the earlier one was removed.
        lock.lock().openPanel();
        lock.tap(R.id.play);
        assertNull(lock.nextStartedAction());
        // With a PIN stored, the tap starts nothing and the window stays.
        assertEquals(1, lock.windows().size());
    }
}
