/*
 * Helps the recents screen and full-screen gestures decide what the device and the platform
 * support. Several flags are computed once, when the class is loaded: they come from reflective
 * probes of platform helper classes, from the platform's configured recents component and from a
 * fixed set of device codenames. The public checks combine these flags with the current device
 * config, the task model and Settings.Global. lockOrUnlockApp is the only asynchronous path: it
 * changes an app's locked state on a parallel executor, then updates the Task and runs the
 * caller's callback.
 */
package com.miui.fliphome;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.system.ProcessManagerWrapper;
import com.miui.fliphome.gesture.wrapper.ActivityManagerWrapper;
import com.miui.fliphome.recents.RecentsModel;
import com.miui.fliphome.utils.AsyncTaskExecutorHelper;
import com.miui.fliphome.utils.DeviceConfig;
import com.miui.fliphome.utils.ReflectUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import miui.os.Build;

import miuix.device.DeviceUtils;

public class RecentsAndFSGestureUtils {
    private static final String TAG = "RecentsAndFSGestureUtils";
    // WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW
    private static final int WINDOWING_MODE_MULTI_WINDOW = 6;
    /**
     * Computed once at class load by a reflective call; any failure is logged and yields false.
     */
    private static final boolean IS_NOT_SUPPORT_GESTURE_V3_DEVICE = isNotSupportGestureV3Device();
    public static final boolean sIsSupportSidebar = false;
    //桌面是否作为recents应用
    private static boolean IS_MIUIHOME_AS_RECENTS_PACKAGE = isMiuiHomeAsRecentsPackage();
    /**
     * Device codenames compared against Build.DEVICE. The static block below fills the set after
     * this initializer runs, because static initializers run in textual order.
     */
    private static Set<String> USE_FS_GESTURE_V2_DEVICES = new ArraySet<>();
    /**
     * Also computed once at class load, by probing for a platform method.
     */
    private static final boolean CAN_ONLY_USE_TASK_ID_TO_DISTINGUISH_SMALL_WINDOW = canOnlyUseTaskIdToDistinguishSmallWindow();
    /**
     * Settings.Global key shared by getTaskStackViewLayoutStyle and setTaskStackViewLayoutStyle.
     */
    public static final String TASK_STACK_VIEW_LAYOUT_STYLE = "task_stack_view_layout_style";

    static {
        USE_FS_GESTURE_V2_DEVICES.add("pine");
        USE_FS_GESTURE_V2_DEVICES.add("olive");
        USE_FS_GESTURE_V2_DEVICES.add("olivelite");
        USE_FS_GESTURE_V2_DEVICES.add("olivewood");
    }

    private RecentsAndFSGestureUtils() {
    }

    /**
     * 是否使用全面屏手势3.0
     */
    public static boolean isUseGestureVersion3(Context context) {
        return true;
    }

    private static boolean isNotSupportGestureV3Device() {
        try {
            Class<?> gestureUtilsClass = Class.forName("android.util.MiuiGestureUtils");
            Method method = gestureUtilsClass.getMethod("isNotSupportGestureV3Device");
            return (Boolean) method.invoke(null);
        } catch (Exception e) {
            Log.d(TAG, "isNotSupportGestureV3Device", e);
            return false;
        }
    }

    /**
     * 使用全面屏手势2.0
     */
    private static boolean isUseFsGestureV2Device() {
        // True if any one of three holds: the device codename is in the set, the device config
        // reports a lite or middle version, or the platform reported that V3 is not supported.
        return USE_FS_GESTURE_V2_DEVICES.contains(Build.DEVICE)
                || DeviceConfig.isMiuiLiteOrMiddleVersion() || IS_NOT_SUPPORT_GESTURE_V3_DEVICE;
    }

    /**
     * 经典最近任务布局方式，水平或垂直
     *
     * @return true - 水平
     */
    public static boolean isUseTaskStackLayoutStyleHorizontalAnim(boolean isScreenOrientationLandscape) {
        return false;
    }

    public static boolean isSupportRecentsAndFsGesture() {
        // 一直开启
        return true;
    }

    /* 桌面是否作为三键导航的recents应用 */
    private static boolean isMiuiHomeAsRecentsPackage() {
        return TextUtils.equals("com.miui.home", getRecentsPkgName());
    }

    /**
     * Returns "" when the platform string resource is not found (getIdentifier gives 0) or its
     * value does not parse as a flattened component name. For example, "a.b/.Recents" yields
     * "a.b".
     */
    private static String getRecentsPkgName() {
        ComponentName cn;
        String recentsPkg = "";
        Context context = FlipApplication.getInstance();
        // 根据三键导航配置的recents应用拿到对应的包名
        int res = context.getResources().getIdentifier("config_recentsComponentName", "string", "android");
        if (res > 0) {
            cn = ComponentName.unflattenFromString(context.getString(res));
            if (cn != null) {
                recentsPkg = cn.getPackageName();
            }
        }
        Log.d(TAG, "recents_package=" + recentsPkg);
        return recentsPkg;
    }

    /**
     * Builds one uniform log line for each small-window decision, so that every rejection names
     * its reason.
     */
    private static String canTaskEnterSmallWindowLog(String pkg, int taskId, boolean result, String because) {
        return "canTaskEnterSmallWindow" +
                ", pkg=" + pkg +
                ", taskId=" + taskId +
                ", result=" + result +
                ", because " + because;
    }

    private static String canTaskEnterWorldcirculateLog(String pkg, int taskId, boolean result, String because) {
        return "canTaskEnterWorldcirculate" +
                ", pkg=" + pkg +
                ", taskId=" + taskId +
                ", result=" + result +
                ", because " + because;
    }

    private static boolean supportEnterSmallWindow(Context context, String pkg, int taskId) {
        return false;
    }

    /**
     * 查询是否支持带位置的进入小窗
     *
     * @return true:支持
     */
    public static boolean isSupportStartSmallWithPosition() {
        // A pure existence probe: it returns true only when startSmallFreeform(Context, Rect, int)
        // with an int return type is found. Any exception is logged and the result is false; the
        // method is never invoked.
        try {
            Class<?> multiWindowUtilsClass = Class.forName("android.util.MiuiMultiWindowUtils");
            Method method = ReflectUtils.getMethod(multiWindowUtilsClass, "startSmallFreeform",
                    ReflectUtils.getMethodSignature(int.class), Context.class, Rect.class, int.class);
            Log.d(TAG, "isSupportStartSmallWithPosition,method=" + method);
            return method != null;
        } catch (Exception e) {
            Log.e(TAG, "isSupportStartSmallWithPosition error", e);
        }
        return false;
    }

    /**
     * The checks run in order, and the first one that matches logs its reason and returns false. A
     * task that passes all three goes on to the private overload keyed by package, task id and
     * user.
     */
    public static boolean canTaskEnterSmallWindow(Context context, Task task, String pkg, int taskId, int userId) {
        if (isTaskHasMultipleTasks(task)) {
            Log.d(TAG, canTaskEnterSmallWindowLog(pkg, taskId, false, "task has multiple tasks"));
            return false;
        } else if (isTaskInWorldCirculate(task)) {
            Log.d(TAG, canTaskEnterSmallWindowLog(pkg, taskId, false, "task in world circulate"));
            return false;
        } else if (RecentsModel.getInstance(context).isTaskScreening(pkg)) {
            Log.d(TAG, canTaskEnterSmallWindowLog(pkg, taskId, false, "task in screening"));
            return false;
        } else {
            return canTaskEnterSmallWindow(context, pkg, taskId, userId);
        }
    }

    /**
     * The RunningTaskInfo variant applies only the multi-window check before delegating, with no
     * world-circulate or screening check.
     */
    public static boolean canTaskEnterSmallWindow(Context context, ActivityManager.RunningTaskInfo runningTaskInfo,
                                                  String pkg, int taskId, int userId) {
        if (isTaskHasMultipleTasks(runningTaskInfo)) {
            Log.d(TAG, canTaskEnterSmallWindowLog(pkg, taskId, false, "task has multiple tasks"));
            return false;
        } else {
            return canTaskEnterSmallWindow(context, pkg, taskId, userId);
        }
    }

    public static boolean canTaskEnterMiniSmallWindow(Context context, ActivityManager.RunningTaskInfo runningTaskInfo,
                                                      String pkg, int taskId, int userId) {
        return false;
    }

    private static boolean canTaskEnterSmallWindow(Context context, String pkg, int taskId, int userId) {
        return false;
    }

    public static boolean canTaskEnterWorldcirculate(ActivityManager.RunningTaskInfo runningTaskInfo, String pkg, int taskId) {
        return false;
    }

    /**
     * 查询是否只能通过taskId来做判断
     *
     * @return true 支持
     */
    private static boolean canOnlyUseTaskIdToDistinguishSmallWindow() {
        // Same probe style as isSupportStartSmallWithPosition, looking for
        // getFreeformBlackList(Context, HashMap, boolean) with a List return type. A missing
        // helper class yields false.
        try {
            Class<?> multiWindowUtilsClass = Class.forName("android.util.MiuiMultiWindowUtils");
            Class<?>[] paramTypes = {Context.class, HashMap.class, boolean.class};
            Method method = ReflectUtils.getMethod(multiWindowUtilsClass, "getFreeformBlackList",
                    ReflectUtils.getMethodSignature(List.class, paramTypes), paramTypes);
            return method != null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 以窗口模式是否为多窗口判断
    private static boolean isTaskHasMultipleTasks(ActivityManager.RunningTaskInfo runningTaskInfo) {
        boolean hasMultipleTasks = false;
        if (runningTaskInfo == null) {
            return hasMultipleTasks;
        }
        hasMultipleTasks = ActivityManagerWrapper.getInstance().getWindowModeFromTaskInfo(runningTaskInfo)
                == WINDOWING_MODE_MULTI_WINDOW;
        return hasMultipleTasks;
    }

    private static boolean isTaskHasMultipleTasks(Task task) {
        if (task == null) {
            return false;
        }
        return task.hasMultipleTasks();
    }

    /**
     * A null task or a null key gives false.
     */
    private static boolean isTaskInWorldCirculate(Task task) {
        if (task == null || task.key == null) {
            return false;
        }
        return task.key.isWorldCirculate;
    }

    /**
     * The result starts as true, so if the reflective call on ActivityManager throws, the task is
     * still reported as resizable for freeform.
     */
    private static boolean isTaskSupportSmallWindow(Context context, int taskId) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isTaskSupportSmallWindow = true;
        try {
            Class<?>[] paramTypes = new Class<?>[]{int.class};
            isTaskSupportSmallWindow = (boolean)ReflectUtils.invokeObject(activityManager.getClass(), activityManager,
                    "getTaskResizeableForFreeform", boolean.class, paramTypes, taskId);
        } catch (Exception e) {
            Log.e(TAG, "isTaskSupportSmallWindow, taskId=" + taskId, e);
        }
        return isTaskSupportSmallWindow;
    }

    /**
     * A null suggestion list, for example when the reflective lookup failed, means the package is
     * not supported.
     */
    private static boolean isPkgSupportSmallWindow(Context context, String pkg) {
        List<String> suggestionList = getSuggestionList(context);
        if (suggestionList == null)
            return false;
        else
            return suggestionList.contains(pkg);
    }

    /**
     * Returns null when the helper class or method is missing, when the call throws, or when it
     * returns null, so callers must check for null. The log shows "0" for the null case.
     */
    public static List<String> getSuggestionList(Context context) {
        List<String> suggestionList = null;
        try {
            Class<?> multiWindowUtilsClass = Class.forName("android.util.MiuiMultiWindowUtils");
            Object[] args = {context};
            Class<?>[] paramTypes = {Context.class};
            suggestionList = ReflectUtils.callStaticMethod(multiWindowUtilsClass,
                    ArrayList.class, "getFreeformSuggestionList", paramTypes, args);
            Log.d(TAG, "getSuggestionList, size=" + (suggestionList == null ? "0" : suggestionList.size()));
        } catch (Exception e) {
            Log.e(TAG, "getFreeformSuggestionList error", e);
        }
        return suggestionList;
    }

    /**
     * On lite V2 devices this always returns 1, whatever is stored. Otherwise it returns the
     * stored global value, or 0 when the key was never written.
     */
    public static int getTaskStackViewLayoutStyle(Context context) {
        boolean force1vN = DeviceUtils.isMiuiLiteV2();
        return force1vN ? 1 :
                Settings.Global.getInt(context.getContentResolver(),
                        RecentsAndFSGestureUtils.TASK_STACK_VIEW_LAYOUT_STYLE, 0);
    }

    /**
     * Writing Settings.Global needs the WRITE_SECURE_SETTINGS permission; without it the platform
     * rejects the write.
     */
    public static void setTaskStackViewLayoutStyle(Context context, int value) {
        Settings.Global.putInt(context.getContentResolver(),
                RecentsAndFSGestureUtils.TASK_STACK_VIEW_LAYOUT_STYLE, value);
    }

    /**
     * The first lambda runs on the parallel executor and reports whether the locked-state update
     * succeeded. For a task holding two apps, both packages must update. Because &&
     * short-circuits, the second package is not attempted if the first fails. The second lambda
     * receives that result. runWhenChangeSuccess is called without a null check, so it must not be
     * null.
     */
    public static void lockOrUnlockApp(Task task, boolean toLock, Runnable runWhenChangeSuccess) {
        AsyncTaskExecutorHelper.execParallel((result) -> {
            if (task.hasMultipleTasks()) {
                return ProcessManagerWrapper.updateApplicationLockedState(task.cti1Key.getComponent().getPackageName(), task.cti1Key.userId, toLock) &&
                        ProcessManagerWrapper.updateApplicationLockedState(task.cti2Key.getComponent().getPackageName(), task.cti2Key.userId, toLock);
            } else {
                return ProcessManagerWrapper.updateApplicationLockedState(task.key.getComponent().getPackageName(), task.key.userId, toLock);
            }
        }, (success) -> {
            // On failure the Task's locked flag is left as it was and the callback is not run.
            if (!success) {
                Log.d(TAG, "lockOrUnlockApp failed, task=" + task + ", toLock=" + toLock);
                return;
            }
            // The flag is set before onLockedChange, so listeners see the new state, and the
            // caller's runnable runs last.
            task.setLocked(toLock);
            task.onLockedChange();
            runWhenChangeSuccess.run();
        }, null);
    }

    public static boolean isSupportQuickSwitchGesture() {
        // Quick switching is enabled exactly when the device is not lite V2, the same condition
        // that forces layout style 1.
        return !DeviceUtils.isMiuiLiteV2();
    }
}
