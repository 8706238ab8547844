/*
 * Keeps one process-wide model of recent tasks and answers which task is running. The constructor
 * sizes a RecentsTaskLoader by device tier and, where supported, registers for task stack
 * callbacks. Each stack change boosts a lazily started background thread and posts one coalesced
 * message. Its handler calls preloadRecents, which builds and caches a new load plan, sends
 * observers a task list with one task per package, then fills the thumbnail cache.
 * getSmartRecentsTaskLoadPlan reuses that cached plan when present, and the running-task helpers
 * strip unwanted entries from a queried task list and return the first one left.
 */
package com.miui.fliphome.recents;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.android.systemui.shared.recents.model.RecentsTaskLoadPlan;
import com.android.systemui.shared.recents.model.RecentsTaskLoader;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskStack;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.recents.system.TaskStackChangeListener;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.LauncherState;
import com.miui.fliphome.R;
import com.miui.fliphome.common.DeviceLevelUtils;
import com.miui.fliphome.gesture.wrapper.ActivityManagerWrapper;
import com.miui.fliphome.recents.messages.TaskSnapshotChangedEvent;
import com.miui.fliphome.utils.AsyncTaskExecutorHelper;
import com.miui.fliphome.utils.BoostHelper;
import com.miui.fliphome.utils.CPUBooster;
import com.miui.fliphome.utils.DeviceConfig;
import com.miui.fliphome.utils.Executors;
import com.miui.fliphome.utils.ReflectUtils;
import com.miui.fliphome.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import miui.app.ActivityManagerExpose;

public class RecentsModel extends TaskStackChangeListener {
    private static final String TAG = "FlipHome_RecentsModel";
    private static final String TYPE_ALL = "type_all";
    private static final String TYPE_IGNORE_SPLIT_AND_FREEFROM = "type_ignore_split_and_freefrom";
    /**
     * The only message HandlerCallbacks handles; onTaskStackChangedBackground removes any pending
     * copy before sending, so a burst of stack changes leaves at most one queued reload.
     */
    static final int MSG_TASK_STACK_CHANGE = 100;

    /**
     * While true, onTaskSnapshotChanged buffers snapshots in mIgnoredSnapshots instead of posting
     * events; setIgnoreTaskSnapshotChanged(false) replays and empties that buffer.
     */
    private boolean mIgnoreTaskSnapshotChanged = false;

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile RecentsModel INSTANCE;

    /**
     * A copy-on-write list lets the executor task in preloadRecents iterate observers while other
     * threads add or remove them, without ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Consumer<ArrayList<Task>>> mTaskObservers = new CopyOnWriteArrayList<>();

    /**
     * Keyed by task id, so several snapshots for one task while ignoring collapse into the latest
     * one.
     */
    private Map<Integer, ThumbnailData> mIgnoredSnapshots = new HashMap<>();

    private RecentsTaskLoader mRecentsTaskLoader;

    private Display mDisplay;

    /**
     * Cached plan, written by preloadRecents and set to null by clearRecentsTaskLoadPlan; null
     * makes getSmartRecentsTaskLoadPlan build a fresh plan.
     */
    private RecentsTaskLoadPlan mRecentsTaskLoadPlan;

    /**
     * Created on first use by getBackgroundLooper; its thread id is what checkBoostLoadPlanThread
     * boosts.
     */
    private HandlerThread mHandlerThread;

    private Handler mHandler;

    private Context mContext;

    /**
     * In milliseconds of uptime, both the minimum gap between boosts and the duration requested
     * from each booster.
     */
    private int BOOST_UP_DURATION = 2000;

    /**
     * Uptime of the last boost attempt; starting at 0, the first check passes once uptime exceeds
     * BOOST_UP_DURATION.
     */
    private long lastBoostTick = 0L;

    private RecentsModel(Context context) {
        mContext = context;
        // The default display is captured once here; removeOtherDisplayTask compares every task's
        // display id against it.
        mDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Resources res = mContext.getResources();
        int defaultTaskBarBackgroundColor = mContext.getColor(R.color.recents_task_bar_default_background_color);
        int defaultTaskViewBackgroundColor = mContext.getColor(R.color.recents_task_view_default_background_color);
        // Lite or middle devices get the low-memory thumbnail and icon cache limits; the svelte
        // level and device level arguments are the same in both branches.
        if (DeviceConfig.isMiuiLiteOrMiddleVersion()) {
            mRecentsTaskLoader = new RecentsTaskLoader(mContext,
                    res.getInteger(R.integer.config_recents_low_mem_max_thumbnail_count),
                    res.getInteger(R.integer.config_recents_low_mem_max_icon_count),
                    res.getInteger(R.integer.recents_svelte_level), DeviceLevelUtils.sDeviceLevelFromFolme);
        } else {
            mRecentsTaskLoader = new RecentsTaskLoader(mContext,
                    res.getInteger(R.integer.config_recents_max_thumbnail_count),
                    res.getInteger(R.integer.config_recents_max_icon_count),
                    res.getInteger(R.integer.recents_svelte_level), DeviceLevelUtils.sDeviceLevelFromFolme);
        }
        mRecentsTaskLoader
                .setDefaultColors(defaultTaskBarBackgroundColor,
                        defaultTaskViewBackgroundColor);
        // Without this registration the onTask* callbacks are not hooked up here, so plans are
        // only built on demand through getSmartRecentsTaskLoadPlan.
        if (DeviceConfig.isSupportRecentsAndFsGesture()) {
            ActivityManagerWrapper.getInstance().registerTaskStackListener(this);
        }
    }

    /**
     * Double-checked locking; the application context is stored, and the argument of any later
     * call is ignored once the instance exists.
     */
    public static RecentsModel getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (RecentsModel.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RecentsModel(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    public void clearRecentsTaskLoadPlan() {
        mRecentsTaskLoadPlan = null;
    }

    /**
     * Refreshes the cached plan through updateTasks, or else creates a new plan without storing
     * it, so each call made while the cache is null builds another plan. Preloading runs only when
     * the plan has no tasks, with runningTaskId passed through (getTaskStack passes -1).
     */
    public RecentsTaskLoadPlan getSmartRecentsTaskLoadPlan(Context context, int runningTaskId) {
        long startTime = System.currentTimeMillis();
        Log.d(TAG, "getSmartRecentsTaskLoadPlan runningTaskId " + runningTaskId);
        RecentsTaskLoader loader = getTaskLoader();
        RecentsTaskLoadPlan loadPlan = getTaskLoadPlan();
        if (loadPlan != null) {
            loader.updateTasks(loadPlan);
        }
        if (loadPlan == null) {
            Log.d(TAG, "getSmartRecentsTaskLoadPlan cache is null");
            loadPlan = loader.createLoadPlan(context);
        }
        loadPlan.setIsPrintTaskInfo(true);
        if (!loadPlan.hasTasks()) {
            Log.d(TAG, "getSmartRecentsTaskLoadPlan loadPlan.hasTasks() false");
            loader.preloadTasks(loadPlan, runningTaskId);
        }
        Log.d(TAG, "getSmartRecentsTaskLoadPlan cost " + (System.currentTimeMillis() - startTime));
        return loadPlan;
    }

    /**
     * Called from the background handler; the new plan is stored before it is filled, so
     * getTaskLoadPlan returns it even while preloading is still running.
     */
    public void preloadRecents() {
        Log.d(TAG, "preloadRecents");
        int runningTaskId = getRunningTaskId();
        RecentsTaskLoader loader = getTaskLoader();
        RecentsTaskLoadPlan loadPlan = loader.createLoadPlan(mContext);
        mRecentsTaskLoadPlan = loadPlan;
        boolean inOverview = false;
        // Whether the launcher shows the overview state is passed to preloadRawTasks; with no
        // launcher it defaults to false.
        if (FlipApplication.getLauncher() != null) {
            inOverview = FlipApplication.getLauncher().isInState(LauncherState.OVERVIEW);
        }
        if (loadPlan != null) {
            loadPlan.setIsPrintTaskInfo(true);
            loadPlan.preloadRawTasks(runningTaskId, inOverview);
            loader.preloadTasks(loadPlan, runningTaskId);
            // Observers are notified on the UI helper executor, after both preload calls above
            // have filled the plan on this thread.
            Executors.UI_HELPER_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (loadPlan.hasTasks()) {
                        TaskStack stack = loadPlan.getTaskStack();
                        ArrayList<Task> tasks = stack.computeAllTasksList();

                        // keep only the first task of each package
                        ArrayList<String> targetList = new ArrayList<>();
                        // Removing in place keeps the earliest task of each package, e.g. tasks
                        // A1, B1, A2 with packages A, B, A become A1, B1; contains on a list makes
                        // this quadratic in task count.
                        Iterator<Task> iterator = tasks.iterator();
                        while(iterator.hasNext()) {
                            Task task = iterator.next();
                            if (!targetList.contains(task.key.getPackageName())) {
                                targetList.add(task.key.getPackageName());
                            } else {
                                iterator.remove();
                            }
                        }

                        mTaskObservers.forEach((c) -> c.accept(tasks));
                    } else {
                        // An empty list rather than null is sent, so observers can iterate without
                        // a null check.
                        mTaskObservers.forEach((c) -> c.accept(new ArrayList<>()));
                    }
                }
            });
        }
    }

    /**
     * Registers a new task stack observer.
     */
    public void addTaskObserver(Consumer<ArrayList<Task>> observer) {
        // The observer first receives getStackTasks from getTaskStack on the caller's thread,
        // which may build a plan. That list is not deduplicated by package, unlike the lists later
        // sent by preloadRecents.
        observer.accept(getTaskStack().getStackTasks());
        mTaskObservers.add(observer);
    }

    /**
     * Unregisters a task stack observer.
     */
    public void removeTaskObserver(Consumer<ArrayList<Task>> observer) {
        mTaskObservers.remove(observer);
    }

    public TaskStack getTaskStack() {
        // -1 is passed as the running task id because no task is being excluded here.
        return getSmartRecentsTaskLoadPlan(mContext, -1).getTaskStack();
    }

    public Display getDisplay() {
        return mDisplay;
    }

    public RecentsTaskLoader getTaskLoader() {
        return mRecentsTaskLoader;
    }

    public RecentsTaskLoadPlan getTaskLoadPlan() {
        return mRecentsTaskLoadPlan;
    }

    public int getRunningTaskId() {
        ActivityManager.RunningTaskInfo runningTaskInfo = getRunningTask();
        // -1 when no running task is found.
        return runningTaskInfo != null ? ActivityManagerWrapper.getInstance().getTaskId(runningTaskInfo) : -1;
    }

    @Override
    public void onTaskSnapshotChanged(int taskId, ThumbnailData snapshot) {
        // The thumbnail cache entry is dropped in both branches, so the next load fetches a fresh
        // thumbnail even while events are being held back.
        getTaskLoader().removeThumbnailCache(taskId);
        if (!mIgnoreTaskSnapshotChanged) {
            AsyncTaskExecutorHelper.getEventBus().post(new TaskSnapshotChangedEvent(taskId, snapshot.thumbnail, snapshot.thumbnailInfo));
        } else {
            mIgnoredSnapshots.put(taskId, snapshot);
        }
    }

    public void setIgnoreTaskSnapshotChanged(boolean ignoreTaskSnapshotChanged) {
        mIgnoreTaskSnapshotChanged = ignoreTaskSnapshotChanged;
        // Turning ignoring off replays every snapshot buffered since it was turned on.
        if (!ignoreTaskSnapshotChanged) {
            restoreIgnoredSnapshot();
        }
    }

    /**
     * Each buffered snapshot is posted as a TaskSnapshotChangedEvent in HashMap iteration order,
     * which need not match arrival order, and the map is then cleared.
     */
    private void restoreIgnoredSnapshot() {
        Iterator<Map.Entry<Integer, ThumbnailData>> entries = mIgnoredSnapshots.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, ThumbnailData> entry = entries.next();
            AsyncTaskExecutorHelper.getEventBus().post(new TaskSnapshotChangedEvent(entry.getKey(), entry.getValue().thumbnail, entry.getValue().thumbnailInfo));
        }
        mIgnoredSnapshots.clear();
    }

    /**
     * Rate-limits boosting to one attempt per BOOST_UP_DURATION, e.g. calls at uptime 10000 and
     * 11500 boost once, since 1500 <= 2000, and a call at 12100 boosts again. synchronized keeps
     * concurrent callers from both passing the check. lastBoostTick is updated even when an
     * exception was caught, so a failed boost is not retried inside the window.
     */
    private synchronized void checkBoostLoadPlanThread() {
        if ((SystemClock.uptimeMillis() - lastBoostTick) > BOOST_UP_DURATION) {
            // boost bg thread to performance mode
            try {
                // Starts the handler thread if needed, so getThreadId returns a real thread id.
                getBackgroundLooper();
                int tid = mHandlerThread.getThreadId();
                Log.d(TAG, "checkBoostLoadPlanThread dock bindcore info : " + tid);
                boolean res = CPUBooster.getInstance().requestThreadLevelPriority(tid, BOOST_UP_DURATION, 2);
                if (res) Log.v(TAG, "checkBoostLoadPlanThread boost load plan success");

                // The same thread id goes to a second booster with the same duration; each result
                // is only logged.
                res = BoostHelper.getInstance().setTurboSchedActionWithPriority(new int[] {tid}, BOOST_UP_DURATION);
                if (res) Log.v(TAG, "setDynamicVIPTaskIfNeeded success");
            } catch(Exception e) {
                Log.v(TAG, "checkBoostLoadPlanThread boost load plan exception : " + e);
            }

            lastBoostTick = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void onTaskStackChangedBackground() {
        Log.d(TAG, "onTaskStackChangedBackground");
        checkBoostLoadPlanThread();
        // Removing before sending coalesces stack changes that arrive before the handler runs.
        getHandler().removeMessages(MSG_TASK_STACK_CHANGE);
        getHandler().sendMessage(getHandler()
                .obtainMessage(MSG_TASK_STACK_CHANGE));
    }

    @Override
    public void onTaskDisplayChanged() {
        // Dropping the cache makes the next getSmartRecentsTaskLoadPlan build a new plan.
        clearRecentsTaskLoadPlan();
    }

    @Override
    public void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo == null || taskInfo.taskDescription == null) {
            return;
        }

        RecentsModel model = RecentsModel.getInstance(mContext);
        RecentsTaskLoadPlan loadPlan = model.getTaskLoadPlan();
        if (loadPlan != null) {
            TaskStack stack = loadPlan.getTaskStack();
            if (stack != null) {
                Task task = stack.findTaskWithId(taskInfo.taskId);
                if (task != null) {
                    if (!TextUtils.isEmpty(taskInfo.taskDescription.getLabel())) {
                        task.title = taskInfo.taskDescription.getLabel();
                        task.taskDescription = taskInfo.taskDescription;
                        mRecentsTaskLoader.removeTitleCache(taskInfo.taskId);
                    }
                    if (!TextUtils.isEmpty(ActivityManagerExpose.TaskDescriptionExpose.box(taskInfo.taskDescription).getIconFilename())) {
                        task.taskDescription = taskInfo.taskDescription;
                        mRecentsTaskLoader.removeIconCache(taskInfo.taskId);
                    }
                }
            }
        }
    }

    /**
     * The thread runs at foreground priority and is started once; HandlerThread.getLooper waits
     * until the looper is ready.
     */
    public Looper getBackgroundLooper() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("TaskStackChanged",
                    Process.THREAD_PRIORITY_FOREGROUND);
            mHandlerThread.start();
        }
        return mHandlerThread.getLooper();
    }

    /**
     * Double-checked creation binds the handler to the background looper with HandlerCallbacks, so
     * every MSG_TASK_STACK_CHANGE is handled on that thread.
     */
    public Handler getHandler() {
        if (mHandler == null) {
            synchronized (this) {
                if (mHandler == null) {
                    mHandler = new Handler(getBackgroundLooper(),
                            new HandlerCallbacks());
                }
            }
        }
        return mHandler;
    }

    private class HandlerCallbacks implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TASK_STACK_CHANGE:
                    Log.d(TAG, "onTaskStackChangedBackground    MSG_TASK_STACK_CHANGE");
                    // preloadRecents replaces the cached plan, so the plan is read only after that
                    // call, to get the new one.
                    RecentsTaskLoader loader = RecentsModel.getInstance(mContext).getTaskLoader();
                    RecentsModel.getInstance(mContext).preloadRecents();
                    RecentsTaskLoadPlan loadPlan = RecentsModel.getInstance(mContext).getTaskLoadPlan();
                    if (loadPlan != null) {
                        RecentsTaskLoadPlan.Options options = new RecentsTaskLoadPlan.Options();
                        // Both counts equal the loader's thumbnail cache size, and only paused
                        // activities are loaded, into the cache only.
                        options.numVisibleTasks = loader.getThumbnailCacheSize();
                        options.numVisibleTaskThumbnails = loader.getThumbnailCacheSize();
                        options.onlyLoadForCache = true;
                        options.onlyLoadPausedActivities = true;
                        loader.loadTasks(mContext, loadPlan, options);
                    }
                    return true;
            }
            // Other message codes return false, so Handler falls through to its own handleMessage.
            return false;
        }
    }

    private ComponentName getRunningBaseAcitity(ActivityManager.RunningTaskInfo ar) {
        return ar != null ? ar.baseActivity : null;
    }

    public ActivityManager.RunningTaskInfo getRunningTask() {
        Log.w(TAG, "getRunningTask");
        // In multi-window mode the split-ignoring query is used; otherwise the freeform-ignoring
        // one.
        if (DeviceConfig.isInMultiWindowMode()) {
            return getTaskInfoIgnoreHomeAndSplit();
        } else {
            return getTaskInfoIgnoreHomeAndFreeform();
        }
    }

    /**
     * Only applicable to fullscreen gesture mode.
     * @param includeHome include home task or not.
     * @return running task.
     */
    public ActivityManager.RunningTaskInfo getRunningTaskForGesture(boolean includeHome) {
        // Filters in order: split and side magic window, freeform, other displays,
        // picture-in-picture, then home unless includeHome is true. Returns the first task left,
        // or null when the list is null or empty.
        Log.w(TAG, "getRunningTaskContainHome");
        List<ActivityManager.RunningTaskInfo> tasks =
                ActivityManagerWrapper.getInstance().getVisibleOrRunningTask(8);
        logTasks(tasks, TYPE_ALL);
        // remove split and freeform
        getRunningTaskIgnoreSplitPrimary(tasks);
        getRunningTaskIgnoreSmallWindow(tasks);
        logTasks(tasks, TYPE_IGNORE_SPLIT_AND_FREEFROM);

        removeOtherDisplayTask(tasks);
        removePipTask(tasks);
        removeCastModeTask(tasks);
        if (!includeHome) {
            // remove home
            getRunningTaskIgnoreHome(tasks);
        }
        if (tasks == null || tasks.isEmpty()) {
            Log.e(TAG, "getRunningTaskContainHome task is null or empty");
            return null;
        }
        return tasks.get(0);
    }

    /**
     * @return running and visible task, exclude home task.
     */
    public ActivityManager.RunningTaskInfo getVisibleTaskIgnoreHome() {
        // Unlike getRunningTaskForGesture, this skips display and picture-in-picture filtering; it
        // returns null when the query gives nothing or everything is filtered out.
        Log.w(TAG, "getVisibleTaskIgnoreHome");
        List<ActivityManager.RunningTaskInfo> tasks =
                ActivityManagerWrapper.getInstance().getVisibleOrRunningTask(6);
        if (tasks != null && !tasks.isEmpty()) {
            getRunningTaskIgnoreSplitPrimary(tasks);
            getRunningTaskIgnoreSmallWindow(tasks);
            getRunningTaskIgnoreHome(tasks);
            if (tasks == null || tasks.isEmpty()) {
                return null;
            }
            return tasks.get(0);
        }
        return null;
    }

    /**
     * Logs the whole list with the filter stage label, or an error when the list is null.
     */
    private void logTasks(List<ActivityManager.RunningTaskInfo> tasks, String type) {
        if (tasks != null) {
            Log.d(TAG, "logTasks: " + type + ", " + tasks.toString());
        } else {
            Log.e(TAG, "logTasks: tasks is null");
        }
    }

    public ActivityManager.RunningTaskInfo getTaskInfoIgnoreHomeAndSplit() {
        // Passes 2 and 3; in getRunningTask, a mode of 3 selects the filterTasks branch on Android
        // R and later.
        ActivityManager.RunningTaskInfo taskInfo = getRunningTask(2, 3);
        Log.w(TAG, "getTaskInfoIgnoreHomeAndSplit   taskInfo=" + getRunningBaseAcitity(taskInfo));
        return taskInfo;
    }

    public ActivityManager.RunningTaskInfo getTaskInfoIgnoreHomeAndFreeform() {
        // Passes 2 and 5; a mode of 5 selects the freeform-removal branch on Android R and later.
        ActivityManager.RunningTaskInfo taskInfo = getRunningTask(2, 5);
        Log.w(TAG, "getTaskInfoIgnoreHomeAndFreeform   taskInfo=" + getRunningBaseAcitity(taskInfo));
        return taskInfo;
    }

    public ActivityManager.RunningTaskInfo getTaskInfoIgnoreSplit() {
        // Same as getTaskInfoIgnoreHomeAndSplit except that -1 is passed as the activity type.
        ActivityManager.RunningTaskInfo taskInfo = getRunningTask(-1, 3);
        Log.w(TAG, "getTaskInfoIgnoreSplit   taskInfo=" + getRunningBaseAcitity(taskInfo));
        return taskInfo;
    }

    public ActivityManager.RunningTaskInfo getTaskInfoIgnoreFreeform() {
        // Same as getTaskInfoIgnoreHomeAndFreeform except that -1 is passed as the activity type.
        ActivityManager.RunningTaskInfo taskInfo = getRunningTask(-1, 5);
        Log.w(TAG, "getTaskInfoIgnoreFreeform   taskInfo=" + getRunningBaseAcitity(taskInfo));
        return taskInfo;
    }

    /**
     * Removes in place each task whose display id differs from the default display captured in the
     * constructor.
     */
    public void removeOtherDisplayTask(List<ActivityManager.RunningTaskInfo> tasks) {
        if (tasks != null && !tasks.isEmpty()) {
            Iterator<ActivityManager.RunningTaskInfo> ite = tasks.iterator();
            while (ite.hasNext()) {
                ActivityManager.RunningTaskInfo taskInfo = ite.next();
                if (mDisplay.getDisplayId() != ActivityManagerWrapper
                        .getInstance().getDisplayId(taskInfo)) {
                        ite.remove();
                }
            }
        }
    }

    /**
     * Removes in place each task the wrapper reports as in picture-in-picture mode.
     */
    public void removePipTask(List<ActivityManager.RunningTaskInfo> tasks) {
        if (tasks != null && !tasks.isEmpty()) {
            Iterator<ActivityManager.RunningTaskInfo> ite = tasks.iterator();
            while (ite.hasNext()) {
                ActivityManager.RunningTaskInfo taskInfo = ite.next();
                if (ActivityManagerWrapper.getInstance().isInPipMode(taskInfo)) {
                    ite.remove();
                }
            }
        }
    }

    private void removeCastModeTask(List<ActivityManager.RunningTaskInfo> tasks) {
        if (!Utilities.ATLEAST_T) {
            return;
        }
        if (tasks != null && !tasks.isEmpty()) {
            for (ActivityManager.RunningTaskInfo taskInfo: tasks) {
            }
        }
    }

    /**
     * On Android R and later, window-mode filtering runs only when at least two tasks come back,
     * so a single task is never filtered by mode, and modes other than 3 or 5 get no mode
     * filtering. Before R, both arguments go to the wrapper. In all cases, display and
     * picture-in-picture filters follow and the first remaining task or null is returned.
     */
    private ActivityManager.RunningTaskInfo getRunningTask(int ignoreActivityType,
            int ignoreWindowMode) {
        List<ActivityManager.RunningTaskInfo> tasks = null;
        if (com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidR()) {

            boolean atLeastAndroidS = com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidS();
            tasks = ActivityManagerWrapper.getInstance().getVisibleOrRunningTask(5);
            if (tasks != null && tasks.size() >= 2) {
                if (ignoreWindowMode == 3) {
                    ActivityManagerWrapper.getInstance().filterTasks(tasks, ignoreActivityType,
                            ignoreWindowMode);
                } else if (ignoreWindowMode == 5) {
                    // Invisible tasks are removed only when a freeform task was actually removed,
                    // on Android S or later, and when the wrapper does not use its system
                    // visibility method.
                    if (getRunningTaskIgnoreSmallWindow(tasks) && atLeastAndroidS && !ActivityManagerWrapper.useTasksVisibleSystemMethod()) {
                        removeInVisibleTask(tasks);
                    }
                }
            }
        } else {
            tasks = ActivityManagerWrapper
                    .getInstance().getRunningTask(ignoreActivityType, ignoreWindowMode);
        }
        // filter other display task
        removeOtherDisplayTask(tasks);
        // filter pip task
        removePipTask(tasks);
        if (tasks != null && !tasks.isEmpty()) {
            Log.w(TAG, "getRunningTask   taskInfo=" + tasks.get(0));
            return tasks.get(0);
        }
        return null;
    }

    /**
     * Removes freeform (small window) tasks.
     * @param tasks
     * @return true if removed small window
     */
    private boolean getRunningTaskIgnoreSmallWindow(List<ActivityManager.RunningTaskInfo> tasks) {
        boolean hasRemovedSmallWindow = false;
        if (tasks != null && !tasks.isEmpty()) {
            Iterator<ActivityManager.RunningTaskInfo> ite = tasks.iterator();
            while (ite.hasNext()) {
                ActivityManager.RunningTaskInfo taskInfo = ite.next();
                if (taskInfo == null) {
                    continue;
                }
                if (ActivityManagerWrapper.getInstance().isInFreeformMode(taskInfo)) {
                    ite.remove();
                    hasRemovedSmallWindow = true;
                }
            }
        }
        return hasRemovedSmallWindow;
    }

    private void getRunningTaskIgnoreSplitPrimary(List<ActivityManager.RunningTaskInfo> tasks) {
        // -1 and 3 are passed to filterTasks, then the side task of a magic window pair is
        // removed.
        ActivityManagerWrapper.getInstance().filterTasks(tasks, -1, 3);

        removeSideMagicWindowTask(tasks);
    }

    private void getRunningTaskIgnoreHome(List<ActivityManager.RunningTaskInfo> tasks) {
        if (tasks != null && !tasks.isEmpty()){
            Iterator<ActivityManager.RunningTaskInfo> ite = tasks.iterator();
            while(ite.hasNext()) {
                ActivityManager.RunningTaskInfo taskInfo = ite.next();
                if (taskInfo == null) {
                    continue;
                }
                if (ActivityManagerWrapper.getInstance().isHomeTask(taskInfo)) {
                    ite.remove();
                }
            }
        }
    }

    private void removeSideMagicWindowTask(List<ActivityManager.RunningTaskInfo> tasks) {
        // Needs at least two tasks, and removes at most one: the first entry whose id matches the
        // side task id the wrapper found; -1 means none was found.
        if (tasks == null || tasks.size() < 2) {
            return;
        }
        int sideTaskId = ActivityManagerWrapper.getInstance().findSideTaskIdInMagicWindow(tasks);
        if (sideTaskId == -1) {
            return ;
        }
        Iterator<ActivityManager.RunningTaskInfo> ite = tasks.iterator();
        while(ite.hasNext()) {
            ActivityManager.RunningTaskInfo taskInfo = ite.next();
            if (taskInfo.taskId == sideTaskId) {
                ite.remove();
                return;
            }
        }
    }

    /**
     * remove invisible task.
     * Remove from tasks directly, do not create new ArrayList.
     * @param indexTasks
     */
    private void removeInVisibleTask(List<ActivityManager.RunningTaskInfo> indexTasks) {
        // Mutates the caller's list through its iterator; null entries are kept.
        Iterator<ActivityManager.RunningTaskInfo> iterator = indexTasks.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningTaskInfo taskInfo = iterator.next();
            if (taskInfo == null) {
                continue;
            }
            if (!isTaskInfoVisible(taskInfo)) {
                Log.d(TAG, "removeInVisibleTask   baseActivity=" + taskInfo.baseActivity);
                iterator.remove();
            }
        }
    }

    /**
     * Reads the hidden isVisible field of TaskInfo by reflection.
     * @param taskInfo
     * @return
     */
    public boolean isTaskInfoVisible(ActivityManager.RunningTaskInfo taskInfo) {
        // Reads the field named isVisible declared on TaskInfo through ReflectUtils, then unboxes
        // the result to boolean.
        Object fieldValue = ReflectUtils.getFieldValue(TaskInfo.class,
                taskInfo,
                "isVisible",
                ReflectUtils.getSignature(boolean.class));
        return (boolean) fieldValue;
    }

    public boolean isTaskInfoVisible(TaskInfo taskInfo) {
        // Same reflective read for a plain TaskInfo.
        Object fieldValue = ReflectUtils.getFieldValue(TaskInfo.class,
                taskInfo,
                "isVisible",
                ReflectUtils.getSignature(boolean.class));
        return (boolean) fieldValue;
    }

    /**
     * whether screening is same with the package name.
     * @param packageName
     * @return
     */
    public boolean isTaskScreening(String packageName) {
        // False for a null or empty name; otherwise true only when the name equals the loader's
        // current screen package.
        return !TextUtils.isEmpty(packageName) && TextUtils.equals(packageName, mRecentsTaskLoader.getScreenPkg());
    }
}
