/*
 * Follows the active media player through a RemoteController so the lock screen can show the track
 * title and play state and send media keys. The system binds it as a notification listener.
 * onCreate registers the controller with the audio manager, and the controller's callbacks update
 * title and playing and notify one RemoteListener. The static instance gives other code access
 * while the service runs. sendMediaKey uses the controller when it is registered and otherwise
 * dispatches key events through the audio manager.
 */
package com.app.free.studio.lockscreen;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class RemoteControlService extends NotificationListenerService implements RemoteController.OnClientUpdateListener {
    private static RemoteControlService instance = null;

    public static RemoteControlService getInstance() {
        return instance;
    }

    private RemoteController remoteController;

    private boolean playing = false;
    /**
     * Shown until metadata with a non-empty title arrives.
     */
    private String title = "Music";

    public interface RemoteListener {
        void onTitleChanged(String title);
        void onPlayingChanged(boolean playing);
    }

    private RemoteListener listener = null;

    public void setListener(RemoteListener listener) { this.listener = listener; }

    public String getTitle() { return title; }
    public boolean isPlaying() { return playing; }

    @Override
    public void onCreate() {
        remoteController = new RemoteController(this, this);
        boolean registered = false;
        // Registration can throw, for example when the audio service is unavailable; media keys
        // then go through the audio manager.
        try {
            registered = ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                    .registerRemoteController(remoteController);
        } catch (NullPointerException e) {
        }

        // If registration failed, the controller is dropped, so sendMediaKey and onDestroy take
        // the no-controller path.
        if (registered) {
            try {
                // Asks for 100 by 100 artwork and position checks; an illegal argument is printed
                // and the registration is kept.
                remoteController.setArtworkConfiguration(100, 100);
                remoteController.setSynchronizationMode(RemoteController.POSITION_SYNCHRONIZATION_CHECK);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            remoteController = null;
        }

        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn.getPackageName().contains("music")) {

        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    @Override
    public void onClientChange(boolean clearing) {

    }

    @Override
    public void onClientPlaybackStateUpdate(int state) {

    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {

        // Only PLAYSTATE_PLAYING counts as playing; paused, buffering, stopped and every other
        // state become false.
        boolean playing = false;
        switch (state) {
            case RemoteControlClient.PLAYSTATE_PLAYING:
                playing = true;
                break;

            default:
                playing = false;
                break;
        }



        // The listener is told only on a change, so repeated updates with the same state stay
        // silent.
        if (playing != this.playing) {
            this.playing = playing;
            if (listener != null) {
                listener.onPlayingChanged(this.playing);
            }
        }
    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {

    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        String newTitle = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, null);
        // A null or empty title keeps the previous one.
        if (newTitle != null && !"".equals(newTitle)) {
            this.title = newTitle;
            if (listener != null) {
                listener.onTitleChanged(this.title);
            }
        }
    }

    /**
     * Sends a press and a release of key. With a controller it returns true only if both events
     * were accepted; the audio-manager path returns false because it gets no result back.
     */
    public boolean sendMediaKey(int key) {

        if (remoteController != null) {
            boolean downSent = remoteController.sendMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            boolean upSent = remoteController.sendMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            return downSent && upSent;
        } else {
            long eventTime = SystemClock.uptimeMillis();

            KeyEvent downEvent = new KeyEvent(eventTime, eventTime,
                    KeyEvent.ACTION_DOWN, key, 0);
            dispatchMediaKey(downEvent);

            // The release copies the press's timestamps, so the pair reads as one key press.
            KeyEvent upEvent = KeyEvent.changeAction(downEvent, KeyEvent.ACTION_UP);
            dispatchMediaKey(upEvent);
        }

        return false;
    }

    private void dispatchMediaKey(KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                audioManager.dispatchMediaKeyEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only a controller that was registered, then clears the listener and the
        // static instance so no caller reaches a destroyed service.
        if (remoteController != null) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).unregisterRemoteController(remoteController);
        }
        this.listener = null;
        instance = null;
    }

    public final class LocalBinder extends Binder {

    }
}
