/*
 * Immutable message pairing a task id with its new bitmap and thumbnail info. The bitmap and info
 * references are kept as passed, with no copy, so a receiver shares them with the sender.
 */
package com.miui.fliphome.recents.messages;

import android.graphics.Bitmap;

import com.android.systemui.shared.recents.model.TaskThumbnailInfo;

/** A new snapshot of a task. */
public class TaskSnapshotChangedEvent {
    public final int taskId;
    public final Bitmap snapshot;
    public final TaskThumbnailInfo taskThumbnailInfo;

    public TaskSnapshotChangedEvent(int taskId, Bitmap snapshot, TaskThumbnailInfo taskThumbnailInfo) {
        this.taskId = taskId;
        this.snapshot = snapshot;
        this.taskThumbnailInfo = taskThumbnailInfo;
    }
}
