/*
 * Controls the gesture layer on the folded screen. For each resumed activity and system state, it
 * decides whether the swipe-up input gesture is enabled and whether the left and right
 * back-gesture stub windows are shown. init() wires it up: it posts creation of the input helper
 * to the main-thread executor, sets the gesture region, and subscribes to activity resumes and to
 * fold, rotation, keyguard, status-bar and user-switch events. Most paths end in onResumed, which
 * applies the rules through the flags mIsFolded, mIsKeyguardLocked and isProvisioned. Stub windows
 * are created, shown, hidden and cleared on the background executor, so the helper and stub fields
 * can be null and are checked before use.
 */
package com.miui.fliphome.gesture;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.LauncherState;
import com.miui.fliphome.gesture.service.TouchInteractionService;
import com.miui.fliphome.gesture.system.InputConsumerController;
import com.miui.fliphome.presenter.AbstractSystemEventPresenter;
import com.miui.fliphome.recents.ActivityObserverLauncher;
import com.miui.fliphome.recents.ActivityObserverLauncherImpl;
import com.miui.fliphome.recents.RecentsModel;
import com.miui.fliphome.recents.TaskStackViewLayoutStyle;
import com.miui.fliphome.recents.ThumbnailBlurManager;
import com.miui.fliphome.utils.MiuiSettingsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The object is not usable until init() runs; the constructor only captures the context, the
 * main-looper handler, the activity lists and the first provisioning flag.
 */
public class BaseGestureImpl {
    private static final String TAG = "GestureImpl";
    private final Context mContext;
    private GestureInputHelper mGestureInputHelper;
    private GestureStubView mGestureStubLeft;
    private GestureStubView mGestureStubRight;

    private ThumbnailBlurManager mThumbnailBlurManager;
    private TaskStackViewLayoutStyle mTaskStackViewLayoutStyle;
    private WindowManager mWindowManager;
    private Handler mHandler;
    private ContentObserver mProvisionObserver;
    private ContentObserver mLayoutStyleObserver;
    /**
     * Read in the constructor and refreshed only by the provisioning observer; while false,
     * onResumed disables input and hides the stubs whatever activity is on top.
     */
    private boolean isProvisioned;
    private static final String HOME_ACTIVITY_NAME = "com.miui.fliphome.FlipLauncher";
    /**
     * Set by the fold callback; while it is false, the activity-resume callback and the keyguard,
     * status-bar and user-switch handlers return early, and enableGestureInput does nothing.
     */
    private boolean mIsFolded = false;
    /**
     * Stored even while unfolded, so that a later onResumed reached through adaptToTopActivity
     * still applies the keyguard rules.
     */
    private boolean mIsKeyguardLocked = false;
    /**
     * These lists are colon-joined class names checked with String.contains, so matching is by
     * substring: any class name found anywhere in the string selects that branch.
     */
    private String mNoBackActListStr = "";
    private String mNoHomeActListStr = "";
    private String mNoBackAndHomeActListStr = "";
    private String mLastResumedClassName;

    private final List<Consumer<ComponentName>> mResumeConsumers = new ArrayList<>();

    /**
     * Lists activities where only the back stubs are hidden and the home gesture stays on;
     * updateFsgWindowStateForHome also reads this constant directly.
     */
    private static final String NO_BACK_LIST = HOME_ACTIVITY_NAME
            + ":com.miui.home.launcher.Launcher"
            + ":com.miui.personalassistant.fake.FakeStartActivity"
            + ":com.miui.personalassistant.fake.FakeEndActivity";

    /**
     * Lists activities where the home gesture is disabled but the back stubs stay visible.
     */
    private static final String NO_HOME_LIST = "com.miui.circulate.world.AppCirculateActivity"
            + ":com.miui.circulate.world.CirculateWorldActivity"
            + ":com.iflytek.inputmethod.input.view.display.guide.deatchkeyboard.MIDetachKeyboardGuideActivity"
            + ":com.miui.securityspace.ui.activity.GuideStartActivity"
            + ":com.android.deskclock.alarm.alert.AlarmAlertFullScreenActivity"
            + ":com.miui.superpower.SuperPowerProgressActivity"
            + ":android.widget.cts.ListViewCtsActivity";

    /**
     * Lists activities where both the home gesture and the back stubs are turned off.
     */
    private static final String NO_BACK_HOME_LIST = "com.android.systemui.fsgesture.DemoIntroduceAct"
            + ":com.android.systemui.sliderpanel.SliderPanelActivity"
            + ":com.miui.freeform.FreeformDemoIntroduceActivity"
            + ":com.miui.freeform.FreeformDemoActivity"
            + ":com.miui.freeform.FreeformDemoFinishActivity"
            + ":com.miui.miservice.main.update.UpdateGuideActivity"
            + ":com.miui.miservice.main.update.UpdateDetailActivity"
            + ":com.xiaomi.market.ui.OtaRecommendActivity"
            + ":com.miui.miservice.main.update.UpdateEndActivity"
            + ":com.miui.otaprovision.main.update.UpdateGuideActivity"
            + ":com.miui.otaprovision.main.update.UpdateDetailActivity"
            + ":com.miui.otaprovision.main.update.UpdateEndActivity"
            + ":com.miui.xm_base.ui.EyeSightAlertActivity"
            + ":com.miui.home.launcher.SplashActivity";

    /*
     * activities that keep the home gesture disabled while the keyguard is locked
     */
    private static final String KEYGUARD_NO_HOME_LIST = ":com.android.deskclock.alarm.alert.AlarmAlertFullScreenActivity";
    /**
     * Forwards a resume to onResumed only when the intent names a component and the screen is
     * folded; resumes while unfolded are dropped, and the state can be re-applied later through
     * adaptToTopActivity.
     */
    private final ActivityObserverLauncher.ActivityObserverCallback mActivityStateObserver = new ActivityObserverLauncher.ActivityObserverCallback() {
        @Override
        public void activityResumed(Intent intent) {
            if (intent == null || intent.getComponent() == null) {
                return;
            }
            if (!mIsFolded) {
                return;
            }
            FLLog.d(TAG, "mActivityStateObserver " + intent.getComponent().getClassName());
            onResumed(intent.getComponent());
        }
    };

    /**
     * Only captures state; init() must follow before the gesture, stub or layout-style methods are
     * used.
     */
    public BaseGestureImpl(Context context) {
        this.mContext = context;
        mHandler = new Handler(mContext.getMainLooper());
        mNoBackActListStr = NO_BACK_LIST;
        mNoHomeActListStr = NO_HOME_LIST;
        mNoBackAndHomeActListStr = NO_BACK_HOME_LIST;
        isProvisioned = MiuiSettingsUtils.getDeviceProvisioned(context);
    }

    /**
     * The window manager is set before addFsgGesture because the posted helper setup reads the
     * default display from it; the layout style is created last, so getTaskStackViewLayoutStyle
     * returns null until init finishes.
     */
    public void init() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        addFsgGesture();
        registerRecentsLayoutStyleObserver();
        // The provisioning observer is needed only while setup is incomplete; it unregisters
        // itself once the device reports provisioned.
        if (!isProvisioned) {
            registerProvisionObserver();
        }
        // init thumbnail blur strategy
        mThumbnailBlurManager = new ThumbnailBlurManager(mContext, mHandler);
        setTaskStackViewLayoutStyle(0, mContext);
    }

    private void addFsgGesture() {
        initGestureInput();
        GestureOperationHelper.initRegion(mContext);
        initBroadcastListener();
    }

    /**
     * Runs later on the main-thread executor, so mGestureInputHelper is still null right after
     * init returns; other uses of the helper in this class check for null.
     */
    private void initGestureInput() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().post(() -> {
            mGestureInputHelper = new GestureInputHelper();
            mGestureInputHelper.initInputMonitor("swipe-up",
                    mWindowManager.getDefaultDisplay().getDisplayId(), mContext);
            // If no launcher exists yet, the public setLauncher can attach one once the helper
            // exists.
            FlipLauncher launcher = FlipApplication.getLauncher();
            if (launcher != null) {
                mGestureInputHelper.setLauncher(launcher);
            }
        });
    }

    private void initBroadcastListener() {
        ActivityObserverLauncherImpl.getInstance().addCallback(mActivityStateObserver);
        FlipApplication.getInstance().getBroadcastManager().addSystemEventPresenter(new AbstractSystemEventPresenter() {
            @Override
            public void onDisplayFoldChanged(boolean isFolded) {
                FLLog.i(TAG, "foldStateCallback:" + isFolded);
                mIsFolded = isFolded;
                // Folding registers the input consumer and creates the stubs, which then apply the
                // top-activity rules. Unfolding unregisters the consumer, disables input and
                // removes the stub windows, so they are rebuilt on the next fold.
                if (isFolded) {
                    if (mGestureInputHelper != null) {
                        mGestureInputHelper.registerInputConsumer();
                    }
                    addBackStubWindow();
                    resetLauncherAlphaAndScale();
                } else {
                    if (mGestureInputHelper != null) {
                        mGestureInputHelper.unRegisterInputConsumer();
                    }
                    disableGestureInput();
                    clearBackStubWindow();
                }
            }

            @Override
            public void onRotationChanged(int rotation) {
                FLLog.i(TAG, "onRotationChanged " + rotation);
                GestureOperationHelper.updateRegion(rotation);
            }

            @Override
            public void onKeyguardLocked(boolean isKeyguardLocked) {
                mIsKeyguardLocked = isKeyguardLocked;
                if (!mIsFolded) {
                    return;
                }
                FLLog.i(TAG, "onKeyguardLocked " + isKeyguardLocked);
                // On unlock with the status bar still expanded, nothing is changed here; the later
                // collapse event runs adaptToTopActivity instead.
                if (!isKeyguardLocked && FlipApplication.getInstance().getBroadcastManager().isStatusBarExpand()) {
                    FLLog.fe(TAG, "onKeyguardLocked slow callback ");
                    return;
                }
                if (!isKeyguardLocked) {
                    adaptToTopActivity();
                } else {
                    disableGestureInput();
                    hideBackStubWindow();
                    FlipLauncher launcher = FlipApplication.getLauncher();
                    if (launcher != null && launcher.isInState(LauncherState.OVERVIEW)) {
                        launcher.getStateManager().goToState(LauncherState.NORMAL, false);
                    }
                }
            }

            @Override
            public void onStatusBarExpand(boolean isExpand) {
                if (!mIsFolded) {
                    return;
                }
                FLLog.i(TAG, "onStatusBarExpand " + isExpand);
                // While the shade is expanded, the home gesture is off but the back stubs show;
                // collapsing re-applies the rules for the top activity.
                if (isExpand) {
                    disableGestureInput();
                    showBackStubWindow();
                } else {
                    adaptToTopActivity();
                }
            }

            @Override
            public void onUserSwitched(boolean isUserSwitchedTo) {
                FLLog.d(TAG, "onUserSwitched: " + isUserSwitchedTo);
                if (!mIsFolded) {
                    return;
                }
                // Handled like a fold change: switching to this user sets up the consumer and the
                // stubs, and switching away tears them down.
                if (isUserSwitchedTo) {
                    if (mGestureInputHelper != null) {
                        mGestureInputHelper.registerInputConsumer();
                    }
                    addBackStubWindow();
                } else {
                    if (mGestureInputHelper != null) {
                        mGestureInputHelper.unRegisterInputConsumer();
                    }
                    disableGestureInput();
                    clearBackStubWindow();
                }
            }
        });
    }

    /**
     * True only once the helper exists, its input monitor is initialised and its consumer is
     * registered; it is false before the posted setup has run.
     */
    public boolean isInputConsumerAvailable() {
        return mGestureInputHelper != null && mGestureInputHelper.isInitInputMonitor() && mGestureInputHelper.hasRegisterInputConsumer();
    }

    /**
     * cn must be non-null. Rules apply in this order: provisioning, then keyguard, then the
     * no-back, no-home and no-back-and-home lists, and otherwise both are enabled. Example: the
     * alarm alert activity on a locked screen, with gesture-in-keyguard allowed, matches
     * KEYGUARD_NO_HOME_LIST, so input is left as it was and only the stubs show; when unlocked it
     * matches NO_HOME_LIST, so input is disabled and the stubs show.
     */
    public void onResumed(ComponentName cn) {
        // Consumers run first on every call, even when the provisioning or keyguard checks below
        // return early.
        mResumeConsumers.forEach(c -> c.accept(cn));
        final String clsName = cn.getClassName();
        mLastResumedClassName = clsName;
        if (!isProvisioned) {
            FLLog.d(TAG, "in state Provisioning ");
            disableGestureInput();
            hideBackStubWindow();
            return;
        }
        if (mIsKeyguardLocked) {
            if (FlipApplication.getInstance().getBroadcastManager().isShouldShowGestureInKeyguard()) {
                if (!KEYGUARD_NO_HOME_LIST.contains(clsName)) {
                    enableGestureInput();
                }
                showBackStubWindow();
            } else {
                disableGestureInput();
                hideBackStubWindow();
            }
            return;
        }
        if (mNoBackActListStr.contains(clsName)) {
            hideBackStubWindow();
            enableGestureInput();
        } else if (mNoHomeActListStr.contains(clsName)) {
            disableGestureInput();
            showBackStubWindow();
        } else if (mNoBackAndHomeActListStr.contains(clsName)) {
            disableGestureInput();
            hideBackStubWindow();
        } else {
            enableGestureInput();
            showBackStubWindow();
        }
    }

    /**
     * Consumers are called on whichever thread invokes onResumed, which includes the background
     * executor when stubs are created; removal matches by equals, so the same instance must be
     * passed.
     */
    public void addResumeConsumer(Consumer<ComponentName> consumer) {
        mResumeConsumers.add(consumer);
    }

    public void removeResumeConsumer(Consumer<ComponentName> consumer) {
        mResumeConsumers.remove(consumer);
    }

    /**
     * Creates the left stub (position 0) and the right stub (position 1), then applies the top
     * activity's rules so new stubs start out shown or hidden to match.
     */
    private void initGestureStub() {
        mGestureStubLeft = new GestureStubView(mContext);
        setDefaultProperty(mGestureStubLeft, 0);
        mGestureStubRight = new GestureStubView(mContext);
        setDefaultProperty(mGestureStubRight, 1);
        adaptToTopActivity();
    }

    private void setDefaultProperty(GestureStubView gestureStubView, int mode) {
        gestureStubView.enableGestureBackAnimation(true);
        gestureStubView.setGestureStubPosition(mode);
        gestureStubView.adaptAndRender();
    }

    private void resetLauncherAlphaAndScale() {
        if (mGestureInputHelper != null) {
            mGestureInputHelper.resetLauncherAlphaAndScale();
        }
    }

    /**
     * Creates stubs only when the left stub is null, so repeated fold or user-switch events do not
     * add a second pair of windows.
     */
    private void addBackStubWindow() {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            FLLog.d(TAG, "addBackStubWindow");
            if (mGestureStubLeft == null) {
                initGestureStub();
            }
        });
    }

    /**
     * Stubs that do not exist yet are skipped, so a show requested before creation has no effect;
     * creation re-applies the rules itself through initGestureStub.
     */
    private void showBackStubWindow() {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            FLLog.d(TAG, "showBackStubWindow");
            if (mGestureStubLeft != null) {
                mGestureStubLeft.showGestureStub();
            }
            if (mGestureStubRight != null) {
                mGestureStubRight.showGestureStub();
            }
        });
    }

    private void hideBackStubWindow() {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            FLLog.d(TAG, "hideBackStubWindow");
            if (mGestureStubLeft != null) {
                mGestureStubLeft.hideGestureStubDelay();
            }
            if (mGestureStubRight != null) {
                mGestureStubRight.hideGestureStubDelay();
            }
        });
    }

    /**
     * Nulls each field after clearing so the next addBackStubWindow builds fresh stubs; if
     * clearing the left stub throws, the exception is printed and the right stub is left in place.
     */
    private void clearBackStubWindow() {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            FLLog.d(TAG, "clearBackStubWindow");
            try {
                if (mGestureStubLeft != null) {
                    mGestureStubLeft.clearGestureStub();
                    mGestureStubLeft = null;
                }
                if (mGestureStubRight != null) {
                    mGestureStubRight.clearGestureStub();
                    mGestureStubRight = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Does nothing while the status bar is expanded or the screen is unfolded. With show=true,
     * input is enabled and the stubs shown; with show=false, it acts only when the top activity is
     * in NO_BACK_LIST (input on, stubs hidden).
     */
    public void updateFsgWindowStateForHome(boolean show) {
        if (FlipApplication.getInstance().getBroadcastManager().isStatusBarExpand() || !mIsFolded) {
            FLLog.i(TAG, "updateFsgWindowStateForHome return.");
            return;
        }
        if (show) {
            enableGestureInput();
            showBackStubWindow();
        } else {
            ComponentName componentName = ActivityObserverLauncherImpl.getInstance().getTopActivity();
            if (componentName != null && NO_BACK_LIST.contains(componentName.getClassName())) {
                enableGestureInput();
                hideBackStubWindow();
            }
        }
    }

    /**
     * Uses the observer's top activity first and falls back to the running task from RecentsModel;
     * if neither yields a component, nothing changes.
     */
    public void adaptToTopActivity() {
        ComponentName cn = ActivityObserverLauncherImpl.getInstance().getTopActivity();
        FLLog.d(TAG, "adaptToTopActivity from observer, cn=" + cn);
        if (cn == null) {
            ActivityManager.RunningTaskInfo taskInfo = RecentsModel.getInstance(mContext).getRunningTask();
            if (taskInfo == null) {
                return;
            }
            cn = taskInfo.topActivity;
            FLLog.w(TAG, "getTopActivity from AMS, cn=" + cn);
        }
        if (cn != null) {
            onResumed(cn);
        }
    }

    /**
     * Enabling needs the helper, the folded state, a collapsed status bar and the broadcast
     * manager's isUserSwitched flag, and is skipped silently if any is missing; disabling needs
     * only the helper.
     */
    private void enableGestureInput() {
        if (mGestureInputHelper != null && mIsFolded
                && !FlipApplication.getInstance().getBroadcastManager().isStatusBarExpand()
                && FlipApplication.getInstance().getBroadcastManager().isUserSwitched()) {
            FLLog.d(TAG, "enableGestureInput");
            mGestureInputHelper.setEnable(true);
        }
    }

    private void disableGestureInput() {
        if (mGestureInputHelper != null) {
            FLLog.d(TAG, "disableGestureInput");
            mGestureInputHelper.setEnable(false);
        }
    }

    public TaskStackViewLayoutStyle getTaskStackViewLayoutStyle() {
        return mTaskStackViewLayoutStyle;
    }

    /**
     * Builds a new style object only when none exists or the value differs, so repeated calls with
     * the same value keep the current instance.
     */
    private void setTaskStackViewLayoutStyle(int style, Context context) {
        if (mTaskStackViewLayoutStyle == null || style != mTaskStackViewLayoutStyle.getStyleValue()) {
            mTaskStackViewLayoutStyle = TaskStackViewLayoutStyle.create(style, context);
            FLLog.d(TAG, "TaskStackViewLayoutStyle change to " + mTaskStackViewLayoutStyle.getClass().getSimpleName());
        }
    }

    /**
     * Throws NullPointerException if called before init has created the style object.
     */
    public boolean isTaskStackViewLayoutStyleVertical() {
        return mTaskStackViewLayoutStyle.getStyleValue() == 0;
    }

    /**
     * Registered at most once; onChange always passes 0, so after init it keeps the existing style
     * object whatever the setting becomes.
     */
    private void registerRecentsLayoutStyleObserver() {
        if (mLayoutStyleObserver == null) {
            mLayoutStyleObserver = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    int style = 0;
                    setTaskStackViewLayoutStyle(style, mContext);
                }
            };
            mContext.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("task_stack_view_layout_style"),
                    false,
                    mLayoutStyleObserver);
        }
    }

    /**
     * On each change the observer re-reads the setting; once the device is provisioned it
     * unregisters itself and, if folded, re-applies the top-activity rules.
     */
    private void registerProvisionObserver() {
        if (mProvisionObserver == null) {
            mProvisionObserver = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    isProvisioned = MiuiSettingsUtils.getDeviceProvisioned(mContext);
                    if (isProvisioned) {
                        handleDeviceProvisioned();
                        FLLog.d(TAG, "in state Provisioned");
                        if (mIsFolded) {
                            adaptToTopActivity();
                        }
                    }
                }
            };
        }
        mContext.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED),
                false, mProvisionObserver);
    }

    /**
     * Nulling the field lets a later registerProvisionObserver call create a new observer.
     */
    private void handleDeviceProvisioned() {
        if (mProvisionObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mProvisionObserver);
            mProvisionObserver = null;
        }
    }

    /**
     * Ignored until the posted helper setup has run; that setup attaches the launcher itself if
     * one exists then.
     */
    public void setLauncher(FlipLauncher launcher) {
        if (mGestureInputHelper != null) {
            mGestureInputHelper.setLauncher(launcher);
        }
    }

    public void onRecentsContainerTouchDown() {
        if (mGestureInputHelper != null) {
            mGestureInputHelper.onRecentsContainerTouchDown();
        }
    }

    public InputConsumerController getInputConsumer() {
        return mGestureInputHelper != null ? mGestureInputHelper.getInputConsumer() : null;
    }

    public void onLaunch() {
        if (mGestureInputHelper != null) {
            mGestureInputHelper.onLaunch();
        }
    }

    private int mSystemUiFlags = 0;

    /**
     * The update is posted to the main thread, so getSystemUiStateFlags can still return the
     * previous value just after this call.
     */
    public void onSystemUiFlagsChanged(int systemUiFlags) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().post(() -> {
            mSystemUiFlags = systemUiFlags;
            if (mGestureInputHelper != null) {
                mGestureInputHelper.onSystemUiFlagsChanged(systemUiFlags);
            }
        });
    }

    public int getSystemUiStateFlags() {
        return mSystemUiFlags;
    }

    /**
     * Returns false while the helper has not been created.
     */
    public boolean isDisableHomeRecents() {
        return mGestureInputHelper != null && mGestureInputHelper.isDisableHomeRecents();
    }
}
