/*
 * Stand-in for the animation-markup library's MusicController, the music element that shows and
 * controls the top media session. With no markup engine here it only keeps the MediaController of
 * the session it was last given; playback and metadata updates have nothing to redraw.
 */
package com.miui.maml.elements;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;

import com.miui.maml.music.ActiveSessionRecord;

public class MusicController {
    private volatile MediaController mMediaController;

    /** A null record means there is no active session any more. */
    public void updateAudioSession(ActiveSessionRecord record) {
        mMediaController = record == null ? null : record.getMediaController();
    }

    public MediaController getMediaController() {
        return mMediaController;
    }

    public void onPlaybackStateChanged(PlaybackState state) {
    }

    public void onClientMetadataUpdate(ActiveSessionRecord record, MediaMetadata metadata) {
    }
}
