/*
 * Routes touch input for a stack of task views between two handlers: a swipe helper that drags a
 * single task view until it is dismissed or snaps back, and handleTouchEvent, which turns drags
 * along the scroll axis into stack scroll progress, flings and background taps.
 * onInterceptTouchEvent offers each event to the swipe helper first and then to handleTouchEvent,
 * and onTouchEvent keeps feeding whichever one claimed the gesture. When a swipe ends, onDragEnd
 * records the current and target transforms and the target scroll. updateSwipeProgress blends
 * between those transforms, and onChildDismissedStart applies the scroll. mSwipeHelperAnimations
 * holds the views with a pending dismiss or snap-back animation and gates several callbacks.
 */
package com.miui.fliphome.recents.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.ArrayMap;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewParent;
import android.view.animation.Interpolator;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.utilities.AnimationProps;
import com.miui.fliphome.R;
import com.miui.fliphome.analytics.TrackController;
import com.miui.fliphome.anim.Interpolators;
import com.miui.fliphome.gesture.GestureOperationHelper;
import com.miui.fliphome.recents.AnalyticalDataCollectorForRecents;
import com.miui.fliphome.recents.messages.HideRecentsEvent;
import com.miui.fliphome.recents.messages.TaskViewDismissedEvent;
import com.miui.fliphome.recents.util.FreePathInterpolator;
import com.miui.fliphome.recents.util.SpringAnimationUtils;
import com.miui.fliphome.recents.util.Utilities;
import com.miui.fliphome.utils.AsyncTaskExecutorHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class TaskStackViewTouchHandler implements SwipeHelperForRecents.Callback {
    private static final int INACTIVE_POINTER_ID = -1;
    private static final String TAG = "TaskStackViewTouchHandler";
    /**
     * Pointer whose coordinates drive scrolling; reset puts it back to INACTIVE_POINTER_ID after
     * each gesture.
     */
    int mActivePointerId = INACTIVE_POINTER_ID;
    /**
     * Task view under the down point, or null. On ACTION_UP without a scroll, null leads to the
     * background tap check.
     */
    private TaskView mActiveTaskView = null;
    /**
     * Filled in onDragEnd in the same order as mCurrentTasks, so a task's index in mCurrentTasks
     * also indexes this list and mFinalTaskTransforms.
     */
    private ArrayList<TaskViewTransform> mCurrentTaskTransforms = new ArrayList<>();
    private ArrayList<Task> mCurrentTasks = new ArrayList<>();
    /**
     * Stack scroll when the current pointer went down. Each move adds the finger's delta progress
     * to this base rather than to the previous value.
     */
    private float mDownScrollP;
    private float mDownX;
    private float mDownY;
    private ArrayList<TaskViewTransform> mFinalTaskTransforms = new ArrayList<>();
    /**
     * Set by each onInterceptTouchEvent call that reaches the swipe helper; onTouchEvent reads it
     * to decide who gets the event.
     */
    boolean mInterceptedBySwipeHelper;
    int mMaximumVelocity;
    int mMinimumVelocity;
    /**
     * Scroll value from the previous move, compared with the new one to detect a crossing of the
     * exit threshold.
     */
    float mLastScrollP;
    private float mLastY;
    /**
     * Other visible task view sharing the dragged view's top edge, found in onBeginDrag; its
     * header fades during the swipe.
     */
    private TaskView mSameTopPositionTaskView;
    private int mOverscrollSize;
    @ViewDebug.ExportedProperty(category = "recents")
    private boolean mIsScrolling;

    private float mOldStackScroll;
    int mRecentsTaskLockDistance;
    /**
     * A value of 1 means vertical scrolling; isScrollDirectionY treats every other value as
     * horizontal.
     */
    private int mScrollDirection;
    private TaskStackViewScroller mScroller;
    int mScrollTouchSlop;
    private boolean mSnappingChild;
    /**
     * Maps a swiped view to the end action the swipe helper handed over for its dismiss or
     * snap-back animation.
     */
    private ArrayMap<View, Object> mSwipeHelperAnimations = new ArrayMap<>();
    /**
     * Reused for every view in updateTaskViewTransforms and passed straight on, so it never needs
     * to outlive one call.
     */
    private TaskViewTransform mTmpTransform = new TaskViewTransform();
    private float mTargetStackScroll;
    private TaskStackView mTaskStackView;
    private SwipeHelperForRecents mSwipeHelper;
    private VelocityTracker mVelocityTracker;
    final int mWindowTouchSlop;
    /**
     * 0.8 × 1000 = 800, returned as the swipe helper's unscaled escape velocity.
     */
    private static final float CHALLENGING_SWIPE_ESCAPE_VELOCITY = 0.8f * ((float) 1000);
    /**
     * Overscroll scale in scroll progress units, used as both the input divisor and the output
     * multiplier of OVERSCROLL_INTERP.
     */
    private static final float MAX_OVERSCROLL = 2.3333333f;
    private static final Interpolator OVERSCROLL_INTERP;

    static {
        Path interpolatorPath = new Path();
        interpolatorPath.moveTo(0.0f, 0.0f);
        // The curve runs from (0, 0) to (1, 0.3), so an excess of exactly MAX_OVERSCROLL maps to
        // about 0.3 × 2.333 ≈ 0.7 past the bound.
        interpolatorPath.cubicTo(0.2f, 0.175f, 0.25f, 0.3f, 1.0f, 0.3f);
        OVERSCROLL_INTERP = new FreePathInterpolator(interpolatorPath);
    }

    /**
     * Reads the fling velocity range and window slop from ViewConfiguration, and the scroll slop,
     * fling overscroll and lock distance from resources. It then builds the swipe helper with this
     * handler as its callback.
     */
    public TaskStackViewTouchHandler(Context context, TaskStackView stackView, TaskStackViewScroller taskStackViewScroller) {
        Resources resources = context.getResources();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTaskStackView = stackView;
        mScroller = taskStackViewScroller;
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mScrollTouchSlop = resources.getDimensionPixelSize(R.dimen.recents_view_configuration_touch_slop);
        mWindowTouchSlop = configuration.getScaledWindowTouchSlop();
        mOverscrollSize = resources.getDimensionPixelSize(R.dimen.recents_fling_overscroll_distance);
        mRecentsTaskLockDistance = resources.getDimensionPixelSize(R.dimen.recents_task_lock_distance);
        mSwipeHelper = new SwipeHelperForRecents(this, context) {
            @Override
            protected float getSize(View view) {
                return getScaledDismissSize();
            }

            // Records the end action so cancelDismissTaskViewAnimIfNeed can cancel it, and so
            // canChildBeDismissed rejects a view that is already animating.
            @Override
            protected void prepareDismissAnimation(View view, Object endAction) {
                mSwipeHelperAnimations.put(view, endAction);
            }

            // Also flags snapping, which isSnappingChild reports until onChildSnappedBack or
            // resetIsSnappingChild clears it.
            @Override
            protected void prepareSnapBackAnimation(View view, Object endAction) {
                mSwipeHelperAnimations.put(view, endAction);
                mSnappingChild = true;
            }

            @Override
            protected void onMoveUpdate(View view, float totalTranslation, float delta) {
                Log.d("SwipeHelperForRecents", "swipe taskView, totalTrans=" + totalTranslation + ", delta=" + delta);
                // Fades the header of the neighbour at the same top, but only in vertical mode and
                // only when the swipe moves one way.
                if (mSameTopPositionTaskView != null && isScrollDirectionY()) {
                    int next = mSameTopPositionTaskView.getWidth();
                    // True when the neighbour's gap to the stack's left edge is smaller than its
                    // gap to the right edge.
                    boolean right = mSameTopPositionTaskView.getLeft() < mTaskStackView.getWidth() - mSameTopPositionTaskView.getRight();
                    // With right true the fade runs only for negative translation; with right
                    // false it runs only for positive translation.
                    if ((!right || totalTranslation >= 0.0f) && (right || totalTranslation <= 0.0f)) {
                        return;
                    }
                    // Alpha falls linearly from 1 and reaches 0 at half the neighbour's width. For
                    // width 400 and translation −100, alpha is 1 − 100/200 = 0.5.
                    mSameTopPositionTaskView.getHeaderView().setAlpha((-1.0f / (((float) next) * 0.5f)) * Math.abs(totalTranslation) + 1.0f);
                }
            }

            @Override
            protected long getMaxEscapeAnimDuration() {
                return 700;
            }

            @Override
            protected float getUnscaledEscapeVelocity() {
                return TaskStackViewTouchHandler.CHALLENGING_SWIPE_ESCAPE_VELOCITY;
            }
        };
        // Called once, right after the helper is built, before any touch reaches it.
        mSwipeHelper.setDisableHardwareLayers(true);
    }

    public void setScrollDirection(int scrollDirection) {
        mScrollDirection = scrollDirection;
    }

    private boolean isScrollDirectionY() {
        return mScrollDirection == 1;
    }

    public void setSwipeDirection(int direction) {
        mSwipeHelper.setSwipeDirection(direction);
    }

    /**
     * Used on ACTION_DOWN so each gesture's velocity starts from empty samples even if a tracker
     * survived.
     */
    void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    /**
     * Lets handleTouchEvent run on any action after reset recycled the tracker, without clearing
     * samples mid-gesture.
     */
    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * While the menu shows, every event is claimed. Otherwise the swipe helper has first claim,
     * and the stack claims the gesture only once handleTouchEvent reports that scrolling has
     * started.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTaskStackView.isShowingMenu()) {
            return true;
        }
        mInterceptedBySwipeHelper = mSwipeHelper.onInterceptTouchEvent(ev);
        if (mInterceptedBySwipeHelper) {
            return true;
        }
        if (!handleTouchEvent(ev)) {
            return false;
        }
        return true;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // If the swipe helper intercepted the gesture and handled this event, the event stops
        // there; otherwise it falls through to scroll handling. Returning true keeps the rest of
        // the gesture coming here.
        if (!mInterceptedBySwipeHelper || !mSwipeHelper.onTouchEvent(ev)) {
            handleTouchEvent(ev);
        }
        return true;
    }

    /**
     * Returns false when no swipe animation is pending. Otherwise it cancels the transform
     * animations of all non-ignored task views, cancels every recorded end action that is an
     * ObjectAnimator, and empties the map.
     */
    public boolean cancelDismissTaskViewAnimIfNeed() {
        boolean taskAnimationCancelled = true;
        if (mSwipeHelperAnimations.isEmpty()) {
            taskAnimationCancelled = false;
        } else {
            List<TaskView> taskViews = mTaskStackView.getTaskViews();
            for (int i = taskViews.size() - 1; i >= 0; i--) {
                TaskView tv = taskViews.get(i);
                if (!mTaskStackView.isIgnoredTask(tv.getTask())) {
                    tv.cancelTransformAnimation();
                }
            }
            Iterator<Object> it = mSwipeHelperAnimations.values().iterator();
            while (it.hasNext()) {
                Object anim = it.next();
                Log.d(TAG, "cancelDismissTaskAnimations, anim=" + anim);
                if (anim instanceof ObjectAnimator) {
                    ((ObjectAnimator) anim).cancel();
                }
            }
            mSwipeHelperAnimations.clear();
        }
        return taskAnimationCancelled;
    }

    /**
     * Scrolling starts only when movement on the scroll axis passes the slop and outweighs the
     * other axis. With slop 10 in vertical mode, yDiff 15 and xDiff 5 start a scroll, while yDiff
     * 15 and xDiff 20 do not.
     */
    private boolean canStartScroll(float xDiff, float yDiff) {
        return !isScrollDirectionY() ? xDiff > ((float) mScrollTouchSlop) && xDiff > yDiff : yDiff > ((float) mScrollTouchSlop) && yDiff > xDiff;
    }

    private float getDeltaP(float downX, float downY, float x, float y, TaskStackLayoutAlgorithm stackLayout) {
        return !isScrollDirectionY() ? stackLayout.getDeltaPForX(downX, x) : stackLayout.getDeltaPForY(downY, y);
    }

    /**
     * onScrollStart fires only on the change from not scrolling to scrolling, so repeated true
     * calls during a drag do nothing.
     */
    public void setIsScrolling(boolean b) {
        if (mIsScrolling != b) {
            if (b) {
                mTaskStackView.onScrollStart();
            }
            mIsScrolling = b;
        }
    }

    /**
     * Returns whether a scroll is in progress, which onInterceptTouchEvent uses as its intercept
     * result.
     */
    private boolean handleTouchEvent(MotionEvent ev) {
        if (mTaskStackView.isShowingMenu()) {
            return true;
        }
        initVelocityTrackerIfNotExists();
        TaskStackLayoutAlgorithm stackLayout = mTaskStackView.getStackAlgorithm();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stopping the scroller and the bound animation first lets the finger catch a
                // moving stack at its current scroll, which becomes mDownScrollP.
                mScroller.stopScroller();
                mScroller.stopBoundScrollAnimation();
                mTaskStackView.cancelDeferredTaskViewLayoutAnimation();
                mLastY = mDownY = ev.getY();
                mDownX = ev.getX();
                mDownScrollP = mScroller.getStackScroll();
                mActivePointerId = ev.getPointerId(0);
                mActiveTaskView = findViewAtPoint(mDownX, mDownY);
                Log.d(TAG, "handleTouchEvent, mActiveTaskView=" + mActiveTaskView);
                if (isScrollDirectionY()) {
                    SpringAnimationUtils.getInstance().startTaskViewTouchDownAnim(mActiveTaskView);
                }
                initOrResetVelocityTracker();
                mVelocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.addMovement(ev);
                // Velocity in pixels per second, capped at mMaximumVelocity.
                mVelocityTracker.computeCurrentVelocity(1000, (float) mMaximumVelocity);
                int activePointerIndex = ev.findPointerIndex(mActivePointerId);
                // If the active pointer is missing from this event, pointer 0 takes over so the
                // coordinates below stay valid.
                if (activePointerIndex < 0 || activePointerIndex >= ev.getPointerCount()) {
                    activePointerIndex = 0;
                    mActivePointerId = ev.getPointerId(0);
                }
                int velocityX = (int) mVelocityTracker.getXVelocity(mActivePointerId);
                int velocityY = (int) mVelocityTracker.getYVelocity(mActivePointerId);
                if (mIsScrolling) {
                    if (mScroller.isScrollOutOfBounds()) {
                        // Out of bounds, the stack springs back using the Y velocity for any
                        // direction value other than 0, and the X velocity for 0.
                        mScroller.animateBoundScroll(mScrollDirection != 0 ? velocityY : velocityX);
                    } else {
                        int x = (int) ev.getX(activePointerIndex);
                        int y = (int) ev.getY(activePointerIndex);
                        float extentStart = 0.0f;
                        float extentEnd = 0.0f;
                        float extentTop = 0.0f;
                        float extentBottom = 0.0f;
                        // The extents are the screen positions where the finger would put the
                        // scroll at max and at min progress, measured from the down point. Only
                        // the pair for the active axis is computed; the other pair stays 0.
                        if (!isScrollDirectionY()) {
                            extentStart = mDownX + stackLayout.getXForDeltaP(mDownScrollP, stackLayout.mMaxScrollP);
                            extentEnd = mDownX + stackLayout.getXForDeltaP(mDownScrollP, stackLayout.mMinScrollP);
                        } else {
                            extentTop = mDownY + stackLayout.getYForDeltaP(mDownScrollP, stackLayout.mMaxScrollP);
                            extentBottom = mDownY + stackLayout.getYForDeltaP(mDownScrollP, stackLayout.mMinScrollP);
                        }
                        mScroller.fling(mDownScrollP, mDownX, mDownY, x, y, velocityX, velocityY, (int) extentStart, (int) extentEnd, (int) extentTop, (int) extentBottom, mOverscrollSize);
                        mTaskStackView.invalidate();
                    }
                } else if (mActiveTaskView == null) {
                    maybeHideRecentsFromBackgroundTap(ev.getX(), ev.getY());
                } else {
                    SpringAnimationUtils.getInstance().startTaskViewTouchMoveOrUpAnim(mActiveTaskView);
                }
                reset("scroll up");
                break;
            case MotionEvent.ACTION_MOVE:
                int activePointerIndex2 = ev.findPointerIndex(mActivePointerId);
                if (activePointerIndex2 < 0 || activePointerIndex2 >= ev.getPointerCount()) {
                    activePointerIndex2 = 0;
                    mActivePointerId = ev.getPointerId(0);
                }
                float y2 = ev.getY(activePointerIndex2);
                float x2 = ev.getX(activePointerIndex2);
                if (!mIsScrolling) {
                    float yDiff = Math.abs(y2 - mDownY);
                    float xDiff = Math.abs(x2 - mDownX);
                    // Touches that went down inside the BOTTOM_1_UP region never start a stack
                    // scroll.
                    if (canStartScroll(xDiff, yDiff) && !GestureOperationHelper.BOTTOM_1_UP.matchRegion(mDownX, mDownY)) {
                        setIsScrolling(true);
                        ViewParent parent = mTaskStackView.getParent();
                        if (parent != null) {
                            // Keeps ancestors from taking over the gesture once the stack is
                            // scrolling.
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        SpringAnimationUtils.getInstance().startTaskViewTouchMoveOrUpAnim(mActiveTaskView);
                    }
                }
                if (mIsScrolling) {
                    float deltaP = getDeltaP(mDownX, mDownY, x2, y2, stackLayout);
                    float curStackScroll = deltaP + mDownScrollP;
                    float minScrollP = stackLayout.mMinScrollP;
                    float maxScrollP = stackLayout.mMaxScrollP;
                    // Past a bound, the excess is rubber-banded. With bounds 0..5 and a raw value
                    // of −1, the excess 1 is divided by 2.333 to give about 0.43, passed through
                    // the curve, scaled back by 2.333, and added to 0.
                    if (curStackScroll < minScrollP || curStackScroll > maxScrollP) {
                        float clampedPos = Utilities.clamp(curStackScroll, minScrollP, maxScrollP);
                        curStackScroll = ((Math.signum(curStackScroll - clampedPos) * MAX_OVERSCROLL) * OVERSCROLL_INTERP.getInterpolation(Math.abs(curStackScroll - clampedPos) / MAX_OVERSCROLL)) + clampedPos;
                    }
                    // Effects fire only on a crossing of −threshold between two moves, once per
                    // crossing. With threshold 0.5, moving from −0.4 to −0.6 while the finger goes
                    // down triggers haptics and the exit animation; moving back from −0.6 to −0.4
                    // while the finger goes up cancels it.
                    if (mTaskStackView.getTaskStackViewLayoutStyle().canExitRecentsWhenScrollOverThreshold()) {
                        float exitRecentThreshold = mScroller.getExitRecentOverscrollThreshold();
                        if (((float) this.mLastScrollP) > (exitRecentThreshold * -1.0f) && curStackScroll < (exitRecentThreshold * -1.0f) && y2 - mLastY > 0.0f) { // scrolls down over exit recent threshold
                            mTaskStackView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                            SpringAnimationUtils.getInstance().startDragExitRecentsAnim(mTaskStackView);
                        } else if (mLastScrollP < (exitRecentThreshold * -1.0f) && curStackScroll > (-1.0f * exitRecentThreshold) && y2 - mLastY < 0.0f) { // scrolls up below exit recent threshold
                            SpringAnimationUtils.getInstance().startCancelDragExitRecentsAnim(mTaskStackView);
                        }
                    }
                    mScroller.setStackScroll(curStackScroll);
                    mLastScrollP = curStackScroll;
                }
                // Updated on every move, even before scrolling starts, so the direction test
                // compares consecutive events.
                mLastY = y2;
                mVelocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mActiveTaskView != null) {
                    SpringAnimationUtils.getInstance().startTaskViewTouchMoveOrUpAnim(mActiveTaskView);
                }
                reset("scroll cancel");
                break;
            // The new pointer takes over, and the down point and scroll base are rebased to it, so
            // the stack continues from its current scroll without a jump.
            case MotionEvent.ACTION_POINTER_DOWN:
                int index = ev.getActionIndex();
                mActivePointerId = ev.getPointerId(index);
                mLastY = mDownY = ev.getY(index);
                mDownX = ev.getX(index);
                mDownScrollP = mScroller.getStackScroll();
                mVelocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex = ev.getActionIndex();
                // When the active pointer lifts, control passes to pointer 0, or to pointer 1 if
                // pointer 0 is the one lifting, rebased the same way.
                if (ev.getPointerId(pointerIndex) == mActivePointerId) {
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                    mLastY = mDownY = ev.getY(newPointerIndex);
                    mDownX = ev.getX(newPointerIndex);
                    mDownScrollP = mScroller.getStackScroll();
                }
                mVelocityTracker.addMovement(ev);
                break;
        }
        return mIsScrolling;
    }

    /**
     * Ends the gesture state. setIsScrolling(false) does not call onScrollStart, and the velocity
     * tracker is released here.
     */
    private void reset(String whatFor) {
        Log.d("TaskStackViewTouchHandler", "reset by " + whatFor);
        mActiveTaskView = null;
        mActivePointerId = INACTIVE_POINTER_ID;
        setIsScrolling(false);
        recycleVelocityTracker();
    }

    /**
     * Hides recents only for a tap, meaning the finger stayed within mScrollTouchSlop of the down
     * point on both axes.
     */
    private void maybeHideRecentsFromBackgroundTap(float x, float y) {
        float dx = Math.abs(mDownX - x);
        float dy = Math.abs(mDownY - y);
        Log.d("TaskStackViewTouchHandler", "maybeHideRecentsFromBackgroundTap, dx=" + dx + ", dy=" + dy + ", mScrollTouchSlop=" + mScrollTouchSlop);
        if (dx <= ((float) mScrollTouchSlop) && dy <= ((float) mScrollTouchSlop)) {
            AnalyticalDataCollectorForRecents.sendHideRecentsEvent("clickEmptySpace");
            AsyncTaskExecutorHelper.getEventBus().post(new HideRecentsEvent(false, true, false, false));
        }
    }

    public boolean onGenericMotionEvent(MotionEvent ev) {
        // Only pointer-class sources with ACTION_SCROLL are claimed; nothing else is done with them.
        if ((ev.getSource() & InputDevice.SOURCE_CLASS_POINTER) != InputDevice.SOURCE_CLASS_POINTER) {
            return false;
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_SCROLL) {
            return false;
        }
        return true;
    }

    /**
     * Returns the same task view that scroll handling would pick for the point, after truncating
     * the coordinates to whole pixels.
     */
    public View getChildAtPosition(MotionEvent ev) {
        TaskView tv = findViewAtPoint((int) ev.getX(), (int) ev.getY());
        if (tv != null) {
            return tv;
        }
        return null;
    }

    public View getChildContentView(View v) {
        return v;
    }

    /**
     * A view can be dismissed only if it has no pending swipe animation and its task is still in
     * the stack.
     */
    public boolean canChildBeDismissed(View v) {
        Task task = ((TaskView) v).getTask();
        return !mSwipeHelperAnimations.containsKey(v) && mTaskStackView.getStack().indexOfStackTask(task) != -1;
    }

    public boolean canChildBeBlock(View v) {
        return false;
    }

    public boolean isBlockShow(View v) {
        return false;
    }

    /**
     * Lifts the view above its siblings and disables its touch. It then calls reset, so the scroll
     * path drops this gesture while the swipe helper drives it.
     */
    public void onBeginDrag(View v) {
        TaskView tv = (TaskView) v;
        tv.setTranslationZ(10.0f);
        SpringAnimationUtils.getInstance().startTaskViewSwipeAnim(tv, isScrollDirectionY());
        if (isScrollDirectionY()) {
            tv.getHeaderView().startDismissTaskAnim();
            mSameTopPositionTaskView = findSameTopPositionTaskView(tv);
        }
        tv.setTouchEnabled(false);
        ViewParent parent = mTaskStackView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        reset("swipe begin");
    }

    /**
     * Once the swipe is released, this prepares the relayout without the swiped task. The task is
     * marked ignored, the current transforms are read before updateLayoutAlgorithm and the final
     * ones after it, and the target scroll is bounded and snapped to a motionless position before
     * visible views are bound for it.
     */
    public void onDragEnd(View v) {
        if (v instanceof TaskView) {
            if (mSameTopPositionTaskView != null && mSameTopPositionTaskView.getHeaderView().getAlpha() != 1.0f) {
                mSameTopPositionTaskView.getHeaderView().animate()
                        .alpha(1.0f)
                        .setDuration(150)
                        .start();
            }
            TaskView tv = (TaskView) v;
            mTaskStackView.addIgnoreTask(tv.getTask());
            mCurrentTasks = new ArrayList<>(mTaskStackView.getStack().getStackTasks());
            mTaskStackView.getCurrentTaskTransforms(mCurrentTasks, mCurrentTaskTransforms);
            mTaskStackView.updateLayoutAlgorithm(false);
            mOldStackScroll = mScroller.getStackScroll();
            mTargetStackScroll = mScroller.getNearestMotionlessScrollP(mTaskStackView.getStackAlgorithm().getBoundedScroll(calcTargetStackScroll(mOldStackScroll, tv)));
            mTaskStackView.bindVisibleTaskViews(mTargetStackScroll);
            mTaskStackView.getLayoutTaskTransforms(mTargetStackScroll, mCurrentTasks, mFinalTaskTransforms);
        }
    }

    /**
     * Only horizontal mode adjusts the scroll. If the nearest motionless scroll is −3 with gap 1,
     * actualIndex is 3, and dismissing the task at index 1 adds (3 − 1) × 1 = 2 to the scroll.
     */
    private float calcTargetStackScroll(float oldStackScroll, TaskView dismissTaskView) {
        if (!isScrollDirectionY()) {
            int index = mTaskStackView.getStack().indexOfStackTask(dismissTaskView.getTask());
            float scrollLimit = mScroller.getNearestMotionlessScrollP(oldStackScroll);
            int actualIndex = (int) (Math.abs(scrollLimit) / mTaskStackView.getStackAlgorithm().getScrollPGap());
            if (index < actualIndex) {
                oldStackScroll += ((float) (actualIndex - index)) * mTaskStackView.getStackAlgorithm().getScrollPGap();
            }
        }

        return oldStackScroll;
    }

    public float getOldStackScroll() {
        return mOldStackScroll;
    }

    /**
     * Animates only views the swipe helper has prepared an animation for. In vertical mode the
     * progress is eased with FAST_OUT_SLOW_IN; otherwise it is used linearly.
     */
    public boolean updateSwipeProgress(View v, float swipeProgress) {
        if (mSwipeHelperAnimations.containsKey(v)) {
            updateTaskViewTransforms(isScrollDirectionY()
                    ? Interpolators.FAST_OUT_SLOW_IN.getInterpolation(Math.abs(swipeProgress)) : Math.abs(swipeProgress));
        }
        return true;
    }

    public void onChildDismissedStart() {
        mScroller.setStackScrollP(mTargetStackScroll);
    }

    /**
     * Posts the dismissal, frees the view's map entry, and tracks the removal with the task's
     * index in the snapshot taken in onDragEnd, or −1 if absent.
     */
    public void onChildDismissedEnd(View v) {
        TaskView tv = (TaskView) v;
        Log.d("TaskStackViewTouchHandler", "onChildDismissedEnd, taskView = " + tv + " task information: " + tv.getTask());
        AsyncTaskExecutorHelper.getEventBus().post(new TaskViewDismissedEvent(tv.getTask(), tv, null));
        mSwipeHelperAnimations.remove(v);
        if (tv.getTask().key.getComponent() != null) {
            TrackController.trackRecentTaskRemoveOneTask(tv.getTask().key.getPackageName(), mCurrentTasks != null ? mCurrentTasks.indexOf(tv.getTask()) : -1);
        }
    }

    /**
     * Reverses onBeginDrag and onDragEnd: touch comes back, Z returns to 0, and the task leaves
     * the ignore set. The stack is then relaid out at once without animation.
     */
    public void onChildSnappedBack(View v, float targetLeft) {
        TaskView tv = (TaskView) v;
        tv.setTouchEnabled(true);
        tv.setTranslationZ(0.0f);
        mSnappingChild = false;
        Task task = tv.getTask();
        mTaskStackView.removeIgnoreTask(task);
        mTaskStackView.updateLayoutAlgorithm(false);
        mTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE);
        mSwipeHelperAnimations.remove(v);
    }

    public void onChildSnappedBack(View animView) {
    }

    public boolean isSnappingChild() {
        return mSnappingChild;
    }

    public void resetIsSnappingChild() {
        mSnappingChild = false;
    }

    public void setViewRemoval(boolean disable) {
    }

    /**
     * In vertical mode this plays the swipe-cancel spring and resets the header; horizontally it
     * only fades the header back to full alpha.
     */
    public void onDragCancelled(View v) {
        TaskView tv = (TaskView) v;
        if (isScrollDirectionY()) {
            SpringAnimationUtils.getInstance().startTaskViewSwipeCancelAnim(tv);
            tv.getHeaderView().startResetTaskAnim();
        } else {
            tv.getHeaderView().animate().alpha(1.0f).start();
        }
    }

    public boolean isAntiFalsingNeeded() {
        return false;
    }

    public float getFalsingThresholdFactor() {
        return 0.0f;
    }

    /**
     * Dragging may begin only when the view's startDrag returns false.
     */
    public boolean checkToBeginDrag(View v) {
        return !((TaskView) v).startDrag();
    }

    /**
     * Blends each non-ignored view between its snapshot transform (progress 0) and its final
     * transform (progress 1). Views whose task is missing from the snapshot are skipped, and an
     * index past either transform list is logged instead of applied.
     */
    private void updateTaskViewTransforms(float progress) {
        List<TaskView> taskViews = mTaskStackView.getTaskViews();
        int taskViewCount = taskViews.size();
        for (int i = 0; i < taskViewCount; i++) {
            TaskView tv = taskViews.get(i);
            Task task = tv.getTask();
            if (!mTaskStackView.isIgnoredTask(task)) {
                int taskIndex = mCurrentTasks.indexOf(task);
                if (taskIndex != -1) {
                    if (taskIndex < 0 || taskIndex >= mCurrentTaskTransforms.size() || taskIndex >= mFinalTaskTransforms.size()) {
                        Log.w(TAG, "updateTaskViewTransforms error, taskIndex = " + taskIndex +
                                ",  mCurrentTaskTransforms.size() = " + mCurrentTaskTransforms.size() +
                                ",  mCurrentTaskTransforms.size() = " + mFinalTaskTransforms.size());
                    } else {
                        TaskViewTransform fromTransform = mCurrentTaskTransforms.get(taskIndex);
                        TaskViewTransform toTransform = mFinalTaskTransforms.get(taskIndex);
                        mTmpTransform.copyFrom(fromTransform);
                        // update rect
                        mTmpTransform.rect.set(evaluate(progress, fromTransform.rect, toTransform.rect));
                        // update outline alpha
                        mTmpTransform.viewOutlineAlpha = fromTransform.viewOutlineAlpha + (toTransform.viewOutlineAlpha - fromTransform.viewOutlineAlpha) * progress;
                        // update translation z
                        mTmpTransform.translationZ = fromTransform.translationZ + (toTransform.translationZ - fromTransform.translationZ) * progress;
                        mTaskStackView.updateTaskViewToTransform(tv, mTmpTransform, AnimationProps.IMMEDIATE);
                    }
                }
            }
        }
    }

    /**
     * Interpolates each edge linearly; despite their names, width and height hold the right and
     * bottom edges. At fraction 0.5, a left edge moving from 0 to 100 gives 50.
     */
    public RectF evaluate(float fraction, RectF fromRect, RectF toRect) {
        float x = fromRect.left + ((toRect.left - fromRect.left) * fraction);
        float y = fromRect.top + ((toRect.top - fromRect.top) * fraction);
        float width = fromRect.right + ((toRect.right - fromRect.right) * fraction);
        float height = fromRect.bottom + ((toRect.bottom - fromRect.bottom) * fraction);
        return new RectF(x, y, width, height);
    }

    /**
     * Walks the stack tasks from last to first and returns the first visible bound view that
     * contains the point, or null.
     */
    private TaskView findViewAtPoint(float x, float y) {
        List<Task> tasks = mTaskStackView.getStack().getStackTasks();
        int taskCount = tasks.size();
        for (int i = taskCount - 1; i >= 0; i--) {
            Task task = tasks.get(i);
            TaskView tv = mTaskStackView.getChildViewForTask(task);
            if (tv != null && tv.getVisibility() == View.VISIBLE && mTaskStackView.isTouchPointInView(x, y, tv)) {
                return tv;
            }
        }
        return null;
    }

    /**
     * Same walk as findViewAtPoint, but matches on an equal top edge and skips the dragged view
     * itself.
     */
    private TaskView findSameTopPositionTaskView(TaskView taskView) {
        List<Task> tasks = mTaskStackView.getStack().getStackTasks();
        int taskCount = tasks.size();
        for (int i = taskCount - 1; i >= 0; i--) {
            Task task = tasks.get(i);
            TaskView tv = mTaskStackView.getChildViewForTask(task);
            if (tv != null && tv.getVisibility() == View.VISIBLE && tv != taskView && tv.getTop() == taskView.getTop()) {
                return tv;
            }
        }
        return null;
    }

    /**
     * The larger of the stack's two sides; for a 1080 × 2400 stack this is 2400.
     */
    public float getScaledDismissSize() {
        return 1.0f * ((float) Math.max(mTaskStackView.getWidth(), mTaskStackView.getHeight()));
    }
}
