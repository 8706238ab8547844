/*
 * Wraps a task snapshot object fetched by reflection from the activity task manager and turns it
 * into a Bitmap or a TaskThumbnailInfo. The constructor pulls the snapshot's HardwareBuffer, and
 * both getters return null without it. getBitmap consumes that buffer by closing it, so
 * getTaskThumbnailInfo, which needs an open buffer, must be called first on the same instance. All
 * instances share a one-entry static cache of the last bitmap, keyed by snapshot id and turned on
 * and off by startCache and stopCache.
 */
package com.android.systemui.shared.recents.system;

import android.app.IActivityTaskManager;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.GraphicBuffer;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.util.Log;
import android.util.LruCache;

import com.android.systemui.shared.recents.model.TaskThumbnailInfo;
import com.android.systemui.shared.recents.utilities.ReflectUtils;

import miui.app.ActivityTaskManagerExpose;

public class TaskSnapshotCompatVS implements ITaskSnapshot {
    private static final String TAG = "FlipHome_TaskSnapshotCompatVS";

    /**
     * Null when no snapshot was found; mTaskSnapshotClazz is null also when the snapshot class
     * cannot be loaded.
     */
    protected Object mTaskSnapshot;
    protected Class<?> mTaskSnapshotClazz;
    protected int mTaskId;
    /**
     * Owned by this instance and closed by getBitmap on every path that reaches the cache check.
     */
    private HardwareBuffer mHardwareBuffer;

    public TaskSnapshotCompatVS(Object taskSnapshot) {
        mTaskSnapshot = taskSnapshot;
        if (mTaskSnapshot == null) {
            return;
        }
        mTaskSnapshotClazz = ReflectUtils.getClass("android.window.TaskSnapshot");
        if (mTaskSnapshotClazz == null) {
            return;
        }
        mHardwareBuffer = (HardwareBuffer) ReflectUtils.invokeObject(mTaskSnapshotClazz, mTaskSnapshot,
                "getHardwareBuffer", GraphicBuffer.class);
        // mTaskId is still 0 here even when built through create, which sets it only after
        // construction.
        Log.d(TAG, "getHardwareBuffer "+mHardwareBuffer+" mTaskId "+mTaskId);
    }

    /**
     * Fetches the snapshot for taskId, wraps it, and records taskId; a failed fetch still returns
     * a wrapper whose getters return null.
     */
    public static ITaskSnapshot create(int taskId) {
        TaskSnapshotCompatVS taskSnapshotCompatVS =  new TaskSnapshotCompatVS(getTaskSnapshotInstance(taskId));
        taskSnapshotCompatVS.mTaskId = taskId;
        return taskSnapshotCompatVS;
    }
    /**
     * Calls getTaskSnapshot(int, boolean) with false as the flag; any exception is logged and
     * turned into null.
     */
    private static Object getTaskSnapshotInstance(int taskId) {
        Class<?> taskSnapshotClazz = ReflectUtils.getClass("android.window.TaskSnapshot");
        Log.d(TAG, "getTaskSnapshotInstance taskSnapshotClazz" + taskSnapshotClazz + " taskKeyId " + taskId);
        if (taskSnapshotClazz == null) {
            return null;
        }
        try {
            Object obj = ActivityTaskManagerExpose.getService().unbox();
            Object objectT = ReflectUtils.invokeObject(IActivityTaskManager.class, obj, "getTaskSnapshot",
                    taskSnapshotClazz, new Class[] {int.class, boolean.class}, new Object[] {taskId, false});
            Log.d(TAG, "getTaskSnapshot " + objectT + " taskKeyId " + taskId);
            return objectT;
        } catch (Exception e) {
            Log.d(TAG, "getTaskSnapshot exception: " + e + " taskKeyId " + taskId);
        }
        return null;
    }


    /**
     * Holds at most one bitmap, always under key 0; sCurrentId is the snapshot id of that bitmap.
     */
    private static final LruCache<Integer,Bitmap> sLruCache = new LruCache<>(1);
    private static long sCurrentId;
    private static boolean sIsStartCache = true;
    @Override
    public Bitmap getBitmap() {
        if (mHardwareBuffer == null) {
            return null;
        }
        Long id = (Long) ReflectUtils.invokeObject(mTaskSnapshotClazz, mTaskSnapshot, "getId"
                , long.class);
        // A missing getId result becomes 0, and id 0 never hits the cache.
        long idNow = id!=null? id: 0;
        // Cache hit: another instance already wrapped the snapshot with this id, so this buffer is
        // closed and the shared bitmap is returned. For example, after a bitmap for id 42 is
        // stored, a new wrapper for id 42 gets that bitmap.
        if (sIsStartCache && idNow != 0 && idNow == sCurrentId) {
            mHardwareBuffer.close();
            return sLruCache.get(0);
        }
        ColorSpace colorSpace = (ColorSpace) ReflectUtils.invokeObject(mTaskSnapshotClazz, mTaskSnapshot, "getColorSpace"
                , ColorSpace.class);
        try {
            // try-with-resources closes the buffer after wrapping, or on an exception, and the
            // catch then returns null.
            try (HardwareBuffer hardwareBuffer = mHardwareBuffer) {
                Bitmap bitmap = Bitmap.wrapHardwareBuffer(hardwareBuffer, colorSpace);
                if (sIsStartCache) {
                    sCurrentId = idNow;
                    sLruCache.put(0,bitmap);
                }
                return bitmap;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void startCache() {
        sIsStartCache = true;
    }
    /**
     * Setting sCurrentId to -1 means no id can match until a new bitmap is stored after
     * startCache.
     */
    public static void stopCache() {
        sLruCache.evictAll();
        sCurrentId = -1;
        sIsStartCache = false;
    }


    /**
     * Returns null once getBitmap has closed the buffer, so read the thumbnail info before the
     * bitmap.
     */
    @Override
    public TaskThumbnailInfo getTaskThumbnailInfo() {
        if (mTaskSnapshot == null || mHardwareBuffer == null || mHardwareBuffer.isClosed()) {
            return null;
        }

        TaskThumbnailInfo thumbnail = new TaskThumbnailInfo();
        thumbnail.taskWidth = mHardwareBuffer.getWidth();
        thumbnail.taskHeight = mHardwareBuffer.getHeight();
        thumbnail.screenOrientation = ReflectUtils.invokeObject(mTaskSnapshotClazz, mTaskSnapshot, "getOrientation",
                int.class, 0);
        thumbnail.insets = (Rect) ReflectUtils.invokeObject(mTaskSnapshotClazz, mTaskSnapshot, "getContentInsets", Rect.class);
        thumbnail.rotation = (Integer) ReflectUtils.invokeObject(mTaskSnapshotClazz, mTaskSnapshot, "getRotation", int.class);
        thumbnail.appearance = ReflectUtils.invokeObject(mTaskSnapshotClazz, mTaskSnapshot, "getAppearance", int.class, 0);
        final Point pt = (Point) ReflectUtils.invokeObject(mTaskSnapshotClazz, mTaskSnapshot, "getTaskSize", Point.class);
        // Scale is the buffer height over the task height, for example 1200 / 2400 = 0.5; a null
        // or zero-height size leaves scale unset.
        if (pt != null && pt.y != 0) {
            thumbnail.scale = (float) thumbnail.taskHeight / (float) pt.y;
        }
        thumbnail.mWindowMod = ReflectUtils.invokeObject(mTaskSnapshotClazz, mTaskSnapshot, "getWindowingMode", int.class, 0);
        return thumbnail;
    }
}
