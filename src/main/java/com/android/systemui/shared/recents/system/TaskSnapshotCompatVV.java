/*
 * Keeps the mIsNothing flag of its parent but changes the log tag and uses the two-argument
 * getTaskSnapshot call. It adds no other behavior.
 */
package com.android.systemui.shared.recents.system;

import android.app.IActivityTaskManager;

import com.miui.fliphome.utils.ReflectUtils;

import miui.app.ActivityTaskManagerExpose;

public class TaskSnapshotCompatVV extends TaskSnapshotCompatVU implements ITaskSnapshot {

    public TaskSnapshotCompatVV(Object taskSnapshot) {
        super(taskSnapshot);
    }

    @Override
    protected void initLogTag() {
        TAG = "FlipHome_TaskSnapshotCompatVV";
    }

    /**
     * Hides the parent's static method, calling getTaskSnapshot(int, boolean) with false and
     * returning null on any exception.
     */
    public static Object getTaskSnapshotInstance(int taskId) {
        Class<?> taskSnapshotClazz = ReflectUtils.getClass("android.window.TaskSnapshot");
        if (taskSnapshotClazz == null) {
            return null;
        }
        try {
            Object obj = ActivityTaskManagerExpose.getService().unbox();
            Object objectT = ReflectUtils.invokeObject(IActivityTaskManager.class, obj, "getTaskSnapshot",
                    taskSnapshotClazz, new Class[] {int.class, boolean.class}, new Object[] {taskId, false});
            return objectT;
        } catch (Exception e) {
        }
        return null;
    }
}
