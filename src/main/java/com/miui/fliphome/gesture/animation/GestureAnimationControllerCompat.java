package com.miui.fliphome.gesture.animation;

import android.os.RemoteException;
import android.util.Log;

import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.recents.system.ITaskSnapshot;
import com.android.systemui.shared.recents.system.TaskSnapshotManager;
import com.android.wm.shell.recents.IRecentsAnimationController;

/**
 * One facade over the recents animation controller, whether the shell's (U and later) or the
 * window manager's. Binder failures are logged and read as nothing done.
 */
public class GestureAnimationControllerCompat {
    private static final String TAG = "GestureAnimationControllerCompat";

    private final IRecentsAnimationController mShellController;
    private final android.view.IRecentsAnimationController mController;

    public GestureAnimationControllerCompat(IRecentsAnimationController controller) {
        mShellController = controller;
        mController = null;
    }

    public GestureAnimationControllerCompat(android.view.IRecentsAnimationController controller) {
        mShellController = null;
        mController = controller;
    }

    /**
     * The task's current window content, or null.
     */
    public ThumbnailData screenshotTask(int taskId) {
        Object snapshot = null;
        try {
            snapshot = mShellController != null ? mShellController.screenshotTask(taskId)
                    : mController != null ? mController.screenshotTask(taskId) : null;
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to screenshot task " + taskId, e);
        }
        if (snapshot == null) {
            return null;
        }
        ITaskSnapshot taskSnapshot = TaskSnapshotManager.createTaskSnapshotCompatWithTaskSnapshot(snapshot);
        return new ThumbnailData(taskSnapshot.getTaskThumbnailInfo(), taskSnapshot.getBitmap());
    }

    /**
     * Lets the recents input consumer take the touches on the animating app.
     */
    public void setInputConsumerEnabled(boolean enabled) {
        try {
            if (mShellController != null) {
                mShellController.setInputConsumerEnabled(enabled);
            } else if (mController != null) {
                mController.setInputConsumerEnabled(enabled);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to set input consumer enabled", e);
        }
    }

    /**
     * Ends the transition: toHome leaves home on top, otherwise the app returns to the front.
     */
    public void finish(boolean toHome, boolean sendUserLeaveHint) {
        try {
            if (mShellController != null) {
                mShellController.finish(toHome, sendUserLeaveHint, null);
            } else if (mController != null) {
                mController.finish(toHome, sendUserLeaveHint, null);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to finish recents animation", e);
        }
    }
}
