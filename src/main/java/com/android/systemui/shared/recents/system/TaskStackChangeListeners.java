package com.android.systemui.shared.recents.system;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.TaskStackListener;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.window.TaskSnapshot;

import com.android.systemui.shared.recents.model.TaskThumbnailInfo;
import com.android.systemui.shared.recents.model.ThumbnailData;

import java.util.ArrayList;
import java.util.List;

/**
 * One system task stack listener that fans the events out to the registered
 * TaskStackChangeListeners. It registers with the activity task manager when the first listener
 * arrives and unregisters after the last one leaves.
 */
public class TaskStackChangeListeners extends TaskStackListener {
    private static final String TAG = "TaskStackChangeListeners";

    private final Handler mHandler;
    private final List<TaskStackChangeListener> mListeners = new ArrayList<>();
    private boolean mRegistered;

    /** Makes no binder call, so it is safe during class initialisation. */
    public TaskStackChangeListeners(Looper looper) {
        mHandler = new Handler(looper);
    }

    public void registerTaskStackListener(TaskStackChangeListener listener) {
        synchronized (mListeners) {
            if (mListeners.contains(listener)) {
                return;
            }
            mListeners.add(listener);
            if (!mRegistered) {
                try {
                    ActivityTaskManager.getService().registerTaskStackListener(this);
                    mRegistered = true;
                } catch (Exception e) {
                    Log.w(TAG, "Failed to call registerTaskStackListener", e);
                }
            }
        }
    }

    public void unregisterTaskStackListener(TaskStackChangeListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
            if (mListeners.isEmpty() && mRegistered) {
                try {
                    ActivityTaskManager.getService().unregisterTaskStackListener(this);
                } catch (Exception e) {
                    Log.w(TAG, "Failed to call unregisterTaskStackListener", e);
                }
                mRegistered = false;
            }
        }
    }

    private List<TaskStackChangeListener> copyListeners() {
        synchronized (mListeners) {
            return new ArrayList<>(mListeners);
        }
    }

    @Override
    public void onTaskStackChanged() {
        // Delivered on this binder thread, as the Background name says.
        for (TaskStackChangeListener listener : copyListeners()) {
            listener.onTaskStackChangedBackground();
        }
    }

    @Override
    public void onTaskDisplayChanged(int taskId, int newDisplayId) {
        mHandler.post(() -> {
            for (TaskStackChangeListener listener : copyListeners()) {
                listener.onTaskDisplayChanged();
            }
        });
    }

    @Override
    public void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo) {
        mHandler.post(() -> {
            for (TaskStackChangeListener listener : copyListeners()) {
                listener.onTaskDescriptionChanged(taskInfo);
            }
        });
    }

    @Override
    public void onTaskSnapshotChanged(int taskId, TaskSnapshot snapshot) {
        // Wrapped here, before the binder call returns and the snapshot may be recycled.
        ITaskSnapshot compat = TaskSnapshotManager.createTaskSnapshotCompatWithTaskSnapshot(snapshot);
        // The info is read first, since getBitmap releases the snapshot buffer.
        TaskThumbnailInfo info = compat.getTaskThumbnailInfo();
        ThumbnailData data = new ThumbnailData(info, compat.getBitmap());
        mHandler.post(() -> {
            for (TaskStackChangeListener listener : copyListeners()) {
                listener.onTaskSnapshotChanged(taskId, data);
            }
        });
    }
}
