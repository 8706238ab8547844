/*
 * Puts two kinds of recents animation controller behind three calls: screenshot a task, route
 * input to the recents consumer, and finish. The shell's controller is called through raw binder
 * transactions and the window manager's controller is called directly. Each shell call writes the
 * interface token and then its arguments in the remote's order, transacts synchronously, and
 * rethrows any exception the remote reported. Every caught RemoteException or RuntimeException is
 * only logged. A controller built from null has both fields null, so every call does nothing and
 * screenshotTask returns null.
 */
package com.miui.fliphome.gesture.animation;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.window.TaskSnapshot;

import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.recents.system.ITaskSnapshot;
import com.android.systemui.shared.recents.system.TaskSnapshotManager;
import com.android.wm.shell.recents.IRecentsAnimationController;

/**
 * One facade over the recents animation controller, whether the shell's (U and later) or the
 * window manager's. The shell's controller is reached through its binder, with the same
 * transaction layout as the window manager's. Binder failures are logged and read as nothing
 * done.
 */
public class GestureAnimationControllerCompat {
    private static final String TAG = "GestureAnimationControllerCompat";

    private static final String SHELL_DESCRIPTOR = "com.android.wm.shell.recents.IRecentsAnimationController";
    /**
     * These codes follow the remote's method order and must match it; a wrong code would call a
     * different remote method.
     */
    private static final int TRANSACTION_screenshotTask = IBinder.FIRST_CALL_TRANSACTION;
    private static final int TRANSACTION_finish = IBinder.FIRST_CALL_TRANSACTION + 2;
    private static final int TRANSACTION_setInputConsumerEnabled = IBinder.FIRST_CALL_TRANSACTION + 3;

    private final IBinder mShellController;
    private final android.view.IRecentsAnimationController mController;

    public GestureAnimationControllerCompat(IRecentsAnimationController controller) {
        // Only the binder is kept, and shell calls use transact on it directly.
        mShellController = controller != null ? controller.asBinder() : null;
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
        TaskSnapshot snapshot = null;
        try {
            if (mShellController != null) {
                // This call does not go through transactShell because the reply has to be read
                // before the parcels are recycled.
                Parcel data = obtainShellData();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInt(taskId);
                    mShellController.transact(TRANSACTION_screenshotTask, data, reply, 0);
                    // Rethrows an exception that the remote side wrote, and the catch below logs
                    // it.
                    reply.readException();
                    // Reads the null marker the remote may write, so an absent snapshot gives
                    // null.
                    snapshot = reply.readTypedObject(TaskSnapshot.CREATOR);
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            } else if (mController != null) {
                snapshot = mController.screenshotTask(taskId);
            }
        } catch (RemoteException | RuntimeException e) {
            Log.e(TAG, "Failed to screenshot task " + taskId, e);
        }
        if (snapshot == null) {
            return null;
        }
        // Converts the platform snapshot into the thumbnail info and bitmap that ThumbnailData
        // holds.
        ITaskSnapshot taskSnapshot = TaskSnapshotManager.createTaskSnapshotCompatWithTaskSnapshot(snapshot);
        return new ThumbnailData(taskSnapshot.getTaskThumbnailInfo(), taskSnapshot.getBitmap());
    }

    /**
     * Lets the recents input consumer take the touches on the animating app.
     */
    public void setInputConsumerEnabled(boolean enabled) {
        try {
            if (mShellController != null) {
                Parcel data = obtainShellData();
                data.writeBoolean(enabled);
                transactShell(TRANSACTION_setInputConsumerEnabled, data);
            } else if (mController != null) {
                mController.setInputConsumerEnabled(enabled);
            }
        } catch (RemoteException | RuntimeException e) {
            Log.e(TAG, "Failed to set input consumer enabled", e);
        }
    }

    /**
     * Ends the transition: toHome leaves home on top, otherwise the app returns to the front.
     */
    public void finish(boolean toHome, boolean sendUserLeaveHint) {
        try {
            if (mShellController != null) {
                Parcel data = obtainShellData();
                // The write order must match the remote's read order: toHome, then
                // sendUserLeaveHint, then the callback binder.
                data.writeBoolean(toHome);
                data.writeBoolean(sendUserLeaveHint);
                // No finish callback.
                data.writeStrongBinder(null);
                transactShell(TRANSACTION_finish, data);
            } else if (mController != null) {
                mController.finish(toHome, sendUserLeaveHint, null);
            }
        } catch (RemoteException | RuntimeException e) {
            // A failed finish is only logged, so the caller cannot tell whether the transition
            // ended.
            Log.e(TAG, "Failed to finish recents animation", e);
        }
    }

    private Parcel obtainShellData() {
        Parcel data = Parcel.obtain();
        // The remote's enforceInterface rejects a parcel that lacks this token.
        data.writeInterfaceToken(SHELL_DESCRIPTOR);
        return data;
    }

    /**
     * Takes ownership of data and recycles it even when the call fails, so callers must not use it
     * afterwards.
     */
    private void transactShell(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 make the call synchronous: it blocks until the remote returns.
            mShellController.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
