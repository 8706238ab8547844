package com.android.systemui.shared.recents.model;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.TaskInfo;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.ArraySet;
import android.util.Log;

import com.miui.fliphome.gesture.wrapper.ActivityManagerWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * One load pass of the recent tasks. preloadRawTasks reads the task list from the system,
 * RecentsTaskLoader.preloadTasks turns it into the TaskStack, and RecentsTaskLoader.loadTasks fills
 * in icons and thumbnails of the first tasks.
 */
public class RecentsTaskLoadPlan {
    private static final String TAG = "RecentsTaskLoadPlan";
    /** Upper bound on the tasks read from the system. */
    private static final int MAX_TASKS = 100;

    /** What loadTasks loads. */
    public static class Options {
        /**
         * The running task, skipped when only paused activities are loaded; -1 means the one the
         * stack was built with.
         */
        public int runningTaskId = -1;
        /** Tasks, from the front, whose icon and title are loaded. */
        public int numVisibleTasks = 0;
        /** Tasks, from the front, whose thumbnail is loaded. */
        public int numVisibleTaskThumbnails = 0;
        /** Fill the caches only, leaving the tasks untouched. */
        public boolean onlyLoadForCache = false;
        /** Leave out the running task. */
        public boolean onlyLoadPausedActivities = false;
    }

    private final Context mContext;
    private List<GroupedRecentTaskInfoCompat> mRawTasks;
    private TaskStack mStack;
    private boolean mIsPrintTaskInfo;

    RecentsTaskLoadPlan(Context context) {
        mContext = context;
    }

    /** Logs every raw task on the next read. */
    public void setIsPrintTaskInfo(boolean isPrintTaskInfo) {
        mIsPrintTaskInfo = isPrintTaskInfo;
    }

    /**
     * Reads the recent tasks of the current user and its profiles, most recent first. Outside
     * overview the running task is kept even if it asked to be excluded from recents, since the
     * user is leaving it for recents.
     */
    public synchronized void preloadRawTasks(int runningTaskId, boolean inOverview) {
        int userId = Process.myUserHandle().getIdentifier();
        int forceIncludedTaskId = inOverview ? -1 : runningTaskId;
        ArraySet<Integer> quietProfileIds = getQuietProfileIds();
        mRawTasks = new ArrayList<>(ActivityManagerWrapper.getInstance().getRecentTasksForceIncludingTaskIdIfValid(
                MAX_TASKS, userId, forceIncludedTaskId, quietProfileIds, mIsPrintTaskInfo));
        if (mRawTasks.isEmpty()) {
            // Without the shell's recent-task binder the list above is empty, so ask the activity
            // task manager directly.
            mRawTasks = readFromActivityTaskManager(userId, forceIncludedTaskId, quietProfileIds);
        }
        Log.d(TAG, "preloadRawTasks: " + mRawTasks.size() + " tasks, running " + runningTaskId);
    }

    private List<GroupedRecentTaskInfoCompat> readFromActivityTaskManager(int userId, int forceIncludedTaskId,
            ArraySet<Integer> quietProfileIds) {
        List<GroupedRecentTaskInfoCompat> result = new ArrayList<>();
        List<ActivityManager.RecentTaskInfo> tasks;
        try {
            tasks = ActivityTaskManager.getService().getRecentTasks(MAX_TASKS,
                    ActivityManagerWrapper.RECENT_INCLUDE_PROFILES, userId).getList();
        } catch (Exception e) {
            Log.e(TAG, "getRecentTasks failed", e);
            return result;
        }
        ActivityManagerWrapper wrapper = ActivityManagerWrapper.getInstance();
        for (ActivityManager.RecentTaskInfo task : tasks) {
            GroupedRecentTaskInfoCompat compat = new GroupedRecentTaskInfoCompatT(task);
            // Home (2) and recents (3) tasks and this app's own tasks are not recents entries.
            int activityType = wrapper.getActivityTypeFromTaskInfo(task);
            String pkg = wrapper.getPackageNameFromTaskInfo(task);
            boolean hidden = activityType == 2 || activityType == 3
                    || mContext.getPackageName().equals(pkg)
                    || compat.isExcludedFromRecents() || quietProfileIds.contains(task.userId);
            if (!hidden || task.taskId == forceIncludedTaskId) {
                result.add(compat);
            }
        }
        return result;
    }

    private ArraySet<Integer> getQuietProfileIds() {
        ArraySet<Integer> quietProfileIds = new ArraySet<>();
        UserManager userManager = mContext.getSystemService(UserManager.class);
        if (userManager != null) {
            for (UserHandle user : userManager.getUserProfiles()) {
                if (userManager.isQuietModeEnabled(user)) {
                    quietProfileIds.add(user.getIdentifier());
                }
            }
        }
        return quietProfileIds;
    }

    /**
     * Builds the stack from the raw tasks, reading them first when needed. Titles come from the
     * loader's caches; icons and thumbnails are left to loadTasks.
     */
    synchronized void preloadPlan(RecentsTaskLoader loader, int runningTaskId) {
        if (mRawTasks == null) {
            preloadRawTasks(runningTaskId, false);
        }
        ArrayList<Task> tasks = new ArrayList<>(mRawTasks.size());
        for (GroupedRecentTaskInfoCompat raw : mRawTasks) {
            Task task;
            if (raw.hasMultipleTasks()) {
                Task.TaskKey key1 = createTaskKey(raw.getPrimaryTaskInfo());
                Task.TaskKey key2 = createTaskKey(raw.getSecondTaskInfo());
                task = new Task(key1, key2, raw.getSplitBounds());
                task.cti1TitleDescription = loader.getAndUpdateContentDescription(key1);
                task.cti2TitleDescription = loader.getAndUpdateContentDescription(key2);
            } else {
                task = new Task(createTaskKey(raw.getMainTaskInfo()));
            }
            TaskInfo main = raw.getMainTaskInfo();
            task.taskDescription = main.taskDescription;
            task.title = loader.getAndUpdateActivityTitle(task.key, main.taskDescription);
            task.titleDescription = loader.getAndUpdateContentDescription(task.key);
            task.isLaunchTarget = task.isSameTaskFromId(runningTaskId);
            if (task.isFreeformTask()) {
                task.bounds = ActivityManagerWrapper.getInstance().getWindowingBounds(main);
            }
            loader.updateTaskState(task);
            tasks.add(task);
        }
        TaskStack stack = new TaskStack();
        stack.setTasks(mContext, tasks, false);
        mStack = stack;
    }

    private static Task.TaskKey createTaskKey(TaskInfo info) {
        Task.TaskKey key = new Task.TaskKey(info.taskId,
                ActivityManagerWrapper.getInstance().getWindowModeFromTaskInfo(info), info.baseIntent,
                info.userId, info.lastActiveTime);
        key.topActivity = info.topActivity;
        return key;
    }

    /** Loads icons and thumbnails as the options say; see Options. */
    synchronized void executePlan(Options opts, RecentsTaskLoader loader) {
        if (mStack == null) {
            return;
        }
        ArrayList<Task> tasks = mStack.getStackTasks();
        for (int i = 0; i < tasks.size(); i++) {
            Task task = tasks.get(i);
            // Without a running task id in the options, the one known when the stack was built
            // counts.
            boolean isRunningTask = opts.runningTaskId != -1 ? task.isSameTaskFromId(opts.runningTaskId)
                    : task.isLaunchTarget;
            if (opts.onlyLoadPausedActivities && isRunningTask) {
                continue;
            }
            if (i < opts.numVisibleTasks) {
                Task.TaskKey iconKey = task.hasMultipleTasks() ? task.cti1Key : task.key;
                Drawable icon = loader.getAndUpdateIcon(iconKey);
                Drawable secondIcon = task.hasMultipleTasks()
                        ? loader.getAndUpdateIcon(task.cti2Key) : null;
                if (!opts.onlyLoadForCache) {
                    task.icon = icon;
                    task.secondIcon = secondIcon;
                }
            }
            if (i < opts.numVisibleTaskThumbnails) {
                ThumbnailData data = loader.getAndUpdateThumbnail(task.hasMultipleTasks() ? task.cti1Key : task.key);
                ThumbnailData second = task.hasMultipleTasks() ? loader.getAndUpdateThumbnail(task.cti2Key) : null;
                if (!opts.onlyLoadForCache) {
                    task.thumbnail = data != null ? data.thumbnail : null;
                    task.thumbnailInfo = data != null ? data.thumbnailInfo : null;
                    task.secondThumbnail = second != null ? second.thumbnail : null;
                    task.secondThumbnailInfo = second != null ? second.thumbnailInfo : null;
                }
            }
        }
    }

    /** The stack built by the last preload; null before it. */
    public TaskStack getTaskStack() {
        return mStack;
    }

    public boolean hasTasks() {
        return mStack != null && mStack.getTaskCount() > 0;
    }

    /** Forgets the raw tasks, so the next preload reads them again. */
    synchronized void clearRawTasks() {
        mRawTasks = null;
    }
}
