/*
 * Drives the swipe-up gesture that starts while an app is in the foreground. On gesture start it
 * asks the SystemUI proxy for a recents transition, then waits for the remote-animation callback.
 * After that it moves the app window's clip rect with the finger through ClipAnimationHelper. On
 * release it uses the tracker's up type to pick one of three spring animations: back to the same
 * app, shrinking into home, or zooming into the running task's view in recents. When that
 * animation ends it finishes the remote controller. Window frames are driven from gesture-thread
 * or main-thread springs, and launcher view changes are posted to the main-thread executor. The
 * listener's start flag gates window updates, and the wait flag plus a block counter reject new
 * gestures while a start is pending.
 */
package com.miui.fliphome.gesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.android.systemui.shared.recents.model.RecentsTaskLoadPlan;
import com.android.systemui.shared.recents.model.RecentsTaskLoader;
import com.android.systemui.shared.recents.model.TaskStack;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat;
import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.LauncherState;
import com.miui.fliphome.R;
import com.miui.fliphome.common.HapticFeedbackCompat;
import com.miui.fliphome.gesture.service.TouchInteractionService;
import com.android.systemui.shared.recents.system.ActivityOptionsCompat;
import com.miui.fliphome.gesture.util.ClipAnimationHelper;
import com.miui.fliphome.gesture.util.CoordinateTransforms;
import com.miui.fliphome.gesture.util.RectFSpringAnim;
import com.miui.fliphome.gesture.util.RectFSpringAnim2;
import com.miui.fliphome.gesture.util.Utilities;
import com.miui.fliphome.gesture.wrapper.ActivityManagerWrapper;
import com.miui.fliphome.gesture.wrapper.GestureAnimationListenerImpl;
import com.miui.fliphome.gesture.wrapper.SystemUiProxyWrapper;
import com.miui.fliphome.recents.ActivityObserverLauncherImpl;
import com.miui.fliphome.recents.RecentsModel;
import com.miui.fliphome.recents.TransitionAnimDurationHelper;
import com.miui.fliphome.recents.anim.RecentBlurParams;
import com.miui.fliphome.recents.anim.RecentBlurViewElement;
import com.miui.fliphome.recents.anim.ShortcutMenuLayerElement;
import com.miui.fliphome.recents.anim.ShortcutMenuLayerParams;
import com.miui.fliphome.recents.messages.FsGestureEnterRecentsCompleteEvent;
import com.miui.fliphome.recents.messages.FsGestureEnterRecentsPrepareEvent;
import com.miui.fliphome.recents.messages.FsGestureEnterRecentsZoomEvent;
import com.miui.fliphome.recents.util.RotationHelper;
import com.miui.fliphome.recents.util.SpringAnimationUtils;
import com.miui.fliphome.recents.util.WindowCornerRadiusUtil;
import com.miui.fliphome.recents.views.RecentsView;
import com.miui.fliphome.recents.views.TaskStackView;
import com.miui.fliphome.recents.views.TaskView;
import com.miui.fliphome.recents.views.TaskViewTransform;
import com.miui.fliphome.utils.AsyncTaskExecutorHelper;
import com.miui.fliphome.utils.BlurUtils;
import com.miui.fliphome.utils.BoostRtHelper;
import com.miui.fliphome.utils.DeviceConfig;
import com.miui.fliphome.utils.Executors;
import com.miui.fliphome.utils.PauseAdvancedHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements WindowAnimationListener so that the GestureAnimationListenerImpl created for each
 * gesture can report remote animation start and cancel back to this mode.
 */
public class GestureModeApp extends GestureMode implements GestureAnimationListenerImpl.WindowAnimationListener {
    private static final String TAG = "GestureModeApp";

    /**
     * Holds the source stack bounds from the running task's remote target and the recents target
     * rect. updateTaskPosition routes every window frame through it.
     */
    protected final ClipAnimationHelper mClipAnimationHelper;
    /**
     * One instance is reused for every frame. setAppTransformParams overwrites alpha, rect, clip
     * progress, radii and clip mode before each apply, so nothing carries over between calls.
     */
    protected final ClipAnimationHelper.TransformParams mTransformParams;
    /**
     * Rect returned by the last applyTransformNew call. It is the start rect for the app-to-app
     * spring, and for the app-to-home spring while StartToDrag is still running.
     */
    protected RectF mCurRect = new RectF();
    /**
     * Copy of the latest applied rect, written by calculateRotationRect. Here it is only copied
     * and logged.
     */
    protected RectF mRotationCurRect = new RectF();
    /**
     * Taken from mRunningTaskInfo at gesture start. It is used to find the remote target, hide the
     * running task's view, take screenshots and mark the current task in recents.
     */
    protected int mRunningTaskId;
    protected boolean mIsTouching; // 手指有没有抬起，还是一直在手上

    /**
     * Uptime at gesture start, passed into the ActivityOptions source info for the recents
     * transition.
     */
    private long mSwipeUpStartTimeMs;
    private boolean mIsStartGesture; // 有没有处于手势中
    private boolean mIsAppWaitTimeOut = false; // 主要用于单指向上结束手势策略，处理等待 RecentsAnimationStart 超时之后的策略
    private boolean mIsStartRecentsWaitCallback = false; // 用于等待 SystemUI callback 调用。从开始startRecentAnimation到onAnimationStart或者canceld
    /**
     * Up type saved when the finger lifts before the remote animation starts. -1 means no release
     * is pending; the delayed runnable consumes the value and puts -1 back.
     */
    private int mUpTypeBeforeRecentsAnimStart;

    /**
     * Replaced by a new instance on every startRecentsAnimation. Its mIsAnimationStart flag is
     * what isRecentsRemoteAnimStarted reads.
     */
    private GestureAnimationListenerImpl mGestureAnimationListenerImpl;

    /**
     * A new spring is built on each release that returns to the app. It is cancelled if the next
     * gesture starts while it is still running.
     */
    private RectFSpringAnim mAppToAppAnim;
    private RectFSpringAnim mAppToHomeAnim;
    /**
     * Nulled in its own end listener, so isAppToRecentsAnimRunning is false once the zoom into
     * recents completes.
     */
    private RectFSpringAnim mAppToRecentsAnim;
    /**
     * Reused across gestures through reset(), unlike the three release springs, which are rebuilt
     * each time.
     */
    private RectFSpringAnim2 mStartToDragAnim = new RectFSpringAnim2(); // Start -> Drag
    /**
     * Keeps startToDragAnim to one start per gesture. It is cleared at gesture start and again on
     * every release.
     */
    private boolean mIsToDragAnimStarted = false;
    /**
     * Set by the first drag frame after the remote animation starts. startAppToHomeAnim uses it to
     * choose the tracker's live rect over the default rect. Volatile makes a write on one thread
     * visible to readers on other threads.
     */
    private volatile boolean mIsAppDragging = false;

    /**
     * Corner radius read once in the constructor. It is scaled for the recents target in
     * performAppToRecents and set on thumbnails in initTaskViews.
     */
    private final float mTaskViewRadius;
    /**
     * Four corner radii for the end of the app-to-recents spring, all filled with the same scaled
     * value.
     */
    private final float[] mTaskViewRadii = new float[4];
    /**
     * True once showRecents has moved the launcher into overview during this gesture. Reset at
     * each gesture start.
     */
    private boolean mIsShowRecents = false;
    private Intent mHomeIntent;
    /**
     * Passed together with mHomeIntent to every startRecentsTransition call.
     */
    private PendingIntent mRecentsPendingIntent;

    /**
     * Becomes true only when the task stack layout listener fires after showRecents. Until then
     * the app-to-recents update listener skips window updates.
     */
    private boolean mReLoadTaskFinished = false;
    /**
     * Set when performAppToRecents runs before the task reload has finished, and cleared at each
     * gesture start.
     */
    private boolean mPendingResetTaskView = false;

    /**
     * Builds the two intents handed to every recents transition, the clip helper, and the reusable
     * transform params.
     */
    public GestureModeApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_SECONDARY_HOME)
                .setPackage(FlipApplication.getInstance().getPackageName());
        // The package must declare a secondary-home activity, because info.activityInfo is read
        // without a null check.
        ResolveInfo info = FlipApplication.getInstance().getPackageManager().resolveActivity(intent, 0);
        ComponentName myHomeComponent = new ComponentName(FlipApplication.getInstance().getPackageName(), info.activityInfo.name);
        mHomeIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_SECONDARY_HOME)
                .setComponent(myHomeComponent)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent recentsPendingIntentBase = new Intent().setPackage(mContext.getPackageName());
        mRecentsPendingIntent = PendingIntent.getActivity(mContext, 0, recentsPendingIntentBase, 67108872);
        FLLog.d(TAG, "GestureModeApp: myHomeComponent.getPackageName=" + myHomeComponent.getPackageName() + ", myHomeComponent.getClassName=" + myHomeComponent.getClassName());

        mClipAnimationHelper = new ClipAnimationHelper();

        mClipAnimationHelper.setIsUseForHomeGesture(true);
        mTransformParams = new ClipAnimationHelper.TransformParams();
        // Read once, so a later change to the radius source is not seen by this instance.
        mTaskViewRadius = WindowCornerRadiusUtil.getTaskViewCornerRadius();
    }

    @Override
    public boolean isSupportGestureOperation(float x, float y, MotionEvent event, int swipeDirection) {
        if (isStartRecentsNotFinish()) { // 上一次启动最近任务未完成时，不处理本次手势
            FLLog.d(TAG, "isSupportGestureOperation: isStartRecentsNotFinish");
            return false;
        }
        return super.isSupportGestureOperation(x, y, event, swipeDirection);
    }

    @Override
    public boolean isToHoldState() {
        return (mTracker.isTailCatcherHold() || (mTracker.isSlideLeft() || mTracker.isSlideRight()))
                && isRecentsRemoteAnimStarted();
    }

    @Override
    public void onEnterNextGestureMode(GestureMode nextMode) {
        cancelAppToHomeAnim(); // 取消可能正在运行的动画
        endAppToRecentsAnimIfNeeded();
    }

    @Override
    public boolean isSupportChangeToHoldState() {
        return true;
    }

    @Override
    public void updateGestureOperations() {
        if (FlipApplication.getInstance().getBaseGestureImpl() != null) {
            addGestureOperation(GestureOperationHelper.BOTTOM_1_UP);
        }
    }

    @Override
    public void onChangeToHoldState() {
        super.onChangeToHoldState();
        if (isRecentsRemoteAnimStarted() && mLauncher != null && mLauncher.getRootView() != null) {
            HapticFeedbackCompat.getInstance().performEnterRecent(mLauncher.getRootView());
        }
        showRecents();
    }

    /**
     * Enables the listener's input consumer and routes its touches to onInputConsumerEvent. It
     * does nothing before a listener exists or when the device does not support the flip recent
     * consumer.
     */
    public void enableInputProxy() {
        if (mGestureAnimationListenerImpl == null) {
            return;
        }
        if (!DeviceConfig.INSTANCE.getIsSupportFlipRecentConsumer()) {
            FLLog.d(TAG, "EnableInputProxy fail, no support FlipRecentConsumer.");
            return;
        }
        mGestureAnimationListenerImpl.enableInputConsumer();
        BaseGestureImpl gestureImpl = FlipApplication.getInstance().getGestureImpl();
        if (gestureImpl != null && gestureImpl.getInputConsumer() != null) {
            gestureImpl.getInputConsumer().setTouchListener(this::onInputConsumerEvent);
        }
    }

    /**
     * Returns true for every event, so the input consumer swallows all touches. Only DOWN is
     * logged.
     */
    private boolean onInputConsumerEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Log.d(TAG, "onInputConsumerEvent DOWN event.");
        }
        return true;
    }

    @Override
    public void onRecentsContainerTouchDown() {
        Log.d(TAG, "onRecentsContainerTouchDown");
        endAppToRecentsAnimIfNeeded();
    }

    @Override
    public void onStartGesture() {
        super.onStartGesture();
        if (mRunningTaskInfo == null) {
            FLLog.e(TAG, "onStartGesture failed, because mRunningTaskInfo is null");
            return;
        }
        // A return-to-app spring from the previous gesture is cancelled. Its end listener ignores
        // ends after a cancel, so resumeLastTask finishes the old controller here instead.
        if (mAppToAppAnim != null && mAppToAppAnim.isRunning()) {
            FLLog.d(TAG, "onStartGesture, mAppToAppAnim is running, cancel it");
            mAppToAppAnim.cancel();
            resumeLastTask();
        }

        ShortcutMenuLayerElement.Companion.getInstance().setTo(ShortcutMenuLayerParams.Companion.getAppStateParams());
        RecentBlurViewElement.Companion.getInstance().animTo(RecentBlurParams.Companion.getAppStateParams());
        setIsShowRecents(false);
        mIsStartGesture = true;
        mIsTouching = true;
        mReLoadTaskFinished = false;
        mPendingResetTaskView = false;
        mUpTypeBeforeRecentsAnimStart = -1;

        // Task snapshot changes are ignored while the finger is down and accepted again on
        // release.
        RecentsModel.getInstance(mContext).setIgnoreTaskSnapshotChanged(true);
        // Drops a go-to-normal still pending from resetLauncherProperty(true), so it cannot pull
        // the launcher to NORMAL during this gesture.
        removeGoToNormalStartRunnable();
        // mRunningTaskId must be set before the remote start callback looks up the running task's
        // target with it.
        getRunningTaskInfo();
        // Recorded before startRecentsAnimation because that method passes it into
        // ActivityOptions.
        mSwipeUpStartTimeMs = SystemClock.uptimeMillis();
        setIsToDragAnimStarted(false);

        resetLauncherForStartGesture();
        startRecentsAnimation();
        initLauncherViewState();

        // Tells the fast blur whether the launcher's own app-open animation is still running.
        boolean isFirstOpenAnimRunning = mLauncher != null && mLauncher.getAppTransitionManager() != null
                && mLauncher.getAppTransitionManager().isOpenAnimRunning();
        BlurUtils.fastBlurWhenUseCompleteRecentsBlur(mLauncher, 1, isFirstOpenAnimRunning);

        if (mTracker != null) {
            // The default rect is the start of startToDragAnim and the app-to-home start rect when
            // no drag frame has run.
            mTracker.initAppDragStartDefaultRect();
        }
        if (FlipApplication.getInstance().getWatchOverlayWindow() != null) {
            FlipApplication.getInstance().getWatchOverlayWindow().onGestureState(2);
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Boosts gesture rendering 30 ms after the release, on the main thread.
                TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(() -> BoostRtHelper.getInstance().boostGesture(mLauncher), 30);

                mIsTouching = false;

                RecentsModel.getInstance(mContext).setIgnoreTaskSnapshotChanged(false);
                if (!mTracker.isInHoldState()) {
                    if (!isRecentsRemoteAnimStarted()) {
                        actionUpAppWaitToDrag(mTracker.getUpType());
                    } else {
                        actionUpAppDrag(mTracker.getUpType());
                    }
                } else {
                    actionUpAppHold(mTracker.getUpType());
                }

                // Cleared so the next gesture can start its StartToDrag spring again.
                setIsToDragAnimStarted(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // 监听 ACTION_MOVE，更新主窗口归位拖动动画
                if (!mTracker.isInHoldState()) {
                    actionMoveAppDrag();
                } else {
                    actionMoveAppTaskHold();
                }
                break;
        }
    }

    @Override
    public void onGestureAnimationStart(GestureAnimationListenerImpl gestureAnimationControllerWrapper) { // 【流程2】远程动画开始回调
        if (mIsAppWaitTimeOut) {
            FLLog.e(TAG, "app wait timeout finish and reset launcher.");
            resetLauncherProperty(false);
            finish(false);
            setStartRecentsWaitCallback(false);
            mIsAppWaitTimeOut = false;
            return;
        }
        if (mTracker != null) {
            // The current rect is initialised again now that remote targets exist.
            mCurRect = mTracker.initCurRect(mCurRect);
            FLLog.d(TAG, "onRecentsAnimationStart: mCurRect=" + mCurRect);
        }
        // The input proxy is enabled here only if the finger is still down. The release paths
        // enable it themselves.
        if (mIsTouching) {
            enableInputProxy(); // 启动上滑手势监听
        }

        // The source stack bounds come from the running task's remote target, which is found by
        // mRunningTaskId.
        mClipAnimationHelper.updateSourceStack(gestureAnimationControllerWrapper.findRemoteAnimationTargetCompat(mRunningTaskId));

        Rect targetRect = new Rect();
        // The target is the stack algorithm's task view bounds, reshaped so width is the short
        // side in portrait and the long side in landscape, with the header height removed from the
        // bottom. For example, portrait bounds 300x500 at (10,20) with a 40 px header give right
        // 310 and bottom 480.
        if (isRecentsLoaded()) {
            targetRect = mLauncher.getRecentsView().getTaskStackView().getStackAlgorithm().getTaskViewBounds();
            int width;
            int height;
            if (!isLandscapeConsiderKeptPortrait()) {
                width = Math.min(targetRect.width(), targetRect.height());
                height = Math.max(targetRect.width(), targetRect.height());
            } else {
                width = Math.max(targetRect.width(), targetRect.height());
                height = Math.min(targetRect.width(), targetRect.height());
            }
            targetRect.right = targetRect.left + width;
            targetRect.bottom = (targetRect.top + height) - mLauncher.getRecentsView().getTaskStackView().getStackAlgorithm().getRecentsTaskViewHeaderHeight();
        }

        // If recents has no usable bounds, the full device rect is used, scaled by 0.5 through
        // scaleRectAboutCenter.
        if (targetRect.width() <= 0 || targetRect.height() <= 0) {
            Log.d(TAG, "onRecentsAnimationStart, targetRect is invalidate");
            targetRect.set(0, 0, DeviceConfig.INSTANCE.getDeviceWidth(), DeviceConfig.INSTANCE.getDeviceHeight());
            Utilities.scaleRectAboutCenter(targetRect, 0.5f);
        }

        Log.d(TAG, "onRecentsAnimationStart, targetRect=" + targetRect);
        mClipAnimationHelper.updateTargetRect(targetRect); // 更新初始化区域

        mGestureAnimationListenerImpl.setIsStart(true);
        switchToScreenshot();
        // Runs the deferred-release runnable with no delay. An earlier 1500 ms post may still be
        // queued, but by then the runnable has put the up type back to -1, so the second run does
        // nothing. With no early release it does nothing either.
        performActionUpIfUpBeforeRecentsAnimStart(0);
        // Clears the wait flag and removes its timeout.
        setStartRecentsWaitCallback(false);
    }

    @Override
    public void onGestureAnimationCanceled() {
        FLLog.d(TAG, "onRecentsAnimationCanceled");
        ShortcutMenuLayerElement.Companion.getInstance().setTo(ShortcutMenuLayerParams.Companion.getHomeStateParams());
        RecentBlurViewElement.Companion.getInstance().setTo(RecentBlurParams.Companion.getHomeStateParams());
    }

    /**
     * Jumps the launcher to NORMAL without animation. The launcher is read fresh from the
     * application each time it runs.
     */
    private Runnable mGoToNormalStartRunnable = () -> {
        FlipLauncher launcher = FlipApplication.getLauncher();
        if (launcher != null) {
            launcher.getStateManager().goToState(LauncherState.NORMAL, /* animated= */ false);
        }
    };

    /**
     * Removes any pending copy first, so at most one go-to-normal is queued, 100 ms ahead.
     */
    private void postGoToNormalStartRunnable() {
        removeGoToNormalStartRunnable();
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(mGoToNormalStartRunnable, 100L);
    }

    private void removeGoToNormalStartRunnable() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().removeCallbacks(mGoToNormalStartRunnable);
    }

    /**
     * One-shot listener added by showRecents. After the task stack lays out, it shows the
     * container and hides the running task's view. It also refreshes the running index and sets
     * mReLoadTaskFinished. If the gesture is still active, it redraws the window at the finger.
     */
    ViewTreeObserver.OnGlobalLayoutListener mTaskStackViewLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            mLauncher.getRecentsView().getTaskStackView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (mLauncher.getRecentsContainer() != null) {
                mLauncher.getRecentsContainer().setAlpha(1f);
            }

            mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, true);
            mTracker.setRunningTaskIndex(mLauncher.getRecentsView().getTaskStackView().getStackIndexFromTaskId(mRunningTaskId));
            mReLoadTaskFinished = true;
            if (mTracker.isStartGesture()) {
                actionMoveAppTaskHold();
            }
        }
    };

    @Override
    public void modifyTransformVisible(ArrayList<TaskViewTransform> transforms) {
        if (isRecentsLoaded() && mIsStartGesture) {
            Log.d(TAG, "modifyTransformVisible");
            mTracker.modifyTransformVisible(transforms, 3, mTracker.getRunningTaskIndex());
        }
    }

    ViewTreeObserver.OnGlobalLayoutListener mRecentsViewLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            mLauncher.getRecentsView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    public void setIsShowRecents(boolean isShowRecents) {
        mIsShowRecents = isShowRecents;
    }

    private void endAppToRecentsAnimIfNeeded() {
        // end() jumps the spring to its target, so its end listener still enters recents.
        if (isAppToRecentsAnimRunning()) {
            mAppToRecentsAnim.end();
        }
    }

    /**
     * Cancels the launcher's home fade-out and the tracker's home fade-in, so a new gesture does
     * not start during those animations.
     */
    private void resetLauncherForStartGesture() {
        if (mLauncher != null && mLauncher.getAppTransitionManager() != null) {
            LauncherAppTransitionManager launcherAppTransitionManager = mLauncher.getAppTransitionManager();
            launcherAppTransitionManager.cancelHomeFadeOutAnim();
            launcherAppTransitionManager.onFsGestureStart();
        }
        mTracker.cancelHomeFadeInAnim();
    }

    /**
     * Any deferred release from the previous gesture is removed first, so it cannot fire into this
     * one. The wait flag takes the proxy's return value. When the proxy is absent, no transition
     * starts and the flag is unchanged.
     */
    private void startRecentsAnimation() {
        FLLog.d(TAG, "startRecentAnimation");
        initAppModeValues();
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().removeCallbacks(mPerformActionUpIfUpBeforeRecentsAnimStartRunable); // 重置时间
        ActivityOptions options = ActivityOptions.makeBasic();
        // A transient launch is requested unless the running task is known to be the home task.
        if (mRunningTaskInfo == null || !ActivityManagerWrapper.getInstance().isHomeTask(mRunningTaskInfo)) {
            ActivityOptionsCompat.setTransientLaunch(options);
        }

        mGestureAnimationListenerImpl = new GestureAnimationListenerImpl();
        ActivityOptionsCompat.setSourceInfo(options, 4, mSwipeUpStartTimeMs);
        SystemUiProxyWrapper proxyWrapper = SystemUiProxyWrapper.INSTANCE.getNoCreate();
        if (proxyWrapper != null) {
            // A true return starts the 1500 ms wait timeout through setStartRecentsWaitCallback.
            setStartRecentsWaitCallback(proxyWrapper.startRecentsTransition(mRecentsPendingIntent, mHomeIntent, options, mGestureAnimationListenerImpl));
        }
        if (mTracker != null) {
            mCurRect = mTracker.initCurRect(mCurRect);
        }
        mGestureAnimationListenerImpl.addListener(this);
    }

    private void initAppModeValues() {
        mIsAppDragging = false;
    }

    public void finish(boolean toHome) {
        finish(toHome, false);
    }

    /**
     * Does nothing when no controller exists yet. sendUserLeaveHint is true only from the
     * app-to-home end path.
     */
    public void finish(boolean toHome, boolean sendUserLeaveHint) {
        FLLog.d(TAG, "finish: toHome-sendUserLeaveHint : " + toHome + "-" + sendUserLeaveHint);
        if (mGestureAnimationListenerImpl != null) {
            mGestureAnimationListenerImpl.finishController(toHome, sendUserLeaveHint);
        }
    }

    public void setRunningTaskInfo(ActivityManager.RunningTaskInfo runningTaskInfo) {
        mRunningTaskInfo = runningTaskInfo;
    }

    // 上滑手势事件：移动。
    public void actionMoveAppDrag() {
        if (!isRecentsRemoteAnimStarted()) {
            return;
        }
        RecentBlurViewElement.Companion.getInstance().animTo(RecentBlurParams.Companion.getAppMoveStateParams(mTracker.getPer()));

        if (isNeedToDragAnim() && !isToDragAnimStarted()) {
            setIsToDragAnimStarted(true);
            startToDragAnim();
        }
        mIsAppDragging = true;
        updateTaskRect();
    }

    // 上滑手势事件：更新。
    protected void updateTaskRect() {
        if (mStartToDragAnim.isStart()) {
            mStartToDragAnim.updateEndRectF(mTracker.getCurRect());
        } else {
            mCurRect = updateTaskPosition(mTracker.getCurRect(), mTracker.getCurTaskFullscreenProgress(), mTracker.getCurTaskRadii(), 1f, getLaunchPositionByTouchRange());
            calculateRotationRect(mCurRect);
        }
    }

    // 上滑手势事件：悬停中移动。
    public void actionMoveAppTaskHold() {
        if (isRecentsRemoteAnimStarted()) {
            actionMoveAppDrag();
            Log.e(TAG, "actionMoveAppTaskHold   mCurRect=" + mCurRect + ", mRotationCurRect=" + mRotationCurRect);
        }
    }

    private boolean isNeedToDragAnim() {
        return mTracker.isStartGesture();
    }

    private boolean isToDragAnimStarted() {
        return mIsToDragAnimStarted;
    }

    private void setIsToDragAnimStarted(boolean isToDragAnimStarted) {
        mIsToDragAnimStarted = isToDragAnimStarted;
    }

    protected RectF updateTaskPosition(RectF rect, float fullscreenProgress, float[] radii, float alpha, int launchPosition) {
        return updateTaskPosition(rect, fullscreenProgress, radii, alpha, launchPosition, 0);
    }

    /**
     * Writes the params, then applies them to the current listener's target set. It returns the
     * resulting rect, which callers store in mCurRect. The listener must exist when this runs.
     */
    protected RectF updateTaskPosition(RectF rect, float fullscreenProgress, float[] radii, float alpha, int launchPosition, int mode) {
        setAppTransformParams(rect, fullscreenProgress, radii, alpha, mode);
        return mClipAnimationHelper.applyTransformNew(mGestureAnimationListenerImpl.getTargetSet(), mTransformParams, null, launchPosition);
    }

    protected void setAppTransformParams(RectF rect, float progress, float[] radii, float alpha, int mode) {
        mTransformParams.setTargetAlpha(alpha).setRect(rect).setClipProgress(progress).setRadius(radii).setClipMode(mode);
    }

    /**
     * Runs on the main thread and checks its conditions again there, since state can change
     * between posting and running. OVERVIEW.mIsFromFsGesture is true only around the state change.
     * The layout listener it adds later sets mReLoadTaskFinished.
     */
    private void showRecents() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (isRecentsRemoteAnimStarted() && !mIsShowRecents && mLauncher != null) {
                Log.d(TAG, "showRecents");
                AsyncTaskExecutorHelper.getEventBus().post(new FsGestureEnterRecentsPrepareEvent());
                LauncherState.OVERVIEW.mIsFromFsGesture = true;
                // Already in overview: the state's enable hook runs again and the container is
                // made visible, with no state transition.
                if (mLauncher.isInState(LauncherState.OVERVIEW)) {
                    LauncherState.OVERVIEW.onStateEnabled(mLauncher);
                    mLauncher.getRecentsContainer().setVisibility(View.VISIBLE);
                } else {
                    mLauncher.getStateManager().goToState(LauncherState.OVERVIEW, false);
                }
                LauncherState.OVERVIEW.mIsFromFsGesture = false;
                mLauncher.getRecentsView().getTaskStackView().getViewTreeObserver().addOnGlobalLayoutListener(mTaskStackViewLayoutListener);
                mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, true);
                mLauncher.getRecentsView().setCurrentTaskId(mRunningTaskId);
                mTracker.setRunningTaskIndex(mLauncher.getRecentsView().getTaskStackView().getStackIndexFromTaskId(mRunningTaskId));
                setIsShowRecents(true);

                SpringAnimationUtils.getInstance().startToRecentsAnim(FlipApplication.getLauncher().getRecentsView(), null);

                mLauncher.getStateManager().setUserControlled(true);
                // 200ms 后重新设置 disableRestore
                LauncherState.OVERVIEW.disableRestore = false;
                mLauncher.getRootView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LauncherState.OVERVIEW.disableRestore = true;
                    }
                }, 200);
            } else {
                Log.d(TAG, "showRecents return");
            }
        });
    }

    private void updateTaskViewToInitPosition(boolean needAnim) {
        RectF taskViewInitRect = new RectF(getSourceStackBounds());
        int[] locationOnScreen = new int[2];
        mLauncher.getRootView().getLocationOnScreen(locationOnScreen);
        taskViewInitRect.offsetTo(locationOnScreen[0] - taskViewInitRect.left, 0);
        // Moves task views back to the tracker's init params, animated only when needAnim is true.
        mTracker.updateTaskViewNew(mTracker.getInitParams().setUseAnim(needAnim));
    }

    protected boolean isRecentsLoaded() {
        return mLauncher != null && mLauncher.getRecentsView() != null && mLauncher.getRecentsView().getTaskStackView() != null;
    }

    /**
     * Delayed blur is needed only in a landscape display rotation. mEnterRecentsRunnale applies it
     * after finishing.
     */
    protected boolean needDelayBlur() {
        return isLandscapeConsiderKeptPortrait();
    }

    // region quick switch mode 手势切换到快捷栏
    protected void calculateRotationRect(RectF rectF) {
        if (rectF == null) {
            FLLog.e(TAG, "calculateRotationRect: rectF is null, return");
            return;
        }
        mRotationCurRect.set(rectF);
    }

    // 上滑手势抬起后进入最近任务：窗口动画缩放到对应 TaskView 的位置
    public void performAppToRecents(boolean isOnTaskHoldState) {
        Log.e(TAG, "performAppToRecents\t" + "mIsShowRecents=" + mIsShowRecents + "\tmReLoadTaskFinished=" + mReLoadTaskFinished);
        if (isRecentsRemoteAnimStarted() && isRecentsLoaded()) {
            int targetTaskIndex = mTracker.getRunningTaskIndex();
            mLauncher.getRecentsView().setCurrentTaskId(mRunningTaskId);
            TaskStackView taskStackView = mLauncher.getRecentsView().getTaskStackView();
            TaskStack taskStack = taskStackView.getStack();

            // Recents was not shown yet, so a fresh load plan is built. The running task's index
            // is taken from that plan, because the current stack may be stale.
            if (!mIsShowRecents) {
                showRecents();

                RecentsTaskLoader loader = RecentsModel.getInstance(mContext).getTaskLoader();
                RecentsTaskLoadPlan plan = RecentsModel.getInstance(mContext).getSmartRecentsTaskLoadPlan(mContext, mRunningTaskId);

                loader.preloadTasks(plan, mRunningTaskId);
                targetTaskIndex = plan.getTaskStack().indexOfStackTask(plan.getTaskStack().findTaskWithId(mRunningTaskId));
                taskStackView.initLayoutAlgorithm(plan.getTaskStack(), true);
            } else {
                // Recents is already shown, so the existing stack is reused. The second argument
                // is true only while the reload from the layout listener has not finished.
                taskStackView.initLayoutAlgorithm(taskStack, !mReLoadTaskFinished);
            }

            // Haptic feedback plays only when not coming from hold, because onChangeToHoldState
            // already played it there.
            if (!isOnTaskHoldState && mLauncher.getRootView() != null) {
                HapticFeedbackCompat.getInstance().performEnterRecent(mLauncher.getRootView());
            }

            float targetDismissProgress = 0;

            // The target rect is measured at the scroll position that brings the running task's
            // view into place.
            float newScrollTarget = taskStackView.getScrollForTaskView(taskStackView.getStackAlgorithm().getTargetTaskViewIndex(false, -1, targetTaskIndex));
            // 重载数据未完成，需要等待重载数据完成
            if (!mReLoadTaskFinished) {
                mPendingResetTaskView = true;
            }
            RectF homeRotationTargetRectF = taskStackView.getTaskViewWithoutHeaderRectF(targetTaskIndex, newScrollTarget);
            // Fallback is the central half of the source bounds, with each edge truncated to int.
            // For 1080x2400 bounds it is (270,600,810,1800). The running task's view is shown
            // again.
            if (homeRotationTargetRectF == null || homeRotationTargetRectF.isEmpty()) { // 目标矩形为空时，使用屏幕中央的默认区域
                Log.d(TAG, "performAppToRecents: homeRotationTargetRectF is empty");

                homeRotationTargetRectF = new RectF();
                homeRotationTargetRectF.set((int) (getSourceStackBounds().width() * 0.25f) , (int) (getSourceStackBounds().height() * 0.25f),
                        (int) (getSourceStackBounds().width() * 0.75f), (int) (getSourceStackBounds().height() * 0.75f));

                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() ->
                        mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false));
                targetDismissProgress = 0;
            } else {
                targetDismissProgress = 1;
            }

            int homeRotation = mTracker.getHomeRotation();
            int currentRotation = FlipApplication.getInstance().getBroadcastManager().getRotation();
            // The target is measured in home rotation and converted to the current display
            // rotation before animating.
            RectF targetRectF = CoordinateTransforms.transformCoordinate(homeRotation, currentRotation, homeRotationTargetRectF);
            Log.d(TAG, "performAppToRecents, " + "homeRotation=" + homeRotation + ", currentDisplayRotation=" + currentRotation
                    + ", performAppToRecents, mCurRect=" + mCurRect + ", homeRotationTargetRectF=" + homeRotationTargetRectF + ", targetRectF=" + targetRectF);

            int taskViewWidthOfN8External = mContext.getResources().getDimensionPixelSize(R.dimen.n8_external_recent_container_width);
            // The task view radius is scaled by the reference recent-container width over the
            // target's short side. For radius 20, width 400 and a 200x300 target: 20*400/200 = 40.
            float endRadius = mTaskViewRadius * taskViewWidthOfN8External / Math.min(targetRectF.width(), targetRectF.height());
            Arrays.fill(mTaskViewRadii, endRadius);

            mAppToRecentsAnim = new RectFSpringAnim(mTracker.getCurRect(), targetRectF, mTracker.getCurTaskRadii(),
                    mTaskViewRadii, 1f, targetDismissProgress);
            // Window frames are skipped until the reload finishes. Clip progress goes from the
            // current fullscreen progress to 1; for example current 0.2 at per 0.5 gives 0.6.
            mAppToRecentsAnim.addOnUpdateListener((rect, per, radius, alpha) -> {
                if (mReLoadTaskFinished) {
                    updateTaskPosition(rect, mTracker.getCurTaskFullscreenProgress() + (1 - mTracker.getCurTaskFullscreenProgress()) * per, radius, alpha,
                            getLaunchPositionByTouchRange(), ClipAnimationHelper.TransformParams.getTaskWindowClipMode());
                }
            });
            mAppToRecentsAnim.addAnimatorListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    AsyncTaskExecutorHelper.getEventBus().post(new FsGestureEnterRecentsZoomEvent());
                    mTracker.setIsAnimatingToRecents(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mTracker.setIsAnimatingToRecents(false);
                    switchToScreenshot();

                    TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                        setPipAnimationTypeToAlpha();
                        if (mLauncher != null && mLauncher.getRecentsView() != null) {
                            RecentsView recentsView = mLauncher.getRecentsView();
                            recentsView.setRunningTaskHidden(mRunningTaskId, false);
                            new SyncRtSurfaceTransactionApplierCompat(recentsView).scheduleApply(mEnterRecentsRunnale, 2);
                        } else {
                            mEnterRecentsRunnale.run();
                        }
                    });
                    AsyncTaskExecutorHelper.getEventBus().post(new FsGestureEnterRecentsCompleteEvent());
                    onAppModeGestureEnd();
                    mAppToRecentsAnim = null; // 释放内存
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancel goes through the end handler, so recents entry and controller
                    // finish happen either way.
                    setPipAnimationTypeToAlpha();
                    onAnimationEnd(animation);
                }
            });

            ShortcutMenuLayerElement.Companion.getInstance().animTo(ShortcutMenuLayerParams.Companion.getRecentStateParams());
            RecentBlurViewElement.Companion.getInstance().animTo(RecentBlurParams.Companion.getAppStateParams());
            // StartToDrag is cancelled so it stops writing mCurRect while the recents spring
            // drives the window.
            mAppToRecentsAnim.startInGestureThread();
            cancelToDragAnim();
        } else {
            performAppToHome();
        }
        if (mLauncher != null && mLauncher.getRootView() != null) {
            HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(mLauncher.getRootView());
        }

        // Runs for both the recents and the home fallback branches.
        Executors.MAIN_EXECUTOR.execute(() -> {
            if (FlipApplication.getInstance().getWatchOverlayWindow() != null) {
                FlipApplication.getInstance().getWatchOverlayWindow().onGestureState(3);
            }
        });
    }
    // endregion

    // region home mode (手势切换到主页)
    public void performAppToHome() {
        FLLog.d(TAG, "performAppToHome");
        enableInputProxy();
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null) {
                if (mLauncher.getStateManager().getState() == LauncherState.OVERVIEW) {
                    // NORMAL skips the overview animation only during this exit call.
                    LauncherState.NORMAL.mIsIgnoreOverviewAnim = true;
                    mLauncher.getStateManager().exitOverviewStateIfNeed(true, true);
                    LauncherState.NORMAL.mIsIgnoreOverviewAnim = false;
                }
            }

            mTracker.setCurShortcutMenuLayerScale(1f);

            // The fade lasts 500 ms times the duration ratio; for example, ratio 0.5 gives 250 ms.
            mTracker.startHomeFadeInAnim((long) (TransitionAnimDurationHelper.getInstance().getAnimDurationRatio() * 500f));
            if (FlipApplication.getInstance().getWatchOverlayWindow() != null) {
                FlipApplication.getInstance().getWatchOverlayWindow().onGestureState(3);
            }
            BlurUtils.resetBlur(mLauncher, true);
            hideTaskView();
            if (mLauncher != null && mLauncher.getRecentsView() != null) {
                mLauncher.getRecentsView().setCurrentTaskId(-1);
            }
            RecentBlurViewElement.Companion.getInstance().animTo(RecentBlurParams.Companion.getHomeStateParams());
        });

        startAppToHomeAnim();

        cancelToDragAnim();
    }

    /**
     * The start rect depends on state: the StartToDrag position while that spring runs, the finger
     * rect after a drag, otherwise the default rect. The target is the device's default closing
     * rect.
     */
    public void startAppToHomeAnim() {
        FLLog.e(TAG, "startAppToHomeAnim");
        mTracker.getCurRect();
        Rect homeRegionRect = new Rect();
        // 动画起始矩形
        RectF startRectF;
        if (mStartToDragAnim.isRunning()) { // StartToDrag 动画仍在运行时，使用其当前位置
            startRectF = mCurRect;
        } else if (mIsAppDragging) {
            startRectF = mTracker.getCurRect();
        } else {
            // 拖动还未开始就已抬起时，使用默认矩形
            startRectF = mTracker.getAppDragDefaultRect();
        }

        homeRegionRect.set(DeviceConfig.INSTANCE.getClosingAppDefaultDisappearRect());

        // If either rect is invalid, the controller is finished toward home with no animation.
        if (isInvalidRectF(startRectF) || isInvalidRectF(new RectF(homeRegionRect))) {
            finish(true);
            FLLog.w(TAG, "startAppToHomeAnim error: startRect=" + startRectF + " targetRect=" + homeRegionRect);
            return;
        }

        int currentRotation = FlipApplication.getInstance().getBroadcastManager().getRotation();
        // End radii are 20 scaled by source width over target width; for example, 1080 over 216
        // gives scale 5 and radii of 100.
        float scale = mClipAnimationHelper.getSourceStackBounds().width() * 1f / homeRegionRect.width();
        float[] radii = new float[4];
        for (int i = 0; i < 4; ++i) {
            radii[i] = 20 * scale;
        }
        int homeRotation = mTracker.getHomeRotation();
        mAppToHomeAnim = new RectFSpringAnim(startRectF, new RectF(homeRegionRect), mTracker.getCurTaskRadii(), radii, 0f, 1f);
        initAppToHomeAnim(mAppToHomeAnim, currentRotation);
        startAppToHomeInGestureThread(startRectF, homeRotation, currentRotation);
    }

    /**
     * Only null and NaN width or height count as invalid. Empty or zero-size rects pass.
     */
    private boolean isInvalidRectF(RectF startRect) {
        return startRect == null || Float.isNaN(startRect.width()) || Float.isNaN(startRect.height());
    }

    /**
     * Cancels StartToDrag so it stops writing mCurRect. It then takes velocity from the tracker in
     * the current display rotation and sets close-to-home params.
     */
    private void initAppToHomeAnim(RectFSpringAnim anim, int currentDisplayRotation) {
        if (mStartToDragAnim.isRunning()) {
            mStartToDragAnim.cancel();
        }
        mTracker.setAnimVelocity(anim, currentDisplayRotation);
        anim.setStopUpdateWhenCancel(true); // "回到桌面"动画cancel后结束GestureController，这里就不需要再回调update了
        anim.initCloseToHomeAnimParam();
        anim.setProgressCalculateType(1001);
    }

    /**
     * Each frame, the rect is converted from home rotation to display rotation and drawn at clip
     * progress 0. Alpha is 1 - per clamped to [0,1]; for example, per 0.3 gives 0.7 and per 1.2
     * gives 0.
     */
    private void startAppToHomeInGestureThread(RectF startRectF, int homeRotation, int currentRotation) {
        FLLog.d(TAG, "startAppToHomeInGestureThread");
        mAppToHomeAnim.addOnUpdateListener((rect, per, radii, alpha) -> {
            if (mLauncher == null) {
                return;
            }
            float adjustedAlpha = Math.min(1, Math.max(0, 1f - per));
            RectF prevDisplayRect = CoordinateTransforms.transformCoordinate(homeRotation, currentRotation, rect);
            updateTaskPosition(prevDisplayRect, 0, radii, adjustedAlpha, getLaunchPositionByTouchRange());
        });

        mAppToHomeAnim.addAnimatorListener(new RectFSpringAnim.RectFSpringAnimListener() {
            private boolean isCancel = false;

            @Override
            public void onAnimationStart(RectFSpringAnim animation) {
                FLLog.d(TAG, "startAppToHomeInGestureThread, mAppToHomeAnim2 start");
                mTracker.setIsAnimatingToLauncher(true);
                // The first frame uses the midpoint of the requested start rect and the spring's
                // own start rect, which softens any jump between them.
                RectF startRectF2 = Utilities.getMiddleRect(startRectF, mAppToHomeAnim.getStartRect());
                updateTaskPosition(CoordinateTransforms.transformCoordinate(homeRotation, currentRotation, startRectF2),
                        mTracker.getCurTaskFullscreenProgress(), mTracker.getCurTaskRadii(), 1f, getLaunchPositionByTouchRange());
                setPauseAdvanced(true);
            }

            @Override
            public void onAnimationCancel(RectFSpringAnim animation) {
                FLLog.d(TAG, "startAppToHomeInGestureThread, mAppToHomeAnim2 cancel");
                // On cancel, onAnimationEnd runs while isCancel is still false, so the full finish
                // path runs. A later end callback then only clears pause-advanced.
                setPipAnimationTypeToAlpha();
                onAnimationEnd(animation);
                isCancel = true;
            }

            @Override
            public void onAnimationEnd(RectFSpringAnim animation) {
                // Pause-advanced is cleared on every end, including the one after a cancel.
                PauseAdvancedHelper.unSetPauseAdvanced(false);
                if (isCancel) {
                    return;
                }
                setPipAnimationTypeToAlpha();
                finish(true, true);
                mTracker.setIsAnimatingToLauncher(false);
            }
        });
        mAppToHomeAnim.startInGestureThread();
    }

    private boolean isLandscapeConsiderKeptPortrait() {
        // Returns false when there is no launcher. Otherwise it checks whether the current display
        // rotation is landscape.
        if (mLauncher == null) {
            return false;
        }
        int currentDisplayRotation = mLauncher.getCurrentDisplayRotation();
        return RotationHelper.isLandscapeRotation(currentDisplayRotation);
    }
    // endregion

    // region task view 快照功能
    private void switchToScreenshot() {
        if (mGestureAnimationListenerImpl == null || mLauncher.getRecentsView() == null || mLauncher.getRecentsView().getTaskViews().isEmpty()) {
            return;
        }
        ThumbnailData snapshot = mGestureAnimationListenerImpl.screenshotTask(mRunningTaskId);
        int anotherMultiTaskId;
        if (isRecentsLoaded()) {
            anotherMultiTaskId = mLauncher.getRecentsView().getAnotherMultiTaskId(mRunningTaskId);
        } else {
            anotherMultiTaskId = -1;
        }
        ThumbnailData anotherSnapshot = anotherMultiTaskId != -1 ?
                mGestureAnimationListenerImpl.screenshotTask(anotherMultiTaskId) : null;
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (isRecentsLoaded()) {
                if (snapshot != null && snapshot.isValidate()) {
                    mLauncher.getRecentsView().updateThumbnail(mRunningTaskId, snapshot);
                }
                if (anotherSnapshot != null && anotherSnapshot.isValidate()) {
                    mLauncher.getRecentsView().updateThumbnail(anotherMultiTaskId, anotherSnapshot);
                }
            }
        });
    }
    // endregion

    private void getRunningTaskInfo() {
        mRunningTaskId = ActivityManagerWrapper.getInstance().getTaskId(mRunningTaskInfo);
        if (mLauncher != null && mLauncher.getRecentsView() != null) {
            mLauncher.getRecentsView().setCurrentTaskId(mRunningTaskId);
            if (mLauncher.getRecentsView().getTaskStackView() != null) {
                mTracker.setRunningTaskIndex(mLauncher.getRecentsView().getTaskStackView().getStackIndexFromTaskId(mRunningTaskId));
            }
        }
    }

    // 上滑手势事件：抬起。
    private void actionUpAppDrag(int upType) {
        FLLog.d(TAG, "actionUpAppDrag, upType: " + upType + " isSafeArea" + mTracker.isSafeArea());
        switch (upType) {
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
                performAppToApp(mTracker.getRunningTaskIndex());
                break;
            case 5:
                performAppToHome();
                break;
            case 10:
                if (mTracker.isSafeArea()) {
                    performAppToApp(mTracker.getRunningTaskIndex());
                } else {
                    performAppToRecents(false);
                }
                break;
        }
    }

    // 上滑手势事件：悬停，且抬起手指。
    private void actionUpAppHold(int upType) {
        FLLog.d(TAG, "actionUpAppHold, upType: " + upType + " isSafeArea" + mTracker.isSafeArea());
        switch (upType) {
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
                performAppToApp(mTracker.getRunningTaskIndex());
                break;
            case 10:
                if (mTracker.isSafeArea()) {
                    performAppToApp(mTracker.getRunningTaskIndex());
                } else {
                    performAppToRecents(true);
                }
                break;
            default:
                performAppToHome();
                break;
        }
    }

    /**
     * Removes both layout listeners so a layout after the gesture ends cannot change running-task
     * state.
     */
    private void removeLayoutListener() {
        if (mLauncher != null && mLauncher.getRecentsView() != null) {
            mLauncher.getRecentsView().getViewTreeObserver().removeOnGlobalLayoutListener(mRecentsViewLayoutListener);
            if (mLauncher.getRecentsView().getTaskStackView() != null) {
                mLauncher.getRecentsView().getTaskStackView().getViewTreeObserver().removeOnGlobalLayoutListener(mTaskStackViewLayoutListener);
            }
        }
    }

    // 从拖动默认矩形过渡到当前手指位置的动画
    public void startToDragAnim() {
        mStartToDragAnim.reset(mTracker.getAppDragDefaultRect(), mTracker.getCurRect(), 0, 0, 1, 1);
        mStartToDragAnim.setAnimParamByType(RectFSpringAnim2.AnimType.CLOSE_TO_DRAG);
        mStartToDragAnim.updateSpringData();
        mStartToDragAnim.addOnUpdateListener((rect, per, radius, alpha) -> {
            mCurRect = updateTaskPosition(rect, mTracker.getCurTaskFullscreenProgress(), mTracker.getCurTaskRadii(), alpha, getLaunchPositionByTouchRange());
            calculateRotationRect(mCurRect);
        });
        mStartToDragAnim.addAnimatorListener(new RectFSpringAnim2.RectFSpringAnimListener() {
            @Override
            public void onAnimationStart(RectFSpringAnim2 animation) {
                mCurRect = updateTaskPosition(animation.getStartRect(), mTracker.getCurTaskFullscreenProgress(), mTracker.getCurTaskRadii(), 1, getLaunchPositionByTouchRange());
                calculateRotationRect(mCurRect);
                FLLog.e(TAG, "startToDragAnim onAnimationStart");
            }

            @Override
            public void onAnimationEnd(RectFSpringAnim2 animation) {
                FLLog.e(TAG, "startToDragAnim onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(RectFSpringAnim2 animation) {
                FLLog.e(TAG, "startToDragAnim onAnimationCancel");
            }
        });
        mStartToDragAnim.startInMainThread();
        FLLog.e(TAG, "startToDragAnim");
    }

    // 上滑手势事件：快速切换。
    public void performAppToApp(int index) {
        FLLog.i(TAG, "performAppToApp: taskIndex=" + index + "\tmRunningTaskId=" + mRunningTaskId);
        if (mGestureAnimationListenerImpl != null && !mGestureAnimationListenerImpl.mIsAnimationStart) {
            FLLog.e(TAG, "performAppToApp, mGestureAnimationControllerWrapper is not start");
            return;
        }
        enableInputProxy();
        cancelToDragAnim();
        RectF finalRect = new RectF(getSourceStackBounds());
        FLLog.e(TAG, "performAppToApp, from=" +
                mCurRect + ", mTracker.getCurRect() = " + mTracker.getCurRect() + ", to=" + finalRect);
        mAppToAppAnim = new RectFSpringAnim(mCurRect, finalRect, mTracker.getCurTaskRadii(), mTracker.getCurTaskRadii(),
                1, 1);
        mAppToAppAnim.setStopUpdateWhenCancel(true);

        mTracker.setAnimVelocity(mAppToAppAnim, 0);
        mAppToAppAnim.setAnimParam(RectFSpringAnim.RECT_CENTERX, 0.99f, 0.35f);
        mAppToAppAnim.setAnimParam(RectFSpringAnim.RECT_CENTERY, 0.99f, 0.35f);
        mAppToAppAnim.setAnimParam(RectFSpringAnim.RECT_WIDTH, 0.99f, 0.35f);
        mAppToAppAnim.setAnimParam(RectFSpringAnim.RECT_RATIO, 0.99f, 0.35f);

        float startFullscreenProgress = mTracker.getCurTaskFullscreenProgress();
        final float per = mTracker.getPer();
        mAppToAppAnim.addOnUpdateListener((rect, progress, radius, alpha) -> {
            // The tracker's fullscreen progress falls to 0 while the applied clip progress rises
            // to 1. For example, start 0.4 at progress 0.5 stores 0.2 and applies 0.7, and per
            // moves linearly toward 0.
            mTracker.setCurTaskFullscreenProgress(startFullscreenProgress - startFullscreenProgress * progress);
            mTracker.setPer(per + (0 - per) * progress);
            calculateRotationRect(updateTaskPosition(rect, startFullscreenProgress + (1 - startFullscreenProgress) * progress, radius, alpha, getLaunchPositionByTouchRange()));
        });
        mAppToAppAnim.addAnimatorListener(new RectFSpringAnim.RectFSpringAnimListener() {
            private boolean cancelAppToAppAnim = false;

            @Override
            public void onAnimationStart(RectFSpringAnim animation) {
                FLLog.d(TAG, "performAppToApp, onAnimationStart");
            }

            @Override
            public void onAnimationCancel(RectFSpringAnim animation) {
                cancelAppToAppAnim = true;
                FLLog.d(TAG, "performAppToApp, onAnimationCancel");
            }

            @Override
            public void onAnimationEnd(RectFSpringAnim animation) {
                if (cancelAppToAppAnim) {
                    return;
                }
                performAppToAppAnimationEnd(index);
            }
        });
        mAppToAppAnim.startInGestureThread();

        Executors.MAIN_EXECUTOR.execute(() -> {
            if (FlipApplication.getInstance().getWatchOverlayWindow() != null) {
                FlipApplication.getInstance().getWatchOverlayWindow().onGestureState(1);
            }
        });
    }

    private void cancelToDragAnim() {
        if (mStartToDragAnim != null && mStartToDragAnim.isRunning()) {
            mStartToDragAnim.cancel();
        }
    }

    /**
     * Uses the remote target's bounds once the remote animation has started, and before that the
     * tracker's task view init rect.
     */
    protected Rect getSourceStackBounds() {
        if (isRecentsRemoteAnimStarted()) {
            return mClipAnimationHelper.getSourceStackBounds();
        } else {
            return mTracker.getTaskViewInitRect();
        }
    }

    /**
     * Returning to the running task resumes it, shows its view in recents again and resets the
     * launcher at once. A different index calls postStartNewTaskRunnable, which here only logs.
     * The tracker's alpha and scale are restored to 1 in both cases.
     */
    protected void performAppToAppAnimationEnd(int index) {
        int runningTaskIndex = mTracker.getRunningTaskIndex();
        FLLog.d(TAG, "performAppToAppAnimationEnd, finalTaskIndex=" + index + ", runningTaskIndex=" + runningTaskIndex);
        if (index == runningTaskIndex) {
            resumeLastTask();
            if (isRecentsLoaded()) {
                mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
            }
            resetLauncherProperty(false);
        } else {
            postStartNewTaskRunnable();
        }
        if (mTracker != null) {
            mTracker.changeAlphaScaleForFsGesture(1.0f, 1.0f);
        }
    }

    /**
     * The pause callback is registered before finishing toward the app, so the launcher's next
     * pause runs it.
     */
    protected void resumeLastTask() {
        FLLog.d(TAG, "resumeLastTask");
        addLauncherOnPauseCallback();
        finish(false);
    }

    void postStartNewTaskRunnable() {
        FLLog.e(TAG, "postStartNewTaskRunnable, do nothing");
    }

    @Override
    public void onLaunch() {
        cancelAppToHomeAnim();
    }

    public void cancelAppToHomeAnim() {
        if (mAppToHomeAnim != null && mAppToHomeAnim.isRunning()) {
            mAppToHomeAnim.cancel();
        }
    }

    /**
     * Clears the recorded top activity. On the launcher's next pause, the base gesture
     * implementation adapts to whatever activity is then on top.
     */
    private void addLauncherOnPauseCallback() {
        ActivityObserverLauncherImpl.getInstance().clearTopActivity();
        if (mLauncher != null) {
            mLauncher.addOnPauseCallback(() -> {
                BaseGestureImpl baseGestureImpl = FlipApplication.getInstance().getBaseGestureImpl();
                if (baseGestureImpl != null) {
                    baseGestureImpl.adaptToTopActivity();
                }
            });
        }
    }

    // 【流程3】远程动画开始前已抬起手指时，延时执行抬起逻辑；若届时远程动画仍未开始，则标记为等待超时
    private final Runnable mPerformActionUpIfUpBeforeRecentsAnimStartRunable = new Runnable() {
        @Override
        public void run() {
            if (mUpTypeBeforeRecentsAnimStart != -1) {
                GestureModeApp.this.actionUpAppDrag(mUpTypeBeforeRecentsAnimStart);
                if (!isRecentsRemoteAnimStarted()) {
                    mIsAppWaitTimeOut = true;
                    FLLog.e(TAG, "performActionUpIfUpBeforeRecentsAnimStart: is app wait time out");
                }
                mUpTypeBeforeRecentsAnimStart = -1;
            }
        }
    };

    protected void performActionUpIfUpBeforeRecentsAnimStart(int delayTime) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(mPerformActionUpIfUpBeforeRecentsAnimStartRunable, delayTime);
    }

    /**
     * Saves the up type, clears any earlier timeout, and replays it after 1500 ms unless the start
     * callback replays it sooner.
     */
    protected void actionUpAppWaitToDrag(int upType) {
        // 遥控动画之前手势操作，主要用于处理等待 RecentsAnimationStart 期间抬起手指的策略，目前让它超时：
        FLLog.d(TAG, "actionUpAppWaitToDrag: action up before recents animation start , upType = " + upType);
        mUpTypeBeforeRecentsAnimStart = upType;
        // 每次重新开始手势，初始化超时
        mIsAppWaitTimeOut = false;
        performActionUpIfUpBeforeRecentsAnimStart(1500);
    }

    // region 提供给 GestureController 手势收口类调用
    public boolean isStartRecentsNotFinish() {
        boolean isFalseCallback = isStartRecentsWaitCallback();
        boolean isRemoteAnimStarted = isRecentsRemoteAnimStarted();
        FLLog.d(TAG, "isStartRecentsNotFinish isStartRecentsWaitCallback=" + isFalseCallback + " isRecentsRemoteAnimStarted=" + isRemoteAnimStarted);
        // 远程动画已开始时，连续拦截 3 次后放行一次
        if (isRemoteAnimStarted) {
            FLLog.d(TAG, "isStartRecentsNotFinish mBlockNum=" + mBlockNum);
            mBlockNum++;
            if (mBlockNum == 3) {
                FLLog.d(TAG, "isStartRecentsNotFinish reset");
                mBlockNum = 0;
                mIsExceedBlockNum = true;
            }
        }
        if (mIsExceedBlockNum) {
            mIsExceedBlockNum = false;
            return isFalseCallback;
        } else {
            return isFalseCallback || isRemoteAnimStarted;
        }
    }

    /**
     * Starting a wait resets the block counter and restarts the 1500 ms timeout. Ending a wait
     * only removes the timeout.
     */
    protected void setStartRecentsWaitCallback(boolean isWait) {
        mIsStartRecentsWaitCallback = isWait;
        FLLog.d(TAG, "mIsStartRecentsWaitCallback " + mIsStartRecentsWaitCallback);

        // 等待回调时开始超时计时，超时后自动清除等待状态
        if (mIsStartRecentsWaitCallback) {
            mBlockNum = 0;
            mIsExceedBlockNum = false;
            TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().removeCallbacks(mStartRecentsWaitCallbackTimeOut);
            TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(mStartRecentsWaitCallbackTimeOut, 1500);
        } else {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().removeCallbacks(mStartRecentsWaitCallbackTimeOut);
        }
    }

    /**
     * The timeout clears only the wait flag. The controller and the remote animation are left as
     * they are.
     */
    private final Runnable mStartRecentsWaitCallbackTimeOut = () -> {
        mIsStartRecentsWaitCallback = false;
        FLLog.d(TAG, "mStartRecentsWaitCallback, time out");
    };

    private int mBlockNum = 0;
    private boolean mIsExceedBlockNum = false;

    private boolean isStartRecentsWaitCallback() {
        return mIsStartRecentsWaitCallback;
    }

    private boolean isRecentsRemoteAnimStarted() {
        return mGestureAnimationListenerImpl != null && mGestureAnimationListenerImpl.mIsAnimationStart;
    }

    /**
     * App mode is forced while the spring toward the launcher or toward recents is still running.
     */
    public boolean isForceUseAppMode() {
        return mTracker != null && (mTracker.getIsAnimatingToLauncher() || mTracker.getIsAnimatingToRecents());
    }

    public boolean isForceAppModeToRecents() {
        return mTracker != null && mTracker.getIsAnimatingToRecents();
    }

    public boolean isForceAppModeToHome() {
        return mTracker != null && mTracker.getIsAnimatingToLauncher();
    }

    private boolean isAppToRecentsAnimRunning() {
        return mAppToRecentsAnim != null && mAppToRecentsAnim.isRunning();
    }
    // endregion

    protected void updateTaskViewTransY(float transY) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (isRecentsLoaded()) {
                mLauncher.getRecentsView().getTaskStackView().changeTaskStackViewScrollAndTaskViewTranslation(transY);
            }
        });
    }

    /**
     * Finishes the controller with toHome true. In landscape it then applies the gesture blur.
     */
    Runnable mEnterRecentsRunnale = new Runnable() {
        @Override
        public void run() {
            finish(true);
            if (needDelayBlur()) {
                BlurUtils.fastBlurWhenGestureResetTaskView(mLauncher, false);
            }
        }
    };

    /**
     * Puts every task view back to neutral alpha, scale, translation and fullscreen progress, with
     * the base corner radius and ratio 1.
     */
    protected void initTaskViews() {
        if (isRecentsLoaded()) {
            for (TaskView taskView : mLauncher.getRecentsView().getTaskStackView().getTaskViews()) {
                taskView.setAlpha(1f);
                taskView.setScaleX(1f);
                taskView.setScaleY(1f);
                taskView.setTranslationX(0f);
                taskView.setTranslationY(0f);
                taskView.setFullscreenProgress(0f);
                taskView.setChildrenViewAlpha(1f);
                taskView.getThumbnailView().setCornerRadius((int)mTaskViewRadius);
                taskView.getThumbnailView().setTaskRatio(1f);
            }
        }
    }

    /**
     * The recents container is kept transparent until the task stack layout listener sets it back
     * to alpha 1.
     */
    protected void initLauncherViewState() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null) {
                initTaskViews();
                if (mLauncher.getRecentsContainer() != null) {
                    mLauncher.getRecentsContainer().setAlpha(0f);
                }
                BlurUtils.fastBlurWhenGestureAppModeStart(mLauncher);
            }

            initLauncherViewCancelAnim();
        });
    }

    /**
     * Cancels launcher state animations and the tracker's home fade-in, so they cannot move views
     * during the gesture.
     */
    protected void initLauncherViewCancelAnim() {
        if (mLauncher != null) {
            mLauncher.getStateManager().cancelAnimation();
        }
        mTracker.cancelHomeFadeInAnim();
    }

    /**
     * Pending mode delays the jump to NORMAL by 100 ms; otherwise it runs at once. Wallpaper zoom
     * is ignored when leaving overview.
     */
    private void resetLauncherProperty(boolean isPending) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null) {
                if (mLauncher.isInState(LauncherState.OVERVIEW)) {
                    LauncherState.OVERVIEW.mIsIgnoreWallpaperZoom = true;
                }
                if (isPending) {
                    postGoToNormalStartRunnable();
                } else {
                    mGoToNormalStartRunnable.run();
                }
                resetLauncherView();
                onAppModeGestureEnd();
            }
        });
    }

    /**
     * Posted again from within a main-thread task, so it runs after the current task finishes.
     */
    private void resetLauncherView() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher.isInState(LauncherState.OVERVIEW)) {
                if (mLauncher.getRecentsContainer() != null) {
                    mLauncher.getRecentsContainer().setAlpha(1f);
                }
            }

            ShortcutMenuLayerElement.Companion.getInstance().setTo(ShortcutMenuLayerParams.Companion.getHomeStateParams());
            RecentBlurViewElement.Companion.getInstance().setTo(RecentBlurParams.Companion.getHomeStateParams());
        });
    }

    /**
     * Hides the recents container. It also shows the running task's view again, since that view
     * was hidden during the gesture.
     */
    private void finishHideTaskView() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null) {
                if (mLauncher.getRecentsContainer() != null) {
                    mLauncher.getRecentsContainer().setVisibility(View.GONE);
                    // 重置 mRunningTaskHidden 属性，否则在此打开快捷栏也能看到最近任务
                    if (mLauncher.getRecentsView() != null) {
                        mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
                    }
                }
            }
        });
    }

    /**
     * If recents was shown, the task views animate back to init around the running task and are
     * hidden at the end. Otherwise they are hidden at once.
     */
    protected void hideTaskView() {
        if (isRecentsLoaded() && mIsShowRecents) {
            mTracker.updateTaskViewNew(mTracker.getInitParams().setReferenceIndex(mTracker.getRunningTaskIndex()).setEndRunnable(this::finishHideTaskView));
        } else {
            finishHideTaskView();
        }
    }

    protected void onAppModeGestureEnd() {
        mIsStartGesture = false;
        removeLayoutListener();
    }

    private void setPauseAdvanced(boolean sendUserLeaveHint) {
        FLLog.d(TAG, "setPauseAdvanced sendUserLeaveHint=" + sendUserLeaveHint);
        // The package name is null when the running task or its base activity is unknown.
        PauseAdvancedHelper.setPauseAdvanced(getRunningTaskPkgName(), new int[]{mRunningTaskId}, sendUserLeaveHint);
    }

    private String getRunningTaskPkgName() {
        return (mRunningTaskInfo != null && mRunningTaskInfo.baseActivity != null) ? mRunningTaskInfo.baseActivity.getPackageName() : null;
    }

    public void setPipAnimationTypeToAlpha() {
        SystemUiProxyWrapper proxyWrapper = SystemUiProxyWrapper.INSTANCE.getNoCreate();
        if (proxyWrapper != null) {
            proxyWrapper.setPipAnimationTypeToAlpha();
        }
    }

    /**
     * A constant 1, passed to applyTransformNew for every window update in this class.
     */
    protected int getLaunchPositionByTouchRange() {
        return 1;
    }
}
