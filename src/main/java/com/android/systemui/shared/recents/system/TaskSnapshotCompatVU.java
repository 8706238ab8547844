/*
 * Extends the snapshot wrapper with a flag read from the snapshot's mIsNothing field, copied into
 * each TaskThumbnailInfo it returns. It keeps its own log tag, which subclasses replace through
 * initLogTag. Its static getTaskSnapshotInstance asks for the snapshot with a three-argument
 * getTaskSnapshot call.
 */
package com.android.systemui.shared.recents.system;

import android.app.IActivityTaskManager;
import android.util.Log;

import com.android.systemui.shared.recents.model.TaskThumbnailInfo;
import com.miui.fliphome.utils.ReflectUtils;

import miui.app.ActivityTaskManagerExpose;

public class TaskSnapshotCompatVU extends TaskSnapshotCompatVS implements ITaskSnapshot {
    protected String TAG = "FlipHome_TaskSnapshotCompatVU";
    /**
     * Set once in the constructor; false whenever the field cannot be read.
     */
    private boolean mIsSnapshotInvalidate = false;

    public TaskSnapshotCompatVU(Object taskSnapshot) {
        super(taskSnapshot);
        // Runs after the superclass constructor, so mTaskSnapshot and mTaskSnapshotClazz are set
        // before the field is read and the logs use the overridden tag.
        initLogTag();
        mIsSnapshotInvalidate = getIsSnapshotInvalidateFromTaskSnapshot();

    }

    protected void initLogTag() {
        TAG = "TaskSnapshotCompatVU";
    }

    /**
     * A null snapshot, a missing class or an unreadable field all yield false.
     */
    private boolean getIsSnapshotInvalidateFromTaskSnapshot() {
        if (mTaskSnapshot == null || mTaskSnapshotClazz == null) {
            Log.d(TAG, "getIsInvalidateFromTaskSnapshot, return, mTaskSnapshot=" + mTaskSnapshot
                    + ", mTaskSnapshotClazz=" + mTaskSnapshotClazz);
            return false;
        }
        Boolean isInvalidate = (Boolean) ReflectUtils.getObjectField(mTaskSnapshotClazz, mTaskSnapshot,
                "mIsNothing", boolean.class);
        if (isInvalidate == null) {
            Log.d(TAG, "getIsInvalidateFromTaskSnapshot, don't find method");
            return false;
        } else {
            Log.d(TAG, "getIsInvalidateFromTaskSnapshot, isInvalidate=" + isInvalidate);
            return isInvalidate;
        }
    }

    @Override
    public TaskThumbnailInfo getTaskThumbnailInfo() {
        // The flag is added only when the superclass produced info, so a null result stays null.
        TaskThumbnailInfo thumbnail = super.getTaskThumbnailInfo();
        if (thumbnail != null) {
            thumbnail.isSnapshotInvalidate = mIsSnapshotInvalidate;
        }
        return thumbnail;
    }

    /**
     * Hides the superclass method rather than overriding it, passes false for both flags, and
     * swallows exceptions silently.
     */
    public static Object getTaskSnapshotInstance(int taskId) {
        Class<?> taskSnapshotClazz = ReflectUtils.getClass("android.window.TaskSnapshot");
        if (taskSnapshotClazz == null) {
            return null;
        }
        try {
            Object obj = ActivityTaskManagerExpose.getService().unbox();
            Object objectT = ReflectUtils.invokeObject(IActivityTaskManager.class, obj, "getTaskSnapshot",
                    taskSnapshotClazz, new Class[] {int.class, boolean.class, boolean.class}, new Object[] {taskId, false, false});
            return objectT;
        } catch (Exception e) {
        }
        return null;
    }


}
