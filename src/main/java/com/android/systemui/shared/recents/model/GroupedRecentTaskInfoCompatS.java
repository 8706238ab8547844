package com.android.systemui.shared.recents.model;

import android.app.ActivityManager;

/**
 * A recent task as the activity task manager reports it before Android T: always a single task.
 */
public class GroupedRecentTaskInfoCompatS extends GroupedRecentTaskInfoCompat {

    public GroupedRecentTaskInfoCompatS(ActivityManager.RecentTaskInfo taskInfo) {
        super(taskInfo, null, null);
    }
}
