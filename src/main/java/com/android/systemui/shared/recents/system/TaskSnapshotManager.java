/*
 * Builds every task snapshot wrapper as TaskSnapshotCompatVV, either from a task key or from a
 * snapshot object already at hand.
 */
package com.android.systemui.shared.recents.system;

import com.android.systemui.shared.recents.model.Task;

public class TaskSnapshotManager {
    /**
     * A null snapshot still yields a wrapper, whose bitmap and thumbnail getters return null; a
     * null taskKey throws.
     */
    public static ITaskSnapshot createTaskSnapshotCompatWithTaskKey(Task.TaskKey taskKey) {
        return  createTaskSnapshotCompatWithTaskSnapshot(getTaskSnapshotInstance(taskKey));
    }
    public static ITaskSnapshot createTaskSnapshotCompatWithTaskSnapshot(Object taskSnapshot) {
        return new TaskSnapshotCompatVV(taskSnapshot);
    }
    private static Object getTaskSnapshotInstance(Task.TaskKey taskKey) {
        return TaskSnapshotCompatVV.getTaskSnapshotInstance(taskKey.id);
    }

}
