package com.android.systemui.shared.recents.system;

import android.app.ActivityManager;

import com.android.systemui.shared.recents.model.ThumbnailData;

/**
 * Task stack events, delivered by TaskStackChangeListeners. Methods named Background run on a
 * binder thread; the others on the listeners' looper.
 */
public abstract class TaskStackChangeListener {

    public void onTaskStackChangedBackground() {
    }

    public void onTaskDisplayChanged() {
    }

    public void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo) {
    }

    public void onTaskSnapshotChanged(int taskId, ThumbnailData snapshot) {
    }
}
