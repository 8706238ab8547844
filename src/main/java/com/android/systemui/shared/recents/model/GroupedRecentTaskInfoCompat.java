/*
 * Holds up to two task infos and their split bounds for one recents entry, and answers id, user
 * and exclusion queries from them. Subclasses only decide what goes into the constructor; every
 * accessor here works from the stored fields. An entry counts as a pair only when both infos are
 * non-null. Otherwise the primary and second accessors return null, and the shared helpers turn
 * null into -1.
 */
package com.android.systemui.shared.recents.model;

import android.app.TaskInfo;
import android.content.Intent;

import com.android.wm.shell.util.StagedSplitBounds;

/**
 * One recents entry: a single task (the main task) or a split pair, whose halves are the primary
 * and the second task. Ids and users of absent tasks are -1.
 */
public abstract class GroupedRecentTaskInfoCompat {
    protected final TaskInfo mTaskInfo1;
    protected final TaskInfo mTaskInfo2;
    protected final StagedSplitBounds mSplitBounds;

    protected GroupedRecentTaskInfoCompat(TaskInfo taskInfo1, TaskInfo taskInfo2, StagedSplitBounds splitBounds) {
        mTaskInfo1 = taskInfo1;
        mTaskInfo2 = taskInfo2;
        mSplitBounds = splitBounds;
    }

    public boolean hasMultipleTasks() {
        return mTaskInfo1 != null && mTaskInfo2 != null;
    }

    public StagedSplitBounds getSplitBounds() {
        return mSplitBounds;
    }

    public TaskInfo getMainTaskInfo() {
        return mTaskInfo1;
    }

    /**
     * A single task yields null here even though mTaskInfo1 is set; it is reached through
     * getMainTaskInfo instead.
     */
    public TaskInfo getPrimaryTaskInfo() {
        return hasMultipleTasks() ? mTaskInfo1 : null;
    }

    public TaskInfo getSecondTaskInfo() {
        return hasMultipleTasks() ? mTaskInfo2 : null;
    }

    public int getMainTaskId() {
        return taskId(getMainTaskInfo());
    }

    public int getPrimaryTaskId() {
        return taskId(getPrimaryTaskInfo());
    }

    public int getSecondTaskId() {
        return taskId(getSecondTaskInfo());
    }

    public int getMainUserId() {
        return userId(getMainTaskInfo());
    }

    public int getPrimaryUserId() {
        return userId(getPrimaryTaskInfo());
    }

    public int getSecondUserId() {
        return userId(getSecondTaskInfo());
    }

    /** True when any task of the entry was started with FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS. */
    public boolean isExcludedFromRecents() {
        // Reads both fields directly, not through the pair accessors, so a lone info in either
        // slot is still checked.
        return isExcluded(mTaskInfo1) || isExcluded(mTaskInfo2);
    }

    private static boolean isExcluded(TaskInfo info) {
        // A null info or a null base intent counts as not excluded.
        return info != null && info.baseIntent != null
                && (info.baseIntent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0;
    }

    private static int taskId(TaskInfo info) {
        return info != null ? info.taskId : -1;
    }

    private static int userId(TaskInfo info) {
        return info != null ? info.userId : -1;
    }
}
