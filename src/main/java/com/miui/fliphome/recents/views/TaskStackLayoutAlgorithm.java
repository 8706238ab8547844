package com.miui.fliphome.recents.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.ArrayMap;
import android.util.ArraySet;
import android.view.View;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskStack;
import com.miui.fliphome.R;
import com.miui.fliphome.recents.util.Utilities;
import com.miui.fliphome.utils.DeviceConfig;

import java.util.ArrayList;

/**
 * Maps a task's index in the stack and the scroll progress to the rect of its view. Scroll is
 * measured in task views: in the vertical layout 1 moves the stack by one task height, in the
 * horizontal one by one task width. Subclasses place the tasks; this class keeps the window, the
 * task view size (a screen-shaped thumbnail scaled down, with the header above it) and the scroll
 * bounds.
 */
public abstract class TaskStackLayoutAlgorithm {
    protected final Context mContext;
    /** Stack paddings around the tasks, set by computeTaskStackViewPadding. */
    protected final Rect mTaskStackViewPaddingRect = new Rect();
    /** The window less the system insets. */
    protected final Rect mTaskStackViewRect = new Rect();
    protected final Rect mWindowRect = new Rect();
    protected final Rect mWindowRectIgnoreMultiWindowMode = new Rect();
    /** Rect of a task view, header included, before it is offset to its place. */
    protected final RectF mTaskViewRectF = new RectF();
    protected final RectF mFirstTaskRectF = new RectF();
    protected int mNumStackTasks;
    protected float mHorizontalGap;
    protected boolean mIsRtlLayout;
    protected int mRecentsTaskViewHeaderHeight;
    protected float mMinScrollP;
    protected float mMaxScrollP;
    /** Shared with the stack view, which updates it in place. */
    private Rect mSystemInsets = new Rect();
    private boolean mInitialized;
    private final ArrayMap<Task.TaskKey, Integer> mTaskIndexMap = new ArrayMap<>();
    private final TaskViewTransform mTmpTransform = new TaskViewTransform();

    public TaskStackLayoutAlgorithm(Context context) {
        mContext = context;
    }

    protected abstract float calculateMaxScrollP();

    protected abstract float calculateMinScrollP();

    protected abstract void computeTaskStackViewPadding(int taskViewCount);

    protected abstract void scaleTaskView(RectF taskViewRectF);

    public abstract float calculatePer(float offsetY, float screenHeight);

    public abstract float calculateTaskWidthNew(float startTaskWidth, float per);

    public abstract float calculateTaskY(float downY, float currentY, float startHeight, float currentHeight, float per);

    public abstract float calculateTaskX(float startX, float currentX, float startWidth, float currentWidth);

    protected abstract float afterFrictionValue(float value, float mod);

    public abstract void getTaskViewTransform(int stackViewIndex, float scrollPercentage, TaskViewTransform transformOut);

    /** {x, y} offset that moves mTaskViewRectF to the place of the task at index. */
    protected abstract int[] calculateTaskViewOffsetXAndY(int index);

    public abstract void initRecentLayoutConfig();

    public abstract int getTargetTaskViewIndex(boolean isQuickSwitchMode, int quickSwitchIndex, int runningTaskBeginIndex);

    /** Scroll that moves a task from oldCoords to currentCoords. */
    protected abstract float calculateStackScroll(int[] oldCoords, int[] currentCoords);

    protected abstract void calculateGap(int taskStackBoundsWidth, int taskViewWidth);

    public abstract int getDefaultCenterTaskViewIndex();

    public abstract float calculateTaskRatio(float startTaskRatio, float taskRatio, float per, boolean needTaskCorner);

    public void setVisualRotationSystemInsets(Rect insets) {
        mSystemInsets = insets;
    }

    public void updateLayoutDirection() {
        mIsRtlLayout = mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /** Sets up the window and the task view size; update() must follow to place the tasks. */
    public void initialize(Rect windowRect) {
        mWindowRect.set(windowRect);
        mWindowRectIgnoreMultiWindowMode.set(windowRect);
        mRecentsTaskViewHeaderHeight = mContext.getResources().getDimensionPixelSize(R.dimen.recents_task_view_header_height);
        initRecentLayoutConfig();
        mTaskStackViewRect.set(windowRect.left + mSystemInsets.left, windowRect.top + mSystemInsets.top,
                windowRect.right - mSystemInsets.right, windowRect.bottom - mSystemInsets.bottom);
        // The thumbnail has the window's shape, scaled down; the header sits on top of it.
        RectF taskRect = new RectF(mWindowRectIgnoreMultiWindowMode);
        scaleTaskView(taskRect);
        taskRect.top -= mRecentsTaskViewHeaderHeight;
        mTaskViewRectF.set(taskRect);
        mFirstTaskRectF.set(taskRect);
        mInitialized = true;
    }

    /** Takes the tasks that are laid out (ignored ones leave a gap closed) and the scroll bounds. */
    public void update(TaskStack stack, ArraySet<Task.TaskKey> ignoreTasksSet) {
        mTaskIndexMap.clear();
        ArrayList<Task> tasks = stack.getStackTasks();
        int index = 0;
        for (Task task : tasks) {
            if (!ignoreTasksSet.contains(task.key)) {
                mTaskIndexMap.put(task.key, index++);
            }
        }
        mNumStackTasks = index;
        computeTaskStackViewPadding(mNumStackTasks);
        calculateGap(mTaskStackViewRect.width(), (int) mTaskViewRectF.width());
        if (mNumStackTasks == 0) {
            mMinScrollP = 0f;
            mMaxScrollP = 0f;
        } else {
            mMinScrollP = calculateMinScrollP();
            mMaxScrollP = calculateMaxScrollP();
        }
    }

    /** The transform of a task; a task that is not laid out gets an invisible transform. */
    public TaskViewTransform getTaskViewTransform(Task task, float stackScroll, TaskViewTransform transformOut) {
        Integer index = task == null ? null : mTaskIndexMap.get(task.key);
        if (index == null) {
            transformOut.reset();
            return transformOut;
        }
        getTaskViewTransform(index, stackScroll, transformOut);
        return transformOut;
    }

    /** Scroll that brings the task at index to where the first task sits at scroll 0. */
    public float getStackScrollForTaskView(int index) {
        if (mNumStackTasks == 0 || index <= 0) {
            return getBoundedScroll(0f);
        }
        index = Math.min(index, mNumStackTasks - 1);
        return getBoundedScroll(calculateStackScroll(calculateTaskViewOffsetXAndY(0), calculateTaskViewOffsetXAndY(index)));
    }

    /** The task's rect below its header. */
    public RectF getTaskViewWithoutHeaderRectF(int stackIndex, float stackScroll) {
        getTaskViewTransform(stackIndex, stackScroll, mTmpTransform);
        RectF r = new RectF(mTmpTransform.rect);
        r.top += mRecentsTaskViewHeaderHeight;
        return r;
    }

    public RectF getTaskViewWithoutHeaderRectF(Task task, float stackScroll) {
        getTaskViewTransform(task, stackScroll, mTmpTransform);
        RectF r = new RectF(mTmpTransform.rect);
        if (!r.isEmpty()) {
            r.top += mRecentsTaskViewHeaderHeight;
        }
        return r;
    }

    /** A copy of the task view bounds, header included. */
    public Rect getTaskViewBounds() {
        Rect bounds = new Rect();
        mTaskViewRectF.roundOut(bounds);
        return bounds;
    }

    public int getFirstTaskViewYWhenNoScroll() {
        getTaskViewTransform(0, 0f, mTmpTransform);
        return (int) mTmpTransform.rect.top;
    }

    public float getBoundedScroll(float scroll) {
        return Utilities.clamp(scroll, mMinScrollP, mMaxScrollP);
    }

    /** Scroll between two neighbouring tasks of a row: one task width plus one gap. */
    public float getScrollPGap() {
        float width = mTaskViewRectF.width();
        return width == 0f ? 1f : (width + mHorizontalGap) / width;
    }

    public int getRecentsTaskViewHeaderHeight() {
        return mRecentsTaskViewHeaderHeight;
    }

    protected boolean isLandscapeVisually() {
        return mWindowRect.width() > mWindowRect.height();
    }

    protected boolean isMultiWindowMode() {
        return DeviceConfig.isInMultiWindowMode();
    }

    /** The drag gesture places a task by the finger's distance only when asked to; it never is. */
    protected boolean isUseDistanceForTaskX() {
        return false;
    }

    /** Recents always fills its own window, so a floating window adds no padding. */
    protected void computePaddingForFloatingIfNeed(Rect padding) {
    }

    /** Shift that centres a lone task between unequal side paddings. */
    protected int getTransXForCenterTask() {
        return (mTaskStackViewPaddingRect.left - mTaskStackViewPaddingRect.right) / 2;
    }

    /** Horizontal pixel offset of a scroll change: a negative delta moves the tasks right. */
    protected int getXForDeltaP(float downScrollP, float scrollP) {
        return (int) (-(scrollP - downScrollP) * mTaskViewRectF.width());
    }

    /** Vertical pixel offset of a scroll change: a positive delta moves the tasks up. */
    protected float getYForDeltaP(float downScrollP, float scrollP) {
        return -(scrollP - downScrollP) * mTaskViewRectF.height();
    }

    /** Scroll change for a finger moving from downX to x: moving right scrolls down (negative). */
    protected float getDeltaPForX(float downX, float x) {
        float width = mTaskViewRectF.width();
        return width == 0f ? 0f : (downX - x) / width;
    }

    /** Scroll change for a finger moving from downY to y: moving up scrolls forward. */
    protected float getDeltaPForY(float downY, float y) {
        float height = mTaskViewRectF.height();
        return height == 0f ? 0f : (downY - y) / height;
    }
}
