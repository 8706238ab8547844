/*
 * Shows a widget pager in an overlay window added through WindowManager while the device is
 * folded, and removes it when the device unfolds, the user is switched to the background, or the
 * foreground app is on a hide-list or declares no support. Foreground changes come from a process
 * listener on a binder thread, activity resumes come through a gesture consumer that queues a
 * property check on a helper handler, and fold and rotation events come through a system event
 * presenter. Each of these paths ends in refreshWindow on the main thread, which adds or removes
 * the view with scale and alpha animations. The LifecycleRegistry returned by getLifecycle follows
 * the window: ON_START when the window is added or the screen turns on, ON_STOP when it is removed
 * or the screen turns off, and ON_DESTROY in recycle. onInputMonitorEvent also passes touches that
 * start in the status-bar strip above the window to the pager.
 */
package com.miui.fliphome.widget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Handler;
import android.os.RemoteException;
import android.view.IFlipWindowStateListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.R;
import com.miui.fliphome.animator.IUnLockAnimationCallback;
import com.miui.fliphome.animator.UnlockAnimationStateMachine;
import com.miui.fliphome.presenter.AbstractSystemEventPresenter;
import com.miui.fliphome.presenter.ISystemEventPresenter;
import com.miui.fliphome.settings.AppSettingOutsideActivity;
import com.miui.fliphome.utils.DeviceConfig;
import com.miui.fliphome.utils.Executors;
import com.miui.fliphome.utils.ReflectUtils;
import com.miui.fliphome.utils.Utilities;
import com.miui.fliphome.widget.ui.FlipWidgetManager;
import com.miui.fliphome.widget.ui.WatchOverlayGroupView;
import com.miui.fliphome.widget.ui.WidgetPagerView;
import com.miui.superpower.ui.PowerWidgetView;
import com.miui.superpower.util.SuperPowerManager;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import miui.process.ForegroundInfo;
import miui.process.IForegroundInfoListener;
import miui.process.ProcessManager;

import miuix.animation.Folme;
import miuix.animation.IStateStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.base.AnimSpecialConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;

/**
 * Serves as its own LifecycleOwner, so observers of getLifecycle follow the overlay's attach and
 * screen state, not the state of an activity.
 */
public class WatchOverlayWindow implements LifecycleOwner {
    /**
     * Values given to onGestureState. Only GESTURE_START and GESTURE_END_HOME change behaviour,
     * and every fold change resets the state to GESTURE_UNDEFINED.
     */
    public static final int GESTURE_UNDEFINED = 1;
    public static final int GESTURE_START = 2;
    public static final int GESTURE_END_HOME = 3;
    private static final String TAG = "WatchOverlayWindow";
    /**
     * Packages in front of which the overlay is removed. The set is static, so every instance
     * shares it. The block below seeds it and modifyDismissApps edits it at runtime. For the
     * package in front, a cached per-app property check result takes precedence over this set.
     */
    private static final Set<String> PKG_DISMISS_WATCH = new HashSet<>();
    /**
     * Action codes that refreshWindow accepts. Any other value does nothing.
     */
    private static final int ACTION_ADD_WINDOW = 1;
    private static final int ACTION_REMOVE_WINDOW = 2;

    static {
        PKG_DISMISS_WATCH.add("com.android.camera");
        PKG_DISMISS_WATCH.add("com.android.provision");
        PKG_DISMISS_WATCH.add("com.xiaomi.aiasst.vision");
        PKG_DISMISS_WATCH.add("com.milink.service");
    }

    private final Context mContext;
    private final WatchOverlayGroupView mWatchOverlayGroupView;
    private final WidgetPagerView mPagerView;
    private final String mHomePackage;
    private final LifecycleRegistry mLifecycleRegistry;
    // 当前是否处于折叠状态
    private final AtomicBoolean mIsFolded = new AtomicBoolean(true);
    /**
     * The show state is the identity transform and the hide state shrinks to 0.95 and fades out.
     * The group view uses them in showHideWindow and the pager uses them in updateWidgetVisible.
     */
    private final AnimState mShowAnimState = new AnimState()
            .add(ViewProperty.SCALE_Y, 1f)
            .add(ViewProperty.SCALE_X, 1f)
            .add(ViewProperty.ALPHA, 1f);
    private final AnimState mHideAnimState = new AnimState()
            .add(ViewProperty.SCALE_Y, 0.95f)
            .add(ViewProperty.SCALE_X, 0.95f)
            .add(ViewProperty.ALPHA, 0f);
    /**
     * The alpha eases are chosen per call: show uses alphaShowEase and hide uses alphaHideEase.
     * Both directions use scaleEase for X and Y scale.
     */
    private final AnimSpecialConfig alphaHideEase = (AnimSpecialConfig) new AnimSpecialConfig().setEase(15, 150f);
    private final AnimSpecialConfig alphaShowEase = (AnimSpecialConfig) new AnimSpecialConfig().setEase(15, 250f);
    private final AnimSpecialConfig scaleEase = (AnimSpecialConfig) new AnimSpecialConfig().setEase(-2, 0.98f, 0.42f);
    /**
     * Shared by every animated show and hide of the window. showHideWindow clears its listeners
     * and resets its alpha ease on each call, so a listener from an earlier hide cannot fire on a
     * later animation.
     */
    private final AnimConfig mShowHideAnimConfig = new AnimConfig().setSpecial(ViewProperty.SCALE_X, scaleEase).setSpecial(ViewProperty.SCALE_Y, scaleEase);
    /**
     * Both binder stubs hold this window only through weak references, so the system services they
     * register with do not keep it alive.
     */
    private final IForegroundInfoListener.Stub mAppObserver = new WatchForegroundInfoListener(this);
    private final IFlipWindowStateListener mWindowStateListener = new WatchFlipWindowStateListener(this);
    private IBackgroundStatus mBackgroundStatus;
    /**
     * Cleared in recycle. refreshWindow returns early while it is null, so no add or remove can
     * happen after recycling.
     */
    private WindowManager mWindowManager;
    // 上一个resume的activity包名，用于判断从launcher进入app
    private String mLastActivityPackage = "com.miui.fliphome";
    /**
     * Written on the worker thread in onForegroundInfoChanged and read on the main thread, hence
     * volatile. It stays null until the first foreground report, and the fold handler skips
     * refreshWindow while it is null.
     */
    private volatile String mCurrentAppPackage;
    /**
     * True while the app in front should not show the overlay. It blocks ACTION_ADD_WINDOW, the
     * unlock reveal, and the gesture-end re-add.
     */
    private boolean mIsHideAppForeground;
    /**
     * Written by the rotation callback and read on the main thread by refreshWindow and by the
     * input-monitor check.
     */
    private volatile int mRotation;
    /**
     * True from the start of an animated removal until that animation completes or is cancelled.
     * During this time the view is still attached even though the removal has been requested.
     */
    private boolean mInHideAnimation;
    // 最近一次检测的其他app的activity是否支持表盘，未知时为null
    private Boolean mIsCurrentActivitySupport = null;
    // 最近一次检测过配置的其他app包名
    private String mLastOtherAppPackage = "";
    /**
     * Starts as true. While the launcher lifecycle is resumed, the resume observer ignores
     * activities from other packages.
     */
    private boolean mIsLauncherPaused = true;

    private Lifecycle mLauncherLifecycle;

    /**
     * Attached to the launcher lifecycle given to setLifecycleRegistry. Resume marks the desk as
     * showing, plays an unlock reveal left pending by a fold, and notifies the widget manager.
     */
    private final LifecycleObserver mLifecycleObserver = new DefaultLifecycleObserver() {

        @Override
        public void onPause(@NonNull LifecycleOwner owner) {
            mIsLauncherPaused = true;
            mWidgetManager.sendToMaml("launcherPause");
        }

        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            mIsLauncherPaused = false;
            mBackgroundStatus.onDeskChanged(true);
            checkUnlockAnimation();
            mWidgetManager.sendToMaml("launcherResume");
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
        }

        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
        }
    };
    /**
     * Set through setUnlockState. mUnLockCallback holds the most recent callback registered on it,
     * which is the one later removed.
     */
    private UnlockAnimationStateMachine mUnlockState;
    private IUnLockAnimationCallback mUnLockCallback;
    private int mOnGestureState = GESTURE_UNDEFINED;
    private boolean mIsUserBackground;
    /**
     * A rectangle at the right edge, as wide and tall as the overlay. It is computed once in the
     * constructor.
     */
    private RectF mR180WindowRegion;
    /**
     * Set when the device goes from unfolded to folded. checkUnlockAnimation consumes it once the
     * screen is on and the launcher resumes.
     */
    private boolean mIsFoldedChange = false;
    /**
     * When the user moves to the foreground, the window is re-added without animation. When the
     * user moves to the background, it is removed, and mIsUserBackground then blocks any add until
     * the next foreground broadcast.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FLLog.i(TAG, "onReceive: " + intent.getAction());
            if (Objects.equals(intent.getAction(), Intent.ACTION_USER_FOREGROUND)) {
                mIsUserBackground = false;
                refreshWindow(ACTION_ADD_WINDOW, false);
            } else if (Objects.equals(intent.getAction(), Intent.ACTION_USER_BACKGROUND)) {
                mIsUserBackground = true;
                refreshWindow(ACTION_REMOVE_WINDOW, false);
            }
        }
    };

    /**
     * Posted with a 600 ms delay when a non-home app comes to the front. The resume observer
     * cancels the pending copy and runs it at once, so the background status hears about the move
     * once and early.
     */
    private final Runnable mOnHomeToAppRunnable = () -> {
        if (mBackgroundStatus != null) {
            mBackgroundStatus.onHomeToApp();
        }
    };

    /**
     * On a fold change it resets the gesture state, records a pending unlock reveal, then on the
     * main thread adds the window when folded or removes it when unfolded. Example: unfolded to
     * folded sets mIsFoldedChange, then posts ACTION_ADD_WINDOW and a UI-mode refresh. The window
     * step is skipped until a foreground package is known.
     */
    private final ISystemEventPresenter mSystemEventPresenter = new AbstractSystemEventPresenter() {
        @Override
        public void onDisplayFoldChanged(boolean folded) {
            FLLog.i(TAG, "onDisplayFoldChanged folded:" + folded);
            mOnGestureState = GESTURE_UNDEFINED;
            boolean isFolded = mIsFolded.get();
            // 由展开变为折叠时，标记需要播放解锁动画
            if (!isFolded && folded) {
                // This pending flag is only acted on later, in checkUnlockAnimation.
                mIsFoldedChange = true;
            }
            mIsFolded.set(folded);
            Executors.MAIN_EXECUTOR.execute(() -> {
                if (mCurrentAppPackage != null) {
                    refreshWindow(mIsFolded.get() ? ACTION_ADD_WINDOW : ACTION_REMOVE_WINDOW, false);
                }
                if (mIsFolded.get()) {
                    mBackgroundStatus.onUiModeChanged();
                }
            });
        }

        @Override
        public void onRotationChanged(int rotation) {
            FLLog.i(TAG, "onRotationChanged: " + rotation);
            // Stored before the layout update is posted, so a refreshWindow that runs in the
            // meantime lays out for the new rotation.
            mRotation = rotation;
            mBackgroundStatus.onRotationChanged(rotation);
            Executors.MAIN_EXECUTOR.execute(() -> mWatchOverlayGroupView.updateLayoutByOrientation(rotation));
        }
    };
    private FlipWidgetManager mWidgetManager;
    private PowerWidgetView mSuperPowerWidgetView;
    private SuperPowerManager.SuperPowerChangeListener mSuperPowerListener;

    /**
     * Registers with several system sources. recycle undoes every registration made here, so the
     * two must stay paired.
     */
    public WatchOverlayWindow(@NonNull Context context) {
        mContext = context;
        mHomePackage = context.getPackageName();
        mLifecycleRegistry = new LifecycleRegistry(this);
        // Moves to CREATED at once. Later ON_START and ON_STOP events depend on whether the window
        // is attached and the screen is on.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        mWindowManager = (WindowManager) FlipApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        // Inflated with no parent. The regions computed below read this view's layout params, so
        // those params must already be set at this point.
        mWatchOverlayGroupView = (WatchOverlayGroupView) LayoutInflater.from(context).inflate(R.layout.wm_watch, null);
        mPagerView = mWatchOverlayGroupView.findViewById(R.id.pager);
        mWidgetManager = new FlipWidgetManager(context, mPagerView, this);
        mBackgroundStatus = mWidgetManager.getBgHelper();
        mWatchOverlayGroupView.setScreenStateListener(new WatchOverlayGroupView.IWindowStateListener() {
            @Override
            public void onScreenStateChanged(int screenState) {
                // 1: 亮屏, 0: 灭屏
                if (screenState == 1) {
                    mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
                } else if (screenState == 0) {
                    mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                }
            }

            @Override
            public void onUiModeChanged() {
                mBackgroundStatus.onUiModeChanged();
            }
        });
        mRotation = FlipApplication.getInstance().getBroadcastManager().getRotation();
        // Registered before the initial foreground query at the end, so a change reported while
        // that query runs is not missed.
        ProcessManager.registerForegroundInfoListener(mAppObserver);
        // The power widget takes the pager's place while super power-save mode is on.
        SuperPowerManager.getInstance().registerSuperPowerListener(mSuperPowerListener = state -> {
            if (state == SuperPowerManager.SUPER_POWER_MODE_ENTERED) {
                enterPowerMode();
            } else if (state == SuperPowerManager.SUPER_POWER_QUITED) {
                exitPowerMode();
            }
        });
        FlipApplication.getInstance().getBroadcastManager().addSystemEventPresenter(mSystemEventPresenter);
        registerWindowStateListener();
        FlipApplication.getInstance().getBaseGestureImpl().addResumeConsumer(mActivityResumeObserver);
        // Both rectangles sit at the right edge. Example: with a device width of 1000 and an
        // overlay width of 400, both span x from 600 to 1000. The second rectangle's height is the
        // status bar height, and it defines where onInputMonitorEvent claims touches.
        mR180WindowRegion = new RectF(DeviceConfig.INSTANCE.getDeviceWidth() - mWatchOverlayGroupView.getLayoutParams().width, 0,
                DeviceConfig.INSTANCE.getDeviceWidth(), mWatchOverlayGroupView.getLayoutParams().height);
        mStatusBarConflictRegion = new RectF(DeviceConfig.INSTANCE.getDeviceWidth() - mWatchOverlayGroupView.getLayoutParams().width, 0,
                DeviceConfig.INSTANCE.getDeviceWidth(), Utilities.getStatusBarHeight(context));
        FLLog.i(TAG, "init mStatusBarConflictRegion=" + mStatusBarConflictRegion + ",mR180WindowRegion=" + mR180WindowRegion);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_FOREGROUND);
        filter.addAction(Intent.ACTION_USER_BACKGROUND);
        context.registerReceiver(mReceiver, filter);
        // Fetches the current foreground app on the helper executor so the window's state is set
        // before the first listener callback arrives.
        Executors.UI_HELPER_EXECUTOR.execute(() -> onForegroundInfoChanged(ProcessManager.getForegroundInfo()));
    }

    /**
     * Moves the observer from the previous launcher lifecycle to the new one. Passing null only
     * detaches it. LifecycleRegistry delivers the missed events to a newly added observer, so
     * adding it to a lifecycle that is already resumed runs onResume immediately.
     */
    public void setLifecycleRegistry(@Nullable Lifecycle lifecycle) {
        if (mLauncherLifecycle != null) {
            mLauncherLifecycle.removeObserver(mLifecycleObserver);
        }
        mLauncherLifecycle = lifecycle;
        if (lifecycle == null) {
            return;
        }
        lifecycle.addObserver(mLifecycleObserver);
    }

    /**
     * When isRemove is true, the package leaves the hide-list and can show the overlay again. When
     * it is false, the package is added to the list. If the package is the one in front, the
     * window is updated at once with animation; otherwise the change takes effect at the next
     * foreground report.
     */
    public void modifyDismissApps(String packageName, boolean isRemove) {
        FLLog.i(TAG, "showWidget()  package: " + packageName + "  isShow: " + isRemove);
        if (isRemove) {
            PKG_DISMISS_WATCH.remove(packageName);
        } else {
            PKG_DISMISS_WATCH.add(packageName);
        }
        if (packageName.equals(mCurrentAppPackage)) {
            mIsHideAppForeground = !isRemove;
            refreshWindow(isRemove ? ACTION_ADD_WINDOW : ACTION_REMOVE_WINDOW, true);
        }
    }

    /**
     * Animates the pager, not the window. Hiding a pager that is not attached jumps straight to
     * the hidden state, since nothing would be drawn. A later onForegroundInfoChanged fades the
     * pager back in when its alpha is not 1.
     */
    public void updateWidgetVisible(boolean show) {
        FLLog.i(TAG, "updateWidgetVisible " + show);
        if (!show && !mPagerView.isAttachedToWindow()) {
            Folme.useAt(mPagerView).state().setTo(mHideAnimState);
            return;
        }
        AnimConfig animConfig = new AnimConfig()
                .setSpecial(ViewProperty.SCALE_X, scaleEase)
                .setSpecial(ViewProperty.SCALE_Y, scaleEase)
                .setSpecial(ViewProperty.ALPHA, show ? alphaShowEase : alphaHideEase);
        IStateStyle state = Folme.useAt(mPagerView).state();
        state.to(show ? mShowAnimState : mHideAnimState, animConfig);
    }

    /**
     * Must be called before any unlock reveal can play, because initAnimator registers the
     * callback that performs it.
     */
    public void setUnlockState(UnlockAnimationStateMachine unlockState) {
        mUnlockState = unlockState;
        initAnimator();
    }

    /**
     * Detaches only the callback stored last in mUnLockCallback.
     */
    public void removeUnlockState() {
        if (mUnlockState != null) {
            mUnlockState.removeUnLockAnimationCallback(mUnLockCallback);
        }
    }

    /**
     * Replaces every child of the group view with the power widget. The power widget is created
     * once and then reused on every later entry.
     */
    public void enterPowerMode() {
        mWatchOverlayGroupView.removeAllViews();
        if (mSuperPowerWidgetView == null) {
            mSuperPowerWidgetView = SuperPowerManager.getInstance().getPowerWidgetView(mContext);
        }
        mWatchOverlayGroupView.addView(mSuperPowerWidgetView);
        mWidgetManager.onSuperPowerChanged(true, mSuperPowerWidgetView);
    }

    /**
     * Puts the pager back as the only child and tells the widget manager that the power view is
     * gone.
     */
    public void exitPowerMode() {
        mWatchOverlayGroupView.removeAllViews();
        mWatchOverlayGroupView.addView(mPagerView);
        mWidgetManager.onSuperPowerChanged(false, null);
    }

    /**
     * Empties the group view but leaves the window attached.
     */
    public void hideWidget() {
        mWatchOverlayGroupView.removeAllViews();
    }

    /**
     * A repeated state is ignored. When the gesture ends at home, the window is re-added with
     * animation unless the app in front hides it. This pairs with onForegroundInfoChanged, which
     * clears the hide flag without re-adding the window while GESTURE_START is active.
     */
    public void onGestureState(int gestureState) {
        FLLog.i(TAG, "onGestureState old: " + mOnGestureState + " new: " + gestureState);
        if (mOnGestureState == gestureState) {
            return;
        }
        mOnGestureState = gestureState;
        if (mOnGestureState == GESTURE_END_HOME && !mIsHideAppForeground) {
            refreshWindow(ACTION_ADD_WINDOW, true);
        }
    }


    /**
     * With the screen off, the flag is kept until a later launcher resume finds the screen on. The
     * flag is consumed even when no callback is registered.
     */
    private void checkUnlockAnimation() {
        if (mIsFoldedChange && Utilities.isScreenOn(mContext)) {
            mIsFoldedChange = false;
            if (mUnLockCallback != null) {
                mUnLockCallback.showAnimation();
            }
        }
    }


    public void onLanguageChanged() {
        mWidgetManager.resetViews();
    }

    /**
     * The window is removed before mWindowManager is cleared, because refreshWindow returns early
     * once it is null. ON_DESTROY is sent only after that removal.
     */
    public void recycle() {
        ProcessManager.unregisterForegroundInfoListener(mAppObserver);
        SuperPowerManager.getInstance().unregisterStateListener(mSuperPowerListener);
        removeWindowStateListener();
        if (mUnlockState != null) {
            cancelUnlockAnimation();
            mUnlockState.removeUnLockAnimationCallback(mUnLockCallback);
        }
        FlipApplication.getInstance().getBroadcastManager().removeSystemEventPresenter(mSystemEventPresenter);
        mContext.unregisterReceiver(mReceiver);
        refreshWindow(ACTION_REMOVE_WINDOW, false);
        mWindowManager = null;
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        mBackgroundStatus.onRecycled();
        FlipApplication.getInstance().getBaseGestureImpl().removeResumeConsumer(mActivityResumeObserver);
        FLLog.i(TAG, "recycled");
    }

    /**
     * Runs on the binder or helper thread. The background status and widget manager are updated
     * here, and the window decision is made in a task posted to the main thread. A null report or
     * a null package is ignored and leaves the state unchanged.
     */
    @WorkerThread
    private void onForegroundInfoChanged(ForegroundInfo foregroundInfo) {
        if (foregroundInfo == null) {
            return;
        }
        String currentPackage = foregroundInfo.mForegroundPackageName;
        FLLog.i(TAG, "onForegroundInfoChanged: " + currentPackage);
        if (currentPackage == null) {
            return;
        }
        boolean isDk = mHomePackage.equals(currentPackage);
        mBackgroundStatus.onDeskChanged(isDk);
        if (!isDk) {
            // Any non-home package schedules the home-to-app notice. The resume observer can run
            // it earlier.
            Executors.MAIN_EXECUTOR.executeDelay(mOnHomeToAppRunnable, 600L);
        }
        mWidgetManager.onForegroundChanged(currentPackage);
        mCurrentAppPackage = currentPackage;
        Executors.MAIN_EXECUTOR.execute(() -> {
            FLLog.i(TAG, "foreground changed  currentPackage: " + currentPackage + " mOnGestureState: " + mOnGestureState + " mLastOtherAppPackage: " + mLastOtherAppPackage + " mIsCurrentActivitySupport: " + mIsCurrentActivitySupport);
            // 触发手势返回 home 的时候， 这里做一个处理
            if (mIsHideAppForeground && currentPackage.equals(mHomePackage)
                    && mOnGestureState == GESTURE_START) {
                // Home has come to the front during a gesture that started over a hidden app. Only
                // the flag is cleared here, and onGestureState re-adds the window when the gesture
                // ends at home.
                mIsHideAppForeground = false;
                return;
            }
            // Example: a package on the hide-list sets the flag and the window is removed. If the
            // same package was last checked and declared support, the next step clears the flag
            // again and the window is shown.
            mIsHideAppForeground = PKG_DISMISS_WATCH.contains(currentPackage);
            // 前台仍是最近检测过的app，且已知其是否支持表盘时，以检测结果为准
            if (currentPackage.equals(mLastOtherAppPackage) && mIsCurrentActivitySupport != null) {
                mIsHideAppForeground = !mIsCurrentActivitySupport;
            }
            refreshWindow(mIsHideAppForeground ? ACTION_REMOVE_WINDOW : ACTION_ADD_WINDOW, true);
            // A pager left faded by updateWidgetVisible(false) is faded back in when an app that
            // shows the overlay comes to the front.
            if (!mIsHideAppForeground && mPagerView.getAlpha() != 1f && !currentPackage.equals(mHomePackage)) {
                updateWidgetVisible(true);
            }
        });
    }

    // 只能在UI线程种调用
    private void refreshWindow(int action, boolean withAnimation) {
        if (mWindowManager == null) {
            return;
        }
        if (action == ACTION_ADD_WINDOW) {
            if (!mIsFolded.get() || mIsHideAppForeground || mIsUserBackground) {
                return;
            }
            if (mWatchOverlayGroupView.getParent() != null) {
                FLLog.i(TAG, "refreshWindow mInHideAnimation: " + mInHideAnimation + " alpha: " + mWatchOverlayGroupView.getAlpha());
                if (mInHideAnimation) {
                    Folme.useAt(mWatchOverlayGroupView).state().setTo(mShowAnimState);
                    mInHideAnimation = false;
                    // ON_STOP is sent when the removal starts, so reviving the view must restart
                    // the lifecycle.
                    mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
                }
                return;
            }
            FLLog.i(TAG, "refreshWindow rotation: " + mRotation);
            mWatchOverlayGroupView.updateLayoutByOrientation(mRotation);
            FLLog.i(TAG, "add view");
            showHideWindow(true, withAnimation);
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            // With the screen off, ON_STOP is sent after a posted recheck, so the lifecycle does
            // not stay started behind a dark screen.
            if (!Utilities.isScreenOn(mContext)) {
                mWatchOverlayGroupView.post(() -> {
                    if (!Utilities.isScreenOn(mContext)) {
                        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    }
                });
            }
        } else if (action == ACTION_REMOVE_WINDOW) {
            if (mWatchOverlayGroupView.getParent() == null) {
                return;
            }
            // Closes a touch stream that onInputMonitorEvent was feeding the pager, so the pager
            // does not stay in the middle of a gesture after the window is gone.
            if (mWidgetViewOnGesture) {
                mWidgetViewOnGesture = false;
                mPagerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
            }
            FLLog.i(TAG, "remove view: " + mInHideAnimation);
            // A removal already animating is not started again. ON_STOP is still sent below even
            // though the view stays attached until the animation ends.
            if (!mInHideAnimation) {
                showHideWindow(false, withAnimation);
            }
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }

    /**
     * Builds the unlock reveal, which fades the window in from transparent while shrinking it from
     * 1.05 to its normal size. The reveal plays only when the view is attached and not hidden for
     * the app in front. The other callback methods do nothing.
     */
    private void initAnimator() {
        AnimState fromState = new AnimState().add(ViewProperty.ALPHA, 0f)
                .add(ViewProperty.SCALE_X, 1.05f)
                .add(ViewProperty.SCALE_Y, 1.05f);
        AnimState toState = new AnimState().add(ViewProperty.ALPHA, 1f)
                .add(ViewProperty.SCALE_X, 1f)
                .add(ViewProperty.SCALE_Y, 1f);
        AnimSpecialConfig alpha = (AnimSpecialConfig) new AnimSpecialConfig().setEase(1, 150f);
        AnimSpecialConfig spring = (AnimSpecialConfig) new AnimSpecialConfig().setEase(-2, 0.98f, 0.4f);
        final AnimConfig animConfig = new AnimConfig().setSpecial(ViewProperty.SCALE_X, spring)
                .setSpecial(ViewProperty.SCALE_Y, spring)
                .setSpecial(ViewProperty.ALPHA, alpha);
        mUnlockState.addUnLockAnimationCallback(mUnLockCallback = new IUnLockAnimationCallback() {
            @Override
            public void prepareAnimation() {

            }

            @Override
            public void showAnimation() {
                if (mWatchOverlayGroupView.isAttachedToWindow() && !mIsHideAppForeground) {
                    mWidgetManager.sendToMaml("present");
                    FLLog.i(TAG, "showAnimation mWatchOverlayGroupView");
                    IStateStyle state = Folme.useAt(mWatchOverlayGroupView).state();
                    state.fromTo(fromState, toState, animConfig);
                }
            }

            @Override
            public void cancelAnimation() {
            }

            @Override
            public void resetAnimation() {
            }
        });
    }

    /**
     * True while an input-monitor stream is being sent to the pager. The stream is identified by
     * mStatusBarConflictEventStartDownTime, which is the down time of the event that opened it.
     */
    private boolean mWidgetViewOnGesture;
    private RectF mStatusBarConflictRegion;
    private long mStatusBarConflictEventStartDownTime = 0;

    /**
     * Without animation, a show first jumps to the shown state so a leftover hidden alpha is not
     * drawn, and a hide removes the view at once. With animation, a show adds the view and then
     * animates it in. A hide animates first and removes the view in onComplete, but only if
     * mInHideAnimation is still true by then.
     */
    private void showHideWindow(boolean show, boolean withAnimation) {
        if (!withAnimation) {
            if (show) {
                Folme.useAt(mWatchOverlayGroupView).state().setTo(mShowAnimState);
                mWindowManager.addView(mWatchOverlayGroupView, mWatchOverlayGroupView.getLayoutParams());
            } else {
                mWindowManager.removeViewImmediate(mWatchOverlayGroupView);
            }
            return;
        }
        mShowHideAnimConfig.removeListeners();
        mShowHideAnimConfig.setSpecial(ViewProperty.ALPHA, show ? alphaShowEase : alphaHideEase);
        if (show) {
            mWindowManager.addView(mWatchOverlayGroupView, mWatchOverlayGroupView.getLayoutParams());
            Folme.useAt(mWatchOverlayGroupView).state().fromTo(mHideAnimState, mShowAnimState, mShowHideAnimConfig);
        } else {
            Folme.useAt(mWatchOverlayGroupView).state().fromTo(mShowAnimState, mHideAnimState, mShowHideAnimConfig.addListeners(new TransitionListener() {
                @Override
                public void onComplete(Object toTag) {
                    if (mInHideAnimation) {
                        if (mWatchOverlayGroupView.getParent() != null) {
                            mWindowManager.removeViewImmediate(mWatchOverlayGroupView);
                        }
                        mInHideAnimation = false;
                    } else {
                        // A revived view, as in refreshWindow's ADD branch, is kept attached and
                        // reset to the shown state.
                        Folme.useAt(mWatchOverlayGroupView).state().setTo(mShowAnimState);
                    }
                }

                @Override
                public void onCancel(Object toTag) {
                    // A cancelled hide clears the flag but leaves the view attached and in
                    // whatever partial state it reached.
                    mInHideAnimation = false;
                    FLLog.i(TAG, "remove view animation cancel");
                }
            }));
            mInHideAnimation = true;
        }
    }

    /**
     * Jumps the window to the shown state so a partly run reveal does not leave it faded or
     * scaled.
     */
    private void cancelUnlockAnimation() {
        if (mWatchOverlayGroupView != null && !mIsHideAppForeground) {
            Folme.useAt(mWatchOverlayGroupView).state().setTo(mShowAnimState);
        }
    }

    /**
     * Calls the window manager service by reflection using the method name given here.
     * removeWindowStateListener mirrors this call in recycle.
     */
    private void registerWindowStateListener() {
        ReflectUtils.callObjectMethod(WindowManagerGlobal.getWindowManagerService(), void.class,
                "registerFlipWindowStateListener", new Class[]{IFlipWindowStateListener.class}, mWindowStateListener);
    }

    private void removeWindowStateListener() {
        ReflectUtils.callObjectMethod(WindowManagerGlobal.getWindowManagerService(), void.class,
                "removeFlipWindowStateListener", new Class[]{IFlipWindowStateListener.class}, mWindowStateListener);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    /**
     * Returns true when the event is consumed. This happens only while folded, attached, in the
     * expected rotation, with the status bar collapsed and the keyguard unlocked, and with the
     * pager fully opaque, visible and not empty.
     */
    public boolean onInputMonitorEvent(MotionEvent ev) {
        if (!mIsFolded.get() || mWatchOverlayGroupView.getParent() == null
                || mPagerView == null || mPagerView.getAlpha() != 1f
                || mPagerView.getVisibility() != View.VISIBLE || mPagerView.getAllItems().isEmpty()) {
            return false;
        }
        // The only rotation in which events are claimed is 2 when the cutout is on the left at
        // rotation 0, and 0 otherwise.
        int rotation0 = DeviceConfig.INSTANCE.isCutoutLeftForRotation0() ? 2 : 0;
        if (mRotation != rotation0 || FlipApplication.getInstance().getBroadcastManager().isStatusBarExpand()
                || FlipApplication.getInstance().getBroadcastManager().isKeyguardLocked()) {
            return false;
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN
                && mStatusBarConflictRegion.contains(ev.getRawX(), ev.getRawY())) {
            // Example: a down at raw (700, 20), inside a strip spanning x 600 to 1000 and a
            // status-bar height of more than 20, opens a stream keyed by its down time.
            mStatusBarConflictEventStartDownTime = ev.getDownTime();
            dispatchWidgetTouchEvent(ev);
            mWidgetViewOnGesture = true;
            return true;

        } else if (ev.getDownTime() == mStatusBarConflictEventStartDownTime) {

            //事件流向Widgetview
            if (MotionEvent.ACTION_MOVE == ev.getAction()) {
                // Later events from the same stream are passed on even after they leave the strip.
                // UP or CANCEL closes the stream.
                dispatchWidgetTouchEvent(ev);
            } else if (MotionEvent.ACTION_UP == ev.getAction() || MotionEvent.ACTION_CANCEL == ev.getAction()) {
                dispatchWidgetTouchEvent(ev);
                mWidgetViewOnGesture = false;
            }
            return true;
        }
        return false;
    }

    /**
     * Converts the raw X to the overlay's coordinates by subtracting the overlay's left edge.
     * Example: with a device width of 1000, an overlay width of 400 and a raw X of 700, the result
     * is 100. Y is left unchanged.
     */
    private void dispatchWidgetTouchEvent(MotionEvent ev) {
        if (mPagerView == null) {
            return;
        }
        MotionEvent motionEvent = MotionEvent.obtain(
                ev.getDownTime(),
                ev.getEventTime(),
                ev.getAction(),
                ev.getRawX() - DeviceConfig.INSTANCE.getDeviceWidth() + mWatchOverlayGroupView.getWidth(),
                ev.getRawY(),
                ev.getMetaState());
        mPagerView.dispatchTouchEvent(motionEvent);
    }

    /**
     * Receives each resumed activity. Nothing happens while the device is unfolded. While the
     * launcher is resumed, only home activities pass through.
     */
    private final Consumer<ComponentName> mActivityResumeObserver = new Consumer<ComponentName>() {
        final Handler handler = Executors.UI_HELPER_EXECUTOR.getHandler();
        // A single instance is reused for every post, so removeCallbacks before each post leaves
        // only one check queued.
        final CheckAppConfigRunnable checkAppConfigRunnable;

        {
            PackageManager packageManager = FlipApplication.getInstance().getPackageManager();
            checkAppConfigRunnable = new CheckAppConfigRunnable(WatchOverlayWindow.this, packageManager, handler);
        }

        @Override
        public void accept(ComponentName componentName) {
            if (!mIsFolded.get()) {
                return;
            }
            if(componentName == null){
                return;
            }
            String currentPackage = componentName.getPackageName();
            FLLog.i(TAG, "ActivityObserver: " + currentPackage);
            if (!currentPackage.equals(mHomePackage) && !mIsLauncherPaused) {
                return;
            }
            // The first resume of another package after home, or the settings activity, tells the
            // background status at once that the desk is gone.
            if (mLastActivityPackage.equals(mHomePackage)
                    && !mLastActivityPackage.equals(currentPackage)
                    || componentName.getClassName().equals(AppSettingOutsideActivity.class.getName())) {
                mBackgroundStatus.onDeskChanged(false);
                Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(mOnHomeToAppRunnable);
                Executors.MAIN_EXECUTOR.execute(mOnHomeToAppRunnable);
            }
            mLastActivityPackage = currentPackage;
            if (currentPackage.equals(mHomePackage)) {
                return;
            }
            // Only the newest component's property check stays queued on the helper handler.
            handler.removeCallbacks(checkAppConfigRunnable);
            checkAppConfigRunnable.setComponent(componentName);
            handler.post(checkAppConfigRunnable);
        }
    };

    /**
     * Passes foreground reports from the process service to the window if it is still reachable.
     * The callback runs on a binder thread, which is why onForegroundInfoChanged posts its window
     * work to the main thread.
     */
    private static class WatchForegroundInfoListener extends IForegroundInfoListener.Stub {
        private WeakReference<WatchOverlayWindow> windowWeakReference;

        public WatchForegroundInfoListener(WatchOverlayWindow watchOverlayWindow) {
            windowWeakReference = new WeakReference<>(watchOverlayWindow);
        }

        @Override
        public void onForegroundInfoChanged(ForegroundInfo foregroundInfo) throws RemoteException {
            WatchOverlayWindow watchOverlayWindow = windowWeakReference.get();
            if (watchOverlayWindow == null) {
                return;
            }
            watchOverlayWindow.onForegroundInfoChanged(foregroundInfo);
        }
    }

    /**
     * Passes navigation colour and full-screen changes from the window manager to the background
     * status if the window is still reachable.
     */
    private static class WatchFlipWindowStateListener extends IFlipWindowStateListener.Stub {
        private WeakReference<WatchOverlayWindow> windowWeakReference;

        public WatchFlipWindowStateListener(WatchOverlayWindow watchOverlayWindow) {
            this.windowWeakReference = new WeakReference<>(watchOverlayWindow);
        }

        @Override
        public void onNavigationColorChange(int color) throws RemoteException {
            FLLog.i(TAG, "onNavigationColorChange color: " + color);
            WatchOverlayWindow watchOverlayWindow = windowWeakReference.get();
            if (watchOverlayWindow == null) {
                return;
            }
            watchOverlayWindow.mBackgroundStatus.onAppColorChanged(color);
        }

        @Override
        public void onIsFullScreenChange(boolean isFullScreen) throws RemoteException {
            FLLog.i(TAG, "onIsFullScreenChange isFullScreen: " + isFullScreen);
            WatchOverlayWindow watchOverlayWindow = windowWeakReference.get();
            if (watchOverlayWindow == null) {
                return;
            }
            watchOverlayWindow.mBackgroundStatus.onFullScreenChanged(isFullScreen);
        }
    }

    /**
     * Reads an app's declared overlay-support property off the main thread, then applies the
     * result on the main thread. The resume observer sets the component before each post.
     */
    private static class CheckAppConfigRunnable implements Runnable {
        final WeakReference<WatchOverlayWindow> windowWeakReference;
        final PackageManager packageManager;
        ComponentName component;
        Handler handler;

        public CheckAppConfigRunnable(WatchOverlayWindow watchOverlayWindow, PackageManager packageManager, Handler handler) {
            this.windowWeakReference = new WeakReference<>(watchOverlayWindow);
            this.packageManager = packageManager;
            this.handler = handler;
        }

        public void setComponent(ComponentName componentName) {
            component = componentName;
        }

        @Override
        public void run() {
            checkShouldHideWidget(packageManager, component);
        }

        private void postRefreshWindow(final String packageName, final boolean hideAppForeground) {
            Executors.MAIN_EXECUTOR.execute(() -> {
                // Another queued check means a newer component is waiting, so this stale result is
                // dropped.
                if (handler.hasCallbacks(this)) {
                    return;
                }
                WatchOverlayWindow watchOverlayWindow = windowWeakReference.get();
                if (watchOverlayWindow == null) {
                    return;
                }
                watchOverlayWindow.mLastOtherAppPackage = packageName;
                watchOverlayWindow.mIsCurrentActivitySupport = !hideAppForeground;
                // The cache is always updated. The window is only refreshed when the checked
                // package is still in front and its hide state actually changes.
                if (!packageName.equals(watchOverlayWindow.mCurrentAppPackage)
                        || watchOverlayWindow.mIsHideAppForeground == hideAppForeground) {
                    return;
                }
                watchOverlayWindow.mIsHideAppForeground = hideAppForeground;
                watchOverlayWindow.refreshWindow(hideAppForeground ? ACTION_REMOVE_WINDOW : ACTION_ADD_WINDOW, true);
            });
        }

        private void setSupportWatchForNull() {
            Executors.MAIN_EXECUTOR.execute(() -> {
                if (handler.hasCallbacks(this)) {
                    return;
                }
                WatchOverlayWindow watchOverlayWindow = windowWeakReference.get();
                if (watchOverlayWindow == null) {
                    return;
                }
                // Clears the cache so onForegroundInfoChanged falls back to the hide-list.
                watchOverlayWindow.mLastOtherAppPackage = "";
                watchOverlayWindow.mIsCurrentActivitySupport = null;
            });
        }

        /**
         * 读取当前Activity（或其应用）声明的表盘支持属性，据此决定是否显示表盘
         */
        private void checkShouldHideWidget(PackageManager pm, ComponentName componentName) {
            // An activity-level property takes precedence over a package-level one. If neither
            // exists, the cache is cleared. Example: when getBoolean returns false, the app is
            // hidden and the window is removed. A result that is not a Boolean changes nothing.
            String packageName = componentName.getPackageName();
            Object watchActivityPropertyReturn = ReflectUtils.callObjectMethod(
                    pm, Object.class, "getProperty", new Class[]{String.class, ComponentName.class},
                    new Object[]{"miui.supportFlipWatchOverlayGroupView", componentName});
            if (watchActivityPropertyReturn == null) {
                watchActivityPropertyReturn = ReflectUtils.callObjectMethod(
                        pm, Object.class, "getProperty", new Class[]{String.class, String.class},
                        new Object[]{"miui.supportFlipWatchOverlayGroupView", packageName});
            }
            if (watchActivityPropertyReturn == null) {
                this.setSupportWatchForNull();
                return;
            }
            Object supportWatchForActivityForResult = ReflectUtils.callObjectMethod(
                    watchActivityPropertyReturn, Object.class, "getBoolean", new Class[]{});
            if (supportWatchForActivityForResult instanceof Boolean) {
                postRefreshWindow(packageName, !(Boolean) supportWatchForActivityForResult);
            }
        }
    }

}
