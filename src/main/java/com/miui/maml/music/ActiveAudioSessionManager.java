/*
 * Tracks every active media session the system reports, keeping one record per session in a shared
 * stack, and tells a weakly held MusicController which session is on top. The constructor
 * registers a session-change listener and then loads the current sessions; each later change list
 * is diffed against the stack by session token, so removed sessions' records are released and new
 * ones are built with their package uid. Records call back on their own handler threads when
 * playback state or metadata changes, and the manager decides whether to push a new top session or
 * just forward the event. All stack access happens under mLock, and release() unregisters the
 * listener and releases every record.
 */
package com.miui.maml.music;

import android.content.pm.PackageManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.text.TextUtils;

import com.miui.maml.elements.MusicController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActiveAudioSessionManager {
    /**
     * Reached from the listener, from public queries and from each record's handler thread, so
     * every read and write is done while holding mLock.
     */
    private final ActiveSessionRecordStack mSessionRecordStack = new ActiveSessionRecordStack();
    private final Object mLock = new Object();
    /**
     * Held weakly so this manager does not keep the controller alive; once it is cleared, state
     * changes are still tracked but nothing is forwarded.
     */
    private final WeakReference<MusicController> mMusicControllerRef;
    private final PackageManager mPackageManager;
    private final MediaSessionManager mSessionManager;
    private final OnActiveSessionListener mSessionListener;

    public ActiveAudioSessionManager(PackageManager packageManager, MediaSessionManager mediaSessionManager, MusicController controller) {
        mMusicControllerRef = new WeakReference<MusicController>(controller);
        mPackageManager = packageManager;
        mSessionManager = mediaSessionManager;
        mSessionListener = new OnActiveSessionListener();
        // The listener is added before the first refresh, so a change that arrives between the two
        // is not lost.
        mediaSessionManager.addOnActiveSessionsChangedListener(mSessionListener, null);
        refreshFromMediaSessionService();
    }

    /**
     * Falls back to querying the service only when the stack is empty; the check and the read are
     * in separate lock sections so the service call runs without holding mLock, and the result can
     * still be null if no session exists.
     */
    public ActiveSessionRecord queryTopActiveSessionRecord() {
        boolean isEmpty;
        synchronized (mLock) {
            isEmpty = mSessionRecordStack.isEmpty();
        }
        if (isEmpty) {
            refreshFromMediaSessionService();
        }
        synchronized (mLock) {
            return mSessionRecordStack.getTopAudioSession();
        }
    }

    public void refreshFromMediaSessionService() {
        // Runs the service's current list through the same diff path the listener uses, so a
        // refresh and a change callback have identical effects.
        handleOnActiveSessionsChanged(mSessionManager.getActiveSessions(null));
    }

    public void release() {
        // Unregistering first stops new change lists from building records after this loop has
        // released the existing ones.
        mSessionManager.removeOnActiveSessionsChangedListener(mSessionListener);
        synchronized (mLock) {
            for (ActiveSessionRecord record : mSessionRecordStack) {
                record.release();
            }
        }
    }

    /**
     * Example: the stack holds sessions with tokens A and B and the new list has B and C, so A's
     * record is released and removed, a record for C is created, and the controller is told only
     * if the top package name differs afterwards.
     */
    private void handleOnActiveSessionsChanged(List<MediaController> mediaControllers) {
        boolean shouldUpdate = false;
        String topPackageNameBeforeChange;
        synchronized (mLock) {
            // Captured before any removal or addition so the top package can be compared once the
            // stack has been updated.
            ActiveSessionRecord topRecordBeforeChange = mSessionRecordStack.getTopAudioSession();
            if (topRecordBeforeChange == null) {
                topPackageNameBeforeChange = null;
            } else {
                topPackageNameBeforeChange = topRecordBeforeChange.getPackageName();
            }
            List<MediaController> toRemoves = new ArrayList<MediaController>();
            List<MediaController> toAdds = new ArrayList<MediaController>();
            diffExistLocked(mediaControllers, getMediaControllerLocked(), toRemoves, toAdds);
            ActiveSessionRecord toRemoveRecord;
            if (!toRemoves.isEmpty()) {
                for (MediaController entry : toRemoves) {
                    toRemoveRecord = mSessionRecordStack.findByMediaController(entry);
                    if (toRemoveRecord != null) {
                        toRemoveRecord.release();
                        mSessionRecordStack.remove(toRemoveRecord);
                    }
                }
                shouldUpdate = true;
            }
            if (!toAdds.isEmpty()) {
                for (MediaController mediaController : toAdds) {
                    String packageName = mediaController.getPackageName();
                    ActiveSessionRecord record = new ActiveSessionRecord(this, mediaController,
                            new AppMetaData(packageName, getUidByPackageName(packageName)));
                    mSessionRecordStack.add(record);
                }
                shouldUpdate = true;
            }
        }
        ActiveSessionRecord topRecord;
        synchronized (mLock) {
            topRecord = mSessionRecordStack.getTopAudioSession();
        }
        if (shouldUpdate) {
            // TextUtils.equals treats two nulls as equal, so going from no session to no session
            // counts as the same top package.
            boolean isSameTopPackage = TextUtils.equals(topPackageNameBeforeChange, topRecord == null ? null :
                    topRecord.getPackageName());
            synchronized (mLock) {
                MusicController mController = null;
                if (mMusicControllerRef != null) {
                    mController = mMusicControllerRef.get();
                }
                // A change that leaves the same package on top, such as one app replacing its own
                // session, does not trigger an update here.
                if (!isSameTopPackage) {
                    if (mController != null) {
                        mController.updateAudioSession(mSessionRecordStack.getTopAudioSession());
                    }
                }
            }
        }
    }

    /**
     * A null state is ignored; otherwise the stack is told the new state first, the controller
     * gets the new top session when the stack reports a change, and the raw state is forwarded
     * only if this record is the top one after that reordering.
     */
    void onActiveSessionPlaybackStateChange(ActiveSessionRecord record, PlaybackState state) {
        if (state != null) {
            int playState = state.getState();
            synchronized (mLock) {
                boolean playStateChanged = mSessionRecordStack.onPlaybackStateChange(record, playState);
                MusicController musicController = null;
                if (mMusicControllerRef != null) {
                    musicController = mMusicControllerRef.get();
                }
                if (musicController == null) {
                } else {
                    if (playStateChanged) {
                        musicController.updateAudioSession(mSessionRecordStack.getTopAudioSession());
                    }
                    if (record == mSessionRecordStack.getTopAudioSession()) {
                        musicController.onPlaybackStateChanged(state);
                    }
                }
            }
        }
    }

    /**
     * If this record is on top and the controller already holds this very MediaController
     * instance, only the metadata is forwarded; in every other case, including metadata from a
     * record that is not on top, the controller is handed the current top session again.
     */
    void onActiveSessionMediaMetadataChange(ActiveSessionRecord record,
            MediaMetadata metadata) {
        synchronized (mLock) {
            ActiveSessionRecord topRecord = mSessionRecordStack.getTopAudioSession();
            boolean needUpdate = true;
            MusicController musicController = null;
            if (mMusicControllerRef != null) {
                musicController = mMusicControllerRef.get();
            }
            if (musicController == null) {
            } else {
                if (topRecord == record) {
                    MediaController topSessionController = musicController
                            .getMediaController();
                    if (topSessionController != null
                            && topSessionController == record.getMediaController()) {
                        needUpdate = false;
                    }
                }
                if (needUpdate) {
                    musicController.updateAudioSession(mSessionRecordStack.getTopAudioSession());
                } else {
                    musicController.onClientMetadataUpdate(record, metadata);
                }
            }
        }
    }

    /**
     * Flag 0 asks for no extra lookup options; a missing package yields -1 instead of an
     * exception.
     */
    private int getUidByPackageName(String packageName) {
        try {
            return mPackageManager.getPackageUid(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Builds a fresh list from the stack each time; the caller must hold mLock because it iterates
     * the shared stack.
     */
    private List<MediaController> getMediaControllerLocked() {
        List<MediaController> result = new ArrayList<MediaController>();
        for (ActiveSessionRecord record : mSessionRecordStack) {
            result.add(record.getMediaController());
        }
        return result;
    }

    /**
     * Fills toAdds with controllers not yet in the stack and toRemoves with stack entries not in
     * the new list; a null list adds nothing and marks every existing controller for removal.
     */
    private void diffExistLocked(List<MediaController> controllers, List<MediaController> existControllers, List<MediaController> toRemoves, List<MediaController> toAdds) {
        if (controllers != null) {
            for (MediaController item : controllers) {
                if (!contains(existControllers, item)) {
                    toAdds.add(item);
                }
            }
        }
        for (MediaController item : existControllers) {
            if (!contains(controllers, item)) {
                toRemoves.add(item);
            }
        }
    }

    /**
     * Matches by session token rather than object identity, so a newly built controller for an
     * already tracked session counts as present.
     */
    private boolean contains(List<MediaController> controllers, MediaController controller) {
        if (controllers == null) {
            return false;
        }
        for (MediaController item : controllers) {
            if (item.getSessionToken().equals(controller.getSessionToken())) {
                return true;
            }
        }
        return false;
    }

    private final class OnActiveSessionListener implements MediaSessionManager.OnActiveSessionsChangedListener {
        private OnActiveSessionListener() {
        }

        public void onActiveSessionsChanged(List<MediaController> mediaControllers) {
            handleOnActiveSessionsChanged(mediaControllers);
        }
    }
}
