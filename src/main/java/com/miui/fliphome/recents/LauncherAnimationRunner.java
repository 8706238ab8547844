package com.miui.fliphome.recents;

import android.os.Handler;
import android.os.Message;

import com.android.systemui.shared.recents.system.RemoteAnimationRunnerCompat;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;

/**
 * A remote animation runner whose animation is built on the given handler's thread. The system's
 * finish callback is handed over as an AnimationResult; a new start or a cancel finishes the
 * previous one.
 */
public abstract class LauncherAnimationRunner implements RemoteAnimationRunnerCompat {
    private final Handler mHandler;
    private final boolean mStartAtFrontOfQueue;
    private AnimationResult mAnimationResult;

    public LauncherAnimationRunner(Handler handler, boolean startAtFrontOfQueue) {
        mHandler = handler;
        mStartAtFrontOfQueue = startAtFrontOfQueue;
    }

    @Override
    public void onAnimationStart(int transit, RemoteAnimationTargetCompat[] appTargets,
            RemoteAnimationTargetCompat[] wallpaperTargets, RemoteAnimationTargetCompat[] nonAppTargets,
            Runnable finishedCallback) {
        Runnable r = () -> {
            finishExistingAnimation();
            mAnimationResult = new AnimationResult(finishedCallback);
            onCreateAnimation(transit, appTargets, wallpaperTargets, nonAppTargets, mAnimationResult);
        };
        if (mStartAtFrontOfQueue) {
            Message msg = Message.obtain(mHandler, r);
            msg.setAsynchronous(true);
            mHandler.sendMessageAtFrontOfQueue(msg);
        } else {
            postAsyncCallback(mHandler, r);
        }
    }

    @Override
    public void onAnimationCancelled() {
        postAsyncCallback(mHandler, this::finishExistingAnimation);
    }

    /** Builds and starts the animation; result.finish() must be called when it is done. */
    public abstract void onCreateAnimation(int transit, RemoteAnimationTargetCompat[] appTargets,
            RemoteAnimationTargetCompat[] wallpaperTargets, RemoteAnimationTargetCompat[] nonAppTargets,
            AnimationResult result);

    /** Posts r as an asynchronous message, so it is not held back by a sync barrier. */
    public static void postAsyncCallback(Handler handler, Runnable r) {
        Message msg = Message.obtain(handler, r);
        msg.setAsynchronous(true);
        handler.sendMessage(msg);
    }

    private void finishExistingAnimation() {
        if (mAnimationResult != null) {
            mAnimationResult.finish();
            mAnimationResult = null;
        }
    }

    /** Tells the system, once, that the animation is over. */
    public static final class AnimationResult {
        private final Runnable mFinishRunnable;
        private boolean mFinished;

        private AnimationResult(Runnable finishRunnable) {
            mFinishRunnable = finishRunnable;
        }

        public synchronized void finish() {
            if (!mFinished) {
                mFinished = true;
                if (mFinishRunnable != null) {
                    mFinishRunnable.run();
                }
            }
        }
    }
}
