/*
 * Drives the unlock ("user present") animation for the launcher fragment as a small state machine.
 * It is fed by fragment lifecycle calls, screen-off, user-present, touch, configuration and fold
 * events. A pause moves IDLE to PAUSE_WAIT, which falls back to IDLE after 600 ms unless a stop
 * with the screen locked or off, or a screen-off, comes first and moves it to PREPARE by preparing
 * the views. A later resume or user-present then plays or resets the animation and returns to
 * IDLE. Each prepare, show, reset and cancel goes both to the UserPresentAnimationCompat instance
 * and to each registered callback.
 */
package com.miui.fliphome.animator;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.lifecycle.Lifecycle;

import com.miui.FlipLauncherFragment;
import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.presenter.AbstractSystemEventPresenter;
import com.miui.fliphome.presenter.ISystemEventPresenter;
import com.miui.fliphome.utils.BoostRtHelper;
import com.miui.fliphome.utils.CPUBooster;
import com.miui.fliphome.utils.LooperExecutor;
import com.miui.fliphome.utils.MiuiSettingsUtils;
import com.miui.fliphome.utils.UiThreadHelper;
import com.miui.fliphome.utils.Utilities;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class UnlockAnimationStateMachine implements ViewTreeObserver.OnPreDrawListener{
    public static final String TAG = "UnlockAnimationStateMachine";
    private FlipLauncherFragment mFlipLauncherFragment;
    private UserPresentAnimationCompat mUserPresentAnimation;
    /**
     * Current step of the machine; written only through setState, so every change is logged.
     */
    private STATE mState = STATE.IDLE;
    private LooperExecutor mLooperExecutor;
    /**
     * Mirrors the system animation setting, refreshed by mSystemAnimationObserver; when false,
     * setPrepare never reaches PREPARE and showAnimation resets instead of playing.
     */
    private boolean mShowUserPresentAnimation = true;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Delay in milliseconds for mResetIdleStateRunnable, so a pause not followed within 600 ms by
     * a locked stop or a screen-off drops back to IDLE.
     */
    private static final long RESET_IDLE_STATE_TIME = 600;
    /**
     * Display rotation captured in setPrepare; it is only logged in showAnimation next to the
     * current rotation.
     */
    private int mRotation;
    private boolean mIsFolded = true;
    /**
     * Starts true, so onResume, onPause, onStop and onScreenOff do nothing until onUserPresent
     * clears it; an unfold sets it again.
     */
    private boolean mPreUnFolded = true;
    /**
     * True between a touch down and its up or cancel; while set, showAnimation resets a prepared
     * animation instead of playing it.
     */
    private boolean mInTouchState;

    /**
     * Insertion-ordered set, so callbacks are notified in the order added and adding one twice has
     * no effect.
     */
    private Set<IUnLockAnimationCallback> mUnLockAnimationCallbacks = new LinkedHashSet<>();

    public void addUnLockAnimationCallback(IUnLockAnimationCallback callback) {
        mUnLockAnimationCallbacks.add(callback);
    }

    public void removeUnLockAnimationCallback(IUnLockAnimationCallback callback) {
        mUnLockAnimationCallbacks.remove(callback);
    }

    /**
     * Returns false when no animation has been created yet, otherwise true only if the view had a
     * property restored.
     */
    public boolean checkResetView(View view){
        return mUserPresentAnimation != null ? mUserPresentAnimation.checkResetView(view) : false;
    }

    /**
     * Registers the settings observer, which also reads the current setting, and the fold listener
     * at once; onDestory undoes both.
     */
    public UnlockAnimationStateMachine(FlipLauncherFragment flipLauncherFragment) {
        mFlipLauncherFragment = flipLauncherFragment;
        mLooperExecutor = new LooperExecutor(UiThreadHelper.getBackgroundLooper());
        registerContentObservers();
        FlipApplication.getInstance().getBroadcastManager().addSystemEventPresenter(mSystemEventPresenter);
    }

    /**
     * Creates the animation lazily on the first handled resume; a resume in PREPARE plays it, and
     * one in PAUSE_WAIT goes straight back to IDLE.
     */
    public void onResume() {
        if (mPreUnFolded) {
            FLLog.d(TAG, "onResume PreUnfolded : "+ mState);
            return;
        }
        mPreUnFolded = false;
        FLLog.d(TAG, "onResume = " + mState);
        // Cancelled before the state checks so a timer from onPause cannot later overwrite a newer
        // state.
        mHandler.removeCallbacks(mResetIdleStateRunnable);
        if (mUserPresentAnimation == null) {
            mUserPresentAnimation = UserPresentAnimationCompat.createAnimation(mFlipLauncherFragment);
        }
        if (mState == STATE.PREPARE) {
            showAnimation("onResume");
        } else if (mState == STATE.PAUSE_WAIT) {
            setState(STATE.IDLE);
        }
    }

    /**
     * Only IDLE moves to PAUSE_WAIT. Example: a pause at t=0 posts the reset for t=600 ms; a
     * screen-off at t=200 ms then finds PAUSE_WAIT in setPrepare and removes the reset.
     */
    public void onPause() {
        if (mPreUnFolded) {
            FLLog.d(TAG, "onPause PreUnfolded : "+ mState);
            return;
        }
        FLLog.d(TAG, "onPause = " + mState);
        if (mState == STATE.IDLE) {
            setState(STATE.PAUSE_WAIT);
            // Removing first keeps a single pending reset when pauses repeat.
            mHandler.removeCallbacks(mResetIdleStateRunnable);
            mHandler.postDelayed(mResetIdleStateRunnable, RESET_IDLE_STATE_TIME);
        }
    }

    public void onStop() {
        if (mPreUnFolded) {
            FLLog.d(TAG, "onStop PreUnfolded : "+ mState);
            return;
        }
        // A stop prepares only when the screen is off or locked; an ordinary stop leaves
        // PAUSE_WAIT to time out.
        boolean isScreenLock = checkLockScreenOrScreenOff();
        FLLog.d(TAG, "onStop = " + mState + ", isScreenLockOrOff = " + isScreenLock);
        if (isScreenLock) {
            FLLog.d(TAG, "setPrepare onstop");
            setPrepare();
        }
    }

    /**
     * Clears callbacks and the timer before entering DESTORY_WAIT, which also makes the settings
     * observer ignore late changes.
     */
    public void onDestory() {
        FLLog.d(TAG, "onDestory = " + mState);
        mUnLockAnimationCallbacks.clear();
        mHandler.removeCallbacks(mResetIdleStateRunnable);
        setState(STATE.DESTORY_WAIT);
        unregisterContentObserver();
        FlipApplication.getInstance().getBroadcastManager().removeSystemEventPresenter(mSystemEventPresenter);
        BoostRtHelper.getInstance().recycle();
    }

    /**
     * Only a prepared animation is re-laid out: views are reset (state goes to IDLE), then
     * LAYOUT_WAIT waits for the next pre-draw to prepare and play again with the new layout.
     */
    public void onConfigurationChanged() {
        FLLog.v(TAG, " onConfigurationChanged = " + mState);
        if (mState != STATE.PREPARE) {
            return;
        }
        resetAnimByState();
        mFlipLauncherFragment.getRootView().getViewTreeObserver().addOnPreDrawListener(this);
        setState(STATE.LAYOUT_WAIT);
    }

    /**
     * One-shot listener that removes itself on every call. In LAYOUT_WAIT it forces PAUSE_WAIT so
     * setPrepare passes its guard, then plays at once; returning false cancels this draw pass.
     */
    @Override
    public boolean onPreDraw() {
        FLLog.v(TAG, " onPreDraw = " + mState);
        mFlipLauncherFragment.getRootView().getViewTreeObserver().removeOnPreDrawListener(this);
        if (mState != STATE.LAYOUT_WAIT) {
            return true;
        }
        setState(STATE.PAUSE_WAIT);
        setPrepare();
        showAnimation("onPreDraw");
        return false;
    }

    public void onScreenOff() {
        FLLog.i(TAG, "onScreenOff : " + Thread.currentThread());
        if (mPreUnFolded) {
            FLLog.d(TAG, "onScreenOff PreUnfolded:" + mState);
            return;
        }
        FLLog.d(TAG, "onScreenOff:" + mState);
        setPrepare();
    }

    /**
     * Clears the fold suppression first so later lifecycle calls are handled; it plays only if the
     * state allows it.
     */
    public void onUserPresent() {
        FLLog.d(TAG, "onUserPresent:" + mState);
        mPreUnFolded = false;
        showAnimation("onUserPresent");
    }

    public void onAppDataUpdated() {
        resetAnimByState();
    }

    /**
     * A touch down resets any prepared or running animation; the flag stays set until up or
     * cancel, so a user-present during the touch does not play.
     */
    public void onTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            FLLog.d(TAG, "onTouch down :" + mState);
            mInTouchState = true;
            resetAnimByState();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            FLLog.d(TAG, "onTouch upcancel :" + mState);
            mInTouchState = false;
        }
    }

    // Queries the lock/screen state on the background looper, giving up after 50 ms.
    private boolean checkLockScreenOrScreenOff() {
        // The check runs on the background looper while the caller waits; a timeout, interruption
        // or thrown check ends in the catch and yields false, so onStop then skips preparing.
        FutureTask<Boolean> task = new FutureTask<>(this::isLockScreen);
        mLooperExecutor.execute(task);
        try {
            return task.get(50, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            FLLog.d(TAG, "checkLockScreenOrScreenOff", e);
        }
        return false;
    }

    /**
     * True when any one of three signals holds: screen not on, keyguard locked, or display state
     * reported as off.
     */
    private boolean isLockScreen() {
        return !Utilities.isScreenOn(mFlipLauncherFragment.getContext()) ||
                Utilities.isKeyguardLocked(mFlipLauncherFragment.getContext()) ||
                (Utilities.getDisplayState(mFlipLauncherFragment.getContext()) == Display.STATE_OFF);
    }

    /**
     * Two cases, both ending in IDLE: a prepared but unplayed animation is reset, and a running
     * one is cancelled. With no animation, or IDLE and nothing showing, nothing changes.
     */
    private void resetAnimByState() {
        if (mState == STATE.PREPARE && mUserPresentAnimation != null) {
            FLLog.d(TAG, "resetAnimByState prepare reset :" + mState);
            mUserPresentAnimation.resetAnimation();
            mUnLockAnimationCallbacks.forEach(callback -> callback.resetAnimation());
            setState(STATE.IDLE);
        } else if (mUserPresentAnimation != null && mUserPresentAnimation.isShowingAnimation()) {
            FLLog.d(TAG, "resetAnimByState running cancel :" + mState);
            mUserPresentAnimation.cancelAnimation();
            mUnLockAnimationCallbacks.forEach(callback -> callback.cancelAnimation());
            setState(STATE.IDLE);
        }
    }

    /**
     * Only PAUSE_WAIT can become PREPARE, and only if the animation exists and is allowed.
     * Otherwise the idle timer is still removed and the state stays PAUSE_WAIT until a later
     * onResume returns it to IDLE.
     */
    private void setPrepare() {
        FLLog.d(TAG, "setPrepare = " + mState);
        if (mState != STATE.PAUSE_WAIT) {
            return;
        }
        mHandler.removeCallbacks(mResetIdleStateRunnable);
        mRotation = mFlipLauncherFragment.getActivity().getDisplay().getRotation();
        FLLog.d(TAG, "setPrepare mRotation = " + mRotation);
        if (shouldShowUserPresentAnimation()) {
            if (mUserPresentAnimation != null) {
                mUserPresentAnimation.prepareAnimation();
                mUnLockAnimationCallbacks.forEach(callback -> callback.prepareAnimation());
                setState(STATE.PREPARE);
            }
        }
    }

    /**
     * Plays only from PREPARE or RESUME_WAIT with no touch in progress and the launcher at least
     * STARTED; otherwise a prepared animation is reset so the views show normally. Other states
     * only lose the idle timer.
     */
    private void showAnimation(String triggerEvent) {
        FLLog.d(TAG, "showAnimation " + triggerEvent + " with state = " + mState + " with touchState = " + mInTouchState + " with rotation " + mRotation + " - " + mFlipLauncherFragment.getActivity().getDisplay().getRotation());
        mHandler.removeCallbacks(mResetIdleStateRunnable);
        if ((mState == STATE.PREPARE || mState == STATE.RESUME_WAIT)
                && mUserPresentAnimation != null && !mInTouchState) {
            FlipLauncher launcher = FlipApplication.getLauncher();
            // A null launcher counts as not started.
            boolean isFlipLauncherResumed = launcher != null && launcher.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
            if (shouldShowUserPresentAnimation() && isFlipLauncherResumed) {
                bootCPUAndUIRenderThread();
                mUserPresentAnimation.showAnimation();
                mUnLockAnimationCallbacks.forEach(callback -> callback.showAnimation());
            } else {

                mUserPresentAnimation.resetAnimation();
                mUnLockAnimationCallbacks.forEach(callback -> callback.resetAnimation());
            }
            FLLog.d(TAG, "showAnimation show process");
            setState(STATE.IDLE);
        } else if (mState == STATE.PREPARE && mUserPresentAnimation != null) {

            mUserPresentAnimation.resetAnimation();
            mUnLockAnimationCallbacks.forEach(callback -> callback.resetAnimation());
            FLLog.d(TAG, "showAnimation reset process");
            setState(STATE.IDLE);

        }
    }

    /**
     * Passes 1500 to both the CPU and the main/render thread boosters around the animation start;
     * the thread helper is recycled in onDestory.
     */
    private void bootCPUAndUIRenderThread() {
        CPUBooster.getInstance().boostCpuToMax(1500);
        BoostRtHelper.getInstance().boostMainThreadAndRenderThread(1500, mFlipLauncherFragment.getGroupView(), 5);
    }

    /**
     * Posted by onPause and removed by onResume, onDestory, setPrepare and showAnimation.
     */
    private Runnable mResetIdleStateRunnable = () -> {
        FLLog.d(TAG, "mResetIdleStateRunnable");
        setState(STATE.IDLE);
    };

    private void setState(STATE state) {
        mState = state;
        FLLog.d(TAG, "setState:" + state);
    }

    enum STATE {
        IDLE, PREPARE, PAUSE_WAIT, RESUME_WAIT, DESTORY_WAIT, LAYOUT_WAIT
    }

    /**
     * Multi-window mode also disables the animation; it is checked on each call, not cached.
     */
    private boolean shouldShowUserPresentAnimation() {
        return mShowUserPresentAnimation && !mFlipLauncherFragment.getActivity().isInMultiWindowMode();
    }

    /**
     * Delivers on the looper of the thread that constructs this class and ignores changes once
     * destroyed.
     */
    private final ContentObserver mSystemAnimationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (mState == STATE.DESTORY_WAIT) {
                return;
            }
            mShowUserPresentAnimation = MiuiSettingsUtils.isSystemAnimationOpen(FlipApplication.getInstance(), true);
        }
    };

    private void registerContentObservers() {
        FlipApplication.getInstance().getContentResolver().registerContentObserver(MiuiSettingsUtils.getSystemAnimationObserverUri(),
                false,
                mSystemAnimationObserver);
        // Called directly so mShowUserPresentAnimation holds the current setting before any change
        // is reported.
        mSystemAnimationObserver.onChange(false);
    }

    private void unregisterContentObserver() {
        FlipApplication.getInstance().getContentResolver().unregisterContentObserver(mSystemAnimationObserver);
    }

    /**
     * An unfold suppresses lifecycle handling through mPreUnFolded until the next user-present and
     * resets any prepared or running animation; a fold only records mIsFolded.
     */
    private final ISystemEventPresenter mSystemEventPresenter = new AbstractSystemEventPresenter() {
        @Override
        public void onDisplayFoldChanged(boolean isFolded) {
            FLLog.i(TAG, "onDisplayFoldChanged folded:" + isFolded);
            mIsFolded = isFolded;
            if (!mIsFolded) {
                mPreUnFolded = true;
                resetAnimByState();
            }
        }
    };

}
