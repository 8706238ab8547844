package com.miui.fliphome.recents.anim;

import android.os.SystemClock;
import android.view.Choreographer;

import java.util.ArrayList;

/**
 * Drives frame callbacks from the Choreographer of the calling thread. Frame times are in
 * nanoseconds. A callback keeps getting frames until it is removed, whatever it returns.
 */
public class AnimationHandler {
    private static final ThreadLocal<AnimationHandler> sHandler = new ThreadLocal<>();

    /** Called on every frame with the frame time in nanoseconds. */
    public interface AnimationFrameCallback {
        boolean doAnimationFrame(long frameTime);
    }

    private final ArrayList<AnimationFrameCallback> mCallbacks = new ArrayList<>();
    private final ArrayList<Long> mStartTimes = new ArrayList<>();
    private final Choreographer mChoreographer = Choreographer.getInstance();
    private final Choreographer.FrameCallback mFrameCallback = this::doFrame;
    private boolean mFramePosted;
    private boolean mListDirty;

    public static AnimationHandler getInstance() {
        AnimationHandler handler = sHandler.get();
        if (handler == null) {
            handler = new AnimationHandler();
            sHandler.set(handler);
        }
        return handler;
    }

    /** Adds the callback once; it gets frames from delay milliseconds on. */
    public void addAnimationFrameCallback(AnimationFrameCallback callback, long delay) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
            mStartTimes.add(SystemClock.uptimeMillis() + Math.max(0, delay));
        }
        postFrame();
    }

    public void removeCallback(AnimationFrameCallback callback) {
        int index = mCallbacks.indexOf(callback);
        if (index >= 0) {
            // Cleared in place: removal may happen while a frame walks the list.
            mCallbacks.set(index, null);
            mListDirty = true;
        }
    }

    private void doFrame(long frameTimeNanos) {
        mFramePosted = false;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < mCallbacks.size(); i++) {
            AnimationFrameCallback callback = mCallbacks.get(i);
            if (callback != null && mStartTimes.get(i) <= now) {
                callback.doAnimationFrame(frameTimeNanos);
            }
        }
        if (mListDirty) {
            for (int i = mCallbacks.size() - 1; i >= 0; i--) {
                if (mCallbacks.get(i) == null) {
                    mCallbacks.remove(i);
                    mStartTimes.remove(i);
                }
            }
            mListDirty = false;
        }
        if (!mCallbacks.isEmpty()) {
            postFrame();
        }
    }

    private void postFrame() {
        if (!mFramePosted) {
            mFramePosted = true;
            mChoreographer.postFrameCallback(mFrameCallback);
        }
    }
}
