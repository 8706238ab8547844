/*
 * Shows one recent task, or a pair of split tasks, as a card with a header and one or two
 * thumbnails, and launches that task when clicked. bindTask attaches the view to a Task and
 * registers it as the task's callback. From then on, Task callbacks, direct setThumbnail calls and
 * EventBus snapshot events route each image to the primary or second thumbnail according to the
 * task id involved. Transform and spring animations move the card, and resetViewProperties
 * restores every view property so the card can be reused. The EventBus subscription lasts only
 * while the view is attached to a window.
 */
package com.miui.fliphome.recents.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskThumbnailInfo;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.recents.system.ActivityOptionsCompat;
import com.android.systemui.shared.recents.utilities.AnimationProps;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.R;
import com.miui.fliphome.analytics.TrackController;
import com.miui.fliphome.common.DeviceLevelUtils;
import com.miui.fliphome.gesture.wrapper.ActivityManagerWrapper;
import com.miui.fliphome.recents.AnalyticalDataCollectorForRecents;
import com.miui.fliphome.recents.RecentsModel;
import com.miui.fliphome.recents.TaskViewTalkBackDelegate;
import com.miui.fliphome.recents.messages.ClickTaskViewEvent;
import com.miui.fliphome.recents.messages.TaskSnapshotChangedEvent;
import com.miui.fliphome.recents.util.RelativePosition;
import com.miui.fliphome.recents.util.SpringAnimationImpl;
import com.miui.fliphome.recents.util.SpringAnimationUtils;
import com.miui.fliphome.recents.util.Utilities;
import com.miui.fliphome.utils.AsyncTaskExecutorHelper;
import com.miui.fliphome.utils.DeviceConfig;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskView extends FixedSizeFrameLayout implements
        Task.TaskCallbacks, OnClickListener {

    private static final String TAG = "FlipHome_TaskView";
    /**
     * Split ratio that getSplitRatio falls back to when no task is bound.
     */
    private static final float DEFAULT_SPLIT_RATIO = 0.5f;

    @ViewDebug.ExportedProperty(deepExport=true, prefix="task_")
    private Task mTask;
    /**
     * Set by bindTask and passed to the header on bind and on unbind.
     */
    @ViewDebug.ExportedProperty(category="recents")
    private boolean mTouchExplorationEnabled;
    /**
     * Passed to the header by both bindTask and onTaskStackIdChanged.
     */
    @ViewDebug.ExportedProperty(category="recents")
    private boolean mIsDisabledInSafeMode;

    @ViewDebug.ExportedProperty(deepExport=true, prefix="thumbnail_")
    TaskViewThumbnail mThumbnailView;

    @ViewDebug.ExportedProperty(deepExport=true, prefix="header_")
    TaskViewHeader mHeaderView;

    private boolean mIsDragging;


    /**
     * Shown only when the bound task holds multiple tasks; resetViewProperties sets it back to
     * GONE.
     */
    TaskViewThumbnail mSecondThumbnailView;

    /**
     * Starts at 0 after resetViewProperties; setFullscreenProgress redraws the thumbnails only
     * when this value changes.
     */
    private float mFullscreenProgress;

    // Target transform of the running transform animation
    private final TaskViewTransform mTargetAnimationTransform = new TaskViewTransform();
    /**
     * Null until the first non-immediate transform; it holds the animator set that
     * cancelTransformAnimation stops.
     */
    private AnimatorSet mTransformAnimation;
    /**
     * Scratch list reused by each transform update. It is cleared first so animators from an
     * earlier call are not started again.
     */
    private ArrayList<Animator> mTmpAnimators = new ArrayList<>();

    /**
     * ACTION_DOWN position multiplied by the view's scale, recorded in onInterceptTouchEvent and
     * read by getMenuToTaskViewPosition.
     */
    @ViewDebug.ExportedProperty(category="recents")
    private Point mDownTouchPos = new Point();

    /**
     * Only stored and returned here; code that searches for the touched view reads it through the
     * getter.
     */
    private boolean mIgnoreTranslationWhenFindTouchView = false;
    /**
     * One entry per thumbnail slot; bindTask fills slot 0 with stage position -1.
     */
    protected final TaskIdAttributeContainer[] mTaskIdAttributeContainer =
            new TaskIdAttributeContainer[2];
    private View mAccessLockView;

    private ImageView mPrivacyProtectImageView;

    private final PointF mLastTouchDownPosition = new PointF();
    /**
     * Raw ACTION_DOWN coordinates from onTouchEvent; unlike mDownTouchPos they are not multiplied
     * by the scale.
     */
    private float eventX;
    private float eventY;

    /**
     * Task ids for the two slots, where -1 marks an empty slot; containsMultipleTasks tests slot
     * 1.
     */
    protected final int[] mTaskIdContainer = {-1, -1};

    // for SpringAnimation
    public SpringAnimationImpl mSpringAnimationImpl;

    public TaskView(Context context) {
        this(context, null);
    }

    public TaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Child clipping is turned off here and again after inflation, so children can draw outside
     * the card's bounds. The TalkBack delegate is installed only if its shared instance already
     * exists when the view is built.
     */
    public TaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setClipChildren(false);
        mSpringAnimationImpl = new SpringAnimationImpl(this);
        if (TaskViewTalkBackDelegate.INSTANCE != null) {
            ViewCompat.setAccessibilityDelegate(this, TaskViewTalkBackDelegate.INSTANCE);
        }
    }

    /**
     * Resets the view properties unless resuming from a visible state.
     */
    void onReload(boolean isResumingFromVisible) {
        // A card that was already visible keeps its current properties, so resuming does not make
        // it jump back to the defaults.
        if (!isResumingFromVisible) {
            resetViewProperties();
        }
    }

    @Override
    public void onLockedChanged(boolean isLocked) {
        // The description is rebuilt before the announcement so that accessibility services read
        // the new locked state.
        updateContentDes(isLocked);
        announceForAccessibility(getContentDescription());
    }

    private void updateContentDes(boolean isLocked) {
        String stateDes;
        if (isLocked) {
            stateDes = getContext().getString(R.string.accessibility_recent_task_locked_state);
        } else {
            stateDes = getContext().getString(R.string.accessibility_recent_task_unlocked_state);
        }
        // Example: a split pair titled "Mail" and "Maps" that is locked gets the description
        // "Mail,Maps," followed by the locked-state string; a single task uses only its own title
        // before the state.
        if (mTask.hasMultipleTasks()) {
            stateDes = mTask.cti1TitleDescription + "," + mTask.cti2TitleDescription + "," + stateDes;
        } else {
            stateDes = mTask.titleDescription + "," + stateDes;
        }
        setContentDescription(stateDes);
    }

    public Task getTask() {
        return mTask;
    }

    public String getTopPackageName() {
        // Returns null rather than throwing when no task is bound or the task has no top
        // component; getBasePackageName checks its chain the same way.
        return mTask != null && mTask.getTopComponent() != null ? mTask.getTopComponent().getPackageName() : null;
    }

    public String getBasePackageName() {
        return mTask != null && mTask.key != null && mTask.key.getComponent() != null ? mTask.key.getComponent().getPackageName() : null;
    }

    @Override
    protected void onFinishInflate() {
        // Every child looked up here must exist in the layout, because later methods dereference
        // these fields without null checks.
        super.onFinishInflate();
        // Bind the views
        mHeaderView = findViewById(R.id.task_view_header);
        mThumbnailView = findViewById(R.id.task_view_thumbnail);
        mSecondThumbnailView = findViewById(R.id.task_view_second_thumbnail);
        mAccessLockView = findViewById(R.id.task_view_access_lock);
        mPrivacyProtectImageView = findViewById(R.id.task_view_privacy_protect_icon);
        setClipChildren(false);
    }

    /**
     * Changes the alpha of the header, thumbnails, access lock and privacy icon.
     * @param alpha
     */
    public void setChildrenViewAlpha(float alpha) {
        // The thumbnails are updated through setThumbnailViewProperty, so the second thumbnail
        // changes only when the bound task holds multiple tasks.
        mHeaderView.setAlpha(alpha);
        setThumbnailViewProperty(thumb ->thumb.setAlpha(alpha));
        mAccessLockView.setAlpha(alpha);
        mPrivacyProtectImageView.setAlpha(alpha);
    }

    public void setHeaderTranslationAndAlpha(float translateX, float translateY, float alpha) {
        mHeaderView.setTranslationX(translateX);
        mHeaderView.setTranslationY(translateY);
        mHeaderView.setAlpha(alpha);
    }

    public void setIgnoreTranslationWhenFindTouchView(boolean ignoreTranslationWhenFindTouchView) {
        mIgnoreTranslationWhenFindTouchView = ignoreTranslationWhenFindTouchView;
    }

    public boolean getIgnoreTranslationWhenFindTouchView() {
        return mIgnoreTranslationWhenFindTouchView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Notify the thumbnails of the new size
        if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
            setThumbnailViewProperty(thumb -> thumb.onTaskViewSizeChanged(w, h));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // The point is stored in scaled units. For example, a touch at x=100 with scaleX 0.8
            // is stored as 80.
            mDownTouchPos.set((int) (event.getX() * getScaleX()), (int) (event.getY() * getScaleY()));
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void measureContents(int width, int height) {
        // Children are measured exactly to the content box. For example, a width of 500 with 10 px
        // of padding on each side gives children a width of 480.
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int contentHeight = height - getPaddingTop() - getPaddingBottom();
        measureChildren(
                MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    public void onDarkModeChanged() {
        setThumbnailViewProperty(thumb ->thumb.onDarkModeChanged());
    }

    void updateViewPropertiesToTaskTransform(TaskViewTransform toTransform,
            AnimationProps toAnimation) {
        // A running animation is cancelled first so it cannot keep writing properties that the new
        // transform also sets.
        cancelTransformAnimation();
        mTmpAnimators.clear();
        // Fills mTmpAnimators with the property animators for the new transform; with an immediate
        // animation the values are applied directly.
        toTransform.applyToTaskView(this, mTmpAnimators, toAnimation, false);

        if (toAnimation.isImmediate()) {
            if (toAnimation.getListener() != null) {
                // No animator exists in the immediate case, so the listener's end callback is
                // invoked by hand with null to let callers finish their work.
                toAnimation.getListener().onAnimationEnd(null);
            }
        } else {
            mTransformAnimation = toAnimation.createAnimator(mTmpAnimators);
            mTransformAnimation.start();
            // The target is recorded only for animated moves, so isAnimatingTo can match a
            // repeated request for the same transform.
            mTargetAnimationTransform.copyFrom(toTransform);
        }
    }

    /**
     * Reset data and views.
     */
    void resetViewProperties() {
        // Both the transform animation and any spring animations are stopped before properties are
        // reset, so neither can overwrite the defaults afterwards.
        cancelTransformAnimation();
        SpringAnimationUtils.getInstance().cancelAllSpringAnimation(mSpringAnimationImpl);
        setAlpha(1f);
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0f);
        setTranslationY(0f);
        setVisibility(View.VISIBLE);
        getHeaderView().reset();
        getThumbnailView().reset();
        getSecondThumbnailView().reset();
        // The second thumbnail is hidden because only bindTask shows it again, and only for a
        // multi-task binding.
        getSecondThumbnailView().setVisibility(View.GONE);
        TaskViewTransform.reset(this);
        mAccessLockView.setVisibility(GONE);
        mPrivacyProtectImageView.setVisibility(GONE);
        DeviceLevelUtils.setTaskViewLayerType(this, LAYER_TYPE_NONE);
        mFullscreenProgress = 0f;
    }

    /**
     * Returns whether this view is animating to {@param transform}.
     */
    boolean isAnimatingTo(TaskViewTransform transform) {
        // True only while an animation has started and its recorded target equals the given
        // transform; after an immediate apply, no started animator exists to match.
        return mTransformAnimation != null && mTransformAnimation.isStarted() &&
                mTargetAnimationTransform.isSame(transform);
    }

    public void cancelTransformAnimation() {
        // mTransformAnimation may still be null here if no animated transform has run yet.
        Utilities.cancelAnimationWithoutCallbacks(mTransformAnimation);
    }

    /**
     * Sets whether to listen for touch events or not.
     */
    void setTouchEnabled(boolean enabled) {
        // Passing null removes the listener, so a click no longer reaches onClick and no launch
        // happens.
        setOnClickListener(enabled ? this : null);
    }


    /**
     * Returns the view header.
     */
    public TaskViewHeader getHeaderView() {
        return mHeaderView;
    }

    /**
     * Returns the view thumbnail.
     */
    public TaskViewThumbnail getThumbnailView() {
        return mThumbnailView;
    }

    public TaskViewThumbnail getSecondThumbnailView() {
        return mSecondThumbnailView;
    }

    /**
     * Binds this task view to the task.
     */
    public void bindTask(Task t, boolean touchExplorationEnabled) {
        // The view registers as the task's callback, which is how the onTaskDataLoaded,
        // onTaskDataUnloaded and onTaskStackIdChanged calls reach it.
        mTouchExplorationEnabled = touchExplorationEnabled;
        // Update the task
        mTask = t;
        mTask.addCallback(this);
        // Slot 0 always goes to the primary thumbnail; slot 1 is bound only for a multi-task
        // entry.
        mThumbnailView.bindToTask(mTask, false, 0);
        if (mTask.hasMultipleTasks()) {
            mSecondThumbnailView.setVisibility(VISIBLE);
            mSecondThumbnailView.bindToTask(mTask, false, 1);
        }
        mHeaderView.bindToTask(mTask, mTouchExplorationEnabled,
                mIsDisabledInSafeMode);
        Log.d(TAG, "TaskView bind task, task=" + mTask.printDetail());

        // The lock overlay is shown only for an access-locked task whose key is not marked
        // world-circulate. Alpha is set together with visibility, so an alpha left by
        // setChildrenViewAlpha on an earlier binding does not carry over.
        mAccessLockView.setVisibility(t.isAccessLocked && !t.key.isWorldCirculate ? VISIBLE : GONE);
        mAccessLockView.setAlpha(t.isAccessLocked && !t.key.isWorldCirculate ? 1f : 0);
        mPrivacyProtectImageView.setVisibility(t.showPrivacyProtectIcon() ? VISIBLE : GONE);
        mPrivacyProtectImageView.setAlpha(t.showPrivacyProtectIcon() ? 1f : 0f);
        updateContentDes(mTask.isLocked);

        // Replaces slot 0 on each bind; slot 1 is not written here.
        mTaskIdAttributeContainer[0] = new TaskIdAttributeContainer(t, mThumbnailView,
                mHeaderView.mIconView, -1);
    }

    @Override
    public void onTaskDataLoaded(Task task, TaskThumbnailInfo thumbnailInfo) {
        // Single-task data carries no split bounds, so null is passed.
        mThumbnailView.setThumbnail(task.thumbnail, thumbnailInfo, null /* splitBounds */);
        mHeaderView.onTaskDataLoaded();
    }

    @Override
    public void onTaskDataLoaded(Task task, TaskThumbnailInfo thumbnailInfo,
            TaskThumbnailInfo secondThumbnailInfo) {
        // For a split pair, both thumbnails receive the same staged split bounds together with
        // their own image and info.
        mThumbnailView.setThumbnail(task.thumbnail, thumbnailInfo, task.stagedSplitBounds);
        mSecondThumbnailView.setThumbnail(task.secondThumbnail, secondThumbnailInfo,
                task.stagedSplitBounds);
        mHeaderView.onTaskDataLoaded();
    }

    @Override
    public void onTaskDataUnloaded() {
        // The callback is removed first so that no late data load draws into views that are being
        // unbound. mTask itself stays set, so getTask still returns it.
        mTask.removeCallback(this);
        mThumbnailView.unbindFromTask();
        mSecondThumbnailView.unbindFromTask();
        mHeaderView.unbindFromTask(mTouchExplorationEnabled);
    }

    @Override
    public void onTaskStackIdChanged() {
        // The header is bound again and its data reloaded, because the task's stack id shapes what
        // the header displays.
        mHeaderView.bindToTask(mTask, mTouchExplorationEnabled, mIsDisabledInSafeMode);
        mHeaderView.onTaskDataLoaded();
    }

    public void setThumbnail(int taskId, ThumbnailData thumbnaildata) {
        if (mTask == null) {
            return;
        }
        // The task id picks the slot: the second task of a pair goes to the second thumbnail, and
        // any other id goes to the primary. Nothing happens while no task is bound.
        if (mTask.isMultiSecondTask(taskId)) {
            mSecondThumbnailView.setThumbnail(thumbnaildata.thumbnail, thumbnaildata.thumbnailInfo,
                    mTask.stagedSplitBounds);
        } else {
            mThumbnailView.setThumbnail(thumbnaildata.thumbnail, thumbnaildata.thumbnailInfo,
                    mTask.stagedSplitBounds);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskSnapshotChangedEvent event) {
        // Runs on the main thread because it touches views. It is delivered only while the view is
        // attached, and snapshots for unrelated task ids are ignored.
        if (mTask == null || !mTask.isSameTaskFromId(event.taskId)) {
            return;
        }

        if (!mTask.isBlurThumbnail()) {
            if (!mTask.hasMultipleTasks()) {
                mThumbnailView.setThumbnail(event.snapshot, event.taskThumbnailInfo,
                        null /* splitBounds */);
                // Each snapshot evicts the cached thumbnail for the matching key (the task key,
                // cti1Key or cti2Key), so a later load does not bring back the older image.
                RecentsModel.getInstance(getContext()).getTaskLoader().removeThumbnailCache(mTask.key);
            } else if (mTask.isMultiPrimaryTask(event.taskId)) {
                mThumbnailView.setThumbnail(event.snapshot, event.taskThumbnailInfo,
                        mTask.stagedSplitBounds);
                RecentsModel.getInstance(getContext()).getTaskLoader().removeThumbnailCache(mTask.cti1Key);
            } else {
                mSecondThumbnailView.setThumbnail(event.snapshot, event.taskThumbnailInfo,
                        mTask.stagedSplitBounds);
                RecentsModel.getInstance(getContext()).getTaskLoader().removeThumbnailCache(mTask.cti2Key);
            }
        } else {
            // For blurred thumbnails the loader builds the image from the snapshot, and no
            // thumbnail view is set here. Ids that match no key are dropped.
            Task.TaskKey taskKey = mTask.getTaskKey(event.taskId);
            if (taskKey != null) {
                RecentsModel.getInstance(getContext()).getTaskLoader()
                        .updateBlurThumbnail(getContext(), mTask, taskKey,
                                event.snapshot, event.taskThumbnailInfo);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // Launches with animation, without freezing the task list, in the background, and as a
        // user click; the overloads add touch range 2, not pinned, and pair position 0. With no
        // task bound, launchTask returns at once.
        launchTask(true, false, true, false, true);
        if (mTask != null && mTask.key != null) {
            ViewParent parent = getParent();
            if (parent != null && parent instanceof ViewGroup) {
                // The card's index among its parent's children is the position reported to
                // analytics.
                int index = ((ViewGroup) parent).indexOfChild(this);
                TrackController.trackRecentTaskOpenApp(mTask.titleDescription, mTask.key.getPackageName(), index);
            }
            AsyncTaskExecutorHelper.getEventBus().post(new ClickTaskViewEvent(mTask));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down position is captured. The event still goes to super, which handles the
        // click that leads to onClick.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            eventX = event.getX();
            eventY = event.getY();
        }
        // ensure returns super(event)
        return super.onTouchEvent(event);
    }


    public void launchTask(boolean animate) {
        launchTask(animate, false);
        // The hide-recents event is sent after the call even when launchTask returned early
        // because no task was bound.
        AnalyticalDataCollectorForRecents.sendHideRecentsEvent("switchApp");
    }

    public void launchTask(boolean animate, boolean freezeTaskList) {
        launchTask(animate, freezeTaskList, true);
    }

    public void launchTask(boolean animate, boolean freezeTaskList, boolean isInBackground) {
        launchTask(animate, freezeTaskList, isInBackground, false);
    }

    public void launchTask(boolean animate, boolean freezeTaskList, boolean isInBackground, boolean isUseBackgroundThread) {
        launchTask(animate, freezeTaskList, isInBackground, isUseBackgroundThread, false);
    }

    public void launchTask(boolean animate, boolean freezeTaskList, boolean isInBackground, boolean isUseBackgroundThread, boolean isUserClick) {
        // Uses 2 as the default touch range.
        launchTask(animate, freezeTaskList, isInBackground, isUseBackgroundThread, isUserClick, 2);
    }

    public void launchTask(boolean animate, boolean freezeTaskList, boolean isInBackground, boolean isUseBackgroundThread,
                           boolean isUserClick, int touchRange) {
        // Uses not pinned and pair position 0 as defaults.
        launchTask(animate, freezeTaskList, isInBackground, isUseBackgroundThread, isUserClick, false, touchRange, 0);
    }

    public void launchTask(boolean animate, boolean freezeTaskList, boolean isInBackground,
                           boolean isUseBackgroundThread, boolean isUserClick, boolean isInPin, int touchRange, int currentPairLoadTaskPosition) {
        if (mTask == null) {
            return;
        }
        Log.d(TAG, "launchTask,animate=" + animate + "   freezeTaskList=" + freezeTaskList + "   isInBackground=" + isInBackground + "   isUserClick=" + isUserClick);
        DeviceConfig.INSTANCE.setLastRotation(DeviceConfig.getRotation());
        FlipLauncher launcher = FlipApplication.getLauncher();
        // The last argument is true, so an animated launch uses the launcher's options whenever a
        // launcher exists.
        ActivityOptions options = getActivityOptions(launcher, animate, true);

        // The bundle is built only for the split-task check; a null options value gives a null
        // bundle.
        Bundle opts = options != null ? options.toBundle() : null;
        if (launchLaterThenAndroidTSplitTask(
                animate, freezeTaskList, isUserClick, touchRange, currentPairLoadTaskPosition, opts)) {
            return;
        }

        DeviceLevelUtils.showStatusBar(launcher, true, 300);
        if (freezeTaskList) {
            // Freezing reordering is applied only on request, before the options are handed to the
            // start call.
            ActivityOptionsCompat.setFreezeRecentTasksReordering(options);
        }
        startActivityFromRecents(isInBackground, options);
    }

    // Split tasks are not launched separately; the normal launch path is always used.
    private boolean launchLaterThenAndroidTSplitTask(boolean animate, boolean freezeTaskList,
            boolean isUserClick, int touchRange, int currentPairLoadTaskPosition, Bundle opts) {
        return false;

    }

    private float getSplitRatio() {
        if (mTask != null) {
            return mTask.getLeftOrTopPercent(false);
        }
        return DEFAULT_SPLIT_RATIO;
    }

    private ActivityOptions getActivityOptions(FlipLauncher launcher, boolean animate, boolean isHomeAndOverviewSame) {
        ActivityOptions options;
        if (animate) {
            // With a launcher, its options are built with an empty Rect. Otherwise a clip-reveal
            // from this card is used. A non-animated launch uses a custom animation.
            if (isHomeAndOverviewSame && launcher != null) {
                options = launcher.getActivityLaunchOptions(this, new Rect());
            } else {
                options = getActivityLaunchOptions(this);
            }
        } else {
            options = ActivityOptionsCompat.makeCustomAnimation(getContext());
        }
        return options;
    }

    public ActivityOptions getActivityLaunchOptions(View view) {
        // The reveal starts from the view's full measured bounds at (0, 0), so the view must have
        // been measured for it to have a size.
        return ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private void startActivityFromRecents(boolean isInBackground, ActivityOptions options) {
        if (isInBackground) {
            // The background path starts the activity asynchronously with null callbacks. The
            // default overloads choose this path because they pass isInBackground as true.
            ActivityManagerWrapper.getInstance().startActivityFromRecentsAsync(mTask.key,
                    options, null, null, true);
        } else {
            ActivityManagerWrapper.getInstance().startActivityFromRecents(mTask.key, options);
        }
    }

    private RelativePosition getMenuToTaskViewPosition() {
        final int width = getWidth();
        final int minHalfWidth = width / 2;
        RelativePosition position = new RelativePosition();
        // Example: with a width of 400 the midpoint is 200, so a stored down x of 150 gives
        // position 1 and 250 gives position 4.
        final boolean isAreaRight = mDownTouchPos.x < minHalfWidth;
        position.setPosition(isAreaRight ? 1 : 4);
        return position;
    }

    public void registerEventBus() {
        // The isRegistered check makes repeated calls harmless, since greenrobot EventBus rejects
        // registering the same subscriber twice.
        if(!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)){
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    public void unregisterEventBus() {
        if(AsyncTaskExecutorHelper.getEventBus().isRegistered(this)){
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Snapshot events are received only while the view is attached; detaching unregisters it
        // so a detached card is not updated.
        registerEventBus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterEventBus();
    }

    public void setFullscreenProgress(float progress) {
        // An unchanged value returns early, avoiding a redraw of the thumbnails.
        if (progress == mFullscreenProgress) {
            return;
        }
        mFullscreenProgress = progress;
        setThumbnailViewProperty(thumb -> thumb.invalidate());
    }

    public float getFullscreenProgress() {
        return mFullscreenProgress;
    }

    public SpringAnimationImpl getSpringAnimationImpl() {
        return mSpringAnimationImpl;
    }

    public boolean containsMultipleTasks() {
        // True only when slot 1 holds a real task id instead of -1.
        return mTaskIdContainer[1] != -1;
    }

    /**
     * Groups the task, thumbnail, icon and stage position for one thumbnail slot; getTaskView
     * gives the enclosing card.
     */
    public class TaskIdAttributeContainer {
        private final Task mTask;
        private final TaskViewThumbnail mThumbnailView;
        private final ImageView mIconView;
        private int mStagePosition;

        public TaskIdAttributeContainer(Task task, TaskViewThumbnail thumbnailView,
                ImageView iconView, int stagePosition) {
            mTask = task;
            mThumbnailView = thumbnailView;
            mIconView = iconView;
            mStagePosition = stagePosition;
        }

        public TaskViewThumbnail getThumbnailView() {
            return mThumbnailView;
        }

        public Task getTask() {
            return mTask;
        }

        public TaskView getTaskView() {
            return TaskView.this;
        }

        public ImageView getIconView() {
            return mIconView;
        }

        public int getStagePosition() {
            return mStagePosition;
        }

        void setStagePosition(int stagePosition) {
            mStagePosition = stagePosition;
        }
    }

    protected int getChildTaskIndexAtPosition(PointF position) {
        // Always reports slot 0, whatever the position.
        return 0;
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the framework apply this view's alpha directly to each child
        // without an offscreen buffer.
        return false;
    }

    public boolean containIgnorePackageName(String ignorePackageName) {
        // For a split pair, a match on either child key's package counts. Otherwise the base
        // component's package is compared, and no match is possible when it is null.
        if (mTask != null && mTask.hasMultipleTasks()) {
            return mTask.cti1Key.getPackageName().equals(ignorePackageName)
                    || mTask.cti2Key.getPackageName().equals(ignorePackageName);
        }

        String basePackageName = getBasePackageName();
        return basePackageName != null && basePackageName.equals(ignorePackageName);
    }

    public void setThumbnailViewProperty(Consumer<? super TaskViewThumbnail> thumbAction) {
        // Applies the action to the primary thumbnail, and to the second only for a multi-task
        // entry. A null action does nothing.
        if (thumbAction != null) {
            thumbAction.accept(mThumbnailView);
            if (mTask != null && mTask.hasMultipleTasks()) {
                thumbAction.accept(mSecondThumbnailView);
            }
        }
    }

    public boolean startDrag() {
        // Always reports that no drag was started.
        return false;
    }

}
