package com.android.systemui.shared.recents.model;

import android.app.TaskInfo;

import com.android.wm.shell.util.GroupedRecentTaskInfo;

/**
 * A recents entry from Android T on: one task, or a group from the shell, which may be a split
 * pair.
 */
public class GroupedRecentTaskInfoCompatT extends GroupedRecentTaskInfoCompat {

    public GroupedRecentTaskInfoCompatT(TaskInfo taskInfo) {
        super(taskInfo, null, null);
    }

    public GroupedRecentTaskInfoCompatT(GroupedRecentTaskInfo group) {
        super(group.getTaskInfo1(), group.getTaskInfo2(), group.getSplitBounds());
    }
}
