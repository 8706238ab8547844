/*
 * Shows the recent tasks as a scrolling stack of TaskView cards inside a FrameLayout and keeps
 * those child views in step with an owned TaskStack model. The scroller's stack scroll value goes
 * into the layout algorithm, which produces one TaskViewTransform per stack task.
 * bindVisibleTaskViews then takes views from the ViewPool for visible tasks, returns the other
 * views to the pool and reorders children to match stack order, and relayoutTaskViews applies the
 * transforms. Model callbacks and event bus messages (single dismiss, dismiss all, style change)
 * start re-layouts, and computeScroll runs any relayout deferred by a scroll change on the next
 * frame.
 */
package com.miui.fliphome.recents.views;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.ArraySet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskStack;
import com.android.systemui.shared.recents.utilities.AnimationProps;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.R;
import com.miui.fliphome.analytics.TrackController;
import com.miui.fliphome.anim.Interpolators;
import com.miui.fliphome.common.HapticFeedbackCompat;
import com.miui.fliphome.recents.RecentsModel;
import com.miui.fliphome.recents.TaskStackViewLayoutStyle;
import com.miui.fliphome.recents.messages.AllTaskViewsDismissedEvent;
import com.miui.fliphome.recents.messages.DeleteTaskDataEvent;
import com.miui.fliphome.recents.messages.DismissAllTaskViewsEvent;
import com.miui.fliphome.recents.messages.StackScrollChangedEvent;
import com.miui.fliphome.recents.messages.TaskStackViewLayoutStyleChangeEvent;
import com.miui.fliphome.recents.messages.TaskViewDismissedEvent;
import com.miui.fliphome.recents.util.Utilities;
import com.miui.fliphome.utils.AsyncTaskExecutorHelper;
import com.miui.fliphome.utils.DeviceConfig;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/* Used to display a stack of tasks */
public class TaskStackView extends FrameLayout implements TaskStack.TaskStackCallbacks,
        TaskStackViewScroller.TaskStackViewScrollerCallback, ViewPool.ViewPoolConsumer<TaskView, Task> {

    /**
     * Duration handed to AnimationProps when a task is added after the first layout has completed.
     */
    public static final int DEFAULT_SYNC_STACK_DURATION = 200;

    private static final String TAG = "FlipHome_TaskStackView";
    public static final String TAG2 = "OnGlobalListenerError";
    private static final int INITIAL_STATE_UPDATE_ALL = 1;
    private static final int INITIAL_STATE_UPDATE_LAYOUT_ONLY = 2;
    private static final int INITIAL_STATE_UPDATE_NONE = 0;
    /**
     * Owned model whose callbacks come back to this view; setTasks replaces its contents rather
     * than the object.
     */
    private TaskStack mStack = new TaskStack();
    @ViewDebug.ExportedProperty(deepExport = true, prefix = "scroller_")
    private TaskStackViewScroller mStackScroller;
    @ViewDebug.ExportedProperty(deepExport = true, prefix = "touch_")
    private TaskStackViewTouchHandler mTouchHandler;
    /**
     * Rebuilt by updateTaskViewsList from the TaskView children in child order, so its order is
     * the drawing order of the attached cards.
     */
    private CopyOnWriteArrayList<TaskView> mVisibleTaskViews = new CopyOnWriteArrayList<>();
    /**
     * One transform per stack task, indexed by stack index; reused and resized by
     * computeVisibleTaskTransforms on each bind.
     */
    private ArrayList<TaskViewTransform> mCurrentTaskTransforms = new ArrayList<>();
    /**
     * Keys of tasks whose views are skipped by binding, relayout, animation cancelling, layout and
     * touch hit tests. While this set is nonempty, onLayout returns without laying anything out.
     */
    private ArraySet<Task.TaskKey> mIgnoreTasks = new ArraySet<>();
    /* Layout / Algorithm */
    @ViewDebug.ExportedProperty(deepExport = true, prefix = "layout_")
    TaskStackLayoutAlgorithm mLayoutAlgorithm;
    private TaskStackLayoutAlgorithm mStableLayoutAlgorithm;
    private ViewPool<TaskView, Task> mViewPool;
    /**
     * Set by relayoutTaskViewsOnNextFrame and consumed in computeScroll; null means no relayout is
     * pending, and a later request overwrites an earlier one.
     */
    private AnimationProps mDeferredTaskViewLayoutAnimation = null;
    @ViewDebug.ExportedProperty(category = "recents")
    private boolean mAwaitingFirstLayout = true;
    @ViewDebug.ExportedProperty(category = "recents")
    private boolean mInMeasureLayout = false;
    @ViewDebug.ExportedProperty(category = "recents")
    private boolean mEnterAnimationComplete = false;
    @ViewDebug.ExportedProperty(category = "recents")
    boolean mScreenPinningEnabled;
    @ViewDebug.ExportedProperty(category = "recents")
    boolean mTouchExplorationEnabled = true;
    @ViewDebug.ExportedProperty(category = "recents")
    private Rect mStableWindowRect = new Rect();
    @ViewDebug.ExportedProperty(category = "recents")
    private Rect mWindowRect = new Rect();
    @ViewDebug.ExportedProperty(category = "recents")
    private Rect mDisplayRect = new Rect();
    private Rect mTmpRect = new Rect();
    private List<TaskView> mTmpTaskViews = new ArrayList<>();
    /**
     * Set when the dismiss-all animation starts and cleared by its completion runnable; while set,
     * onLayout does nothing.
     */
    private boolean mDeleteAllTasksAnimating = false;
    /* Internal variables */
    private Configuration mConfig;
    private LayoutInflater mInflater;
    /**
     * Last layer type requested for thumbnails; views picked up from the pool later are given the
     * same type.
     */
    private boolean mIsHardwareLayerThumbnailView = false;
    /**
     * The same Rect instance is handed to both layout algorithms, and
     * setVisualRotationSystemInsets changes it in place.
     */
    private Rect mVisualRotationSystemInsets = new Rect();
    private Rect mRecentsVisibleBound;
    private TaskStackViewLayoutStyle mTaskStackViewLayoutStyle;
    /**
     * Scratch array filled by getLocationOnScreen in the screen-coordinate rect getters.
     */
    int[] position = new int[2];

    /**
     * Wires the model callbacks and the view pool, builds the style-dependent scroller, touch
     * handler and algorithms, then records the real display size, which only dump reports.
     * Clipping of children is turned off so translated cards can draw outside this view's bounds.
     */
    public TaskStackView(Context context) {
        super(context);
        mStack.setCallbacks(this);
        mViewPool = new ViewPool<>(context, this);
        mInflater = LayoutInflater.from(context.getApplicationContext());
        updateLayoutStyle();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        mDisplayRect.set(0, 0, size.x, size.y);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        setClipChildren(false);
        checkVisibleBoundValid();
        mConfig = new Configuration(getResources().getConfiguration());
    }

    private void checkVisibleBoundValid() {
    }

    public boolean isDeleteAllTasksAnimating() {
        return mDeleteAllTasksAnimating;
    }

    /**
     * Replaces the scroller, touch handler and both algorithms with fresh ones from the current
     * style. Any scroll state the previous scroller held is not copied here. The shared insets
     * rect is passed again so new algorithms keep the last known insets.
     */
    private void updateLayoutStyle() {
        mTaskStackViewLayoutStyle = FlipApplication.getInstance().getBaseGestureImpl().getTaskStackViewLayoutStyle();
        mStackScroller = mTaskStackViewLayoutStyle.createTaskStackViewScroller(getContext(), this);
        mTouchHandler = new TaskStackViewTouchHandler(getContext(), this, mStackScroller);
        mLayoutAlgorithm = mTaskStackViewLayoutStyle.getTaskStackLayoutAlgorithm();
        mStableLayoutAlgorithm = mTaskStackViewLayoutStyle.getStableLayoutAlgorithm();
        mLayoutAlgorithm.setVisualRotationSystemInsets(mVisualRotationSystemInsets);
        mLayoutAlgorithm.updateLayoutDirection();
        mStableLayoutAlgorithm.setVisualRotationSystemInsets(mVisualRotationSystemInsets);
        mTouchHandler.setScrollDirection(mTaskStackViewLayoutStyle.getScrollDirection());
        mTouchHandler.setSwipeDirection(mTaskStackViewLayoutStyle.getSwipeDirection());
    }

    public TaskStackViewLayoutStyle getTaskStackViewLayoutStyle() {
        return mTaskStackViewLayoutStyle;
    }

    @Override
    public void requestLayout() {
        // Logs whether the parent already has a layout pending before the request goes up the
        // hierarchy.
        Log.d(TAG2, "TaskStackView before requestLayout isParentLayoutRequested = "
                + (getParent() == null ? "parent null" : getParent().isLayoutRequested()));
        super.requestLayout();
        Log.d(TAG2, "TaskStackView after requestLayout");
    }

    @Override
    public void setVisibility(int visibility) {
        Log.d(TAG2, "TaskStackView setVisibility :" + visibility);
        super.setVisibility(visibility);
    }

    public boolean isTaskStackViewLayoutStyleVertical() {
        // A style value of 0 is treated as the vertical layout; every other value counts as not
        // vertical.
        return mTaskStackViewLayoutStyle.getStyleValue() == 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Notifies attached and pooled views, resets the scroller only when not resuming from a
     * visible state so a resumed stack keeps its position, and marks the next layout as the first
     * so additions before it are not animated.
     */
    void onReload(boolean isResumingFromVisible) {
        // A combined list of attached and pooled views is built so both kinds get the reload call.
        List taskViews = new ArrayList();
        taskViews.addAll(getTaskViews());
        taskViews.addAll(mViewPool.getViews());
        for (int i = taskViews.size() - 1; i >= 0; i--) {
            TaskView tv = (TaskView) taskViews.get(i);
            tv.onReload(isResumingFromVisible);
        }
        mEnterAnimationComplete = false;
        if (!isResumingFromVisible) {
            mStackScroller.reset();
        }
        mAwaitingFirstLayout = true;
        requestLayout();
    }

    public void onDarkModeChanged() {
        for (TaskView taskView : mVisibleTaskViews) {
            taskView.onDarkModeChanged();
        }
    }

    /**
     * Copies the full task list out of the given stack into the owned mStack instead of adopting
     * the object. The flag passed along tells the model whether the layout algorithm has already
     * been initialized.
     */
    public void setTasks(TaskStack stack) {
        boolean initialized = false;
        TaskStack taskStack = mStack;
        List allTasksList = stack.computeAllTasksList();
        if (mLayoutAlgorithm.isInitialized()) {
            initialized = true;
        }
        taskStack.setTasks(getContext(), allTasksList, initialized);
    }

    public TaskStack getStack() {
        return mStack;
    }

    /**
     * Sets the scroller position first, then lets the style translate the task views to match the
     * given scroll value.
     */
    public void changeTaskStackViewScrollAndTaskViewTranslation(float curScroll) {
        TaskStackViewScroller scroller = mStackScroller;
        scroller.setStackScroll(curScroll);
        mTaskStackViewLayoutStyle.translationTaskViewsToScroll0(this, curScroll);
    }

    /**
     * Returns the scroll progress to scroll the stack to scrollPosition.
     * Do not call mStackScroller.setStackScroll(resultProgress) after this call,
     * because this method have done this.
     */
    private float scrollTaskStackViewToPosition(int position) {
        float currentScrollP = mLayoutAlgorithm.getStackScrollForTaskView(position);
        mStackScroller.setStackScroll(currentScrollP);
        return currentScrollP;
    }


    /**
     * Scrolled to the center TaskView among all TaskViews.
     */
    public void scrollToDefaultCenterTaskViewIndex() {
        // Scrolls to the algorithm's default center index and also updates the scroller as a side
        // effect.
        scrollTaskStackViewToPosition(mLayoutAlgorithm.getDefaultCenterTaskViewIndex());
    }

    public float getScrollForTaskView(int taskViewIndex) {
        return mLayoutAlgorithm.getStackScrollForTaskView(taskViewIndex);
    }

    /**
     * Must run after any attach or detach of a child, because every lookup by task, index or order
     * reads this list rather than the children. Children that are not TaskViews are skipped.
     */
    void updateTaskViewsList() {
        mVisibleTaskViews.clear();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof TaskView) {
                mVisibleTaskViews.add((TaskView) child);
            }
        }
    }

    public List<TaskView> getTaskViews() {
        return mVisibleTaskViews;
    }

    public int getTaskViewIndex(TaskView targetView) {
        // Returns -1 when the view is not currently attached.
        return mVisibleTaskViews.indexOf(targetView);
    }

    /**
     * Returns the first attached view in child order; with the flag set, freeform tasks are passed
     * over. Returns null when no view qualifies.
     */
    public TaskView getFrontMostTaskView(boolean ignoreFreeformTasks) {
        List taskViews = getTaskViews();
        int taskViewCount = taskViews.size();
        for (int i = 0; i < taskViewCount; i++) {
            TaskView tv = (TaskView) taskViews.get(i);
            if (!ignoreFreeformTasks || !tv.getTask().isFreeformTask()) {
                return tv;
            }
        }
        return null;
    }

    /**
     * Matches by task object identity, not by task id; returns null when the task has no attached
     * view.
     */
    public TaskView getChildViewForTask(Task t) {
        List taskViews = getTaskViews();
        int taskViewCount = taskViews.size();
        for (int i = 0; i < taskViewCount; i++) {
            TaskView tv = (TaskView) taskViews.get(i);
            if (tv.getTask() == t) {
                return tv;
            }
        }
        return null;
    }

    /** Returns the layout algorithm for this stack. */
    public TaskStackLayoutAlgorithm getStackAlgorithm() {
        return mLayoutAlgorithm;
    }

    /** Returns the touch handler for this stack. */
    public TaskStackViewTouchHandler getTouchHandler() {
        return mTouchHandler;
    }

    /** Adds/removes tasks ignored by this view. */
    void addIgnoreTask(Task t) {
        mIgnoreTasks.add(t.key);
    }

    void removeIgnoreTask(Task t) {
        mIgnoreTasks.remove(t.key);
    }

    boolean isIgnoredTask(Task t) {
        return mIgnoreTasks.contains(t.key);
    }

    /**
     * Resizes outTransforms to the task count, then computes each task's transform at curScroll.
     * When a scroll toward a different target is under way, a task that is hidden now but visible
     * at the target takes the target transform, so its view gets bound before the scroll reaches
     * it. Example: cur 0.0, target 1.0, task 5 invisible at 0.0 and visible at 1.0, so its slot
     * holds the 1.0 transform.
     */
    private void computeVisibleTaskTransforms(ArrayList<TaskViewTransform> outTransforms,
            ArrayList<Task> tasks, float curScroll, float targetScroll) {
        int taskTransformCount = tasks.size();
        Task task;
        TaskViewTransform transform;
        TaskViewTransform tmpTransform;
        boolean needsUpdatedWhileScrolling = Float.compare(curScroll, targetScroll) != 0;
        Utilities.matchTaskListSize(tasks, outTransforms);
        for (int i = taskTransformCount - 1; i >= 0; i--) {
            task = tasks.get(i);
            transform = mLayoutAlgorithm.getTaskViewTransform(task, curScroll, outTransforms.get(i));
            if (needsUpdatedWhileScrolling && !transform.visible) {
                tmpTransform = mLayoutAlgorithm.getTaskViewTransform(task, targetScroll, new TaskViewTransform());
                if (tmpTransform.visible) {
                    transform.copyFrom(tmpTransform);
                }
            }
        }
    }

    /**
     * Walks attached views from last to first, keeping freeform or visible ones in a map keyed by
     * TaskKey and returning the others to the pool. Ignored tasks are neither kept nor returned
     * and stay attached. Walking from the end means a removal, which rebuilds the list, leaves the
     * lower indices still to be visited unchanged.
     */
    private ArrayMap<Task.TaskKey, TaskView> recalculateVisibleTaskView(
            ArrayList<TaskViewTransform> taskStackTransforms) {
        ArrayMap<Task.TaskKey, TaskView> visibleViewMap = new ArrayMap<>();
        List<TaskView> taskViews = getTaskViews();
        for (int i = taskViews.size() - 1; i >= 0; i--) {
            final TaskView taskView = taskViews.get(i);
            Task task = taskView.getTask();
            if (mIgnoreTasks.contains(task.key)) {
                continue;
            }
            if (task.isFreeformTask() ||
                    isTaskViewVisible(mStack.indexOfStackTask(task), taskStackTransforms)) {
                visibleViewMap.put(task.key, taskView);
            } else {
                mViewPool.returnViewToPool(taskView);
            }
        }
        return visibleViewMap;
    }

    /**
     * Gives false for index -1, a null list or an index past the end. Example: index 3 with 3
     * transforms returns false.
     */
    private static boolean isTaskViewVisible(int indexInTaskStack, ArrayList<TaskViewTransform> taskStackTransforms) {
        if (indexInTaskStack < 0 || taskStackTransforms == null
                || taskStackTransforms.size() <= indexInTaskStack) {
            return false;
        }
        return taskStackTransforms.get(indexInTaskStack).visible;
    }

    /**
     * Computes transforms at the current scroll, using targetStackScroll as a lookahead, drops
     * views that are no longer visible, and then walks the stack from back to front. Each visible
     * task without a view gets one from the pool. Each task that already has a view gets that view
     * moved to the correct child position.
     */
    void bindVisibleTaskViews(float targetStackScroll) {
        ArrayList<Task> stackTasks = mStack.getStackTasks();
        computeVisibleTaskTransforms(mCurrentTaskTransforms, stackTasks, mStackScroller.getStackScroll(), targetStackScroll);
        final ArrayMap<Task.TaskKey, TaskView> visibleViewMap = recalculateVisibleTaskView(mCurrentTaskTransforms);

        final int taskTransformCount = stackTasks.size();
        for (int i = taskTransformCount - 1; i >= 0; i--) {
            Task task = stackTasks.get(i);
            TaskViewTransform transform = mCurrentTaskTransforms.size() > 0 ? mCurrentTaskTransforms.get(i) : null;
            if (mIgnoreTasks.contains(task.key)) {
                continue;
            }
            if (!task.isFreeformTask() && !transform.visible) {
                continue;
            }

            TaskView taskView = visibleViewMap.get(task.key);
            if (taskView == null) {
                taskView = mViewPool.pickUpViewFromPool(task, task);
                if (task.isFreeformTask()) {
                    updateTaskViewToTransform(taskView, transform, AnimationProps.IMMEDIATE);
                } else {
                    // Position the new task view using the touch handler's old stack scroll.
                    TaskViewTransform oldTransform = new TaskViewTransform();
                    // The new view starts at the position it would have had at the touch handler's
                    // old scroll, so a later relayoutTaskViews moves it from there to its current
                    // place.
                    mLayoutAlgorithm.getTaskViewTransform(i, mTouchHandler.getOldStackScroll(), oldTransform);
                    oldTransform.setVisible(true);
                    updateTaskViewToTransform(taskView, oldTransform, AnimationProps.IMMEDIATE);
                }
            } else {
                // Move the existing task view to its insert index if it is out of order
                int taskIndexInStack = mStack.indexOfStackTask(task);
                final int insertIndex = findTaskViewInsertIndex(task, taskIndexInStack);
                int indexOfChild = getTaskViews().indexOf(taskView);
                if (insertIndex != indexOfChild) {
                    // Focus is cleared before the detach so the focused child is not detached
                    // while still holding focus.
                    if (taskView == findFocus()) {
                        clearChildFocus(taskView);
                    }
                    detachViewFromParent(taskView);
                    attachViewToParent(taskView, insertIndex, taskView.getLayoutParams());
                    // The reattach changes child order, so the cached list is rebuilt to keep
                    // later index lookups correct.
                    updateTaskViewsList();
                }
            }
        }
    }

    /**
     * Return the stack index of the task with the given id.
     *
     * @param taskId current user operating task id.
     */
    public int getStackIndexFromTaskId(int taskId) {
        // Looks the task up by id, then returns its position in the stack order.
        return mStack.indexOfStackTask(mStack.findTaskWithId(taskId));
    }

    /**
     * Return the stack index of the task shown by the task view at the given index.
     *
     * @param taskViewIndex index in the list of task views.
     */

    public int getStackIndexFromTaskViewIndex(int taskViewIndex) {
        // Out-of-range indices and views without a task fall back to stack index 0.
        if (taskViewIndex < 0 || taskViewIndex > getTaskViews().size() - 1) {
            return 0;
        }
        TaskView taskView = getTaskViews().get(taskViewIndex);
        if (taskView == null || taskView.getTask() == null) {
            return 0;
        }
        return getStackIndexFromTaskId(taskView.getTask().key.id);
    }

    /**
     * Matches attached views by task id; returns null when the index is out of range or when no
     * attached view shows that task, for example when its view is back in the pool.
     */
    public TaskView getTaskViewFromStackIndex(int stackIndex) {
        if (stackIndex < 0 || stackIndex > mStack.getStackTasks().size() - 1) {
            return null;
        }
        Task targetTask = mStack.getStackTasks().get(stackIndex);
        if (targetTask != null) {
            for (int i = 0; i < getTaskViews().size(); i++) {
                TaskView tv = getTaskViews().get(i);
                if (tv != null && tv.getTask() != null) {
                    if (tv.getTask().key.id == targetTask.key.id) {
                        return tv;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Return the taskId of current user showing stack index.
     *
     * @param stackIndex current user operating task Index.
     */
    public int getTaskIdFromStackIndex(int stackIndex) {
        // Returns -1 for an out-of-range index or an empty slot.
        if (stackIndex < 0 || stackIndex > mStack.getStackTasks().size() - 1) {
            return -1;
        }
        Task task = mStack.getStackTasks().get(stackIndex);
        int taskID = (task != null) ? task.key.id : -1;
        return taskID;
    }

    /** Synchronizes the views with the model */
    public void relayoutTaskViews(AnimationProps animation) {
        cancelDeferredTaskViewLayoutAnimation();
        bindVisibleTaskViews(mStackScroller.getStackScroll());
        // Update the task offsets
        List taskViews = getTaskViews();
        int taskViewCount = taskViews.size();
        for (int i = 0; i < taskViewCount; i++) {
            TaskView taskView = (TaskView) taskViews.get(i);
            Task targetStackTask = taskView.getTask();
            int taskIndexInStack = mStack.indexOfStackTask(targetStackTask);
            if (taskIndexInStack != -1 && taskIndexInStack < mCurrentTaskTransforms.size()) {
                TaskViewTransform targetStackTaskTransform = mCurrentTaskTransforms.get(taskIndexInStack);
                if (!mIgnoreTasks.contains(targetStackTask.key)) {
                    updateTaskViewToTransform(taskView, targetStackTaskTransform, animation);
                }
            }
        }
    }

    /**
     * invalidate leads to a draw pass, during which the framework calls computeScroll, and the
     * stored animation is consumed there.
     */
    void relayoutTaskViewsOnNextFrame(AnimationProps animation) {
        mDeferredTaskViewLayoutAnimation = animation;
        invalidate();
    }

    public void updateTaskViewToTransform(TaskView taskView, TaskViewTransform taskViewTransform,
            AnimationProps animation) {
        // A view already animating to the same transform is left alone, so repeated relayouts
        // during a scroll do not restart its animation.
        if (taskView.isAnimatingTo(taskViewTransform)) {
            return;
        }
        taskView.cancelTransformAnimation();
        taskView.updateViewPropertiesToTaskTransform(taskViewTransform, animation);
    }

    public RectF getTaskViewWithoutHeaderRectF(int stackIndex) {
        // Returns the rect in this view's coordinates; unlike the overloads below, it is not
        // offset to the screen.
        return mLayoutAlgorithm.getTaskViewWithoutHeaderRectF(stackIndex, mStackScroller.getStackScroll());
    }

    public RectF getTaskViewWithoutHeaderRectF(int stackIndex, float targetStackProgress) {
        // The algorithm's rect is copied before offsetting, so the offset does not alter the
        // algorithm's own value. When a launcher exists, the result is shifted by the recents
        // container's screen location.
        RectF r = new RectF(mLayoutAlgorithm.getTaskViewWithoutHeaderRectF(stackIndex,
                targetStackProgress));
        if (FlipApplication.getLauncher() != null) {
            FlipApplication.getLauncher().getRecentsContainer().getLocationOnScreen(position);
            r.offset(position[0], position[1]);
        }
        return r;
    }

    public RectF getTaskViewWithoutHeaderRectF(Task task) {
        RectF r = new RectF(mLayoutAlgorithm.getTaskViewWithoutHeaderRectF(task,
                mStackScroller.getStackScroll()));
        if (FlipApplication.getLauncher() != null) {
            FlipApplication.getLauncher().getRecentsContainer().getLocationOnScreen(position);
            r.offset(position[0], position[1]);
        }
        return r;
    }

    /**
     * Runs only when the algorithm has no width yet or when forced. Height is the longer device
     * side and width comes from a dimension resource, and the two are swapped when a rotation is
     * needed. Example: device 1080x2400 with width resource W gives W x 2400, or 2400 x W when
     * rotated. The update uses an empty ignore set.
     */
    public void initLayoutAlgorithm(TaskStack stack, boolean forceAlgorithmInitAndUpdate) {
        if (mLayoutAlgorithm.getTaskViewBounds().width() == 0 || forceAlgorithmInitAndUpdate) {
            Rect taskStackBounds = new Rect();
            int recentsDrawHeight = Math.max(DeviceConfig.INSTANCE.getDeviceHeight(), DeviceConfig.INSTANCE.getDeviceWidth());
            int recentsDrawWidth = getResources().getDimensionPixelSize(R.dimen.n8_external_recent_container_width);
            if (Utilities.isNeedRotate(isLandscapeConsiderKeptPortrait())) {
                taskStackBounds.set(0, 0, recentsDrawHeight, recentsDrawWidth);
            } else {
                taskStackBounds.set(0, 0, recentsDrawWidth, recentsDrawHeight);
            }
            mLayoutAlgorithm.initialize(taskStackBounds);
            mLayoutAlgorithm.update(stack, new ArraySet<>());
        }
    }

    private boolean isLandscapeConsiderKeptPortrait() {
        FlipApplication.getLauncher();
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int configDiff = newConfig.diff(mConfig);
        // An orientation change stops any running fling so it does not continue against the old
        // geometry.
        if ((configDiff & ActivityInfo.CONFIG_ORIENTATION) != 0) {
            mStackScroller.stopScroller();
        }
        // The stored copy is updated in place so the next change is diffed against this
        // configuration.
        mConfig.setTo(newConfig);
    }

    /**
     * For tasks with an attached view, the view's current on-screen state is captured; other tasks
     * get a transform computed at the current scroll. Every entry is marked visible whatever the
     * algorithm reported.
     */
    public void getCurrentTaskTransforms(ArrayList<Task> tasks, ArrayList<TaskViewTransform> taskTransformsInOut) {
        Utilities.matchTaskListSize(tasks, taskTransformsInOut);
        for (int i = tasks.size() - 1; i >= 0; i--) {
            Task task = tasks.get(i);
            TaskViewTransform transform = taskTransformsInOut.get(i);
            TaskView taskView = getChildViewForTask(task);
            if (taskView != null) {
                transform.fillIn(taskView);
            } else {
                mLayoutAlgorithm.getTaskViewTransform(task, mStackScroller.getStackScroll(),
                        transform);
            }
            transform.setVisible(true);
        }
    }

    /**
     * Unlike getCurrentTaskTransforms, ignores attached views and computes every transform purely
     * from the given scroll, marking all of them visible.
     */
    public void getLayoutTaskTransforms(float curStackScroll, ArrayList<Task> tasks,
            ArrayList<TaskViewTransform> taskTransformsInOut) {
        Utilities.matchTaskListSize(tasks, taskTransformsInOut);
        for (int i = tasks.size() - 1; i >= 0; i--) {
            Task task = tasks.get(i);
            TaskViewTransform transform = taskTransformsInOut.get(i);
            mLayoutAlgorithm.getTaskViewTransform(task, curStackScroll, transform);
            transform.setVisible(true);
        }
    }

    void cancelDeferredTaskViewLayoutAnimation() {
        mDeferredTaskViewLayoutAnimation = null;
    }

    /**
     * Animations of ignored tasks are left running.
     */
    void cancelAllTaskViewAnimations() {
        List taskViews = getTaskViews();
        for (int i = taskViews.size() - 1; i >= 0; i--) {
            TaskView taskView = (TaskView) taskViews.get(i);
            if (!mIgnoreTasks.contains(taskView.getTask().key)) {
                taskView.cancelTransformAnimation();
            }
        }
    }

    /** Updates the min and max virtual scroll bounds */
    public void updateLayoutAlgorithm(boolean boundScrollToNewMinMax) {
        mLayoutAlgorithm.update(mStack, mIgnoreTasks);
        if (boundScrollToNewMinMax) {
            // Clamps the current scroll into the range the update just recomputed.
            mStackScroller.boundScroll();
        }
    }

    public void scrollToNearestMotionlessPosition() {
        mStackScroller.scrollToNearestMotionlessPosition();
    }

    public void stopScroll() {
        mStackScroller.stopScroller();
    }

    /**
     * Prefers the first attached view with accessibility focus anywhere in its subtree, then the
     * front-most non-freeform view, then null.
     */
    Task getAccessibilityFocusedTask() {
        List tasks = getTaskViews();
        int taskViewCount = tasks.size();
        for (int i = 0; i < taskViewCount; i++) {
            TaskView tv = (TaskView) tasks.get(i);
            if (Utilities.isDescendentAccessibilityFocused(tv)) {
                return tv.getTask();
            }
        }
        TaskView tv2 = getFrontMostTaskView(true);
        if (tv2 != null) {
            return tv2.getTask();
        }
        return null;
    }

    /**
     * The from and to indices come from the first and last attached views, and the description is
     * the last view's task title. Scroll values are progress times the stack view height in
     * pixels; for example, scroll 1.5 with height 800 reports 1200.
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);

        List taskViews = getTaskViews();
        int taskViewCount = taskViews.size();
        if (taskViewCount > 0) {
            TaskView tv0 = (TaskView) taskViews.get(0);
            TaskView tv1 = (TaskView) taskViews.get(taskViewCount - 1);
            int fromIndex = mStack.indexOfStackTask(tv0.getTask());
            int toIndex = mStack.indexOfStackTask(tv1.getTask());
            event.setFromIndex(fromIndex);
            event.setToIndex(toIndex);
            event.setContentDescription(tv1.getTask().title);
        }

        event.setItemCount(mStack.getTaskCount());
        int stackHeight = mLayoutAlgorithm.mTaskStackViewRect.height();
        float scrollOffset = mStackScroller.getStackScroll();
        event.setScrollY((int) (scrollOffset * stackHeight));
        event.setMaxScrollY((int) (mLayoutAlgorithm.mMaxScrollP * stackHeight));
    }

    /**
     * With fewer than two attached views, no scroll actions are offered. Backward is offered when
     * the focused task is not first, and forward when it is not last.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        Task focusedTask;
        super.onInitializeAccessibilityNodeInfo(info);
        if (getTaskViews().size() <= 1) {
            return;
        }
        focusedTask = getAccessibilityFocusedTask();
        info.setScrollable(true);
        int taskIndex = mStack.indexOfStackTask(focusedTask);
        if (taskIndex > 0) {
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
        }
        if (taskIndex >= 0 && taskIndex < mStack.getTaskCount() - 1) {
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return ScrollView.class.getName();
    }

    /**
     * Claims scroll forward and backward when the focused task lies inside the stack. Every other
     * action not handled by the superclass returns false.
     */
    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if (super.performAccessibilityAction(action, arguments)) {
            return true;
        }
        Task focusedTask = getAccessibilityFocusedTask();
        int taskIndex = mStack.indexOfStackTask(focusedTask);
        if (taskIndex < 0 || taskIndex >= mStack.getTaskCount()) {
            return false;
        }
        if (action != AccessibilityNodeInfo.ACTION_SCROLL_FORWARD && action != AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mTouchHandler.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mTouchHandler.onTouchEvent(ev);
    }


    @Override
    public boolean onGenericMotionEvent(MotionEvent ev) {
        return mTouchHandler.onGenericMotionEvent(ev);
    }

    /**
     * Advances the scroller and reports a scroll to accessibility when it moved. A pending
     * deferred relayout is then run. A StackScrollChangedEvent is posted on every call, with an
     * offset of minus scroll times task view height when the style translates its text, otherwise
     * 0. Example: scroll 0.5 and height 600 give -300.
     */
    @Override
    public void computeScroll() {
        boolean isScroll = mStackScroller.computeScroll();
        if (isScroll) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SCROLLED);
        }
        AnimationProps animationProps = mDeferredTaskViewLayoutAnimation;
        if (animationProps != null) {
            relayoutTaskViews(animationProps);
            mDeferredTaskViewLayoutAnimation = null;
        }
        AsyncTaskExecutorHelper.getEventBus().post(
                new StackScrollChangedEvent(
                        mTaskStackViewLayoutStyle.isSmallWindowTextAndMemoryTextTranslationWhenScroll() ?
                                (int) (-mStackScroller.getStackScroll() * mLayoutAlgorithm.mTaskViewRectF.height()) : 0));
    }

    /**
     * Does nothing when the requested type is unchanged. Only attached views are updated here;
     * pooled views receive the current type when picked up again.
     */
    public void setAllThumbnailViewHardware(boolean isHardwareLayer) {
        if (mIsHardwareLayerThumbnailView == isHardwareLayer) {
            return;
        }
        mIsHardwareLayerThumbnailView = isHardwareLayer;
        List<TaskView> visibleList = getTaskViews();
        for (TaskView taskView : visibleList) {
            taskView.setThumbnailViewProperty(
                    thumbnailView -> thumbnailView.setLayerType(
                            TaskStackView.this.mIsHardwareLayerThumbnailView
                                    ? LAYER_TYPE_HARDWARE
                                    : LAYER_TYPE_NONE, null));
        }
    }

    /** Sets the visual system insets from visual rotate change. */
    public void setVisualRotationSystemInsets(Rect insets) {
        // Equal insets skip the update, which avoids a layout pass; the shared rect is changed in
        // place and pushed to both algorithms.
        if (!mVisualRotationSystemInsets.equals(insets)) {
            mVisualRotationSystemInsets.set(insets);
            updateInsetsForLayoutAlgorithm(mVisualRotationSystemInsets);
            requestLayout();
        }
    }

    public void updateInsetsForLayoutAlgorithm(Rect insets) {
        // Update the layout algorithms.
        mStableLayoutAlgorithm.setVisualRotationSystemInsets(insets);
        mLayoutAlgorithm.setVisualRotationSystemInsets(insets);
    }

    /**
     * A zero-by-zero spec is reported as-is without touching the algorithms. Otherwise both
     * algorithms are initialized to the full measured size and updated without clamping the
     * scroll, and views are bound. Attached and pooled views are then all measured, so pooled
     * views already have a size when picked up later.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mInMeasureLayout = true;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width == 0 && height == 0) {
            setMeasuredDimension(width, height);
            mInMeasureLayout = false;
            return;
        }
        mWindowRect.set(0, 0, width, height);

        mStableWindowRect.set(0, 0, width, height);
        mLayoutAlgorithm.initialize(mWindowRect);
        mStableLayoutAlgorithm.initialize(mStableWindowRect);
        updateLayoutAlgorithm(false);
        bindVisibleTaskViews(mStackScroller.getStackScroll());

        mTmpTaskViews.clear();
        mTmpTaskViews.addAll(getTaskViews());
        mTmpTaskViews.addAll(mViewPool.getViews());
        int count = mTmpTaskViews.size();
        for (int i = 0; i < count; i++) {
            measureTaskView(mTmpTaskViews.get(i));
        }
        setMeasuredDimension(width, height);
        mInMeasureLayout = false;
    }

    /**
     * Each card is measured exactly to the union of the stable and current task bounds plus its
     * background padding. Example: a 400x700 union with 10 px padding on every side gives 420x720.
     */
    private void measureTaskView(TaskView tv) {
        Rect tvPadding = new Rect();
        if (tv.getBackground() != null) {
            tv.getBackground().getPadding(tvPadding);
        }
        mTmpRect.set(mStableLayoutAlgorithm.getTaskViewBounds());
        mTmpRect.union(mLayoutAlgorithm.getTaskViewBounds());
        tv.measure(View.MeasureSpec.makeMeasureSpec(mTmpRect.width() + tvPadding.left + tvPadding.right, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mTmpRect.height() + tvPadding.top + tvPadding.bottom, View.MeasureSpec.EXACTLY));
    }

    private boolean isSnappingChild() {
        return mTouchHandler != null && mTouchHandler.isSnappingChild();
    }

    private void resetSnappingChild() {
        if (mTouchHandler != null) {
            mTouchHandler.resetIsSnappingChild();
        }
    }

    /**
     * Clears the snap state, stops the scroller and turns thumbnail hardware layers off again.
     */
    public void onExitState() {
        resetSnappingChild();
        mStackScroller.stopScroller();
        setAllThumbnailViewHardware(false);
    }

    /**
     * Lays out attached and pooled views and clamps the scroll when the size changed and the
     * scroll lies outside its bounds. Views are then relayouted immediately, and the first-layout
     * flag is cleared.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mDeleteAllTasksAnimating) {
            return;
        }

        // While a child is snapping or tasks are ignored, layout is skipped so views that are
        // being dragged or animated are not repositioned.
        if (isSnappingChild() || !mIgnoreTasks.isEmpty()) {
            return;
        }

        mTmpTaskViews.clear();
        mTmpTaskViews.addAll(getTaskViews());
        mTmpTaskViews.addAll(mViewPool.getViews());
        int count = mTmpTaskViews.size();
        for (int i = 0; i < count; i++) {
            layoutTaskView(changed, mTmpTaskViews.get(i));
        }
        if (changed && mStackScroller.isScrollOutOfBounds()) {
            mStackScroller.boundScroll();
        }
        relayoutTaskViews(AnimationProps.IMMEDIATE);
        if (mAwaitingFirstLayout) {
            mAwaitingFirstLayout = false;
        }
    }

    /**
     * Cards of ignored tasks keep their frame. When the frame must change, any transform animation
     * is cancelled and the card is placed over the union of both algorithms' bounds, grown by its
     * background padding; otherwise it is laid out again at its current frame.
     */
    private void layoutTaskView(boolean changed, TaskView tv) {
        Task task = tv.getTask();
        if (task != null && mIgnoreTasks.contains(task.key)) {
            return;
        }
        Rect tvPadding = new Rect();
        if (tv.getBackground() != null) {
            tv.getBackground().getPadding(tvPadding);
        }
        if (changed || isTaskViewBoundChanged(tv, tvPadding)) {
            mTmpRect.set(mStableLayoutAlgorithm.getTaskViewBounds());
            mTmpRect.union(mLayoutAlgorithm.getTaskViewBounds());
            tv.cancelTransformAnimation();
            tv.layout(
                    mTmpRect.left - tvPadding.left,
                    mTmpRect.top - tvPadding.top,
                    mTmpRect.right + tvPadding.right,
                    mTmpRect.bottom + tvPadding.bottom);
        } else {
            tv.layout(tv.getLeft(), tv.getTop(), tv.getRight(), tv.getBottom());
        }
    }

    /**
     * Compares the view's frame with mTmpRect grown by the padding on each side.
     */
    private boolean isTaskViewBoundChanged(TaskView tv, Rect padding) {
        return tv.getLeft() != (mTmpRect.left - padding.left) || tv.getRight() != (mTmpRect.right + padding.right) || tv.getTop() != (mTmpRect.top - padding.top) || tv.getBottom() != (mTmpRect.bottom + padding.bottom);
    }

    /**
     * Hit-tests against the view's frame, shifted by its translation truncated to int unless the
     * view asks to ignore translation. Ignored tasks are never hit.
     */
    public boolean isTouchPointInView(float xInParent, float yInParent, TaskView child) {
        if (mIgnoreTasks.contains(child.getTask().key)) {
            return false;
        }
        mTmpRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        if (!child.getIgnoreTranslationWhenFindTouchView()) {
            mTmpRect.offset((int) child.getTranslationX(), (int) child.getTranslationY());
        }
        return mTmpRect.contains((int) xInParent, (int) yInParent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who);
    }

    @Override
    public void onStackTaskAdded(TaskStack d, Task newTask) {
        // The scroll is clamped to the new range. Before the first layout the views move at once;
        // after it they animate for 200 ms with fast-out-slow-in.
        updateLayoutAlgorithm(true);
        relayoutTaskViews(mAwaitingFirstLayout ? AnimationProps.IMMEDIATE : new AnimationProps(
                DEFAULT_SYNC_STACK_DURATION,
                Interpolators.FAST_OUT_SLOW_IN));
    }

    public boolean isTaskProtected(Task task) {
        // Requires the parent to be a RecentsView, otherwise the cast throws. A task counts as
        // protected when it is locked or is the running task.
        RecentsView parent = (RecentsView) getParent();
        return task.isLocked || (task.key.id == parent.getRunningTaskId());
    }

    @Override
    public void onStackTaskRemoved(Task removedTask, Task newFrontMostTask, AnimationProps animation,
            boolean dismissRecentsIfAllRemoved) {
        // The removed task's view goes back to the pool and its key leaves the ignore set. Layout
        // is recomputed only when an animation is supplied, and the empty-stack event is posted
        // only when the stack is now empty and the caller asked for it.
        TaskView tv = getChildViewForTask(removedTask);
        if (tv != null) {
            mViewPool.returnViewToPool(tv);
        }
        removeIgnoreTask(removedTask);
        if (animation != null) {
            updateLayoutAlgorithm(true);
            relayoutTaskViews(animation);
        }
        boolean allTasksRemoved = mStack.getTaskCount() == 0;
        if (allTasksRemoved && dismissRecentsIfAllRemoved) {
            AsyncTaskExecutorHelper.getEventBus().post(
                    new AllTaskViewsDismissedEvent(R.string.recents_empty_message, true, false));
        }
    }

    @Override
    public void onStackTasksRemoved(TaskStack stack) {
        // Returns to the pool the views whose task is missing or not protected, clears the ignore
        // set, records the remaining count and posts a dismissed event flagged with whether the
        // stack is empty.
        List removedTaskViews = new ArrayList<>();
        for (TaskView taskView : getTaskViews()) {
            if (taskView.getTask() == null || !taskView.getTask().isProtected()) {
                removedTaskViews.add(taskView);
            }
        }
        for (int i = removedTaskViews.size() - 1; i >= 0; i--) {
            mViewPool.returnViewToPool((TaskView) removedTaskViews.get(i));
        }
        mIgnoreTasks.clear();
        TrackController.afterTaskCnt = stack.getTaskCount();
        AsyncTaskExecutorHelper.getEventBus().post(
                new AllTaskViewsDismissedEvent(R.string.recents_empty_message, stack.getTaskCount() == 0, true));
    }

    @Override
    public void onStackTasksUpdated(TaskStack stack) {
        updateLayoutAlgorithm(false);
        relayoutTaskViews(AnimationProps.IMMEDIATE);
        List<TaskView> taskViews = getTaskViews();
        int taskViewCount = taskViews.size();
        for (int i = 0; i < taskViewCount; i++) {
            TaskView tv = taskViews.get(i);
            bindTaskView(tv, tv.getTask());
        }
    }

    @Override
    public TaskView createView(Context context) {
        // Inflated with this view as parent only to build layout params; the view is not attached
        // here.
        return (TaskView) mInflater.inflate(R.layout.recents_task_view, this, false);
    }

    public void returnTaskViewsToPool() {
        // A copy is iterated because each return detaches a view and rebuilds the live list.
        List<TaskView> taskViews = new ArrayList<>(getTaskViews());
        for (int i = 0; i < taskViews.size(); i++) {
            mViewPool.returnViewToPool(taskViews.get(i));
        }

    }

    @Override
    public void onReturnViewToPool(TaskView tv) {
        unbindTaskView(tv, tv.getTask());
        tv.resetViewProperties();
        tv.setThumbnailViewProperty(thumbnailView -> thumbnailView.setLayerType(LAYER_TYPE_NONE, null));
        if (tv == findFocus()) {
            clearChildFocus(tv);
        }
        try {
            detachViewFromParent(tv);
        } catch (Exception e) {
            Log.w(TAG, "onReturnViewToPool error", e);
        }
        tv.unregisterEventBus();
        updateTaskViewsList();
    }

    @Override
    public void onPickUpViewFromPool(TaskView tv, Task task, boolean isNewView) {
        final int taskViewInsertIndex = findTaskViewInsertIndex(task,
                mStack.indexOfStackTask(task));
        if (isNewView) {
            if (mInMeasureLayout) {
                addView(tv, taskViewInsertIndex);
            } else {
                ViewGroup.LayoutParams lp = tv.getLayoutParams();
                if (lp == null) {
                    lp = generateDefaultLayoutParams();
                }
                addViewInLayout(tv, taskViewInsertIndex, lp, true);
                measureTaskView(tv);
                layoutTaskView(true, tv);
            }
        } else {
            attachViewToParent(tv, taskViewInsertIndex, tv.getLayoutParams());
        }
        tv.registerEventBus();
        updateTaskViewsList();

        tv.resetViewProperties();
        bindTaskView(tv, task);
        tv.setTouchEnabled(true);
        tv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        tv.setThumbnailViewProperty(thumbnailView -> thumbnailView.setLayerType(
                TaskStackView.this.mIsHardwareLayerThumbnailView ? LAYER_TYPE_HARDWARE :
                        LAYER_TYPE_NONE, null));
    }

    @Override
    public boolean hasPreferredData(TaskView tv, Task preferredData) {
        return tv.getTask() == preferredData;
    }

    /**
     * Binds the view first, then asks the task loader to load the task's data.
     */
    private void bindTaskView(TaskView tv, Task task) {
        tv.bindTask(task, mTouchExplorationEnabled);
        RecentsModel.getInstance(getContext()).getTaskLoader().loadTaskData(task);
    }

    private void unbindTaskView(TaskView tv, Task task) {
        RecentsModel.getInstance(getContext()).getTaskLoader().unloadTaskData(task);
    }

    @Override
    public void onStackScrollChanged(float curScroll, AnimationProps animationProps) {
        if (animationProps != null) {
            relayoutTaskViewsOnNextFrame(animationProps);
        }
    }

    @Override
    public void onScrollStart() {
        setAllThumbnailViewHardware(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskStackViewLayoutStyleChangeEvent event) {
        updateLayoutStyle();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DismissAllTaskViewsEvent event) {
        mStackScroller.stopScroller();

        List<Task> stackTasks = new ArrayList<>(mStack.getStackTasks());

        for (int i = stackTasks.size() - 1; i >= 0; i--) {
            Task task = stackTasks.get(i);
            if (!task.isProtected()) {
                AsyncTaskExecutorHelper.getEventBus().post(new DeleteTaskDataEvent(task, true));
            }
        }

        Log.d(TAG, "removeAllTask, cleanByRecents=true");
        HapticFeedbackCompat.getInstance().performClearAllRecentTasks();

        mDeleteAllTasksAnimating = true;

        final Runnable onDismissed = new Runnable() {
            @Override
            public void run() {
                mStack.removeAllTasks();
                mDeleteAllTasksAnimating = false;
            }
        };

        mTaskStackViewLayoutStyle.dismissTaskViewAnim(this, onDismissed);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskViewDismissedEvent event) {
        announceForAccessibility(getContext().getString(
                R.string.accessibility_recents_item_dismissed, event.task.title));
        mStack.removeTask(event.task, event.animation);
        AsyncTaskExecutorHelper.getEventBus().post(new DeleteTaskDataEvent(event.task));
    }

    /**
     * Finds the index where the task view can be inserted into the underlying view group: before
     * the first view of a higher task in the stack, shifted by one if the task's own view comes
     * earlier. Returns -1 if there is no such view.
     */
    private int findTaskViewInsertIndex(Task task, int taskIndexInStack) {
        if (taskIndexInStack != -1) {
            List<TaskView> taskViews = getTaskViews();
            boolean foundTaskView = false;
            int taskViewCount = taskViews.size();
            for (int j = 0; j < taskViewCount; j++) {
                Task tvTask = taskViews.get(j).getTask();
                if (tvTask == task) {
                    foundTaskView = true;
                } else {
                    int tvTaskIndexInStack = mStack.indexOfStackTask(tvTask);
                    if (taskIndexInStack < tvTaskIndexInStack) {
                        return foundTaskView ? (j - 1) : j;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Prints one line of flags, counts and rects tagged with this object's identity hash in hex,
     * then the scroller's dump at a deeper indent.
     */
    public void dump(String prefix, PrintWriter writer) {
        String innerPrefix = prefix + "  ";
        String id = Integer.toHexString(System.identityHashCode(this));
        writer.print(prefix);
        writer.print(TAG);
        writer.print(" hasDefRelayout=");
        writer.print(mDeferredTaskViewLayoutAnimation != null ? "Y" : "N");
        writer.print(" awaitingFirstLayout=");
        writer.print(mAwaitingFirstLayout ? "Y" : "N");
        writer.print(" inMeasureLayout=");
        writer.print(mInMeasureLayout ? "Y" : "N");
        writer.print(" enterAnimCompleted=");
        writer.print(mEnterAnimationComplete ? "Y" : "N");
        writer.print(" touchExplorationOn=");
        writer.print(mTouchExplorationEnabled ? "Y" : "N");
        writer.print(" screenPinningOn=");
        writer.print(mScreenPinningEnabled ? "Y" : "N");
        writer.print(" numIgnoreTasks=");
        writer.print(mIgnoreTasks.size());
        writer.print(" numViewPool=");
        writer.print(mViewPool.getViews().size());
        writer.print(" stableWindow=");
        writer.print(Utilities.dumpRect(mStableWindowRect));
        writer.print(" window=");
        writer.print(Utilities.dumpRect(mWindowRect));
        writer.print(" display=");
        writer.print(Utilities.dumpRect(mDisplayRect));
        writer.print(" [0x");
        writer.print(id);
        writer.print("]");
        writer.println();
        mStackScroller.dump(innerPrefix, writer);
    }

    private void setRecentsVisibleBound(Rect bound) {
        mRecentsVisibleBound = bound;
        Log.d(TAG, "setRecentsVisibleBound: mRecentsVisibleBound = " + bound);
    }

    /**
     * Menu-showing flag set through setIsShowingMenu and read back by isShowingMenu.
     */
    private boolean mIsShowingMenu = false;

    public void setIsShowingMenu(boolean isShowing) {
        mIsShowingMenu = isShowing;
    }

    public boolean isShowingMenu() {
        return mIsShowingMenu;
    }
}
