package com.android.wm.shell.util;

import static android.view.WindowManager.TRANSIT_CLOSE;
import static android.view.WindowManager.TRANSIT_TO_BACK;

import android.app.ActivityManager;
import android.util.SparseBooleanArray;
import android.window.TransitionInfo;

/**
 * Helpers for reading the changes of a shell transition.
 */
public class TransitionUtil {

    /** True for the modes that take a window away: close and to-back. */
    public static boolean isClosingType(int mode) {
        return mode == TRANSIT_CLOSE || mode == TRANSIT_TO_BACK;
    }

    /**
     * Accepts the changes of leaf tasks: tasks that have no child task in the same transition.
     * Feed it the changes in order, children before parents as the shell lists them; it remembers
     * the parents it has seen.
     */
    public static class LeafTaskFilter {
        private final SparseBooleanArray mChildTaskTargets = new SparseBooleanArray();

        public boolean test(TransitionInfo.Change change) {
            final ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
            // Only tasks count.
            if (taskInfo == null) {
                return false;
            }
            // A parent seen through one of its children is not a leaf.
            if (mChildTaskTargets.get(taskInfo.taskId)) {
                return false;
            }
            if (taskInfo.parentTaskId != -1) {
                mChildTaskTargets.put(taskInfo.parentTaskId, true);
            }
            return true;
        }
    }
}
