/*
 * Cover-screen home activity. onCreate sets up the app config and device level, builds the state
 * manager, registers the launcher with the application and builds the transition manager. It then
 * inflates the layout, adds the home fragment and starts listening for power-save changes. Other
 * code defers work to the next resume or pause through one-shot callback lists. State changes
 * arrive through onStateSetStart, which blurs on entering or leaving overview. Most getters
 * delegate to the home fragment, the recents container or the transition manager.
 */
package com.miui.fliphome;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;

import com.miui.FlipLauncherFragment;
import com.miui.fliphome.common.DeviceLevelUtils;
import com.miui.fliphome.gesture.BaseGestureImpl;
import com.miui.fliphome.gesture.LauncherAppTransitionManager;
import com.miui.fliphome.recents.util.RotationHelper;
import com.miui.fliphome.recents.views.RecentsContainer;
import com.miui.fliphome.recents.views.RecentsView;
import com.miui.fliphome.utils.BlurUtils;
import com.miui.fliphome.utils.SystemUiController;
import com.miui.fliphome.view.BlurView;
import com.miui.superpower.ui.SuperPowerLauncherFragment;
import com.miui.superpower.util.SuperPowerManager;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * The HOME activity of the cover screen. It hosts the home grid fragment and the recents container,
 * owns the launcher state manager and the app transition manager, and hands the gesture code the
 * launcher through FlipApplication.
 */
public class FlipLauncher extends BaseActivity {

    /** Recents runs in its own window (RecentsWindowFrameLayout) rather than in the launcher. */
    public static boolean IS_RECENTS_WINDOW = false;

    /**
     * Registered through addOnResumeCallback, a callback runs at most once, at the next onResume,
     * and is then dropped.
     */
    public interface OnResumeCallback {
        void onLauncherResume();
    }

    private LauncherStateManager mStateManager;
    private LauncherAppTransitionManager mAppTransitionManager;
    private FlipLauncherFragment mFragment;
    private View mRootView;
    private RecentsContainer mRecentsContainer;
    private BlurView mBlurView;
    private RotationHelper mRotationHelper;
    private SystemUiController mSystemUiController;
    /**
     * The previous state seen by onStateSetStart, used to detect entering and leaving overview. It
     * starts at NORMAL, so a first NORMAL call triggers no blur.
     */
    private LauncherState mLastState = LauncherState.NORMAL;
    /**
     * Both lists are one-shot: onResume and onPause empty them before running the callbacks.
     */
    private final ArrayList<OnResumeCallback> mOnResumeCallbacks = new ArrayList<>();
    private final ArrayList<Runnable> mOnPauseCallbacks = new ArrayList<>();
    private SuperPowerLauncherFragment mSuperPowerFragment;
    /**
     * States other than entered and quit are ignored.
     */
    private final SuperPowerManager.SuperPowerChangeListener mSuperPowerListener = state -> {
        if (state == SuperPowerManager.SUPER_POWER_MODE_ENTERED) {
            showSuperPowerGrid(true);
        } else if (state == SuperPowerManager.SUPER_POWER_QUITED) {
            showSuperPowerGrid(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLauncher runs before LauncherAppTransitionManager.newInstance, so the launcher is
        // already registered with the application when the transition manager is built.
        FlipApplication app = FlipApplication.getInstance();
        ApplicationConfig.init(this);
        DeviceLevelUtils.init(this);
        app.onFlipLauncherCreate();
        mStateManager = new LauncherStateManager(this);
        app.setLauncher(this);
        mAppTransitionManager = LauncherAppTransitionManager.newInstance(this);

        setContentView(R.layout.launcher);
        mRootView = findViewById(R.id.root_view);
        mRecentsContainer = findViewById(R.id.recents_container);
        mBlurView = findViewById(R.id.recents_container_blurView);
        mFragment = new FlipLauncherFragment();
        // commitNow runs the add before onCreate returns rather than on a later pass, so mFragment
        // is attached when touch dispatch and the delegating getters use it.
        getSupportFragmentManager().beginTransaction().add(R.id.launcher_container, mFragment).commitNow();

        mRotationHelper = new RotationHelper(this);
        mSystemUiController = new SystemUiController(getWindow());
        SuperPowerManager.getInstance().registerSuperPowerListener(mSuperPowerListener);
    }

    /** In super power-save mode the grid of the allowed apps takes the home grid's place. */
    private void showSuperPowerGrid(boolean show) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The null check on mSuperPowerFragment makes a repeated enter or quit event add or remove
        // nothing. The home fragment is hidden, not removed, so it keeps its state.
        if (show && mSuperPowerFragment == null) {
            mSuperPowerFragment = new SuperPowerLauncherFragment();
            transaction.hide(mFragment).add(R.id.launcher_container, mSuperPowerFragment);
        } else if (!show && mSuperPowerFragment != null) {
            transaction.remove(mSuperPowerFragment).show(mFragment);
            mSuperPowerFragment = null;
        }
        // commitAllowingStateLoss lets the swap commit even if the listener fires after the
        // activity's state was saved. When nothing changed, an empty transaction is committed.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is copied and cleared before the loop, so a callback can register itself again
        // for the next resume without running twice now or breaking the iteration.
        ArrayList<OnResumeCallback> callbacks = new ArrayList<>(mOnResumeCallbacks);
        mOnResumeCallbacks.clear();
        for (OnResumeCallback callback : callbacks) {
            callback.onLauncherResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Copy-then-clear for the same reason as in onResume: a callback added while these run
        // waits for the next pause.
        ArrayList<Runnable> callbacks = new ArrayList<>(mOnPauseCallbacks);
        mOnPauseCallbacks.clear();
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A HOME intent while recents shows returns to the grid.
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            mStateManager.exitOverviewStateIfNeed(hasBeenResumed(), true);
        }
    }

    @Override
    public void onBackPressed() {
        // Outside overview, back is swallowed; super.onBackPressed is never called, so the home
        // activity is not finished.
        if (isInState(LauncherState.OVERVIEW) && mRecentsContainer != null) {
            mRecentsContainer.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The fragment sees every touch before normal view dispatch, and its return value is
        // ignored.
        mFragment.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        if (mRecentsContainer != null) {
            mRecentsContainer.onMultiWindowModeChanged(isInMultiWindowMode);
        }
        // Called with true on both entering and leaving multi-window mode.
        BlurUtils.fastBlurWhenEnterMultiWindowMode(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SuperPowerManager.getInstance().unregisterStateListener(mSuperPowerListener);
        mAppTransitionManager.release();
    }

    public LauncherStateManager getStateManager() {
        return mStateManager;
    }

    public boolean isInState(LauncherState state) {
        return mStateManager.getState() == state;
    }

    public boolean isVisible() {
        return isStarted();
    }

    public void onStateSetStart(LauncherState state) {
        // Blur fires only on an edge. For example, NORMAL to OVERVIEW blurs in, OVERVIEW to
        // OVERVIEW does nothing, and OVERVIEW to NORMAL blurs out.
        if (state == LauncherState.OVERVIEW && mLastState != state) {
            BlurUtils.fastBlurWhenEnterRecents(this, LauncherState.OVERVIEW, true);
        } else if (mLastState == LauncherState.OVERVIEW && state != mLastState) {
            BlurUtils.fastBlurWhenExitRecents(this, LauncherState.OVERVIEW, true);
        }
        mLastState = state;
    }

    /** The back-gesture stub shows in recents and follows the top activity on home. */
    public void notifyBackGestureStatus() {
        // The gesture implementation may not be set yet; in that case the update is skipped.
        BaseGestureImpl gesture = FlipApplication.getInstance().getBaseGestureImpl();
        if (gesture != null) {
            gesture.updateFsgWindowStateForHome(isInState(LauncherState.OVERVIEW));
        }
    }

    public RecentsContainer getRecentsContainer() {
        return mRecentsContainer;
    }

    public RecentsView getRecentsView() {
        // Null when the layout has no recents container.
        return mRecentsContainer == null ? null : mRecentsContainer.getRecentsView();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getOverviewPanel() {
        return (T) getRecentsView();
    }

    public BlurView getBlurView() {
        return mBlurView;
    }

    public RotationHelper getRotationHelper() {
        return mRotationHelper;
    }

    public int getCurrentDisplayRotation() {
        return getDisplay().getRotation();
    }

    public View getShortcutMenuLayer() {
        return mFragment.getShortcutMenuLayer();
    }

    public void changeShortcutMenuLayerAlphaScale(float alpha, float scale, int pivotX, int pivotY, boolean show) {
        mFragment.changeShortcutMenuLayerAlphaScale(alpha, scale, pivotX, pivotY, show);
    }

    public void performHomeToHomeTriggered() {
        mFragment.performHomeToHomeTriggered();
    }

    public View getRootView() {
        return mRootView;
    }

    public Rect getRootViewRect() {
        int[] location = new int[2];
        mRootView.getLocationOnScreen(location);
        // Screen-space bounds of the root view. For example, location (0, 40) with size 500x600
        // gives Rect(0, 40, 500, 640). Before layout, the width and height are 0.
        return new Rect(location[0], location[1], location[0] + mRootView.getWidth(),
                location[1] + mRootView.getHeight());
    }

    public LauncherAppTransitionManager getAppTransitionManager() {
        return mAppTransitionManager;
    }

    public ActivityOptions getActivityLaunchOptions(View v, Rect rect) {
        return mAppTransitionManager.getActivityLaunchOptions(this, v, rect);
    }

    public boolean isTaskLaunchAnimRunning() {
        return mAppTransitionManager.isTaskLaunchAnimRunning();
    }

    public void addOnResumeCallback(OnResumeCallback callback) {
        mOnResumeCallbacks.add(callback);
    }

    public boolean removeOnResumeCallback(OnResumeCallback callback) {
        // Returns false when the callback was never added or has already run, since running
        // removes it.
        return mOnResumeCallbacks.remove(callback);
    }

    /** Runs once, at the next onPause. */
    public void addOnPauseCallback(Runnable callback) {
        mOnPauseCallbacks.add(callback);
    }

    public void showStatusBar(boolean animate) {
        getWindow().getInsetsController().show(WindowInsets.Type.statusBars());
    }

    public void showStatusBarDelay(boolean animate, long delay) {
        // Posted on the root view, so showStatusBar runs on the UI thread once the delay has
        // passed.
        mRootView.postDelayed(() -> showStatusBar(animate), delay);
    }

    public void setStatusBsetarFlag(boolean lightBg) {
        mSystemUiController.updateUiState(lightBg);
    }
}
