/*
 * Wraps one app's MediaController together with its package data and listens to it on a dedicated
 * HandlerThread. Playback-state and metadata changes are passed back to the owning
 * ActiveAudioSessionManager, while destroy and session events are only logged. release() must be
 * called to unregister the callback and stop the thread.
 */
package com.miui.maml.music;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.miui.maml.util.MamlLog;

public class ActiveSessionRecord {
    private static final String TAG = "ActiveSessionRecord";
    private final ActiveAudioSessionManager mActiveAudioSessionManager;
    private final MediaController mMediaController;
    private final AppMetaData mAppMetaData;
    private final MediaControllerCallback mControllerCallback;
    private final HandlerThread mHandlerThread;

    public ActiveSessionRecord(ActiveAudioSessionManager activeAudioSessionManager, MediaController controller, AppMetaData appMetaData) {
        mActiveAudioSessionManager = activeAudioSessionManager;
        mMediaController = controller;
        mAppMetaData = appMetaData;
        mControllerCallback = new MediaControllerCallback();
        // Each record starts its own thread, so the number of threads grows with the number of
        // tracked sessions until their records are released.
        mHandlerThread = new HandlerThread("MediaControllerHandlerThread");
        mHandlerThread.start();
        // Callbacks can start firing as soon as this returns; when the manager builds the record
        // while holding its lock, they block on that lock until the record has been added to the
        // stack.
        controller.registerCallback(mControllerCallback, new Handler(mHandlerThread.getLooper()));
    }

    public void release() {
        mMediaController.unregisterCallback(mControllerCallback);
        // quitSafely still delivers messages that are already due, so a callback queued just
        // before release can reach the manager afterwards.
        mHandlerThread.quitSafely();
    }

    public MediaController getMediaController() {
        return mMediaController;
    }

    public String getPackageName() {
        return mAppMetaData.getPackageName();
    }

    public int getPlaybackState() {
        PlaybackState receivedState = mMediaController.getPlaybackState();
        if (receivedState == null) {
            // 0 is PlaybackState.STATE_NONE, used when the session has published no state.
            return 0;
        }
        return receivedState.getState();
    }

    private final class MediaControllerCallback extends MediaController.Callback {
        private MediaControllerCallback() {
        }

        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            MamlLog.d("ActiveSessionRecord", "onSessionDestroyed");
        }

        public void onSessionEvent(String event, Bundle extras) {
            super.onSessionEvent(event, extras);
            MamlLog.d("ActiveSessionRecord", "onSessionEvent");
        }

        public void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);
            MamlLog.d("ActiveSessionRecord", "onPlaybackStateChanged");
            // A null state is passed through; the manager drops it.
            mActiveAudioSessionManager.onActiveSessionPlaybackStateChange(ActiveSessionRecord.this, state);
        }

        public void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);
            MamlLog.d("ActiveSessionRecord", "onMetadataChanged");
            // Metadata may be null and is forwarded unchanged.
            mActiveAudioSessionManager.onActiveSessionMediaMetadataChange(ActiveSessionRecord.this, metadata);
        }
    }
}
