package com.android.systemui.shared.recents.model;

import android.graphics.Rect;

/**
 * Describes a task snapshot bitmap: the buffer size, how the task was laid out when it was taken,
 * and the scale from task to buffer.
 */
public class TaskThumbnailInfo {
    public int taskWidth;
    public int taskHeight;
    /** Configuration orientation; 2 is landscape. */
    public int screenOrientation;
    /** Content insets of the task window, in task pixels; may be null. */
    public Rect insets;
    /** Display rotation, 0..3 quarter turns. */
    public int rotation;
    public int appearance;
    /** Buffer height divided by task height. */
    public float scale = 1f;
    /** Windowing mode of the task; 4 is split, 5 is freeform. */
    public int mWindowMod;
    public boolean isSnapshotInvalidate;

    public TaskThumbnailInfo() {
    }

    @Override
    public String toString() {
        return "TaskThumbnailInfo{" + taskWidth + "x" + taskHeight + " orientation=" + screenOrientation
                + " insets=" + insets + " rotation=" + rotation + " scale=" + scale
                + " windowMode=" + mWindowMod + " invalidate=" + isSnapshotInvalidate + "}";
    }
}
