/*
 * Process-wide holder, created lazily, through which separate components share recents animation
 * state. One side stores a RecentsAnimationListener, open and close RemoteAnimationRunnerCompat
 * objects and two Runnable callbacks; another side reads them back or triggers the callbacks. Each
 * setter replaces the previous value, and a flag records whether a recent animation is being
 * requested.
 */
package com.android.systemui.shared.recents.utilities;

import com.android.systemui.shared.recents.system.RecentsAnimationListener;
import com.android.systemui.shared.recents.system.RemoteAnimationRunnerCompat;

public class ConnectAnimHelper {

    /**
     * Stays null until the first getInstance call creates the single instance; every later call
     * returns that same object.
     */
    private static ConnectAnimHelper connectAnimHelper = null;

    private RecentsAnimationListener mRecentsAnimationListener;
    private RemoteAnimationRunnerCompat mCloseRunner;
    private RemoteAnimationRunnerCompat mOpenRunner;
    private Runnable mRunnable;
    private Runnable mStopRunningAnimRunnable;
    /**
     * False until a caller sets it; nothing in this class changes it on its own.
     */
    private boolean mIsRequestingAnimation = false;

    private ConnectAnimHelper() {
    }

    public static ConnectAnimHelper getInstance() {
        if (connectAnimHelper == null) {
            connectAnimHelper = new ConnectAnimHelper();
        }
        return connectAnimHelper;
    }

    public void setRecentsAnimationListener(RecentsAnimationListener listenerImpl) {
        mRecentsAnimationListener = listenerImpl;
    }

    public RecentsAnimationListener getRecentsAnimationListenerImpl() {
        return mRecentsAnimationListener;
    }

    public void setCloseAnimationRunnerCompat(RemoteAnimationRunnerCompat remoteAnimationRunner) {
        mCloseRunner = remoteAnimationRunner;
    }

    public RemoteAnimationRunnerCompat getCloseAnimationRunnerCompat() {
        return mCloseRunner;
    }

    public void setOpenAnimationRunnerCompat(RemoteAnimationRunnerCompat remoteAnimationRunner) {
        mOpenRunner = remoteAnimationRunner;
    }

    public RemoteAnimationRunnerCompat getOpenAnimationRunnerCompat() {
        return mOpenRunner;
    }

    public void setConnectAnimRunnable(Runnable runnable) {
        mRunnable = runnable;
    }

    /**
     * Runs the registered callback on the calling thread, or does nothing when none is set;
     * stopRunningAnim behaves the same way.
     */
    public void runConnectAnimRunnable() {
        if (mRunnable != null) {
            mRunnable.run();
        }
    }

    public boolean isRequestingRecentAnimation() {
        return mIsRequestingAnimation;
    }

    public void setRequestingAnimation(boolean b) {
        mIsRequestingAnimation = b;
    }

    public void stopRunningAnim() {
        if (mStopRunningAnimRunnable != null) {
            mStopRunningAnimRunnable.run();
        }
    }

    public void setStopRunningAnimRunnable(Runnable runnable) {
        mStopRunningAnimRunnable = runnable;
    }

}
