/*
 * Wraps activity and task manager calls and window-shell binders for recents and gesture code,
 * reaching many hidden platform methods through reflection and picking code paths by SDK level.
 * One instance is built when the class loads. It holds the package manager, a background executor
 * and the task stack listeners, plus mutable state that shapes recent-task queries: the shell
 * recent-tasks binder, a first split-screen task and a laptop-mode flag. Recent tasks come from
 * the shell interface on T and later, or from the activity manager service before that. They are
 * wrapped in grouped compat objects and filtered by the blacklist, the app model's
 * canShowOutScreenWithComponent check, split state and profile rules. Launching from recents
 * adjusts the activity options, settles pending remote-animation finish callbacks, then calls the
 * service on the caller's thread or on a background thread.
 */
package com.miui.fliphome.gesture.wrapper;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.AppGlobals;
import android.app.IActivityTaskManager;
import android.app.PendingIntent;
import android.app.TaskInfo;
import android.app.WindowConfiguration;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.Trace;
import android.os.UserHandle;
import android.util.ArraySet;
import android.util.Log;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;

import com.android.internal.os.BackgroundThread;
import com.android.systemui.shared.recents.model.GroupedRecentTaskInfoCompat;
import com.android.systemui.shared.recents.model.GroupedRecentTaskInfoCompatS;
import com.android.systemui.shared.recents.model.GroupedRecentTaskInfoCompatT;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.recents.system.BackgroundExecutor;
import com.android.systemui.shared.recents.system.ITaskSnapshot;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.system.TaskSnapshotCompatVS;
import com.android.systemui.shared.recents.system.TaskSnapshotManager;
import com.android.systemui.shared.recents.system.TaskStackChangeListener;
import com.android.systemui.shared.recents.system.TaskStackChangeListeners;
import com.android.systemui.shared.recents.system.TransitionFilterCompat;
import com.android.systemui.shared.recents.utilities.ReflectUtils;
import com.android.systemui.shared.recents.utilities.RemoteAnimationFinishCallbackManager;
import com.android.systemui.shared.recents.utilities.SdkVersion;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.android.systemui.shared.system.RemoteTransitionCompat;
import com.android.wm.shell.recents.IRecentTasks;
import com.android.wm.shell.recents.IRecentsAnimationController;
import com.android.wm.shell.transition.IShellTransitions;
import com.android.wm.shell.util.GroupedRecentTaskInfo;
import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.gesture.animation.GestureAnimationControllerCompat;
import com.miui.fliphome.gesture.animation.GestureAnimationListener;
import com.miui.fliphome.gesture.animation.IGestureAnimationRunner;
import com.miui.fliphome.utils.GestureUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import miui.app.ActivityOptionsExpose;
import miui.app.ActivityTaskManagerExpose;
import miui.app.TaskInfoExpose;
import miui.content.res.ConfigurationExpose;

/**
 * Wraps the activity and task manager calls used for recents and gestures.
 */
public class ActivityManagerWrapper {

    private static final String TAG = "FlipHome_ActivityManagerWrapper";
    /**
     * Static fields initialize in textual order, so this false is assigned before sInstance's
     * constructor sets the real value. If this line moved below sInstance, the result of the
     * reflection probe would be overwritten with false.
     */
    private static boolean sUseTasksVisibleSystemMethod = false;

    public static final int INVALID_TASK_ID = -1;
    /**
     * Bit flags for recent-task queries; the 62 and 63 flag values used below contain 4, 16 and 32
     * among their bits.
     */
    public static final int RECENT_INCLUDE_PROFILES = 4;
    public static final int RECENT_INGORE_DOCKED_STACK_TOP_TASK = 16;
    public static final int RECENT_INGORE_PINNED_STACK_TASKS = 32;

    /**
     * Created during class initialization, so the initial application must already exist the first
     * time this class is touched; the constructor dereferences it at once.
     */
    private static final ActivityManagerWrapper sInstance = new ActivityManagerWrapper();

    private final PackageManager mPackageManager;
    private Context mContext;
    private final BackgroundExecutor mBackgroundExecutor;
    private final TaskStackChangeListeners mTaskStackChangeListeners;

    /**
     * Task chosen as the first side of a split; while set,
     * getRecentTasksForceIncludingTaskIdIfValid drops the recent entry whose main task id equals
     * its key id. It stays set until reset or replaced.
     */
    private Task mFirstSplitScreenTask;

    private ActivityManagerWrapper() {
        mContext = AppGlobals.getInitialApplication();
        final Context context = mContext;
        mPackageManager = context.getPackageManager();
        mBackgroundExecutor = BackgroundExecutor.get();
        mTaskStackChangeListeners = new TaskStackChangeListeners(Looper.getMainLooper());

        // Probes IActivityTaskManager for getTasksVisibleSystem(int, boolean, boolean, boolean)
        // returning List; the flag is true only when that exact signature exists.
        Object method = ReflectUtils.getMethod(IActivityTaskManager.class,
                "getTasksVisibleSystem",
                ReflectUtils.getMethodSignature(List.class, int.class, boolean.class, boolean.class, boolean.class),
                int.class, boolean.class, boolean.class, boolean.class);
        sUseTasksVisibleSystemMethod = method != null;
    }

    public static boolean useTasksVisibleSystemMethod() {
        return sUseTasksVisibleSystemMethod;
    }

    public static ActivityManagerWrapper getInstance() {
        return sInstance;
    }

    /**
     * Filled by the static block below, which runs after sInstance is built, so the constructor
     * must not read this list. Entries are full class names or bare package names; the removal
     * checks compare them against both forms of an activity but only against the class name of a
     * base intent's component.
     */
    static final List<String> sRecentsBlacklist = new ArrayList<>();
    static {
        sRecentsBlacklist.add("com.android.systemui.tv.pip.PipOnboardingActivity");
        sRecentsBlacklist.add("com.android.systemui.tv.pip.PipMenuActivity");
        sRecentsBlacklist.add("com.android.systemui.recents.RecentsActivity");
        sRecentsBlacklist.add("com.miui.personalassistant.picker.business.home.pages.PickerHomeActivity");
        sRecentsBlacklist.add("com.miui.personalassistant.service.travel.page.TravelCpBindActivity");
        sRecentsBlacklist.add("com.google.android.apps.googleassistant.AssistantActivity");
        sRecentsBlacklist.add("com.google.android.apps.gsa.staticplugins.deeplink.activity.DeeplinkActivity");
        sRecentsBlacklist.add("com.miui.apppredict.activity.FolderSearchActivity");
        sRecentsBlacklist.add("com.miui.AddClipboardAlertDialogActivity");
        sRecentsBlacklist.add("com.miui.fliphome");
        sRecentsBlacklist.add("com.miui.home");
        sRecentsBlacklist.add("com.miui.personalassistant");
        sRecentsBlacklist.add("com.miui.aod");
        sRecentsBlacklist.add("com.miui.tinykeyguard.editor.HomepageActivity");
    }

    /**
     * Registers a task stack listener.
     */
    public void registerTaskStackListener(TaskStackChangeListener listener) {
        // Locks the listener collection itself, so registering and unregistering from different
        // threads do not interleave.
        synchronized (mTaskStackChangeListeners) {
            mTaskStackChangeListeners.registerTaskStackListener(listener);
        }
    }

    /**
     * Unregisters a task stack listener.
     */
    public void unregisterTaskStackListener(TaskStackChangeListener listener) {
        synchronized (mTaskStackChangeListeners) {
            mTaskStackChangeListeners.unregisterTaskStackListener(listener);
        }
    }

    /**
     * Starts the shell's recents transition with this app's application thread. options must be
     * non-null because it is converted to a bundle first. A null listener sends a null runner.
     * Returns false only when the binder call throws RemoteException.
     */
    public boolean startRecentsTransition(IRecentTasks recentTasks, PendingIntent intent, Intent fillInIntent,
            ActivityOptions options, ContextWrapper context, GestureAnimationListener listener) {
        IGestureAnimationRunner runner = initGestureAnimationRunner(listener);
        Bundle bundle = options.toBundle();
        try {
            recentTasks.startRecentsTransition(intent, fillInIntent, bundle,
                    GestureUtils.getIApplicationThread(context), runner);
            FLLog.d(TAG, "startRecentsTransition: ");
        } catch (RemoteException e) {
            FLLog.e(TAG, "Failed to startRecentsTransition", e);
            return false;
        }
        return true;
    }

    /**
     * Wraps the listener in a runner for the recents transition; null when there is no listener.
     */
    private IGestureAnimationRunner initGestureAnimationRunner(GestureAnimationListener listener) {
        if (listener == null) {
            FLLog.d(TAG, "initGestureAnimationRunner: listener is null");
            return null;
        }
        // The two binder overloads of onAnimationStart adapt their controller type into
        // GestureAnimationControllerCompat and forward to the third overload, which alone talks to
        // the listener.
        return new IGestureAnimationRunner.Stub() {
            @Override
            public void onAnimationCanceled(int[] taskIds, Object[] steps) {
                // Task ids and steps are dropped; the listener always receives false.
                listener.onAnimationCanceled(false);
                FLLog.d(TAG, "initGestureAnimationRunner: onAnimationCanceled");
            }

            @Override
            public void onAnimationStart(IRecentsAnimationController controller,
                    RemoteAnimationTarget[] apps,
                    RemoteAnimationTarget[] wallpapers,
                    Rect homeContentInsets,
                    Rect minimizedHomeBounds,
                    Bundle extras) {
                onAnimationStart(new GestureAnimationControllerCompat(controller), apps, wallpapers,
                        homeContentInsets, minimizedHomeBounds, extras);
            }

            @Override
            public void onAnimationStart(android.view.IRecentsAnimationController controller,
                    RemoteAnimationTarget[] apps,
                    RemoteAnimationTarget[] wallpapers,
                    Rect homeContentInsets,
                    Rect minimizedHomeBounds) {
                // This older controller form carries no extras, so null is forwarded in their
                // place.
                onAnimationStart(new GestureAnimationControllerCompat(controller), apps, wallpapers,
                        homeContentInsets, minimizedHomeBounds, null);
            }

            @Override
            public void onAnimationStart(GestureAnimationControllerCompat controller,
                    RemoteAnimationTarget[] apps,
                    RemoteAnimationTarget[] wallpapers,
                    Rect homeContentInsets,
                    Rect minimizedHomeBounds,
                    Bundle extra) {
                Log.e(TAG, "initGestureAnimationRunner onAnimationStart, extra: " + extra);
                // Begin and end use the same section name and cookie 0, which pairs them in the
                // trace. A listener exception would skip the end call.
                Trace.beginAsyncSection("FlipHome_onRecentsAnimationStart", 0);
                // Each target is wrapped one to one, in order. Wallpaper targets are not passed to
                // the listener.
                RemoteAnimationTargetCompat[] apps2 = new RemoteAnimationTargetCompat[apps.length];
                for (int i = 0; i < apps.length; i++) {
                    apps2[i] = new RemoteAnimationTargetCompat(apps[i]);
                }
                listener.onAnimationStart(controller, apps2, homeContentInsets, minimizedHomeBounds);
                Trace.endAsyncSection("FlipHome_onRecentsAnimationStart", 0);
                Log.d(TAG, "initGestureAnimationRunner: onAnimationStart");
            }

            @Override
            public void onTasksAppeared(RemoteAnimationTarget[] apps) {
            }
        };
    }

    /**
     * Returns null, not an empty list, when the binder call fails, so callers must check for null.
     */
    public List<ActivityManager.RunningTaskInfo> getRunningTasks(int numTasks) {
        try {
            return ActivityManager.getService().getTasks(numTasks);
        } catch (RemoteException e) {
            return null;
        }
    }

    public boolean isHomeTask(ActivityManager.RunningTaskInfo runningTaskInfo) {
        // True only when the configuration's activity type equals 2. Unlike
        // getActivityTypeFromTaskInfo, any exception here reaches the caller.
        return ConfigurationExpose.box(runningTaskInfo.configuration).getWindowConfiguration().getActivityType() == 2;
    }

    /**
     * Removes tasks in place; -1 turns off either test, and a task matching either enabled test is
     * removed. Example: type 2 with mode -1 removes only tasks whose activity type is 2. Because
     * the readers return 0 on failure, an unreadable task is removed only when 0 is asked for.
     */
    public void filterTasks(List<ActivityManager.RunningTaskInfo> tasks, int ignoreActivityType, int ignoreWindowMode) {
        if (tasks == null) {
            return;
        }
        final Iterator<ActivityManager.RunningTaskInfo> iter = tasks.iterator();
        while (iter.hasNext()) {
            ActivityManager.RunningTaskInfo task = iter.next();
            if ((ignoreActivityType != -1
                    && getActivityTypeFromTaskInfo(task) == ignoreActivityType)
                    || (ignoreWindowMode != -1
                    && getWindowModeFromTaskInfo(task) == ignoreWindowMode)) {
                iter.remove();
            }
        }
    }

    public List<ActivityManager.RunningTaskInfo> getRunningTask(int ignoreActivityType, int ignoreWindowMode) {
        try {
            // Asks for at most 3 tasks, then drops the ignored ones; null on a binder failure.
            List<ActivityManager.RunningTaskInfo> tasks = ActivityManager.getService().getTasks(3);
            filterTasks(tasks, ignoreActivityType, ignoreWindowMode);
            return tasks;
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Always takes the getRunningTasks path, so it returns null on binder failure in the same way.
     */
    public List<ActivityManager.RunningTaskInfo> getVisibleOrRunningTask(int numTasks) {
        return getRunningTasks(numTasks);
    }

    /**
     * A failure to read the mode comes back as mode 0, so such a task counts as not being in mode
     * 5.
     */
    public boolean isInFreeformMode(TaskInfo taskInfo) {
        boolean result = false;
        try {
            result = getWindowModeFromTaskInfo(taskInfo) == 5;
        } catch (Exception e) {
        }
        return result;
    }

    public boolean isInPipMode(TaskInfo taskInfo) {
        boolean result = false;
        try {
            result = getWindowModeFromTaskInfo(taskInfo) == 2;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns 0 when the configuration cannot be read, including for a null task info, so 0 also
     * means "unknown".
     */
    public int getWindowModeFromTaskInfo(TaskInfo taskInfo) {
        try {
            return ConfigurationExpose.box(taskInfo.configuration).getWindowConfiguration().getWindowingMode();
        } catch (Exception e) {
            FLLog.w(TAG, "Failed call getWindowModeFromTaskInfo", e);
            return 0;
        }
    }

    /**
     * 0 is returned both for a null or unreadable task and for a task really on display 0; callers
     * cannot tell these apart.
     */
    public int getDisplayId(TaskInfo taskInfo) {
        if (null == taskInfo) {
            return 0;
        }
        try {
            return TaskInfoExpose.box(taskInfo).getDisplayId();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same fallback of 0 as the window-mode reader; getTopActivityTypeFromTaskInfo uses -1
     * instead.
     */
    public int getActivityTypeFromTaskInfo(TaskInfo taskInfo) {
        try {
            return ConfigurationExpose.box(taskInfo.configuration).getWindowConfiguration().getActivityType();
        } catch (Exception e) {
            FLLog.e(TAG, "Failed call getActivityTypeFromTaskInfo", e);
            return 0;
        }
    }

    /**
     * Get task's package names.
     *
     * @param taskInfo Pass in info.
     * @return task package name.
     */
    public String getPackageNameFromTaskInfo(TaskInfo taskInfo) {
        if (taskInfo == null) {
            FLLog.e(TAG, "getPackageNameFromTaskInfo: info is null, return");
            return null;
        }
        // baseActivity is preferred; the base intent's component is used only when baseActivity is
        // null.
        if (taskInfo.baseActivity != null) {
            return taskInfo.baseActivity.getPackageName();
        } else if (taskInfo.baseIntent != null
                && taskInfo.baseIntent.getComponent() != null) {
            return taskInfo.baseIntent.getComponent().getPackageName();
        } else {
            FLLog.e(TAG, "getPackageNameFromTaskInfo: baseActivity or baseIntent is null, return");
            return null;
        }
    }

    /**
     * Get task id.
     * On S (below T), a task in multi-window mode reports its parentTaskId instead.
     *
     * @param info Pass in info.
     * @return task id.
     */
    public int getTaskId(ActivityManager.RunningTaskInfo info) {
        // The reflected parentTaskId is used only when it is not -1. Example on S with mode 6:
        // parentTaskId 12 gives 12, and parentTaskId -1 falls back to info.taskId. On T and later,
        // and below S, the result is always info.taskId.
        int taskId = -1;
        if (Utilities.atLeastAndroidS() && !Utilities.atLeastAndroidT()) {
            if (getWindowModeFromTaskInfo(info) == 6) {
                taskId = (int) ReflectUtils.getObjectField(
                        TaskInfo.class, info, "parentTaskId",
                        int.class);
                FLLog.d(TAG, "getTaskId: parentTaskId = " + taskId);
            }
        }
        return taskId == INVALID_TASK_ID ? info.taskId : taskId;
    }

    public void setFirstSplitScreenTask(Task task) {
        mFirstSplitScreenTask = task;
    }

    public Task getFirstSplitScreenTask() {
        return mFirstSplitScreenTask;
    }

    public void resetFirstSplitScreenTaskNull() {
        mFirstSplitScreenTask = null;
    }

    /**
     * Passes INVALID_TASK_ID, so no task is force-included and the query uses flags 62.
     */
    public List<GroupedRecentTaskInfoCompat> getRecentTasks(int numTasks, int userId, ArraySet<Integer> quietProfileIds, boolean debug) {
        return getRecentTasksForceIncludingTaskIdIfValid(numTasks, userId, INVALID_TASK_ID, quietProfileIds, debug);
    }

    public List<ActivityManager.RecentTaskInfo> getRecentTasks() {
        List<ActivityManager.RecentTaskInfo> recentTaskInfos = new ArrayList<>();
        try {
            // Asks for 10 tasks with flags 0 for user -2. Any failure leaves the list empty, so
            // this never returns null.
            recentTaskInfos = ActivityManager.getService().getRecentTasks(10, 0, -2).getList();
        } catch (Exception e) {
            Log.e(TAG, "Failed to get recent tasks", e);
        }
        return recentTaskInfos;
    }

    public List<GroupedRecentTaskInfoCompat> getRecentTasksForceIncludingTaskIdIfValid(int numTasks, int userId,
                                                                                       int forceIncludedTaskId, ArraySet<Integer> quietProfileIds,
                                                                                       boolean debug) {
        Log.e(TAG, "get all recent tasks force including " + forceIncludedTaskId);
        // 63 is 62 with the lowest bit added; that bit is set only when a real task id must be
        // force-included.
        int flags = 62;
        // Used only on the pre-T path; the shell query below asks for Integer.MAX_VALUE and the
        // list is trimmed to numTasks at the end.
        int maxTasks = Math.max(10, numTasks);
        if (forceIncludedTaskId != INVALID_TASK_ID) {
            flags = 63;
        }
        List<GroupedRecentTaskInfoCompat> recentTasks = new ArrayList<>();
        try {
            if (SdkVersion.ATLEAST_T) {
                // Returns an empty list when setRecentTasks was never called, so on T and later
                // the whole method then returns an empty list.
                ArrayList<GroupedRecentTaskInfo> groupedTasks =
                        getRecentTasks(Integer.MAX_VALUE, flags, userId);
                // A group holding two tasks becomes two separate entries. Example: tasks 7 and 9
                // with leftTopTaskId 7 give [7, 9]. With leftTopTaskId 9 or no split bounds they
                // give [9, 7].
                for (GroupedRecentTaskInfo group : groupedTasks) {
                    if (group.getTaskInfo2() != null) {
                        GroupedRecentTaskInfoCompat taskPair1 = new GroupedRecentTaskInfoCompatT(group.getTaskInfo1());
                        GroupedRecentTaskInfoCompat taskPair2 = new GroupedRecentTaskInfoCompatT(group.getTaskInfo2());
                        // Put the left/top task of a split pair first.
                        if (group.getSplitBounds() != null &&
                                group.getSplitBounds().leftTopTaskId == group.getTaskInfo1().taskId) {
                            recentTasks.add(taskPair1);
                            recentTasks.add(taskPair2);
                        } else {
                            recentTasks.add(taskPair2);
                            recentTasks.add(taskPair1);
                        }
                    } else {
                        recentTasks.add(new GroupedRecentTaskInfoCompatT(group));
                    }
                }
            } else {
                List<ActivityManager.RecentTaskInfo> tasks =
                        ActivityManager.getService().getRecentTasks(maxTasks, flags, userId).getList();
                for (ActivityManager.RecentTaskInfo task : tasks) {
                    recentTasks.add(new GroupedRecentTaskInfoCompatS(task));
                }
            }
        } catch (Exception e) {
            // Tasks added before an exception stay in the list and still go through the filtering
            // below.
            Log.e(TAG, "Failed to get recent tasks", e);
        }

        if (recentTasks.isEmpty()) {
            return recentTasks;
        }

        Iterator<GroupedRecentTaskInfoCompat> iter = recentTasks.iterator();
        if (debug) {
            Log.e(TAG, "getRecentTasks: size=" + recentTasks.size());
        }
        while (iter.hasNext()) {
            GroupedRecentTaskInfoCompat groupedCompat = iter.next();

            if (debug && groupedCompat != null) {
                printGroupedRecentTaskInfo(groupedCompat);
            }

            // Removals run in this order and each one skips the rest. A force-included id protects
            // an entry only from the exclusion and quiet-profile test at the end, not from the
            // blacklist, first-split or laptop-mode removals.
            if (needRemoveTask(groupedCompat)) {
                iter.remove();
                continue;
            }

            if (mFirstSplitScreenTask != null && mFirstSplitScreenTask.key.id == groupedCompat.getMainTaskId()) {
                iter.remove();
                continue;
            }

            // Only entries that still report several tasks are dropped; the flattened pair entries
            // are checked through hasMultipleTasks like any other entry.
            if (mIsLaptopMode && groupedCompat != null && groupedCompat.hasMultipleTasks()) {
                iter.remove();
                Log.d(TAG, "remove multiple tasks in laptop mode.");
                continue;
            }

            // Drop excluded or quiet-profile tasks unless one of their ids is force-included.
            boolean shouldExcludedFromRecentForQuietProfile = groupedCompat.isExcludedFromRecents()
                    || quietProfileIds.contains(groupedCompat.getMainUserId())
                    || quietProfileIds.contains(groupedCompat.getPrimaryUserId())
                    || quietProfileIds.contains(groupedCompat.getSecondUserId());
            // quietProfileIds must be non-null once any task survives to this point. An entry is
            // kept if any of its main, primary or second task ids equals forceIncludedTaskId.
            if (shouldExcludedFromRecentForQuietProfile
                    && groupedCompat.getMainTaskId() != forceIncludedTaskId
                    && groupedCompat.getPrimaryTaskId() != forceIncludedTaskId
                    && groupedCompat.getSecondTaskId() != forceIncludedTaskId) {
                iter.remove();
            }
        }

        // Returns a subList view backed by the filtered ArrayList. Example: 15 survivors with
        // numTasks 8 give the first 8, and 5 survivors give all 5.
        return recentTasks.subList(0, Math.min(recentTasks.size(), numTasks));
    }

    private IRecentTasks mRecentTasks;

    /**
     * Must be set before recents are read on T and later; until then the shell-based query returns
     * nothing.
     */
    public void setRecentTasks(IRecentTasks recentTasks) {
        mRecentTasks = recentTasks;
    }

    public ArrayList<GroupedRecentTaskInfo> getRecentTasks(int maxNum, int flags, int userId) {
        if (mRecentTasks != null) {
            try {
                GroupedRecentTaskInfo[] recentTasks = mRecentTasks.getRecentTasks(maxNum, flags, userId);
                // Always returns a fresh mutable list: empty when no binder is set, when the array
                // is null, or when the call throws RemoteException.
                return recentTasks != null ? new ArrayList<>(Arrays.asList(recentTasks)) : new ArrayList<>();
            } catch (RemoteException e) {
                Log.w(TAG, "Failed call getRecentTasks", e);
            }
        }
        return new ArrayList<>();
    }

    private boolean needRemoveTask(ActivityManager.RecentTaskInfo info) {
        // topActivity is matched by class and by package, but the base intent fallback only by
        // class, so package-only entries never match through it.
        if (info.topActivity != null) {
            return sRecentsBlacklist.contains(info.topActivity.getClassName()) ||
                    sRecentsBlacklist.contains(info.topActivity.getPackageName());
        } else if (info.baseIntent != null
                && info.baseIntent.getComponent() != null) {
            return sRecentsBlacklist.contains(info.baseIntent.getComponent().getClassName());
        }
        return false;
    }

    private boolean needRemoveTask(GroupedRecentTaskInfoCompat group) {
        // Entries with no main task info, and all multi-task groups, are always kept by this
        // check.
        if (group == null || group.getMainTaskInfo() == null) {
            return false;
        }

        if (group.hasMultipleTasks()) {
            return false;
        }

        TaskInfo mainTaskInfo = group.getMainTaskInfo();
        if (mainTaskInfo.baseActivity != null) {
            // The base activity is checked first; a negative answer gets a second chance with the
            // base intent's component. Example: base activity not allowed but base intent
            // component allowed keeps the task, unless its activity class or package is in the
            // blacklist.
            boolean canShowOutScreen =  FlipApplication.getInstance().getModel()
                    .canShowOutScreenWithComponent(mainTaskInfo.baseActivity);
            if (!canShowOutScreen && mainTaskInfo.baseIntent != null
                    && mainTaskInfo.baseIntent.getComponent() != null) {
                canShowOutScreen = FlipApplication.getInstance().getModel().canShowOutScreenWithComponent(
                        mainTaskInfo.baseIntent.getComponent());
            }
            return sRecentsBlacklist.contains(mainTaskInfo.baseActivity.getClassName())
                    || sRecentsBlacklist.contains(mainTaskInfo.baseActivity.getPackageName())
                    || !canShowOutScreen;
        } else if (mainTaskInfo.baseIntent != null
                && mainTaskInfo.baseIntent.getComponent() != null) {
            // Without a base activity, the task is removed when its intent component's class is
            // blacklisted or the model rejects that component.
            return sRecentsBlacklist.contains(mainTaskInfo.baseIntent.getComponent().getClassName())
                    || !FlipApplication.getInstance().getModel().canShowOutScreenWithComponent(
                    mainTaskInfo.baseIntent.getComponent());
        }
        return false;
    }

    public ComponentName getComponentName(ActivityManager.RecentTaskInfo recentTaskInfo) {
        if (recentTaskInfo != null && recentTaskInfo.baseIntent != null) {
            return recentTaskInfo.baseIntent.getComponent();
        }
        return null;
    }

    public ComponentName getComponentName(ActivityInfo activityInfo) {
        if (activityInfo != null) {
            return activityInfo.getComponentName();
        }
        return null;
    }

    public void registerRemoteTransition(IShellTransitions shellTransitions,
                                         RemoteTransitionCompat remoteTransition,
                                         TransitionFilterCompat filter) {
        // A null shell interface makes this a silent no-op, and a binder failure is only logged,
        // so callers get no sign that registration failed.
        if (shellTransitions != null) {
            try {
                shellTransitions.registerRemote(filter.getWrapped(), remoteTransition.getWrapped());
            } catch (RemoteException e) {
                FLLog.w(TAG, "Failed call registerRemoteTransition");
            }
        }
    }

    public void unregisterRemoteTransition(IShellTransitions shellTransitions,
                                           RemoteTransitionCompat remoteTransition) {
        if (shellTransitions != null) {
            try {
                shellTransitions.unregisterRemote(remoteTransition.getWrapped());
            } catch (RemoteException e) {
                FLLog.w(TAG, "Failed call registerRemoteTransition");
            }
        }
    }

    /**
     * Expects a BackNavigationInfo and reads its callback through reflection; null input gives
     * null.
     */
    public static Object getBackInvokedCallbackFromInfo(Object object) {
        if (object == null) {
            return null;
        }
        Class<?> backNavigationInfoClazz = ReflectUtils.getClass("android.window.BackNavigationInfo");
        Class<?> backInvokedCallbackClazz = ReflectUtils.getClass("android.window.IOnBackInvokedCallback");
        Object callback = ReflectUtils.invokeObject(backNavigationInfoClazz, object, "getOnBackInvokedCallback",
                backInvokedCallbackClazz, null);
        return callback;
    }

    /**
     * The caller passes the parameter types and arguments so they match whatever
     * startBackNavigation signature the platform has. Any exception yields null.
     */
    public static Object getBackNavigationInfo(Class<?>[] parameterTypes, Object... args) {
        Object navigationInfo;
        try {
            Class<?> backNavigationInfoClazz = ReflectUtils.getClass("android.window.BackNavigationInfo");
            navigationInfo = ReflectUtils.invokeObject(IActivityTaskManager.class,
                    ActivityTaskManagerExpose.getService().unbox(), "startBackNavigation",
                    backNavigationInfoClazz, parameterTypes, args);
        } catch (Exception e) {
            FLLog.e(TAG, "Failed to getBackNavigationInfo", e);
            navigationInfo = null;
        }
        return navigationInfo;
    }

    /**
     * object is the navigation info, not the callback; the callback is pulled out first and
     * methodName is then invoked on it with a void return.
     */
    public static void invokeOnBackInvokedCallbackMethod(Object object, String methodName,
                                                         Class<?>[] parameterTypes, Object... args) {
        if (object == null) {
            return;
        }
        Class<?> backInvokedCallbackClazz = ReflectUtils.getClass("android.window.IOnBackInvokedCallback");
        Object callback = getBackInvokedCallbackFromInfo(object);
        ReflectUtils.invokeObject(backInvokedCallbackClazz, callback, methodName,
                void.class, parameterTypes, args);
    }

    /**
     * Called only when debug is set. It logs the main task, then the second and primary tasks of a
     * multi-task group, writing "null" for any missing info or intent.
     */
    private void printGroupedRecentTaskInfo(GroupedRecentTaskInfoCompat groupedCompat) {
        if (groupedCompat.getMainTaskInfo() == null) {
            Log.i(TAG, "groupedCompat.getMainTaskInfo() is null");
            return;
        }
        Intent mainIntent = groupedCompat.getMainTaskInfo().baseIntent;
        Log.e(TAG, "getRecentTasks: mainTaskId=" + groupedCompat.getMainTaskId()
                + "   userId=" + groupedCompat.getMainUserId()
                + "   windowMode=" + getWindowModeFromTaskInfo(groupedCompat.getMainTaskInfo())
                + "   baseIntent=" + (mainIntent == null
                ? "null"
                : "Intent { act=" + mainIntent.getAction() + " flag="
                + mainIntent.getFlags() + " cmp=" + mainIntent.getComponent() + " }"));
        if (groupedCompat.hasMultipleTasks()) {
            TaskInfo secondTaskInfo = groupedCompat.getSecondTaskInfo();
            TaskInfo primaryTaskInfo = groupedCompat.getPrimaryTaskInfo();
            Intent secondIntent = secondTaskInfo == null ? null : secondTaskInfo.baseIntent;
            Intent primaryIntent = primaryTaskInfo == null ? null : primaryTaskInfo.baseIntent;
            Log.e(TAG, "\tsecondTask: "
                    + (secondTaskInfo == null ? "null" : ("taskId=" + groupedCompat.getSecondTaskId()
                    + "   userId=" + groupedCompat.getSecondUserId()
                    + "   windowMode=" + getWindowModeFromTaskInfo(secondTaskInfo)
                    + "   baseIntent=" + (secondIntent == null
                    ? "null"
                    : "Intent { act=" + secondIntent.getAction() + " flag=" + secondIntent.getFlags()
                    + " cmp=" + secondIntent.getComponent() + " }"))));
            Log.e(TAG, "\tprimaryTask: "
                    + (primaryTaskInfo == null ? "null" : ("taskId=" + groupedCompat.getPrimaryTaskId()
                    + "   userId=" + groupedCompat.getPrimaryUserId()
                    + "   windowMode=" + getWindowModeFromTaskInfo(primaryTaskInfo)
                    + "   baseIntent=" + (primaryIntent == null
                    ? "null"
                    : "Intent { act=" + primaryIntent.getAction() + " flag=" + primaryIntent.getFlags()
                    + " cmp=" + primaryIntent.getComponent() + " }"))));
        }
    }

    /**
     * Read by the recent-task filter, where true drops every entry that still reports several
     * tasks.
     */
    private boolean mIsLaptopMode = false;

    public void setIsLaptopMode(boolean isLaptopMode) {
        mIsLaptopMode = isLaptopMode;
    }

    /**
     * Returns null when no package manager is available; otherwise the activity's label, badged
     * for other users.
     */
    public String getBadgedActivityLabel(ActivityInfo info, int userId) {
        if (mPackageManager == null) {
            return null;
        }
        return getBadgedLabel(info.loadLabel(mPackageManager).toString(), userId);
    }

    private String getBadgedLabel(String label, int userId) {
        // Badging applies only when userId differs from the calling process's user and is not 999.
        // Example: running as user 0, user 10 gets a badged label, while 0 or 999 keep the plain
        // one.
        if (userId != UserHandle.myUserId() && userId != 999) {
            label = mPackageManager.getUserBadgedLabel(label, new UserHandle(userId)).toString();
        }
        return label;
    }

    public String getBadgedContentDescription(ActivityInfo info, int userId) {
        String activityLabel = info.loadLabel(mPackageManager).toString();
        String applicationLabel = info.applicationInfo.loadLabel(mPackageManager).toString();
        String badgedApplicationLabel = getBadgedLabel(applicationLabel, userId);

        // Example: application "Mail" with activity "Compose" gives "Mail Compose" with the
        // application part badged; when both labels match, only the badged application label is
        // returned.
        if (!applicationLabel.equals(activityLabel)) {
            return badgedApplicationLabel + " " + activityLabel;
        } else {
            return badgedApplicationLabel;
        }
    }

    /**
     * Any failure while reading the mode, including a null task info, gives false.
     */
    public boolean isInMagicWindowsMode(TaskInfo taskInfo) {
        boolean result = false;
        try {
            result = ConfigurationExpose.box(taskInfo.configuration).getWindowConfiguration()
                    .getWindowingMode() == 13;
        } catch (Exception e) {
        }
        return result;
    }

    public Rect getWindowingBounds(TaskInfo taskInfo) {
        try {
            // Chains three reflective reads: the task's configuration, its windowConfiguration
            // field, then getBounds. An exception at any step is logged and yields null.
            return (Rect) ReflectUtils.invokeObject(
                    android.app.WindowConfiguration.class,
                    getWindowConfigurationFromConfiguration(getConfigurationFromTaskInfo(taskInfo)),
                    "getBounds",
                    Rect.class, null);
        } catch (Exception e) {
            Log.e(TAG, "getWindowingBounds ", e);
        }
        return null;
    }

    public Configuration getConfigurationFromTaskInfo(TaskInfo taskInfo) {
        try {
            return (Configuration) ReflectUtils.invokeObject(
                    TaskInfo.class,
                    taskInfo,
                    "getConfiguration",
                    Configuration.class, null);
        } catch (Exception e) {
            Log.e(TAG, "getConfigurationFromTaskInfo ", e);
        }
        return null;
    }

    public WindowConfiguration getWindowConfigurationFromConfiguration(Configuration configuration) {
        try {
            return (WindowConfiguration) ReflectUtils.getObjectField(
                    Configuration.class,
                    configuration,
                    "windowConfiguration",
                    WindowConfiguration.class);
        } catch (Exception e) {
            Log.e(TAG, "getWindowConfigurationFromConfiguration ", e);
        }
        return null;
    }

    /**
     * Accepts a raw list and skips elements that are not TaskInfo. Only mode-13 tasks with
     * readable bounds count: a left edge above 0 marks the right side, and anything else marks the
     * left side. Later matches overwrite earlier ones until both sides are found.
     */
    public int findSideTaskIdInMagicWindow(List taskInfos) {
        int sideTaskId = -1;
        if (taskInfos == null || taskInfos.isEmpty()) {
            return sideTaskId;
        }
        TaskInfo taskLeft = null, taskRight = null;
        Rect rectLeft = null, rectRight = null;
        for (Object taskInfo : taskInfos) {
            if (!(taskInfo instanceof TaskInfo)) {
                continue;
            }
            TaskInfo task = (TaskInfo) taskInfo;
            int windowingMode = ActivityManagerWrapper.getInstance().getWindowModeFromTaskInfo(task);
            Rect windowingBounds = ActivityManagerWrapper.getInstance().getWindowingBounds(task);
            if (windowingMode == 13 && windowingBounds != null) {
                if (windowingBounds.left > 0) {
                    taskRight = task;
                    rectRight = windowingBounds;
                } else {
                    taskLeft = task;
                    rectLeft = windowingBounds;
                }
            }
            if (taskRight != null && taskLeft != null) {
                break;
            }
        }
        // Example: left bounds (0,0,540,h) and right bounds (540,0,1080,h) give 540 < 1080, so the
        // right task's id is returned. Any other outcome gives -1.
        if (taskRight != null && taskLeft != null && rectLeft.right < rectRight.right) {
            sideTaskId = taskRight.taskId;
        }
        return sideTaskId;
    }

    public boolean isInLockTaskMode() {
        try {
            Boolean result = (Boolean) ReflectUtils.invokeObject(IActivityTaskManager.class,
                    ActivityTaskManagerExpose.getService().unbox(), "isInLockTaskMode", boolean.class, null);
            Log.d(TAG, "isInLockTaskMode: " + result);
            // A null reflective result and any exception both count as not in lock task mode.
            return result != null ? result : false;
        } catch (Exception e) {
            Log.e(TAG, "Failed call isInLockTaskMode", e);
            return false;
        }
    }

    /**
     * Runs on the caller's thread and discards the success flag. Passing 0 and 0 means only a task
     * key in windowing mode 3 changes the options.
     */
    public void startActivityFromRecents(final Task.TaskKey taskKey, ActivityOptions options) {
        startActivityFromRecents(taskKey.id, modifyActivityOptions(taskKey, options, 0, 0));
    }

    public void startActivityFromRecentsAsync(Task.TaskKey taskKey, ActivityOptions options,
            Consumer<Boolean> resultCallback,
            Handler resultCallbackHandler, boolean useBackground) {
        startActivityFromRecentsAsync(taskKey, options, 0, 0, resultCallback, resultCallbackHandler,
                useBackground);
    }

    public void startActivityFromRecentsAsync(final Task.TaskKey taskKey, ActivityOptions activityOptions,
            int windowingMode, int activityType, final Consumer<Boolean> resultCallback,
            final Handler resultCallbackHandler, boolean useBackground) {
        // The options are adjusted here on the calling thread before anything is posted, so the
        // passed options object is changed at once.
        final ActivityOptions options = modifyActivityOptions(taskKey, activityOptions, windowingMode,
                activityType);

        Runnable startActivityRunnable = new Runnable() {
            @Override
            public void run() {
                final boolean result = startActivityFromRecents(taskKey.id, options);
                if (resultCallback != null) {
                    // resultCallbackHandler must be non-null whenever resultCallback is given; the
                    // result is delivered on that handler's thread.
                    resultCallbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultCallback.accept(result);
                        }
                    });
                }
            }
        };
        // true posts to the platform BackgroundThread handler, fetched by reflection; false uses
        // this wrapper's BackgroundExecutor.
        if (useBackground) {
            Handler handler = (Handler) com.miui.fliphome.utils.ReflectUtils.callStaticMethod(
                    BackgroundThread.class, Handler.class, "getHandler", null);
            handler.post(startActivityRunnable);
        } else {
            mBackgroundExecutor.submit(startActivityRunnable);
        }
    }

    public boolean startActivityFromRecents(int taskId, ActivityOptions options) {
        try {
            Log.i(TAG, "before startActivityFromRecents");
            // On U and later, pending remote-animation state is settled before the launch: a
            // quick-switch flag is turned into the target task id, a waiting merge callback is
            // finished, and any queued finish runnable is run.
            if (Utilities.atLeastAndroidU()) {
                RemoteAnimationFinishCallbackManager callbackManager = RemoteAnimationFinishCallbackManager
                        .getInstance();
                if (callbackManager.isQuickSwitchApp()) {
                    callbackManager.setQuickSwitchApp(false);
                    callbackManager.setOpenTaskId(taskId);
                }
                if (callbackManager.hasMergeFinishCallback()) {
                    callbackManager.finishMergeCallback();
                }
                callbackManager.directExecuteWorkHandlerFinishRunnableIfNeed();
            }

            // The service is reached by reflection; true means only that the call did not throw,
            // and the int it returns is not examined.
            Bundle optionsBundle = (options == null) ? null : options.toBundle();
            com.miui.fliphome.utils.ReflectUtils.callObjectMethod(ActivityTaskManagerExpose.getService().unbox(),
                    int.class, "startActivityFromRecents", new Class[] { int.class, Bundle.class }, taskId,
                    optionsBundle);
            Log.d(TAG, "startActivityFromRecents,taskId=" + taskId);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to startActivityFromRecents", e);
        }
        return false;
    }

    /**
     * Changes the caller's options in place and returns them, or new basic options when none were
     * passed and a mode must be set. A task key in windowing mode 3 always gets launch mode 4 and
     * ignores the passed mode and type. Otherwise, passing 0 for both leaves the options untouched.
     */
    private ActivityOptions modifyActivityOptions(Task.TaskKey taskKey, ActivityOptions options,
            int windowingMode, int activityType) {
        if (taskKey.windowingMode == 3) {
            if (options == null) {
                options = ActivityOptions.makeBasic();
            }
            ActivityOptionsExpose.box(options).setLaunchWindowingMode(4);
        } else if (windowingMode != 0 || activityType != 0) {
            if (options == null) {
                options = ActivityOptions.makeBasic();
            }
            // Example: mode 5 with type 0 sets launch mode 5 and launch activity type 0; both
            // setters always run in this branch.
            ActivityOptionsExpose.box(options).setLaunchWindowingMode(windowingMode);
            ActivityOptionsExpose.box(options).setLaunchActivityType(activityType);
        }
        return options;
    }

    /**
     * The thumbnail info and the bitmap both come from one snapshot object built from the task
     * key.
     */
    public ThumbnailData getTaskThumbnail(Task.TaskKey taskKey) {
        ITaskSnapshot snapshot = TaskSnapshotManager.createTaskSnapshotCompatWithTaskKey(taskKey);
        return new ThumbnailData(snapshot.getTaskThumbnailInfo(), snapshot.getBitmap());
    }

    private ITaskSnapshot createTaskSnapshot(Task.TaskKey taskKey) {
        return TaskSnapshotCompatVS.create(taskKey.id);
    }

    /**
     * Calls the hidden takeTaskSnapshot by reflection and returns the platform snapshot as a plain
     * Object, or null when the call throws.
     */
    public Object takeTaskSnapshot(int taskId, boolean updateCache) {
        Object snapshot;
        try {
            snapshot = ReflectUtils.invokeObject(IActivityTaskManager.class, ActivityTaskManagerExpose.getService().unbox(), "takeTaskSnapshot",
                    ReflectUtils.getClass("android.window.TaskSnapshot"),
                    new Class[] {int.class, boolean.class},
                    new Object[] {taskId, updateCache});
        } catch (Exception e) {
            snapshot = null;
            Log.e(TAG, "Failed call takeTaskSnapshot", e);
        }
        return snapshot;
    }

    /**
     * Returns -1 when the field cannot be read, unlike getActivityTypeFromTaskInfo, which returns
     * 0.
     */
    public static int getTopActivityTypeFromTaskInfo(TaskInfo taskInfo) {
        int result = -1;
        try {
            result = (int) com.miui.fliphome.utils.ReflectUtils.getFieldValue(TaskInfo.class, taskInfo, "topActivityType",
                    com.miui.fliphome.utils.ReflectUtils.getSignature(int.class));
        } catch (Exception e) {
            Log.e(TAG, "Failed call getTopActivityTypeFromTaskInfo", e);
        }
        return result;
    }

    public void addToFinishTransaction(IBinder token, SurfaceControl.Transaction sct) {
    }

    public boolean isSoscFirstSplitScreenTask(TaskInfo taskInfo) {
        return false;
    }
}
