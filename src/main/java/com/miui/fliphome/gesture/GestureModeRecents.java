/*
 * Handles the swipe-up gesture when it starts with recents shown. A drag move nudges the recents
 * view with a spring; entering hold springs recents toward home and posts an enter-hold event, and
 * sliding back reverses both. On release, up type 5, and also type 10 from hold, leaves overview
 * for home; any other type springs recents back. View work is posted to the main-thread executor.
 */
package com.miui.fliphome.gesture;

import android.util.Log;
import android.view.MotionEvent;

import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.LauncherState;
import com.miui.fliphome.common.HapticFeedbackCompat;
import com.miui.fliphome.gesture.service.TouchInteractionService;
import com.miui.fliphome.recents.messages.FsGestureEnterRecentsHoldStateEvent;
import com.miui.fliphome.recents.messages.FsGestureExitRecentsHoldStateEvent;
import com.miui.fliphome.recents.messages.FsGestureStartRecentsModeEvent;
import com.miui.fliphome.recents.util.SpringAnimationUtils;
import com.miui.fliphome.utils.AsyncTaskExecutorHelper;

public class GestureModeRecents extends GestureMode {
    private static final String TAG = "GestureModeRecents";

    public void updateGestureOperations() {
        if (FlipApplication.getInstance().getBaseGestureImpl() != null) {
            this.addGestureOperation(GestureOperationHelper.BOTTOM_1_UP);
        }
    }

    /**
     * Only a tail-catcher hold counts here, unlike home mode, which also accepts a slide to the
     * right.
     */
    @Override
    public boolean isToHoldState() {
        return mTracker.isTailCatcherHold();
    }

    @Override
    public boolean isResetToDragState() {
        return mTracker.isSlideBack();
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        Log.d(TAG, "onTouchEvent     event.getActionMasked()=" + event.getActionMasked());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                if (mTracker.isInHoldState()) {
                    actionUpHold();
                } else {
                    actionUpDrag();
                }
                // Runs after either release path; the hook is empty in this class and exists for
                // subclasses.
                resetSplitRatioBeforeHold();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mTracker.isInHoldState()) {
                    actionMoveRecentsDrag();
                }
                break;
            default:
                break;
        }

    }

    /**
     * From hold, up types 5 and 10 go home; any other type resets and replays the exit-hold step.
     */
    private void actionUpHold() {
        int upType = mTracker.getUpType();
        switch (upType) {
            case 5:
            case 10:
                performRecentsToHome();
                break;
            default:
                performRecentsRest(true);
                break;
        }
    }

    private void actionUpDrag() {
        // From drag, only up type 5 goes home.
        if (mTracker.getUpType() == 5) {
            performRecentsToHome();
        } else {
            performRecentsRest(false);
        }
    }

    @Override
    public void onStartGesture() {
        super.onStartGesture();
        AsyncTaskExecutorHelper.getEventBus().post(new FsGestureStartRecentsModeEvent());
        // Each gesture starts from a home-layer scale of 0.9 in the tracker.
        mTracker.setCurShortcutMenuLayerScale(0.9F);
    }

    @Override
    public void onChangeToHoldState() {
        super.onChangeToHoldState();
        Log.e(TAG, "onChangeToHoldState");
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            // The false argument selects the spring toward home, so recents move away while held;
            // onResetToDragState passes true to bring them back.
            startRecentsStateRecentsAnim(false);
            AsyncTaskExecutorHelper.getEventBus().post(new FsGestureEnterRecentsHoldStateEvent());
        });
    }

    @Override
    public void onResetToDragState() {
        super.onResetToDragState();
        Log.e(TAG, "exitRecentsHoldState");
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            startRecentsStateRecentsAnim(true);
            AsyncTaskExecutorHelper.getEventBus().post(new FsGestureExitRecentsHoldStateEvent());
        });
    }

    /**
     * Posts one spring update to the main thread per move event, skipped when the recents view is
     * missing.
     */
    public void actionMoveRecentsDrag() {
        Log.e(TAG, "actionMoveRecentsDrag");
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null && mLauncher.getRecentsView() != null) {
                SpringAnimationUtils.getInstance().startFsRecentsMoveAnim(mLauncher.getRecentsView());
            }
        });
    }

    /**
     * On the main thread it restores the home layer if the launcher is in NORMAL state, then exits
     * overview; the haptic runs at once on the calling thread.
     */
    public void performRecentsToHome() {
        Log.e(TAG, "performRecentsToHome");
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null) {
                setLauncherScaleAndAlphaIfInNormalState();
                mLauncher.getStateManager().exitOverviewStateIfNeed(true, false);
            }
        });

        if (mLauncher != null && mLauncher.getRootView() != null) {
            HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(mLauncher.getRootView());
        }
    }

    /**
     * Runs only in NORMAL state; the tracker's fade-in is cancelled first so it cannot override
     * the full alpha and scale of 1.
     */
    protected void setLauncherScaleAndAlphaIfInNormalState() {
        if (mLauncher != null && mLauncher.isInState(LauncherState.NORMAL)) {
            mTracker.cancelHomeFadeInAnim();
            mTracker.changeAlphaScaleForFsGesture(1.0F, 1.0F);
        }
    }

    /**
     * Skipped entirely when the recents view is missing. When released from hold, it calls
     * onResetToDragState first, which posts its own main-thread task with the exit-hold event.
     */
    public void performRecentsRest(boolean isFromHoldState) {
        Log.e(TAG, "performRecentsRest");
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null && mLauncher.getRecentsView() != null) {
                if (isFromHoldState) {
                    onResetToDragState();
                }
                SpringAnimationUtils.getInstance().startFsRecentsResetAnim(mLauncher.getRecentsView());
                setLauncherScaleAndAlphaIfInNormalState();
            }
        });
    }

    protected void resetSplitRatioBeforeHold() {}

    /**
     * True starts the tracker's home fade-in over 250 ms; false starts its fade-out.
     */
    public void startRecentsStateHomeAnim(boolean start) {
        Log.e(TAG, "startRecentsStateHomeAnim: show=" + start);
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (start) {
                mTracker.startHomeFadeInAnim(250);
            } else {
                mTracker.startHomeFadeOutAnim();
            }
        });
    }

    /**
     * True springs toward recents, and false springs toward home.
     */
    public void startRecentsStateRecentsAnim(boolean start) {
        Log.e(TAG, "startRecentsStateRecentsAnim: show=" + start);
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null && mLauncher.getRecentsView() != null) {
                if (start) {
                    SpringAnimationUtils.getInstance().startToRecentsAnim(mLauncher.getRecentsView(), null);
                } else {
                    SpringAnimationUtils.getInstance().startToHomeAnim(mLauncher.getRecentsView(), null);
                }
            }
        });
    }

    @Override
    public boolean isSupportChangeToHoldState() {
        return true;
    }
}
