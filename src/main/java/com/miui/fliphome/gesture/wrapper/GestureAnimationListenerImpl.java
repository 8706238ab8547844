package com.miui.fliphome.gesture.wrapper;

import android.graphics.Rect;

import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.miui.fliphome.gesture.animation.GestureAnimationControllerCompat;
import com.miui.fliphome.gesture.animation.GestureAnimationListener;
import com.miui.fliphome.gesture.service.TouchInteractionService;
import com.miui.fliphome.recents.util.RemoteAnimationTargetSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one recents transition: the controller and the closing app targets the shell hands over,
 * and tells its window animation listeners on the main thread when it starts or is canceled.
 */
public class GestureAnimationListenerImpl implements GestureAnimationListener {

    public interface WindowAnimationListener {
        void onGestureAnimationStart(GestureAnimationListenerImpl listener);

        void onGestureAnimationCanceled();
    }

    /** Mode of the app targets in a recents transition: the apps are closing. */
    private static final int MODE_CLOSING = 1;

    private final List<WindowAnimationListener> mListeners = new ArrayList<>();
    private GestureAnimationControllerCompat mController;
    private RemoteAnimationTargetSet mTargetSet;

    /** Set by the listener once it has taken over the started transition. */
    public boolean mIsAnimationStart;

    public void addListener(WindowAnimationListener listener) {
        mListeners.add(listener);
    }

    public void setIsStart(boolean isStart) {
        mIsAnimationStart = isStart;
    }

    @Override
    public void onAnimationStart(GestureAnimationControllerCompat controller,
            RemoteAnimationTargetCompat[] apps, Rect homeContentInsets, Rect minimizedHomeBounds) {
        RemoteAnimationTargetSet targetSet = new RemoteAnimationTargetSet(apps, MODE_CLOSING);
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            mController = controller;
            mTargetSet = targetSet;
            for (WindowAnimationListener listener : new ArrayList<>(mListeners)) {
                listener.onGestureAnimationStart(this);
            }
        });
    }

    @Override
    public void onAnimationCanceled(boolean hasSnapshots) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            for (WindowAnimationListener listener : new ArrayList<>(mListeners)) {
                listener.onGestureAnimationCanceled();
            }
        });
    }

    public RemoteAnimationTargetSet getTargetSet() {
        return mTargetSet;
    }

    /**
     * The app target of the task, or null before the start or when the task is not animating.
     */
    public RemoteAnimationTargetCompat findRemoteAnimationTargetCompat(int taskId) {
        if (mTargetSet == null || mTargetSet.apps == null) {
            return null;
        }
        for (RemoteAnimationTargetCompat target : mTargetSet.apps) {
            if (target.taskId == taskId) {
                return target;
            }
        }
        return null;
    }

    public ThumbnailData screenshotTask(int taskId) {
        return mController != null ? mController.screenshotTask(taskId) : null;
    }

    public void enableInputConsumer() {
        if (mController != null) {
            mController.setInputConsumerEnabled(true);
        }
    }

    public void finishController(boolean toHome, boolean sendUserLeaveHint) {
        // The transition ends here, so the next gesture may start a new one.
        mIsAnimationStart = false;
        if (mController != null) {
            mController.finish(toHome, sendUserLeaveHint);
        }
    }
}
