/*
 * Drives the swipe-up gesture when it starts over the home screen. A plain drag scales the home
 * layer and then settles it back to home on release, while a hold brings in the recents view so
 * that a release can enter recents. onStartGesture clears the per-gesture flags, and onTouchEvent
 * sends moves and releases to drag or hold handlers based on the tracker's hold flag. View work is
 * posted to the main-thread executor. Entering recents waits on two flags, mReLoadTaskFinished and
 * mPendingResetTaskView, and whichever of layout or release happens second posts the zoom event.
 */
package com.miui.fliphome.gesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.LauncherState;
import com.miui.fliphome.common.HapticFeedbackCompat;
import com.miui.fliphome.gesture.service.TouchInteractionService;
import com.miui.fliphome.recents.anim.RecentBlurParams;
import com.miui.fliphome.recents.anim.RecentBlurViewElement;
import com.miui.fliphome.recents.anim.ShortcutMenuLayerElement;
import com.miui.fliphome.recents.anim.ShortcutMenuLayerParams;
import com.miui.fliphome.recents.messages.FsGestureEnterRecentsPrepareEvent;
import com.miui.fliphome.recents.messages.FsGestureEnterRecentsZoomEvent;
import com.miui.fliphome.recents.util.SpringAnimationUtils;
import com.miui.fliphome.utils.AsyncTaskExecutorHelper;
import com.miui.fliphome.utils.BlurUtils;

public class GestureModeHome extends GestureMode {
    private static final String TAG = "GestureModeHome";

    /**
     * Extra key set to true on the home intent that performHomeToHome hands to the launcher's
     * onNewIntent.
     */
    public static final String FILTER_FLAG = "filter_flag";
    /**
     * Second extra key, also set to true on that same home intent.
     */
    public static final String IGNORE_BRING_TO_FRONT_FLAG = "ignore_bring_to_front";

    /**
     * Set when a release into recents happens before the task stack has laid out, so the layout
     * listener posts the zoom event instead; cleared at each gesture start.
     */
    protected boolean mPendingResetTaskView = false;
    /**
     * Set by the layout listener once the task stack has laid out; performHomeToRecents posts the
     * zoom event at once only while this is true.
     */
    public boolean mReLoadTaskFinished = false;
    /**
     * True once hold state has shown recents during this gesture; it stops a second layout
     * listener being added and lets startRecentsFadeOutAnim spring recents out only when they were
     * shown.
     */
    private boolean mIsShowRecents = false;
    /**
     * True when checkIfStartHome fired a home intent this gesture; while set, drag moves and the
     * reset animator leave the home layer's alpha and scale alone.
     */
    private boolean mIsStartingToHome = false;

    /**
     * Reused by actionMoveHomeTaskHold and refilled from the tracker on each call, so no new rect
     * is made per move.
     */
    protected RectF mCurRect = new RectF();

    private DecelerateInterpolator mDecelerateInterpolator = new DecelerateInterpolator();

    /**
     * Adds the BOTTOM_1_UP operation only when the application has a base gesture implementation.
     */
    public void updateGestureOperations() {
        if (FlipApplication.getInstance().getBaseGestureImpl() != null) {
            this.addGestureOperation(GestureOperationHelper.BOTTOM_1_UP);
        }
    }

    /**
     * Hold starts on a tail-catcher hold or on a slide to the right; recents mode counts only the
     * first of these.
     */
    @Override
    public boolean isToHoldState() {
        return mTracker.isTailCatcherHold() || mTracker.isSlideRight();
    }

    /**
     * Dropping back from hold to drag happens when the tracker reports a slide back.
     */
    @Override
    public boolean isResetToDragState() {
        return mTracker.isSlideBack();
    }

    @Override
    public void onChangeToHoldState() {
        Log.e(TAG, "onChangeToHoldState");
        super.onChangeToHoldState();
        // The whole step is skipped if the launcher or its recents view is missing when the posted
        // task runs.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null && mLauncher.getRecentsView() != null) {
                cancelHomeFadeInAnim();
                // The flag is raised only around the goToState call and lowered right after, so
                // later state changes do not see it set.
                LauncherState.OVERVIEW.mIsFromFsGesture = true;
                mLauncher.getStateManager().goToState(LauncherState.OVERVIEW, false);
                LauncherState.OVERVIEW.mIsFromFsGesture = false;
                SpringAnimationUtils.getInstance().startToRecentsAnim(FlipApplication.getLauncher().getRecentsView(), null);
                // The listener is added only on the first hold of a gesture; a later hold after a
                // slide back finds mIsShowRecents already true.
                if (!mIsShowRecents) {
                    addHomeModeLayoutListener();
                }
                mIsShowRecents = true;

                // The home layer's target params are built from the tracker's current progress
                // value.
                ShortcutMenuLayerElement.Companion.getInstance().animTo(ShortcutMenuLayerParams.Companion.getHomeEnterHoldStateParams(mTracker.getPer()));
                RecentBlurViewElement.Companion.getInstance().animTo(RecentBlurParams.Companion.getHomeHoldParams());
                BlurUtils.fastBlurWhenUseCompleteRecentsBlur(mLauncher, 1.0F, true);
                HapticFeedbackCompat.getInstance().performEnterRecent(mLauncher.getRootView());

                //进入
                AsyncTaskExecutorHelper.getEventBus().post(new FsGestureEnterRecentsPrepareEvent());
            }
        });
    }

    /**
     * Undoes the hold step on the main thread: it springs recents out (only if they were shown),
     * returns the home layer and blur view to their exit-hold params, and resets the blur.
     */
    @Override
    public void onResetToDragState() {
        super.onResetToDragState();
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            startRecentsFadeOutAnim();
            ShortcutMenuLayerElement.Companion.getInstance().animTo(ShortcutMenuLayerParams.Companion.getHomeExitHoldStateParams(mTracker.getPer()));
            RecentBlurViewElement.Companion.getInstance().animTo(RecentBlurParams.Companion.getHomeExitHoldParams());
            BlurUtils.resetBlurWhenUseCompleteRecentsBlur(mLauncher, true);
        });
    }

    /**
     * Runs at each gesture start. mIsStartingToHome is cleared before checkIfStartHome can set it
     * again, and the home fade-in is cancelled first. The recents flags are then cleared and the
     * tracker's running task index is set to -1.
     */
    public void onStartGesture() {
        super.onStartGesture();
        mIsStartingToHome = false;
        cancelHomeFadeInAnim();
        checkIfStartHome();
        if(mLauncher != null) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                // mLauncher is checked again inside the task, because the task runs later than the
                // outer check.
                if(mLauncher != null) {
                    mLauncher.getStateManager().reApplyStateIfNeed();
                }
            });
        }
        mPendingResetTaskView = false;
        mReLoadTaskFinished = false;
        mIsShowRecents = false;
        mTracker.setRunningTaskIndex(-1);
    }

    private void cancelHomeFadeInAnim() {
        Log.d(TAG, "cancelHomeFadeInAnim");
        if (mLauncher != null && mLauncher.getAppTransitionManager() != null) {
            mLauncher.getAppTransitionManager().cancelHomeFadeInAnim();
        }
    }

    public void setRunningTaskInfo(ActivityManager.RunningTaskInfo runningTaskInfo) {
        this.mRunningTaskInfo = runningTaskInfo;
    }

    /**
     * Starts the home activity as a new task only when no launcher or recents animation is
     * running, the launcher neither has focus nor has been resumed, and some other activity is on
     * top. For example, with the tracker idle, an unfocused launcher that has not resumed, and
     * null task info, the intent fires and drag updates are then suppressed.
     */
    private void checkIfStartHome() {
        if (!mTracker.getIsAnimatingToLauncher() && !mTracker.getIsAnimatingToRecents()
                && mLauncher != null && !mLauncher.hasWindowFocus() && !mLauncher.hasBeenResumed()
                && isOtherHomeActivityOnTop(mRunningTaskInfo)) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(homeIntent);
            mIsStartingToHome = true;
        }
    }

    private boolean isOtherHomeActivityOnTop(ActivityManager.RunningTaskInfo runningTaskInfo) {
        // Missing task info counts as some other activity being on top.
        if (runningTaskInfo == null) {
            return true;
        }
        return !mLauncher.getComponentName().equals(runningTaskInfo.topActivity);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Release, cancel and a second pointer lifting all end the gesture; a move in hold state
        // is ignored here.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                if (mTracker.isInHoldState()) {
                    actionUpHomeHold();
                } else {
                    actionUpHomeDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mTracker.isInHoldState()) {
                    actionMoveHomeDrag();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies the tracker's computed home-layer scale at full alpha. It skips this while the
     * tracker's home fade-in runs or after a home intent was started this gesture.
     */
    public void actionMoveHomeDrag() {
        FLLog.e(TAG, "actionMoveHomeDrag");
        float shortcutMenuLayerScale = mTracker.calculateShortcutMenuLayerScale();

        if (!mTracker.isHomeFadeInAnimRunning() && !mIsStartingToHome) {
            mTracker.changeAlphaScaleForFsGesture(1.0F, shortcutMenuLayerScale);
        }
    }

    /**
     * Moves the task view to the tracker's home-mode rect with damping 0.9, response 0.2 and no
     * reference index.
     */
    public void actionMoveHomeTaskHold() {
        Log.e(TAG, "actionMoveHomeTaskHold");
        // The field is protected and not final, so it is made again if it was cleared.
        if (mCurRect == null) {
            mCurRect = new RectF();
        }
        mCurRect.set(mTracker.getCurRectHomeMode());

        mTracker.updateTaskViewNew(mTracker.getInitParams()
                .setRectF(mCurRect)
                .setReferenceIndex(-1)
                .setDamping(0.9F)
                .setResponse(0.2F));
    }

    private void actionUpHomeDrag() {
        performHomeToHome();
    }

    private void actionUpHomeHold() {
        // Only up type 10 outside the safe area goes to recents; up type 10 inside it, and every
        // other up type such as 5, returns home.
        if (mTracker.getUpType() == 10) {
            if (mTracker.isSafeArea()) {
                performHomeToHome();
            } else {
                performHomeToRecents();
            }
        } else {
            performHomeToHome();
        }
    }

    /**
     * Returns to home in three parts. On the main thread it cancels the tracker's fades and passes
     * a flagged home intent to the launcher. It resets the blur and springs recents out. It then
     * animates the home layer from its current alpha and scale to 1 over 200 ms.
     */
    public void performHomeToHome() {
        FLLog.e(TAG, "performHomeToHome");

        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null) {
                mTracker.cancelHomeFadeInAnim();
                mTracker.cancelHomeFadeOutAnim();

                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.putExtra(IGNORE_BRING_TO_FRONT_FLAG, true);
                homeIntent.putExtra(FILTER_FLAG, true);
                mLauncher.onNewIntent(homeIntent);
            }
        });

        BlurUtils.resetBlurWhenUseCompleteRecentsBlur(mLauncher, true);
        startRecentsFadeOutAnim();

        if (mLauncher == null) {
            return;
        }

        View shortcutMenuLayer = mLauncher.getShortcutMenuLayer();
        // A missing shortcut menu layer counts as already at alpha 1 and scale 1, so the animator
        // changes nothing.
        float fromAlpha = shortcutMenuLayer == null ? 1.0F : shortcutMenuLayer.getAlpha();
        float fromScale = shortcutMenuLayer == null ? 1.0F : shortcutMenuLayer.getScaleX();

        // Read once before the animation, so the start and end listeners both act on the same
        // answer even if the state changes while it runs.
        final boolean isInOverviewState = mLauncher.isInState(LauncherState.OVERVIEW);

        final ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setInterpolator(mDecelerateInterpolator);
        animator.setDuration(200);
        animator.addUpdateListener(animator1 -> {
            final float newScale = animator1.getAnimatedFraction();
            // Straight-line blend on the decelerated fraction: from alpha 0.6 at fraction 0.5, the
            // result is 0.6 + 0.4 × 0.5 = 0.8, and scale works the same way.
            float alpha = fromAlpha + ((1.0F - fromAlpha) * newScale);
            float scale = fromScale + ((1.0F - fromScale) * newScale);
            if (!mIsStartingToHome) {
                mTracker.changeAlphaScaleForFsGesture(alpha, scale);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animator) {
                // When starting from overview, the tracker's reset flag, which isForceUseHomeMode
                // reads, and the container's exit flag bracket the animation; overview is left at
                // its end.
                if (isInOverviewState) {
                    mTracker.setIsHomeResetAnimating(true);
                    mLauncher.getRecentsContainer().setIsExitRecentsAnimating(true);
                }
            }

            public void onAnimationEnd(Animator animator) {
                if (isInOverviewState) {
                    mTracker.setIsHomeResetAnimating(false);
                    mLauncher.getStateManager().exitOverviewStateIfNeed(false, false);
                    mLauncher.getRecentsContainer().setIsExitRecentsAnimating(false);
                }
            }
        });

        // The animator starts on the main thread together with the blur view's move to its home
        // params.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            animator.start();
            RecentBlurViewElement.Companion.getInstance().animTo(RecentBlurParams.Companion.getHomeStateParams());
        });

        // The state is read on the calling thread right after the posted tasks are queued.
        if (mLauncher != null && mLauncher.isInState(LauncherState.NORMAL)) {
            mLauncher.performHomeToHomeTriggered();
        }
    }

    /**
     * True while performHomeToHome's animator runs from overview, through the tracker flag that
     * its listener sets and clears.
     */
    public boolean isForceUseHomeMode() {
        return mTracker != null && mTracker.getIsHomeResetAnimating();
    }

    public void startRecentsFadeOutAnim() {
        Log.e(TAG, "startRecentsFadeOutAnim");
        if (mIsShowRecents) {
            SpringAnimationUtils.getInstance().startToHomeAnim(FlipApplication.getLauncher().getRecentsView(), null);
        }
    }

    public void performHomeToRecents() {
        Log.e(TAG, "performHomeToRecents mReLoadTaskFinished = " + mReLoadTaskFinished);
        // If the task stack has already laid out, the zoom event goes out now; if not, the pending
        // flag makes the layout listener post it later.
        if (mReLoadTaskFinished) {
            AsyncTaskExecutorHelper.getEventBus().post(new FsGestureEnterRecentsZoomEvent());
        } else {
            mPendingResetTaskView = true;
        }

        ShortcutMenuLayerElement.Companion.getInstance().animTo(ShortcutMenuLayerParams.Companion.getRecentStateParams());

        if (mLauncher != null && mLauncher.getRootView() != null) {
            HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(mLauncher.getRootView());
        }
    }

    /**
     * Attaches only when the tracker reports recents loaded; without the listener,
     * mReLoadTaskFinished stays false and a release into recents only sets the pending flag.
     */
    private void addHomeModeLayoutListener() {
        if (mTracker.isRecentsLoaded()) {
            mLauncher.getRecentsView().getTaskStackView().getViewTreeObserver().addOnGlobalLayoutListener(mHomeModeTaskStackViewLayoutListener);
        }
    }

    private void removeHomeModeLayoutListener() {
        if (mTracker.isRecentsLoaded()) {
            mLauncher.getRecentsView().getTaskStackView().getViewTreeObserver().removeOnGlobalLayoutListener(mHomeModeTaskStackViewLayoutListener);
        }
    }

    /**
     * One-shot listener: on its first layout pass it marks the tasks ready, removes itself, and
     * posts the zoom event if the release came first.
     */
    ViewTreeObserver.OnGlobalLayoutListener mHomeModeTaskStackViewLayoutListener = () -> {
        mReLoadTaskFinished = true;
        removeHomeModeLayoutListener();
        if (mPendingResetTaskView) {
            AsyncTaskExecutorHelper.getEventBus().post(new FsGestureEnterRecentsZoomEvent());
        }
    };

    @Override
    public boolean isSupportChangeToHoldState() {
        return true;
    }
}
