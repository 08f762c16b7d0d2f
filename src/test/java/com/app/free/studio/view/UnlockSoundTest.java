/*
 * Checks that unlocking with the right PIN plays the stored unlock sound and vibrates. In silent
 * ringer mode the overlay still unlocks but plays no sound.
 */
package com.app.free.studio.view;

import static com.app.free.studio.view.LockOverlay.app;
import static com.app.free.studio.view.LockOverlay.idle;
import static com.app.free.studio.view.LockOverlay.type;
import static com.app.free.studio.view.LockOverlay.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UnlockSoundTest {

    @After
    public void tearDown() {
        LockOverlay.dismissAll();
    }

    @Test
    public void unlockPlaysTheChosenSoundAndVibratesButNotInSilentMode() {
        LockSettings.putString(app(), "key_password", "1234");
        // Sound choice 3 is expected to play R.raw.ring_03, and the vibration lasts 30 ms, as
        // checked below.
        LockSettings.putInt(app(), "key_unlokc_sound", 3);
        LockSettings.putBoolean(app(), "enable_vibtate", true);
        // From Oreo on the exit animation is skipped: the overlay goes with the unlock.
        LockSettings.putInt(app(), "key_unlock_animation_style", 1);
        LockManagerView lock = LockOverlay.show();
        // The service's sound pool is read by reflection so its shadow can report which resources
        // were played.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(LockOverlay.service, "soundPool"));
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);

        type(LockOverlay.passwordView(lock), "1234");
        // 210 ms after the last key, the overlay is gone and both effects have run.
        idle(210);
        assertTrue(windows().isEmpty());
        assertTrue(sounds.wasResourcePlayed(R.raw.ring_03));
        assertEquals(30, shadowOf(vibrator).getMilliseconds());

        // The played sounds are cleared so the silent pass checks only its own unlock.
        sounds.clearPlayed();
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // The ringer mode is set before locking again; the unlock still succeeds, but the sound is
        // not played.
        lock = LockOverlay.relock();
        type(LockOverlay.passwordView(lock), "1234");
        idle(210);
        assertTrue(windows().isEmpty());
        assertFalse(sounds.wasResourcePlayed(R.raw.ring_03));
    }
}
