/*
 * Hosts the launcher's recents task stack. It creates a TaskStackView child on first need and
 * switches between that child and an empty-state label depending on the task count. Task data
 * flows from loadTaskStack through onStackLoaded into updateStack, which hands the stack to the
 * child, toggles the empty label and re-marks the launch target from mRunningTaskId. While
 * attached, the view registers itself and its stack view on the shared event bus and listens to
 * launcher state transitions. Index and id lookups, quick-switch selection and animation alignment
 * of neighbouring task views all read the TaskStackView's task view list.
 */
package com.miui.fliphome.recents.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.android.systemui.shared.recents.model.RecentsTaskLoadPlan;
import com.android.systemui.shared.recents.model.RecentsTaskLoader;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskStack;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.LauncherState;
import com.miui.fliphome.LauncherStateManager;
import com.miui.fliphome.R;
import com.miui.fliphome.analytics.TrackController;
import com.miui.fliphome.recents.AnalyticalDataCollectorForRecents;
import com.miui.fliphome.recents.RecentsModel;
import com.miui.fliphome.recents.RecentsTaskEmptyViewTalkBackDelegate;
import com.miui.fliphome.recents.messages.ClickTaskViewEvent;
import com.miui.fliphome.recents.messages.HideRecentsEvent;
import com.miui.fliphome.recents.messages.MultiWindowStateChangedEvent;
import com.miui.fliphome.recents.util.RotationHelper;
import com.miui.fliphome.recents.util.SpringAnimationImpl;
import com.miui.fliphome.utils.AsyncTaskExecutorHelper;
import com.miui.fliphome.utils.DeviceConfig;
import com.miui.fliphome.utils.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentsView extends FrameLayout implements LauncherStateManager.StateListener {
    private static final String TAG = "FlipHome_RecentsView";

    private Intent mHomeIntent;
    /**
     * Stays null until checkTaskStackViewValid first runs, so methods that dereference it directly
     * (updateStack, getTaskViewAt, getTaskViewCount) need onReload or onStackLoaded to have run
     * first.
     */
    private TaskStackView mTaskStackView;
    /**
     * True until a layout pass has reset the Y translation. onReload sets it again unless the view
     * is resuming from a visible state with an existing stack view.
     */
    private boolean mAwaitingFirstLayout = true;
    @ViewDebug.ExportedProperty(category = "recents")
    private Rect mVisualRotationSystemInsets = new Rect();
    /**
     * Id of the task treated as the launch target, or -1 when there is none. reset and
     * setCurrentTaskId change it, and updateTaskIsLauncherTarget reads it to flag tasks.
     */
    private int mRunningTaskId = -1;
    private Runnable mMultiWindowChangedRunnable = null;
    /**
     * Starts true, so a first setInOverviewState(true) call changes nothing and does not trigger a
     * reload.
     */
    private boolean mInOverviewState = true;
    public SpringAnimationImpl mSpringAnimationImpl;
    private TextView mEmptyView;
    public RecentsView(Context context) {
        this(context, null);
    }

    public RecentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RecentsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setWillNotDraw(false);

        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The container itself is kept out of the accessibility tree, while the empty label gets
        // its own TalkBack delegate further down.
        ViewCompat.setImportantForAccessibility(this, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // Inflated with attachToRoot false so the parent's layout params apply, then added
        // explicitly so it exists before any task stack view is created.
        mEmptyView = (TextView) LayoutInflater.from(context).inflate(R.layout.recents_empty, this, false);
        mEmptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        addView(mEmptyView);
        ViewCompat.setAccessibilityDelegate(mEmptyView, RecentsTaskEmptyViewTalkBackDelegate.INSTANCE);

        mSpringAnimationImpl = new SpringAnimationImpl(this);
        // A home intent that starts in a new task; nothing else in this class reads it.
        mHomeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    public void setVisibility(int visibility) {
        // Logs every visibility change under a dedicated tag so it can be followed alongside the
        // layout-request logging below.
        Log.d("OnGlobalListenerError", "RecentsView setVisibility :" + visibility);
        super.setVisibility(visibility);
    }

    @Override
    public void requestLayout() {
        // Records whether the parent already has a layout pending when this view asks for one.
        Log.d("OnGlobalListenerError", "RecentsView before requestLayout isParentLayoutRequested = " + (getParent() == null ? "parent null" : getParent().isLayoutRequested()));
        super.requestLayout();
        Log.d("OnGlobalListenerError", "RecentsView after requestLayout");
    }

    public void onReload(boolean isResumingFromVisible) {
        // checkTaskStackViewValid returns false when it has just created the stack view, so a
        // fresh stack view always waits for its first layout. An existing one skips that wait only
        // when resuming from visible.
        mAwaitingFirstLayout = !checkTaskStackViewValid(isResumingFromVisible);
        mTaskStackView.onReload(isResumingFromVisible);
    }

    /**
     * Lazily creates the stack view, passes it the current insets and layout direction, and
     * returns the caller's flag unchanged unless a new view was made, in which case it returns
     * false.
     */
    public boolean checkTaskStackViewValid(boolean isResumingFromVisible) {
        if (mTaskStackView == null) {
            mTaskStackView = new TaskStackView(getContext());
            mTaskStackView.setVisualRotationSystemInsets(mVisualRotationSystemInsets);
            addView(mTaskStackView);
            mTaskStackView.setLayoutDirection(getLayoutDirection());
            // Registers right away only when already attached; otherwise onAttachedToWindow does
            // the registration later, and the isRegistered check stops a second registration.
            if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(mTaskStackView) && isAttachedToWindow()) {
                AsyncTaskExecutorHelper.getEventBus().register(mTaskStackView);
            }
            isResumingFromVisible = false;
        }
        return isResumingFromVisible;
    }

    public void onDarkModeChanged() {
        if (mTaskStackView != null) {
            mTaskStackView.onDarkModeChanged();
        }
    }

    public void updateStack(TaskStack stack) {
        // Pushes the new stack into the view, then forces a layout so task views are placed for
        // the new count, and re-applies the launch-target flags to the new tasks.
        mTaskStackView.setTasks(stack);
        mTaskStackView.requestLayout();
        updateEmptyView(stack.getTaskCount());
        updateTaskIsLauncherTarget();
    }

    public void updateEmptyView(int taskCount) {
        // For example, a count of 3 shows the task stack, while 0, or a negative value, shows the
        // empty message.
        if (taskCount > 0) {
            hideEmptyViewAndShowTaskStackView();
        } else {
            showEmptyView(R.string.recents_empty_message);
        }
    }

    public TaskStack getStack() {
        return mTaskStackView != null ? mTaskStackView.getStack() : null;
    }

    public TaskStackView getTaskStackView() {
        return mTaskStackView;
    }

    /**
     * Shows the label with a fade-in. After 500 ms it moves accessibility and input focus to the
     * label and sends a click event, so screen readers announce the empty message.
     */
    public void showEmptyView(int resId) {
        mEmptyView.setText(resId);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.postDelayed(() -> {
            // The delayed runnable checks the field again because it runs later, outside the
            // current call.
            if (mEmptyView != null) {
                mEmptyView.requestAccessibilityFocus();
                mEmptyView.requestFocus();
                mEmptyView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            }
        }, 500);
        Folme.useAt(mEmptyView).visible().show(new AnimConfig().setEase(-2, 1, 0.2f));
    }

    public void hideEmptyViewAndShowTaskStackView() {
        hideEmptyView();
        mTaskStackView.setVisibility(VISIBLE);
        // bringToFront moves the stack view to the end of the child order so it draws above the
        // empty label, which is fading out rather than being removed.
        mTaskStackView.bringToFront();
    }

    public void hideEmptyView() {
        if (mEmptyView != null) {
            Folme.useAt(mEmptyView).visible().hide(new AnimConfig().setEase(-2, 1, 0.2f));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Both this view and the stack view are registered only if not already present, because
        // onAttachedToWindow can run again after a detach and checkTaskStackViewValid may already
        // have registered the stack view.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
        if (mTaskStackView != null && !AsyncTaskExecutorHelper.getEventBus().isRegistered(mTaskStackView)) {
            AsyncTaskExecutorHelper.getEventBus().register(mTaskStackView);
        }

        /* listen on launcher state */
        FlipLauncher launcher = FlipApplication.getLauncher();
        if (launcher != null) {
            launcher.getStateManager().addStateListener(this);
        }

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching undoes everything registered on attach, so no events or launcher state
        // callbacks reach a view that is off screen.
        super.onDetachedFromWindow();
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
        if (mTaskStackView != null && AsyncTaskExecutorHelper.getEventBus().isRegistered(mTaskStackView)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(mTaskStackView);
        }

        FlipLauncher launcher = FlipApplication.getLauncher();
        if (launcher != null) {
            launcher.getStateManager().removeStateListener(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ClickTaskViewEvent event) {
        // Click events without a task are ignored; otherwise the view reports an analytics switch
        // event with the task's current index, which is -1 if no task view matches.
        Task task = event.getTask();
        if (task == null) {
            return;
        }

        int currentIndex = getTaskIndexById(task.key.id);
        String appInfo;
        String appType;
        // Paired tasks report both package names joined under an "apppairs_" prefix together with
        // a pairing label, while single tasks report their own package name with a single-app
        // label.
        if (task.hasMultipleTasks()) {
            appInfo = "apppairs_" + task.cti1Key.getPackageName() + "_" + task.cti2Key.getPackageName();
            appType = "分屏组合";
        } else {
            appInfo = task.key.getPackageName();
            appType = "独立app";
        }

        AnalyticalDataCollectorForRecents.sendSwitchAppEvent("clickToSwitch", appInfo, currentIndex, appType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HideRecentsEvent hideRecentsEvent) {
        // Any non-null hide request leaves overview through startHome; the announce flag is read
        // but does not change the path taken.
        if (hideRecentsEvent != null) {
            boolean isAnnounceForAccessibility = hideRecentsEvent.mIsAnnounceForAccessibility;
            startHome();
        }
    }

    public void setVisulaRotationSystemInsets(Rect systemWindowInsets) {
        // Copies the values into the shared Rect and then hands it to the stack view if the stack
        // view exists; if not, checkTaskStackViewValid applies the stored insets when it creates
        // one.
        mVisualRotationSystemInsets.set(systemWindowInsets);
        if (mTaskStackView != null) {
            mTaskStackView.setVisualRotationSystemInsets(mVisualRotationSystemInsets);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MultiWindowStateChangedEvent multiWindowStateChangedEvent) {
        // onReload(false) makes sure the stack view exists before updateStack dereferences it, and
        // the stack carried in the event replaces the current one.
        onReload(false);
        updateStack(multiWindowStateChangedEvent.stack);
        mTaskStackView.stopScroll();
        // After any running scroll stops, the stack snaps to the nearest resting position. On
        // ATLEAST_T this happens only when multi-window is entered; on older versions it always
        // happens.
        if (!Utilities.ATLEAST_T || multiWindowStateChangedEvent.inMultiWindow) {
            mTaskStackView.scrollToNearestMotionlessPosition();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mTaskStackView != null && mTaskStackView.getVisibility() != View.GONE) {
            // The stack view receives the parent's specs unchanged, while the empty label is
            // measured against exact full-size specs combined with its own layout params.
            mTaskStackView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        if (mEmptyView.getVisibility() != View.GONE) {
            measureChild(mEmptyView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mTaskStackView != null && mTaskStackView.getVisibility() != View.GONE) {
            mTaskStackView.layout(left, top, left + getMeasuredWidth(), top + getMeasuredHeight());
        }
        if (mEmptyView.getVisibility() != View.GONE) {
            int measuredWidth = mEmptyView.getMeasuredWidth();
            int measuredHeight = mEmptyView.getMeasuredHeight();
            // Centres the empty label in the given bounds; for example right-left of 1080 and a
            // measured width of 600 gives nl = left + 480 / 2 = left + 240. A label wider than the
            // bounds gets an offset of zero instead of a negative one.
            int nl = left + Math.max(0, right - left - measuredWidth) / 2;
            int nt = top + Math.max(0, bottom - top - measuredHeight) / 2;
            mEmptyView.layout(nl, nt, nl + measuredWidth, nt + measuredHeight);
        }
        // Only the first layout after a reload clears the Y translation, so translations applied
        // later by animations are not overwritten on every layout pass.
        if (mAwaitingFirstLayout) {
            mAwaitingFirstLayout = false;
            setTranslationY(0.0f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Returns the y cooridnate of the first TaskView when stack is not scrolling.
     */
    public int getFirstTaskViewYWhenNoScroll() {
        // Assumes the stack view exists, since it reads the layout algorithm directly without a
        // null check.
        return mTaskStackView.mLayoutAlgorithm.getFirstTaskViewYWhenNoScroll();
    }

    /**
     * Unregisters the task stack view from the event bus.
     */
    public void release() {
        if (mTaskStackView != null && AsyncTaskExecutorHelper.getEventBus().isRegistered(mTaskStackView)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(mTaskStackView);
        }
    }

    @Override
    public void onStateTransitionStart(LauncherState toState) {
        // Returning to the normal state clears the running task id, which also clears every task's
        // launch-target flag.
        if (toState == LauncherState.NORMAL) {
            reset();
        }
    }

    @Override
    public void onStateTransitionComplete(LauncherState finalState) {
        // Any final state other than overview returns the task views to the pool, including states
        // reached without passing through NORMAL.
        if (finalState != LauncherState.OVERVIEW) {
            // Recycle the task views once overview is left
            if (mTaskStackView != null) {
                mTaskStackView.returnTaskViewsToPool();
            }
        }
    }

    /**
     * Picks which task to launch when the recents key is pressed. With a known running task, a
     * press within 300 ms switches to the next visible task unless a launch animation is already
     * running; otherwise the running task itself is relaunched.
     */
    public void startTaskOrHome(long clickInterval) {
        if (mTaskStackView == null) {
            Log.d(TAG, "mTaskStackView is null, can't start any task");
            return;
        }
        int runningTaskIndex = getRunningTaskIndex();
        Log.d(TAG, "runningTaskIndex=" + runningTaskIndex);
        if (runningTaskIndex != -1) {
            if (clickInterval < 300 && !isTaskLaunchAnimRunning()) {
                // The quick-switch index is clamped to the range [0, taskCount-1]; for example, a
                // candidate of 5 with 4 tasks becomes 3.
                runningTaskIndex = Math.min(Math.max(0, getQuickSwitchTaskIndex(runningTaskIndex)), mTaskStackView.getStack().getTaskCount() - 1);
            }
            startTaskOrHome(getTaskViewAt(runningTaskIndex), runningTaskIndex);
        } else {
            // With no running task view, the scan starts at index 0 and finds the first visible
            // task. A fast press launches it, and a slower press, or an out-of-range index that
            // yields a null view, goes home instead.
            runningTaskIndex = getQuickSwitchTaskIndex(runningTaskIndex);
            startTaskOrHome(clickInterval < 300 ? getTaskViewAt(runningTaskIndex) : null, runningTaskIndex);
        }
    }

    /**
     * Returns the first index after runningTaskIndex whose task is not marked as hidden, or
     * runningTaskIndex itself if none qualifies. For example, with running index 2 and five tasks
     * where task 3 is hidden and task 4 is not, the result is 4.
     */
    public int getQuickSwitchTaskIndex(int runningTaskIndex) {
        TaskStackView taskStackView = getTaskStackView();
        TaskStack stack = taskStackView.getStack();
        ArrayList<Task> stackTasks = stack.getStackTasks();
        int taskCount = stack.getTaskCount();

        // If the stack list is null or empty, the code skips the scan and returns the next index
        // capped at taskCount-1, so with zero tasks and running index -1 the result is -1.
        if (stackTasks == null || stackTasks.isEmpty()) {
            Log.e(TAG, "getLeftTaskIndex : list is null or empty");
            return Math.min(taskCount - 1, runningTaskIndex + 1);
        }

        int leftTaskIndex = runningTaskIndex;
        // The scan bound comes from getTaskCount, while the elements come from getStackTasks, so
        // the two are expected to agree in size.
        for (int i = runningTaskIndex + 1; i <= taskCount - 1; i++) {
            Task task = stackTasks.get(i);
            if (!task.isNeedHide()) {
                leftTaskIndex = i;
                break;
            }
        }
        return leftTaskIndex;
    }

    public boolean isTaskLaunchAnimRunning() {
        return FlipApplication.getLauncher() != null && FlipApplication.getLauncher().isTaskLaunchAnimRunning();
    }

    private void startTaskOrHome(TaskView taskView, int index) {
        // A non-null view means a task switch and is reported as a double-tap switch; null means
        // go home and is reported as a hide-recents event.
        if (taskView != null) {
            AnalyticalDataCollectorForRecents.sendSwitchAppEvent("doubleTap", index);
            taskView.launchTask(true);
        } else {
            AnalyticalDataCollectorForRecents.sendHideRecentsEvent("clickRecentsKey");
            startHome();
        }
    }

    public void startHome() {
        // Assumes the launcher exists, since getLauncher is dereferenced without a check here.
        FlipApplication.getLauncher().getStateManager().exitOverviewStateIfNeed(true, false);
    }

    public void reset() {
        setCurrentTaskId(-1);
    }

    public void showCurrentTask(int runningTaskId) {
        // The id must be set before reloading, because loadTaskStack reads mRunningTaskId to build
        // the plan and its options.
        setCurrentTaskId(runningTaskId);
        reloadStackView();
    }

    private TaskStack loadTaskStack() {
        RecentsTaskLoader loader = RecentsModel.getInstance(getContext()).getTaskLoader();
        // Both the plan and the load options carry the running task id. The number of loaded tasks
        // and the number of loaded thumbnails are both limited to the loader's thumbnail cache
        // size.
        RecentsTaskLoadPlan plan = RecentsModel.getInstance(getContext()).getSmartRecentsTaskLoadPlan(getContext(), this.mRunningTaskId);

        RecentsTaskLoadPlan.Options launchOpts = new RecentsTaskLoadPlan.Options();
        launchOpts.runningTaskId = this.mRunningTaskId;
        launchOpts.numVisibleTasks = loader.getThumbnailCacheSize();
        launchOpts.numVisibleTaskThumbnails = loader.getThumbnailCacheSize();
        loader.loadTasks(getContext(), plan, launchOpts);
        return plan.getTaskStack();
    }

    private void onStackLoaded(TaskStack taskStack) {
        // Ensures the stack view exists before the new stack is applied, and reports recents entry
        // for tracking only after the view has been updated.
        onReload(false);
        updateStack(taskStack);
        TrackController.trackRecentTaskEnter(taskStack);
    }

    private boolean isLandscapeVisually() {
        FlipLauncher flipLauncher = FlipApplication.getLauncher();
        boolean isLandscape;
        // When the device keeps recents portrait and a launcher exists, the launcher's display
        // rotation decides; otherwise the resource configuration's orientation decides.
        if (flipLauncher != null && DeviceConfig.isKeepRecentsViewPortrait()) {
            isLandscape = RotationHelper.isLandscapeRotation(flipLauncher.getCurrentDisplayRotation());
        } else {
            isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return isLandscape;
    }

    public void reloadStackView() {
        onStackLoaded(loadTaskStack());
    }

    public TaskView getTaskView(int taskId) {
        if (mTaskStackView == null || mTaskStackView.getTaskViews() == null) {
            return null;
        }

        // Returns the first task view whose task matches by isSameTaskFromId, which is how a
        // single id can locate its task view; views without a task are skipped.
        for (TaskView taskView : mTaskStackView.getTaskViews()) {
            Task task = taskView.getTask();
            if (task != null) {
                if (task.isSameTaskFromId(taskId)) {
                    return taskView;
                }
            }
        }

        return null;
    }

    /**
     * Looks in the stack's task list rather than the views, finds the task matching the id and
     * asks it for its partner id; -1 means no matching task was found.
     */
    public int getAnotherMultiTaskId(int taskId) {
        if (mTaskStackView != null && mTaskStackView.getStack() != null) {
            ArrayList<Task> stackTasks = mTaskStackView.getStack().getStackTasks();
            if (stackTasks != null) {
                for (Task task : stackTasks) {
                    if (task != null) {
                        if (task.isSameTaskFromId(taskId)) {
                            return task.getAnotherMultiTaskId(taskId);
                        }
                    }
                }
            }
        }

        return -1;
    }

    public void setCurrentTaskId(int taskId) {
        // Setting the same id again is a no-op, so task flags are recomputed only on real changes.
        if (mRunningTaskId == taskId) {
            return;
        }

        mRunningTaskId = taskId;
        updateTaskIsLauncherTarget();
    }

    private void updateTaskIsLauncherTarget() {
        // Flags are written both on tasks attached to views and on every task in the stack list,
        // so tasks without a view also carry the correct flag. getTaskViews returns an empty list
        // when there is no stack view, so the first loop then does nothing.
        for (TaskView taskView : getTaskViews()) {
            Task task = taskView.getTask();
            if (task != null) {
                task.isLaunchTarget = task.isSameTaskFromId(mRunningTaskId);
            }
        }
        if (mTaskStackView != null && mTaskStackView.getStack() != null) {
            List<Task> stackTasks = mTaskStackView.getStack().getStackTasks();
            for (Task task : stackTasks) {
                if (task != null) {
                    task.isLaunchTarget = task.isSameTaskFromId(mRunningTaskId);
                }
            }
        }
    }

    public TaskView getRunningTaskView() {
        return getTaskView(mRunningTaskId);
    }

    public int getRunningTaskId() {
        return mRunningTaskId;
    }

    public int getRunningTaskIndex() {
        TaskView taskView = getRunningTaskView();
        // Yields -1 both when there is no running task id and when that task has no view in the
        // stack.
        return taskView == null ? -1 : mTaskStackView.getTaskViewIndex(taskView);
    }

    public List<TaskView> getTaskViews() {
        return mTaskStackView != null ? mTaskStackView.getTaskViews() : new ArrayList<>();
    }

    public boolean isAnyWorldCirculateTaskIdInvalid(Set<Integer> newTaskIds) {
        // Returns false without checking while a delete-all animation is running or no stack view
        // exists. Otherwise it returns true as soon as any flagged task's id is absent from
        // newTaskIds.
        boolean validityCheckNeeded = mTaskStackView != null && !mTaskStackView.isDeleteAllTasksAnimating();
        if (!validityCheckNeeded) {
            return false;
        }

        for (TaskView taskView : mTaskStackView.getTaskViews()) {
            if (taskView == null || taskView.getTask() == null) {
                continue;
            }

            Task.TaskKey key = taskView.getTask().key;
            if (key.isWorldCirculate || key.isVtCamera) {
                if (!newTaskIds.contains(key.id)) {
                    Log.d(TAG, "isAnyWorldCirculateTaskIdInvalid: invalid task: " + key.getComponent());
                    return true;
                }
            }
        }
        return false;
    }

    public int getTaskIndexById(int taskId) {
        TaskView taskView = getTaskView(taskId);
        return taskView == null ? -1 : mTaskStackView.getTaskViewIndex(taskView);
    }

    public int getTaskIdByIndex(int index) {
        TaskView taskView = getTaskViewAt(index);
        return (taskView == null || taskView.getTask() == null) ? -1 : taskView.getTask().key.id;
    }

    public TaskView getTaskViewAt(int index) {
        // Out-of-range indices, including -1 from failed lookups, give null instead of throwing;
        // the stack view itself must already exist.
        int size = mTaskStackView.getTaskViews().size();
        if (index < 0 || index >= size) {
            return null;
        } else {
            return mTaskStackView.getTaskViews().get(index);
        }
    }

    public int getTaskViewCount() {
        return mTaskStackView.getTaskViews().size();
    }

    public void updateThumbnail(int taskId, ThumbnailData thumbnailData) {
        TaskView taskView = getTaskView(taskId);
        if (taskView != null) {
            taskView.setThumbnail(taskId, thumbnailData);
        }
    }

    public void setRunningTaskHidden(int id, boolean isHidden) {
        TaskView runningTask = getTaskView(id);
        if (runningTask != null) {
            // Hiding only changes the alpha of the task view's children, so the view keeps its
            // layout and stays in the list.
            runningTask.setChildrenViewAlpha(isHidden ? 0f : 1f);
        }
    }

    public SpringAnimationImpl getSpringAnimationImpl() {
        return mSpringAnimationImpl;
    }

    public void setInOverviewState(boolean inOverviewState) {
        // Acts only on real transitions. Entering overview reloads the stack from the model, while
        // leaving restores full opacity and clears the stack view's Y translation.
        if (mInOverviewState != inOverviewState) {
            mInOverviewState = inOverviewState;
            if (inOverviewState) {
                reloadStackView();
            } else {
                setAlpha(1f);
                mTaskStackView.setTranslationY(0);
            }
        }
    }

    public void exitOverviewState() {
    }

    public void hideTaskViews(TaskView taskView, float alpha) {
        // Sets the given alpha on every task view except the passed one; passing null applies it
        // to all of them.
        for (int i = 0; i < getTaskViews().size(); i++) {
            TaskView otherView = getTaskViews().get(i);
            if (taskView != otherView) {
                otherView.setAlpha(alpha);
            }
        }
    }

    public void alignTaskViewWhenAppToRecent(TaskView targetTaskView, RectF endRecentTaskViewVisualRectF,
                                             RectF startTaskViewRealRectF, float t, float headerAlpha) {
        // The extra gap between tasks is (1 - t) * 25, so at t = 0 neighbours sit 25 px farther
        // apart than the raw width difference, and at t = 1 the extra gap is gone.
        alignTaskByVisualRectF(targetTaskView, endRecentTaskViewVisualRectF, startTaskViewRealRectF, (1 - t) * 25, headerAlpha);
    }

    public void alignTaskViewWhenTaskLaunch(TaskView targetTaskView, RectF startRecentTaskViewVisualRectF,
                                            RectF endTaskViewRealRectF, float t, float headerAlpha) {
        // Mirrors the app-to-recents case with the gap growing as t * 25, and with the real task
        // rect as the target and the recents visual rect as the start.
        alignTaskByVisualRectF(targetTaskView, endTaskViewRealRectF, startRecentTaskViewVisualRectF, t * 25, headerAlpha);
    }

    public boolean shouldUseMultiWindowTaskSizeStrategy() {
        return false;
    }

    /**
     * Moves every task view except the target so that it keeps its position relative to the target
     * while the target changes between its two rects. Neighbours are scaled by the width ratio,
     * shifted vertically by the centre difference, and shifted horizontally by index distance.
     */
    private void alignTaskByVisualRectF(TaskView targetTaskView, RectF targetRecentTaskViewVisualRectF,
                                        RectF startTaskViewRealRectF, float taskGap, float headerAlpha) {
        if (targetTaskView == null || targetTaskView.getTask() == null ||
                targetTaskView.getTask().key == null) {
            return;
        }

        int startTaskViewIndex = getTaskIndexById(targetTaskView.getTask().key.id);
        float deltaCY = targetRecentTaskViewVisualRectF.centerY() - startTaskViewRealRectF.centerY();
        float scale = targetRecentTaskViewVisualRectF.width() / startTaskViewRealRectF.width();

        for (int j = 0; j < getTaskViews().size(); j++) {
            TaskView taskView = getTaskViews().get(j);
            if (targetTaskView == taskView) {
                continue;
            }
            int index = getTaskIndexById(taskView.getTask().key.id);
            float deltaCX = targetRecentTaskViewVisualRectF.centerX() - startTaskViewRealRectF.centerX();
            float realTaskGapSpace = targetRecentTaskViewVisualRectF.width() + taskGap
                    - startTaskViewRealRectF.width();
            // Example: a target width of 300, a start width of 1000 and a gap of 25 give
            // realTaskGapSpace = -675. A neighbour one index after the target then gets
            // translationX = (-1)(-675) + deltaCX = 675 + deltaCX, with scale 0.3.
            float translationX = (startTaskViewIndex - index) * realTaskGapSpace + deltaCX;

            // Pivots are reset to the centre each time so that the scale does not move the view's
            // centre and the translations line up centre to centre.
            taskView.setPivotX((float) taskView.getWidth() / 2);
            taskView.setPivotY((float) taskView.getHeight() / 2);
            taskView.setScaleX(scale);
            taskView.setScaleY(scale);
            taskView.setTranslationX(translationX);
            taskView.setTranslationY(deltaCY);
            taskView.getHeaderView().setAlpha(headerAlpha);
        }
    }

    private boolean isNeedShowEmptyView() {
        return mTaskStackView != null && mTaskStackView.getStack() != null
                && mTaskStackView.getStack().getTaskCount() == 0;
    }

    private void translateForRecentsVisibleBound(View view, Rect systemInsets) {
        int left = 0, top = 0;
        view.setTranslationX(left);
        view.setTranslationY(top);
    }

}
