/*
 * Stand-in for the animation-markup library's ActiveSessionRecordStack: the active media sessions,
 * top first. A session that starts playing moves to the top, so the top is the one that played
 * last; a new session goes on top only if it is already playing. Callers lock around every use.
 */
package com.miui.maml.music;

import android.media.session.MediaController;
import android.media.session.PlaybackState;

import java.util.ArrayList;
import java.util.Iterator;

public class ActiveSessionRecordStack implements Iterable<ActiveSessionRecord> {
    private final ArrayList<ActiveSessionRecord> mRecords = new ArrayList<>();

    public boolean isEmpty() {
        return mRecords.isEmpty();
    }

    public ActiveSessionRecord getTopAudioSession() {
        return mRecords.isEmpty() ? null : mRecords.get(0);
    }

    /** Matches on the session token, as the manager's diff does. */
    public ActiveSessionRecord findByMediaController(MediaController controller) {
        for (ActiveSessionRecord record : mRecords) {
            if (record.getMediaController().getSessionToken().equals(controller.getSessionToken())) {
                return record;
            }
        }
        return null;
    }

    public void add(ActiveSessionRecord record) {
        if (record.getPlaybackState() == PlaybackState.STATE_PLAYING) {
            mRecords.add(0, record);
        } else {
            mRecords.add(record);
        }
    }

    public void remove(ActiveSessionRecord record) {
        mRecords.remove(record);
    }

    /** Returns true when the change put another record on top. */
    public boolean onPlaybackStateChange(ActiveSessionRecord record, int state) {
        ActiveSessionRecord oldTop = getTopAudioSession();
        if (state == PlaybackState.STATE_PLAYING && mRecords.remove(record)) {
            mRecords.add(0, record);
        }
        return getTopAudioSession() != oldTop;
    }

    @Override
    public Iterator<ActiveSessionRecord> iterator() {
        return mRecords.iterator();
    }
}
