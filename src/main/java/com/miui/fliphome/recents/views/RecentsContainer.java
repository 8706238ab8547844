/*
 * Runs the recents screen as a FrameLayout that holds the task list view, the decorations, the
 * memory-and-clear button and, on simple-animation devices, a background layer. It reacts to
 * window insets, configuration changes, touches and event-bus messages while the launcher shows
 * overview. A tap on the clear button runs cleanInRecents, which records free memory, starts a
 * one-key clean on the background thread that protects the running task, posts
 * DismissAllTaskViewsEvent and queues DO_CLEAR_ANIM on RecentsHandler; when that animation ends,
 * recents is left and a toast reports the memory gained. Insets flow through updateAllInsets into
 * mAllInsets, and onMeasure and updateInsetsForLayoutAlgorithm read them back together with
 * mRecentsContainerRotation. The event-bus subscription and the two settings observers are set up
 * in onAttachedToWindow and torn down in onDetachedFromWindow, so the subscriber methods and
 * observers only run while the view is attached.
 */
package com.miui.fliphome.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.android.systemui.shared.recents.model.RecentsTaskLoadPlan;
import com.android.systemui.shared.recents.model.RecentsTaskLoader;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskStack;
import com.android.systemui.shared.recents.model.TaskStackChangedEvent;
import com.android.systemui.shared.recents.system.ProcessManagerWrapper;
import com.miui.daemon.performance.PerfShielderManager;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.LauncherState;
import com.miui.fliphome.R;
import com.miui.fliphome.RecentsWindowFrameLayout;
import com.miui.fliphome.analytics.TrackController;
import com.miui.fliphome.common.BackgroundThread;
import com.miui.fliphome.common.DeviceLevelUtils;
import com.miui.fliphome.gesture.BaseGestureImpl;
import com.miui.fliphome.gesture.wrapper.ActivityManagerWrapper;
import com.miui.fliphome.recents.AnalyticalDataCollectorForRecents;
import com.miui.fliphome.recents.RecentsModel;
import com.miui.fliphome.recents.TaskViewTalkBackDelegate;
import com.miui.fliphome.recents.messages.AllTaskViewsDismissedEvent;
import com.miui.fliphome.recents.messages.CleanInRecentsEvents;
import com.miui.fliphome.recents.messages.DeleteTaskDataEvent;
import com.miui.fliphome.recents.messages.DismissAllTaskViewsEvent;
import com.miui.fliphome.recents.messages.FsGestureEnterRecentsCompleteEvent;
import com.miui.fliphome.recents.messages.FsGestureEnterRecentsHoldStateEvent;
import com.miui.fliphome.recents.messages.FsGestureEnterRecentsPrepareEvent;
import com.miui.fliphome.recents.messages.FsGestureEnterRecentsZoomEvent;
import com.miui.fliphome.recents.messages.FsGestureExitRecentsHoldStateEvent;
import com.miui.fliphome.recents.messages.FsGestureStartRecentsModeEvent;
import com.miui.fliphome.recents.messages.HideMemoryAndDockEvent;
import com.miui.fliphome.recents.messages.MultiWindowStateChangedEvent;
import com.miui.fliphome.recents.messages.ScrollerFlingFinishEvent;
import com.miui.fliphome.recents.messages.ShowMemoryAndDockEvent;
import com.miui.fliphome.recents.messages.StackScrollChangedEvent;
import com.miui.fliphome.recents.util.KeepAliveUtil;
import com.miui.fliphome.recents.util.RotationHelper;
import com.miui.fliphome.recents.util.SpringAnimationUtils;
import com.miui.fliphome.recents.util.TraceUtils;
import com.miui.fliphome.utils.AsyncTaskExecutorHelper;
import com.miui.fliphome.utils.BoostHelper;
import com.miui.fliphome.utils.CPUBooster;
import com.miui.fliphome.utils.DeviceConfig;
import com.miui.fliphome.utils.MiuiSettingsUtils;
import android.os.SystemProperties;
import com.miui.fliphome.utils.UiThreadHelper;
import com.miui.fliphome.utils.Utilities;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;

import miui.util.HardwareInfo;

import miuix.view.animation.SineEaseInOutInterpolator;
import miuix.view.animation.SineEaseOutInterpolator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentsContainer extends FrameLayout {
    private static final String TAG = "FlipHome_RecentsContainer";

    /**
     * Message code that RecentsHandler maps to doClearAnim. cleanInRecents queues it 300 ms ahead,
     * and deepClean swaps a still-pending copy for an immediate one when the clean ends first, so
     * the animation runs once, at whichever moment comes first.
     */
    public static final int DO_CLEAR_ANIM = 1000;

    /**
     * Last configuration orientation seen. It is set in onFinishInflate and
     * onConfigurationChanged, which compares against it to skip the inset rebuild when the
     * orientation has not changed.
     */
    private int mCurrentOrientation;

    private RecentsView mRecentsView;
    private ViewGroup mMemoryAndClearContainer;
    private CircleAndTickAnimView mClearAnimView;
    private FakeNavigationBarView mFakeNavBar;
    /**
     * Handler's no-argument constructor binds to the looper of the thread that builds this view,
     * so DO_CLEAR_ANIM messages and both settings observers' callbacks run on that thread.
     */
    private Handler mHandler = new RecentsHandler();
    // Recents decorations
    private RecentsDecorations mRecentsDecorations;

    /**
     * One-shot flag: while set, dispatchTouchEvent refuses the next event and clears the flag in
     * the same call.
     */
    private boolean mIsNeedSkipTouch = false;

    /**
     * Reads the current user's show-memory-info setting into mIsShowMemInfo, defaulting to false
     * when it is absent; registerContentObservers also invokes it once by hand so the field holds
     * the current value before any change arrives.
     */
    private ContentObserver mShowMemInfoObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            mIsShowMemInfo = MiuiSettingsUtils.getBooleanFromCurrentUser(getContext().getContentResolver(),
                    "miui_recents_show_mem_info", false);
        }
    };

    /**
     * Global setting key read with default 0 by both the constructor and the observer below;
     * getFormatedMemory only appends the extra RAM figure when the stored value is exactly 1.
     */
    private static final String EXTERNAL_RAM_SETTING_KEY = "isExternalRamOn";
    /**
     * Delay in milliseconds before mLauncherStableVisibleChecker copies the launcher visibility
     * into the stable flag.
     */
    private static final int LAUNCHER_STABLE_RESUMED_CHECK_DELAY_MS = 500;
    /**
     * Only refreshes on change; the initial value comes from the constructor, which is why
     * registerContentObservers does not call this observer by hand.
     */
    private ContentObserver mOpenExternalRamObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            mIsOpenExternalRam = Settings.Global.getInt(getContext().getContentResolver(),
                    EXTERNAL_RAM_SETTING_KEY, 0);
        }
    };

    private boolean mIsShowMemInfo;
    private float[] mTmp = new float[2];

    /**
     * Removes itself before doing its work, so it fires on one pre-draw pass at most; the zoom and
     * complete gesture handlers also remove it, after which it never fires.
     */
    private final ViewTreeObserver.OnPreDrawListener mRecentsDrawnEventListener =
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mRecentsView.getViewTreeObserver().removeOnPreDrawListener(this);
                    prepareFsGestureEnterRecents();
                    return true;
                }
            };

    /**
     * While true, dispatchTouchEvent consumes every event and onBackPressed returns early;
     * setOverviewStateEnabled resets it to false on every overview entry.
     */
    private boolean mSkipTouchWhenQuickSwitching = false;
    /**
     * Either this flag or mIsExitRecentsAnimating makes dispatchTouchEvent refuse events;
     * setOverviewStateEnabled clears both.
     */
    private boolean mIsFsAppToHomeAnimating;
    private boolean mIsExitRecentsAnimating;

    /**
     * Takes over the launcher visibility once it has stayed resumed for a while.
     */
    private Runnable mLauncherStableVisibleChecker = new Runnable() {
        @Override
        public void run() {
            // Reads mIsLauncherVisible when the runnable runs, not when it was posted, so the
            // value current after the delay is what gets copied.
            mIsLauncherStableVisible = mIsLauncherVisible;
            updateExitMultiModeBtnVisible();
        }
    };

    private boolean mIsLauncherVisible;
    private boolean mIsLauncherStableVisible;
    /**
     * Kept in the same unit as getFreeMemory's result: getFormatedMemory and endForClear divide
     * both by 1024 in the same way to reach megabytes.
     */
    private long mTotalMemory = HardwareInfo.getTotalPhysicalMemory() / 1024;
    /**
     * Extra RAM in gigabytes from getBdSize; 0 when the property is missing or not a number, which
     * suppresses the suffix in getFormatedMemory.
     */
    private float mExternalRam = getBdSize();
    private int mIsOpenExternalRam;
    /**
     * Set together with mFreeAtFirst at the start of each clean.
     */
    public long mFreeBeforeClean;
    /**
     * Baseline free memory taken just before a clean; endForClear subtracts it from a later
     * reading for both the toast and the tracking call.
     */
    private long mFreeAtFirst;

    /**
     * True from the clear animation's start to its end; setOverviewStateEnabled also resets it so
     * each overview visit starts with it false.
     */
    private boolean mIsOneKeyCleanAnimating;
    /**
     * Last insets pushed after recalculation; updateAllInsets compares against it and copies into
     * it with set, so this Rect object is never replaced.
     */
    private final Rect mAllInsets = new Rect();
    private final Rect mVisualRotationAllInsets = new Rect();
    /**
     * Rotation used by onMeasure, getRecentsRotation and updateInsetsForLayoutAlgorithm when
     * applying insets and measuring the container.
     */
    private int mRecentsContainerRotation = Surface.ROTATION_0;

    private boolean mIsInMultiWindowMode;
    private Button mExitMultiModeBtn;
    private boolean mIsAddExitMultiModeBtn;
    private RecentsWindowFrameLayout.ExitRecentAnimatingListener mExitRecentAnimatingListener;

    private boolean mIsInLandscapeOverview;

    /**
     * Only created when simple animations are in use, so every access checks it for null.
     */
    FrameLayout mBackground;


    public RecentsContainer(Context context) {
        this(context, null);
    }

    public RecentsContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentsContainer(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * The external RAM flag is read here because its observer only fires on later changes. The
     * optional background is added before inflation adds the other children, so FrameLayout draws
     * it first and everything inflated sits on top of it.
     */
    public RecentsContainer(Context context, AttributeSet attrs, int defStyle, int res) {
        super(context, attrs, defStyle, res);
        mIsOpenExternalRam = Settings.Global.getInt(context.getContentResolver(), EXTERNAL_RAM_SETTING_KEY, 0);

        if (DeviceLevelUtils.isUseSimpleAnim()) {
            mBackground = new FrameLayout(context);
            mBackground.setBackgroundColor(context.getColor(R.color.launcher_overlay_layer_color));
            addView(mBackground, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Rotates about the top-left corner, then shifts the result back into the parent. Example with
     * width 1080 and height 2400: a clockwise 90 degree turn about (0,0) moves the content to x
     * from -2400 to 0, so translationX of 2400 brings its left edge back to 0; at 270 the content
     * lands at y from -1080 to 0, and translationY of 1080 restores it.
     */
    private void rotateRecentsContainer(int widthMeasureSpec, int heightMeasureSpec, int recentsRotation) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setPivotX(0);
        setPivotY(0);
        switch (recentsRotation) {
            case Surface.ROTATION_90:
                setRotation(90);
                setTranslationX(height);
                setTranslationY(0);
                break;
            case Surface.ROTATION_270:
                setRotation(270);
                setTranslationX(0);
                setTranslationY(width);
                break;
            default:
                setRotation(0);
                setTranslationX(0);
                setTranslationY(0);
                break;
        }
        Log.d(TAG, "rotateRecentsContainer, recentsRotation=" + recentsRotation + ", widthAndHeight=[" + width
                + ", " + height + "]");
    }

    /**
     * Same idea as rotateRecentsContainer but pivoting on the top-right corner, so the rotated box
     * keeps its right edge at x equal to width: at ROTATION_90 only a downward shift by width is
     * needed, at ROTATION_270 only a leftward shift by height.
     */
    private void rotateRecentsContainerWhenRtl(int widthMeasureSpec, int heightMeasureSpec, int recentsRotation) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setPivotX(width);
        setPivotY(0);
        switch (recentsRotation) {
            case Surface.ROTATION_90:
                setRotation(90);
                setTranslationX(0);
                setTranslationY(width);
                break;
            case Surface.ROTATION_270:
                setRotation(270);
                setTranslationX(-height);
                setTranslationY(0);
                break;
            default:
                setRotation(0);
                setTranslationX(0);
                setTranslationY(0);
                break;
        }
        Log.d(TAG, "rotateRecentsContainerWhenRtl, recentsRotation=" + recentsRotation + ", widthAndHeight=["
                + width + ", " + height + "]");
    }

    /**
     * With a fixed rotation transform the container is measured in its visual rotation,
     * so width and height are swapped for landscape rotations.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isUseFixedRotationTransform()) {
            int recentsContainerRotation = mRecentsContainerRotation;
            Log.d(TAG, "onMeasure, rotation=" + recentsContainerRotation);
            // Re-syncs the insets and the task stack's translation with the stored rotation on
            // every measure pass, before children are measured.
            updateRecentsContainerRotation(recentsContainerRotation);
            // Example: a 2400 by 1080 landscape window is measured as 1080 wide by 2400 tall, so
            // the children lay out as in portrait.
            if (RotationHelper.isLandscapeRotation(recentsContainerRotation)) {
                int w = widthMeasureSpec;
                widthMeasureSpec = heightMeasureSpec;
                heightMeasureSpec = w;
            }
        } else {
            setRecentsViewAndDecorationsInsets(mAllInsets, Surface.ROTATION_0);
            //reset fixedRotation
            setRotation(0);
            setTranslationX(0);
            setTranslationY(0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getRecentsRotation() {
        return mRecentsContainerRotation;
    }

    public boolean isLandscapeVisually() {
        if (isUseFixedRotationTransform()) {
            return RotationHelper.isLandscapeRotation(getRecentsRotation());
        } else {
            return mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    public void showFakeNavBar(boolean show) {
        // GONE removes the bar from layout, while hideFakeNavBarForHidingGestureLine only changes
        // alpha and keeps the bar's space and visibility.
        mFakeNavBar.setVisibility(show ? VISIBLE : GONE);
    }

    public void hideFakeNavBarForHidingGestureLine(boolean hide) {
        mFakeNavBar.setAlpha(hide ? 0 : 1);
    }

    @Override
    public void requestLayout() {
        // Logs whether the parent already has a layout pending, or "parent null" when the view is
        // detached, around the normal requestLayout.
        Log.d("OnGlobalListenerError", "RecentsContainer before requestLayout isParentLayoutRequested = " + (getParent() == null ? "parent null" : getParent().isLayoutRequested()));
        super.requestLayout();
        Log.d("OnGlobalListenerError", "RecentsContainer after requestLayout");
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }

    @Override
    public void setVisibility(int visibility) {
        // A fresh Exception is logged so each visibility change records the caller's stack trace.
        Log.d("OnGlobalListenerError", "RecentsContainer setVisibility :"+  visibility, new Exception());
        super.setVisibility(visibility);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mRecentsView = findViewById(R.id.recents_view);
        mMemoryAndClearContainer = findViewById(R.id.memoryAndClearContainer);
        mClearAnimView = findViewById(R.id.clearAnimView);
        mRecentsDecorations = findViewById(R.id.recents_decorations);
        mFakeNavBar = findViewById(R.id.fake_nav_bar);
        // The fake bar starts hidden until showFakeNavBar(true) is called.
        mFakeNavBar.setVisibility(View.GONE);
        ViewCompat.setAccessibilityDelegate(mClearAnimView, TaskViewTalkBackDelegate.INSTANCE);

        mClearAnimView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Disabled at once so a second tap cannot start another clean; cleanInRecents
                // re-enables it in lock task mode, and the clear animation's end re-enables it
                // otherwise.
                mClearAnimView.setEnabled(false);
                RecentsContainer.this.cleanInRecents();
            }
        });

        mClearAnimView.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                // A long press opens the system Settings application list activity with a
                // list-type extra of 2.
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setClassName("com.android.settings",
                        "com.android.settings.applications.ManageApplicationsActivity");
                intent.putExtra("com.android.settings.APPLICATION_LIST_TYPE", 2);
                // NEW_TASK is required by the platform when starting an activity from a context
                // that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RecentsContainer.this.getContext().startActivity(intent);
                return true;
            }
        });

        mIsInMultiWindowMode = false;
        // Seeds the orientation so the first onConfigurationChanged has something to compare
        // against.
        setCurrentOrientation(getResources().getConfiguration().orientation);
    }

    private void updateTaskStackViewTranslation() {
        // Returns early while the task stack view does not exist yet.
        if (mRecentsView.getTaskStackView() == null) {
            return;
        }
        // Resets translationY through the view's property animator with zero duration rather than
        // setting it directly.
        mRecentsView.getTaskStackView().animate().setDuration(0).translationY(0).start();
    }

    private void registerContentObservers() {
        // notifyForDescendants is false, so only these exact setting URIs trigger the observers.
        getContext().getContentResolver().registerContentObserver(
                Settings.System.getUriFor("miui_recents_show_mem_info"),
                false, mShowMemInfoObserver);
        getContext().getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(EXTERNAL_RAM_SETTING_KEY),
                false, mOpenExternalRamObserver);
        // Loads the show-memory-info value right away; the external RAM observer is not called
        // here because the constructor already read that value.
        mShowMemInfoObserver.onChange(false);
    }

    private void unRegisterContentObservers() {
        getContext().getContentResolver().unregisterContentObserver(mShowMemInfoObserver);
        getContext().getContentResolver().unregisterContentObserver(mOpenExternalRamObserver);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The inset rebuild only runs when the orientation really changes; the status and
        // navigation bar heights become the top and bottom insets, with left and right set to 0.
        if (mCurrentOrientation != newConfig.orientation) {
            setCurrentOrientation(newConfig.orientation);
            setClearContainerPadding();
            int newRotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getRotation();
            Log.d(TAG, "onConfigurationChanged, rotation=" + newRotation);
            final int statusBarHeight = Utilities.getStatusBarHeight(getContext());
            final int navBarHeight = Utilities.getNavigationBarHeight(getContext());
            Rect newSystemInsets = new Rect(0, statusBarHeight, 0, navBarHeight);
            updateAllInsets(newSystemInsets, newRotation);
            updateTaskStackViewTranslation();
        }
        // The horizontal placement below runs on every configuration change. Example: device width
        // 1200 and container width 800. At ROTATION_0 the container sits at x 0, or at 400 when
        // the cutout is on the left; at other rotations the choice is mirrored, giving 400 without
        // a left cutout and 0 with one.
        final int width = getResources()
                .getDimensionPixelSize(R.dimen.n8_external_recent_container_width);
        boolean cutoutOnLeft = DeviceConfig.INSTANCE.isCutoutLeftForRotation0();
        if (getDisplay().getRotation() == Surface.ROTATION_0) {
            setTranslationX(!cutoutOnLeft ? 0 :  DeviceConfig.INSTANCE.getDeviceWidth() - width);
        }else{
            setTranslationX(!cutoutOnLeft ? DeviceConfig.INSTANCE.getDeviceWidth() - width :  0);
        }

    }

    private void setClearContainerPadding() {
        // Only the bottom padding changes, chosen by device type; the other three paddings are
        // passed back unchanged.
        int paddingBottom = DeviceConfig.isSpecialDevice() ? getResources().getDimensionPixelSize(R.dimen.clear_container_padding_bottom_special) : getResources().getDimensionPixelSize(R.dimen.clear_container_padding_bottom);
        mMemoryAndClearContainer.setPadding(mMemoryAndClearContainer.getPaddingLeft(),mMemoryAndClearContainer.getPaddingTop(),mMemoryAndClearContainer.getPaddingRight(),paddingBottom);
    }

    private void setCurrentOrientation(int orientation) {
        mCurrentOrientation = orientation;
        Log.d(TAG, "setCurrentOrientation, mCurrentOrientation=" + mCurrentOrientation);

    }

    private void updateRecentsContainerRotation(int newRotation) {
        // Reapplies the stored insets for the given rotation, then resets the task stack view's
        // translation.
        setRecentsViewAndDecorationsInsets(mAllInsets, newRotation);
        updateTaskStackViewTranslation();
    }

    public void setIsNeedSkipTouch(boolean isNeedSkipTouch) {
        this.mIsNeedSkipTouch = isNeedSkipTouch;
        Log.d(TAG, "isNeedSkipTouch=" + isNeedSkipTouch);
    }

    public boolean isNeedSkipTouch() {
        return mIsNeedSkipTouch;
    }

    public void onDisplayRotationChanged(int newRotation) {
        // Arms the one-shot touch skip only when recents is kept portrait and the display has
        // turned to landscape; any other combination clears the flag.
        setIsNeedSkipTouch(DeviceConfig.isKeepRecentsViewPortrait()
                && RotationHelper.isLandscapeRotation(newRotation));
    }

    /**
     * Returns 0 when the status bar is hidden in recents for the given rotation,
     * otherwise the given top inset.
     */
    private int recalculateSystemInsetsTop(int inSystemInsetsTop, int newRotation) {
        // On keep-portrait devices the top becomes 0 when the launcher has no status-bar or notch
        // top padding and the status bar hides in recents. On other devices landscape rotations
        // use the hide setting alone, and portrait uses the same two conditions. Example: not
        // keep-portrait, ROTATION_90, status bar hidden in recents gives 0 even though the
        // launcher has top padding; at ROTATION_0 with that padding the input top is kept.
        return (DeviceConfig.isKeepRecentsViewPortrait() ?
                !DeviceConfig.doLauncherHavePaddingTopForStatusBarAndNotch() &&
                        DeviceLevelUtils.isHideStatusBarWhenEnterRecents() :
                RotationHelper.isLandscapeRotation(newRotation) ? DeviceLevelUtils.isHideStatusBarWhenEnterRecents() :
                        !DeviceConfig.doLauncherHavePaddingTopForStatusBarAndNotch() &&
                                DeviceLevelUtils.isHideStatusBarWhenEnterRecents()) ? 0 : inSystemInsetsTop;
    }

    private void modifyRecentsDecorationsMargin(Rect launcherReportMargin) {
        // Copies all four margins from the given Rect; setLayoutParams makes the new margins take
        // effect in the next layout.
        LayoutParams vLayoutParams = (LayoutParams) mRecentsDecorations.getLayoutParams();
        Log.d(TAG, "modifyRecentsDecorationsMargin, margin changed, margin="+launcherReportMargin);
        vLayoutParams.leftMargin = launcherReportMargin.left;
        vLayoutParams.topMargin = launcherReportMargin.top;
        vLayoutParams.rightMargin = launcherReportMargin.right;
        vLayoutParams.bottomMargin = launcherReportMargin.bottom;
        mRecentsDecorations.setLayoutParams(vLayoutParams);
    }

    /**
     * Cleans all recent tasks except the running one and starts the clear animation,
     * unless the device is in lock task mode.
     */
    private void cleanInRecents() {
        if (ActivityManagerWrapper.getInstance().isInLockTaskMode()) {
            Log.e(TAG, "cleanInRecents: device in lock mode, cleanInRecents failed");
            // Re-enables the button the click handler disabled, since no clear animation will run
            // to do it.
            mClearAnimView.setEnabled(true);
            return;
        }
        // Baseline in getFreeMemory's unit, kept for the toast and tracking in endForClear.
        mFreeAtFirst = getFreeMemory();
        mFreeBeforeClean = mFreeAtFirst;
        // deepClean copies the stack's task list on this thread, before DismissAllTaskViewsEvent
        // is posted below.
        deepClean();
        AsyncTaskExecutorHelper.getEventBus().post(new DismissAllTaskViewsEvent());
        // Replaces any pending clear animation; the animation runs after 300 ms or as soon as the
        // background clean finishes, whichever comes first.
        mHandler.removeMessages(DO_CLEAR_ANIM);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(DO_CLEAR_ANIM), 300);
    }

    private void deepClean() {
        // The copy is taken on the calling thread; a missing stack gives null, so nothing is
        // cleaned, though the delayed clear animation still runs.
        final ArrayList<Task> tasks = (mRecentsView.getStack() == null ? null
                : new ArrayList<>(mRecentsView.getStack().getStackTasks()));
        BackgroundThread.getHandler().post(new Runnable() {
            public void run() {
                if (tasks == null) {
                    Log.w(TAG, "deepClean, tasks==null");
                    return;
                }
                ArrayList<String> dontKillAppList = new ArrayList<>();
                ArrayList<Integer> dontKillTaskList = new ArrayList<>();
                for (Task task : tasks) {
                    // A task counts as running when its own key or either of its cti1Key and
                    // cti2Key sub-keys matches the running task id.
                    if (task.key.id == mRecentsView.getRunningTaskId() ||
                            (task.cti1Key != null && task.cti1Key.id == mRecentsView.getRunningTaskId()) ||
                            (task.cti2Key != null && task.cti2Key.id == mRecentsView.getRunningTaskId())) {
                        // A task holding several tasks protects both sub-task ids and their
                        // packages; a single task protects its own id and packages.
                        if (task.hasMultipleTasks()) {
                            dontKillTaskList.add(task.cti1Key.id);
                            dontKillTaskList.add(task.cti2Key.id);
                            dontKillAppList.addAll(getWhiteList(task.cti1Key));
                            dontKillAppList.addAll(getWhiteList(task.cti2Key));
                        } else {
                            dontKillTaskList.add(task.key.id);
                            dontKillAppList.addAll(getWhiteList(task.key));
                        }
                    }
                }
                Log.d(TAG, "doOneKeyClean call setDynamicVIPTaskIfNeeded");
                // Raises this background thread's priority and sets a VIP task for 2000 ms around
                // the clean.
                CPUBooster.getInstance().boostThreadLevel(new int[]{android.os.Process.myTid()}, 2000, CPUBooster.ThreadLevel.HIGH_FOR_NON_RENDER_THREAD);
                BoostHelper.getInstance().setDynamicVIPTaskIfNeeded(2000);
                ProcessManagerWrapper.doOneKeyClean(new ArrayList<Task>(tasks), dontKillAppList, dontKillTaskList);
                // Replaces the message only if the 300 ms one is still pending; once it has run,
                // nothing is sent, so doClearAnim runs once per clean.
                if (mHandler.hasMessages(DO_CLEAR_ANIM)) {
                    mHandler.removeMessages(DO_CLEAR_ANIM);
                    mHandler.sendMessage(mHandler.obtainMessage(DO_CLEAR_ANIM));
                }
            }
        });
    }

    /*
     * Package names of the task's component and, if different, its top activity,
     * which must not be killed.
     */
    private ArrayList<String> getWhiteList(Task.TaskKey taskKey) {
        ArrayList<String> whiteList = new ArrayList<String>();
        String appPackage = taskKey.getComponent().getPackageName();
        whiteList.add(appPackage);
        // A null topActivity gives a null topPackage, which TextUtils.equals treats as different,
        // so the list then holds appPackage and null.
        String topPackage = taskKey.topActivity != null ? taskKey.topActivity.getPackageName() : null;
        if (!TextUtils.equals(appPackage, topPackage)) {
            whiteList.add(topPackage);
        }
        return whiteList;
    }

    private void exitOverviewIfNeed() {
        FlipApplication.getInstance();
    }

    private void doClearAnim() {
        // Refreshes the button's memory description before the animation starts.
        refreshMemoryInfo();
        mClearAnimView.animatorStart(new AnimatorListenerAdapter() {
            private boolean mEndHandled;

            public void onAnimationStart(Animator objectAnimator) {
                Log.d(TAG, "doClearAnim:onAnimationStart");
                mIsOneKeyCleanAnimating = true;
            }

            public void onAnimationEnd(Animator objectAnimator) {
                Log.d(TAG, "doClearAnim:onAnimationEnd");
                // Cancelling an Animator calls onAnimationCancel and then onAnimationEnd; since
                // cancel also forwards to onAnimationEnd here, this guard makes the end work run
                // once.
                if (mEndHandled) {
                    return;
                }
                mEndHandled = true;
                // End order: leave recents for the running task or home, re-enable the clear
                // button, schedule the result toast, then clear the animating flag.
                dismissRecentsToLaunchTargetTaskOrHome();
                mClearAnimView.setEnabled(true);
                RecentsContainer.this.endForClear();
                mIsOneKeyCleanAnimating = false;
            }

            public void onAnimationCancel(Animator animator) {
                Log.d(TAG, "doClearAnim:onAnimationCancel");
                onAnimationEnd(animator);
            }
        });
    }

    private void endForClear() {
        // Reads free memory again 300 ms after the animation ends. The tracking values are divided
        // by 1024 once more and cast to int, and the gain passed to tracking is not clamped, so it
        // can be negative, while the toast clamps it at 0.
        UiThreadHelper.getHandler(getContext()).postDelayed(new Runnable() {
            public void run() {
                long freeMemory = RecentsContainer.this.getFreeMemory();
                TrackController.trackRecentTaskOneKeyClear((int) (mFreeAtFirst / 1024), (int) (freeMemory / 1024), (int) ((freeMemory - mFreeAtFirst) / 1024), (int) (mTotalMemory / 1024));
                String memoryClearMsg = getToastMsg(getContext()
                        .getApplicationContext(), mFreeAtFirst, freeMemory);
                Toast.makeText(getContext().getApplicationContext(), memoryClearMsg, Toast.LENGTH_SHORT).show();
            }
        }, 300);
    }


    public static String getToastMsg(Context context, long firstFreemem, long laterFreemem) {
        // A negative gain counts as 0. Gains of 10240 or less give the nothing-cleared string.
        // Example: from 2,000,000 to 2,300,000 the gain is 300,000, which is 292 after dividing by
        // 1024, so the mega string shows "292". From 2,000,000 to 4,600,000 the gain is 2,539
        // after dividing, and 2539 / 1024 is about 2.48, so the giga string shows "2.5".
        long increase = Math.max(laterFreemem - firstFreemem, 0);
        if (increase > 10240) {
            String result;
            increase = increase / 1024;
            if (increase < 1024) {
                result = context.getResources().getString(R.string.memory_clear_result_mega, String.format(Locale.getDefault(), "%d", increase));
            } else {
                result = context.getResources().getString(R.string.memory_clear_result_giga, String.format(Locale.getDefault(), "%.1f", ((float) increase) / 1024.0f));
            }
            return result;
        }
        return context.getResources().getString(R.string.memory_clear_nothing_result);
    }

    public static final String PERSIST_MIUI_EXTM_BDSIZE = "persist.miui.extm.bdsize";

    public static float getBdSize() {
        float ramSize = 0.0f;
        try {
            // SystemProperties.get returns an empty string for an unset property; a missing or
            // non-numeric value makes parseFloat throw, the trace is printed and ramSize stays 0.
            // Example: "3072" gives 3.0.
            ramSize = Float.parseFloat(SystemProperties.get(PERSIST_MIUI_EXTM_BDSIZE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        float ramSizeG = ramSize / 1024f;
        Log.d(TAG, "getBdSize: " + ramSize + " = " + ramSizeG + "GB");
        return ramSizeG;
    }

    public void refreshMemoryInfo() {
        // The free-memory query runs through execParallel's function; the consumer then writes the
        // accessibility text, with free memory rounded and total memory rounded up with the
        // external RAM suffix.
        AsyncTaskExecutorHelper.execParallel(new Function<Void, Long>() {

            public Long apply(Void aVoid) {
                return getFreeMemory();
            }
        }, new Consumer<Long>() {

            public void accept(Long freeMemory) {
                mClearAnimView.setContentDescription(getContext().getString(
                        R.string.accessibility_recent_task_memory_info,
                        getFormatedMemory(freeMemory, false, false),
                        getFormatedMemory(mTotalMemory, true, true)));
            }
        }, null);
    }

    public String getFormatedMemory(long memory, boolean ceil, boolean needExternal) {
        String external = "";
        // Below 1024 megabytes the mega string is used with a whole-number count, and external RAM
        // is never appended.
        long megaByte = memory / 1024;
        if (megaByte < 1024) {
            return getContext().getString(R.string.status_bar_recent_memory_mega, "" + megaByte);
        }

        if (needExternal && mIsOpenExternalRam == 1 && mExternalRam > 0.0f) {
            DecimalFormat decimalFormat = new DecimalFormat("#0.0");
            external = "+" + decimalFormat.format(mExternalRam);
        }

        // value holds tenths of a gigabyte. Example: 5,800,000 is 5664 MB; rounding gives
        // round(55.31) = 55, shown as "5.5", while ceil rounds to whole gigabytes first,
        // ceil(5.53) = 6, giving 60 and "6.0". With external RAM on and 2.0 GB, the ceil case
        // reads "6.0+2.0".
        long value = 0;
        if (ceil) {
            value = (long) (Math.ceil(megaByte / 1024.0) * 10);
        } else {
            value = Math.round(megaByte * 10.0 / 1024.0);
        }

        return getContext().getString(R.string.status_bar_recent_memory_giga, (value / 10) + "." + (value % 10) + external);
    }

    public long getFreeMemory() {
        long freeMemory = 0;
        try {
            // Any exception from the query leaves 0; the raw value is divided by 1024 before it is
            // returned.
            freeMemory = PerfShielderManager.getFreeMemory();
        } catch (Exception e) {
            Log.e(TAG, "getFreeMemory", e);
        }
        Log.d(TAG, "getFreeMemory:" + freeMemory);
        return freeMemory / 1024;
    }

    public boolean isInLandscapeOverview() {
        return mIsInLandscapeOverview;
    }

    public void setOverviewStateEnabled(boolean isFsGesture) {
        // Resets per-visit state on entering overview: quick-switch skip off, clear button enabled
        // with its animation stopped, the entry broadcast sent, memory text refreshed, and the
        // clear container shown only when the stack has tasks.
        setSkipTouchWhenQuickSwitching(false);
        mClearAnimView.setEnabled(true);
        notifyRecentTaskState(getContext(), true);
        mClearAnimView.stopAnimator(true);
        refreshMemoryInfo();
        setupVisible();

        // When the entry does not come from the full-screen gesture state, the decorations fade in
        // over 150 ms and the background too; for isFsGesture the background duration is 0, so it
        // is set to opaque at once.
        if (!LauncherState.OVERVIEW.mIsFromFsGesture) {
            startRecentsContainerFadeInAnim(0, 150);
            startBackgroundFadeInAnim(0, isFsGesture ? 0 : 150);
            setVisibility(View.VISIBLE);
            setAlpha(1);

            // The spring entry animation runs only when neither the ignore-overview-anim flag nor
            // isFsGesture is set; its trace section closes in the completion callback.
            if (!LauncherState.OVERVIEW.mIsIgnoreOverviewAnim && !isFsGesture) {
                TraceUtils.beginSection("startToRecentsAnim");
                SpringAnimationUtils.getInstance().startToRecentsAnim(getRecentsView(), () -> {
                    TraceUtils.endSection();
                });
            }
        }

        mIsOneKeyCleanAnimating = false;

        updateRotation();
        // Clearing both animation flags lets touches reach the children again; the exit flag's
        // setter notifies the listener only when the value actually changes.
        setIsFsAppToHomeAnimating(false);
        setIsExitRecentsAnimating(false);
    }

    public void onExitState() {
        FlipApplication.getLauncher();
        // Sends the leave broadcast, lets the task stack view run its own exit step when present,
        // then leaves landscape overview.
        notifyRecentTaskState(getContext(), false);
        if (mRecentsView.getTaskStackView() != null) {
            mRecentsView.getTaskStackView().onExitState();
        }
        exitLandscapeOverview();
    }

    public void exitLandscapeOverview() {
        showLandscapeOverviewGestureView(false);
        mIsInLandscapeOverview = false;
    }

    public void onDestroy(Context context) {
        notifyRecentTaskState(context, false);
    }

    private void notifyRecentTaskState(Context context, final boolean isEnter) {
        // Posted to the background thread: a broadcast to a fixed package and action, carrying
        // isEnter as a boolean extra.
        BackgroundThread.getHandler().post(() -> {
            Log.d(TAG, "notifyRecentTaskState: " + isEnter);
            Intent intent = new Intent();
            intent.setPackage("com.miui.powerkeeper");
            intent.setAction("com.miui.powerkeeper.RECENT_TASK");
            intent.putExtra("isEnter", isEnter);
            context.sendBroadcast(intent);
        });
    }

    public void setupVisible() {
        updateClearContainerVisible();
    }

    private boolean canTxtMemInfoShow() {
        return canTxtMemInfoShowIgnoreSmallWindow();
    }

    private boolean canTxtMemInfoShowIgnoreSmallWindow() {
        return isMemInfoShow();
    }

    public void updateClearContainerVisible() {
        // INVISIBLE rather than GONE, so the container keeps its layout space when there are no
        // tasks.
        mMemoryAndClearContainer.setVisibility(isClearContainerVisible() ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean isClearContainerVisible() {
        return getStackTaskCount() > 0;
    }

    private boolean isMemInfoShow() {
        return mIsShowMemInfo;
    }

    public RecentsView getRecentsView() {
        return mRecentsView;
    }

    @Override
    protected void onAttachedToWindow() {
        // Guarded because EventBus throws when the same subscriber registers twice. Launcher
        // visibility is only seeded on a fresh registration while the launcher has resumed: the
        // stable flag starts false, and the delayed checker copies the visibility after 500 ms.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
            FlipLauncher launcher = FlipApplication.getLauncher();
            if (launcher != null && launcher.hasBeenResumed()) {
                mIsLauncherVisible = true;
                mIsLauncherStableVisible = false;
                startCheckLauncherStableVisible();
            }
        }
        // Observers are registered on every attach, matching the unregister in
        // onDetachedFromWindow.
        registerContentObservers();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
        // Drops a pending visibility check so it cannot run on a detached view.
        removeCallbacks(mLauncherStableVisibleChecker);
        unRegisterContentObservers();

        removeExitMultiModeBtnIfNeeded();
    }

    public void onBackPressed() {
        // During quick switching back presses do nothing; otherwise recents is left and the exit
        // is reported as coming from the back gesture.
        if (mSkipTouchWhenQuickSwitching) {
            Log.d(TAG, "ignore onBackPressed when quick switching.");
            return;
        }
        dismissRecentsToLaunchTargetTaskOrHome();
        AnalyticalDataCollectorForRecents.sendHideRecentsEvent("backGesture");
    }

    void dismissRecentsToLaunchTargetTaskOrHome() {
        dismissRecentsToLaunchTargetTaskOrHome(null);
    }

    void dismissRecentsToLaunchTargetTaskOrHome(String ignorePackageName) {
        dismissRecentsToLaunchTargetTaskOrHome(ignorePackageName, false);
    }

    /**
     * Launches the running task unless it matches ignorePackageName, otherwise goes home.
     *
     * @param ignorePackageName package whose running task must not be relaunched
     * @param isUseBackgroundThread launch the running task through the background variant
     */
    void dismissRecentsToLaunchTargetTaskOrHome(String ignorePackageName, boolean isUseBackgroundThread) {
        Log.d(TAG, "dismissRecentsToLaunchTargetTaskOrHome,ignorePackageName="+ignorePackageName);
        TaskView tv = mRecentsView.getRunningTaskView();
        // Home is chosen when there is no running task view, it has no base package, or it
        // contains the ignored package; otherwise that task is relaunched, through the
        // five-argument launchTask variant when isUseBackgroundThread is set.
        if (tv != null && tv.getBasePackageName() != null && !tv.containIgnorePackageName(ignorePackageName)) {
            if (isUseBackgroundThread) {
                tv.launchTask(true, false, true, true, false);
            } else {
                tv.launchTask(true);
            }
        } else {
            dismissRecentsToHome();
        }
    }

    void dismissRecentsToHome(boolean animated) {
        Log.d(TAG, "dismissRecentsToHome");
        mRecentsView.startHome();
    }

    public void dismissRecentsToHome() { dismissRecentsToHome(false);}

    public void dismissMiuiRecentsToHome() {
        Log.d(TAG, "dismissRecentsToHome");
        // Leaves overview by ending the overview state, not by starting home as
        // dismissRecentsToHome does.
        mRecentsView.exitOverviewState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteTaskDataEvent event) {
        ComponentName component = event.task.key.getComponent();
        // Skips tasks with no component and tasks whose package KeepAliveUtil says to keep alive;
        // otherwise the task's cached data is deleted and, unless remainProcess is set, its
        // process is cleaned on the background thread.
        if (component != null && !KeepAliveUtil.shouldKeeAlive(getContext(), component.getPackageName(), event.task.key.userId)) {
            Task task = event.task;
            RecentsModel.getInstance(getContext()).getTaskLoader().deleteTaskData(task, false);
            Log.d(TAG, "removeTask: " + task.toString());
            if (!event.remainProcess) {
                killProcess(task);
            }

            if (com.miui.fliphome.recents.util.Utilities.isUseRemberWindows()) {
                checkIfRemoveForegroundTask(task);
            }
        }
    }

    private void checkIfRemoveForegroundTask(Task task) {

    }

    private boolean isSameTaskId(ActivityManager.RunningTaskInfo rti, Task task) {
        // A null running-task info never matches.
        return rti != null && rti.taskId == task.key.id;
    }

    private boolean isUseFixedRotationTransform() {
        return true;
    }

    private Rect recalculateAllInsetsWhenLauncherCanRotate(Rect systemInsets, int newRotation) {
        // At 90 and 270 degrees the left and right insets are zeroed while top and bottom are
        // kept, for example (120, 80, 0, 60) becomes (0, 80, 0, 60); other rotations return the
        // very same Rect object.
        switch (newRotation) {
            case Surface.ROTATION_90: {
                return new Rect(0, systemInsets.top, 0, systemInsets.bottom);
            }
            case Surface.ROTATION_270: {
                return new Rect(0, systemInsets.top, 0, systemInsets.bottom);
            }
        }
        return systemInsets;
    }

    private Rect recalculateAllInsetsIfNeed(Rect systemInsets, int newRotation) {
        // On keep-portrait devices the insets pass through unchanged for every rotation.
        return DeviceConfig.isKeepRecentsViewPortrait() ?
                systemInsets : recalculateAllInsetsWhenLauncherCanRotate(systemInsets, newRotation);
    }

    private void updateAllInsets(Rect systemInsets, int newRotation) {
        Rect newSystemInsets = recalculateAllInsetsIfNeed(systemInsets, newRotation);

        newSystemInsets = modifyInsetsIfNeed(newSystemInsets);
        // Equal insets push nothing, so repeated inset callbacks with the same values cost
        // nothing; mAllInsets is updated by copying values, never by keeping the caller's Rect.
        if (!mAllInsets.equals(newSystemInsets)) {
            Log.d(TAG, "updateAllInsets, from=" + mAllInsets +", to="+newSystemInsets+", rotation="+newRotation);
            mAllInsets.set(newSystemInsets);
            setRecentsViewAndDecorationsInsets(newSystemInsets,newRotation);
        }
    }

    /**
     * When recents is kept portrait, rotates the insets into the visual rotation of the container.
     */
    private Rect getRecentsContainerVisualRotationAllInsets(Rect allInsets, int newRotation) {
        if (DeviceConfig.isKeepRecentsViewPortrait()) {
            return rotateRectFromRotation0(allInsets, newRotation);
        } else {
            return allInsets;
        }
    }

    private Rect modifyInsetsIfNeed(Rect systemInsets) {
        Rect modifySystemInsets = systemInsets;
        Log.d(TAG, "modifySystemInsets: systemInsets= "+systemInsets+" modifySystemInsets= "+modifySystemInsets);
        return modifySystemInsets;
    }

    public void updateRotation() {}

    private void updateRotation(int rotation) {}

    /**
     * Rotates a rect given in rotation 0 into the given rotation.
     */
    private static Rect rotateRectFromRotation0(Rect input, int supplyRotation) {
        Rect other = new Rect();
        // Each side takes the value of the next side clockwise. Example: (10, 20, 30, 40) becomes
        // (20, 30, 40, 10) at 90 degrees, (30, 40, 10, 20) at 180 and (40, 10, 20, 30) at 270.
        switch (supplyRotation) {
            case Surface.ROTATION_90: {
                other.set(input.top, input.right, input.bottom, input.left);
                break;
            }
            case Surface.ROTATION_180:
                other.set(input.right, input.bottom, input.left, input.top);
                break;
            case Surface.ROTATION_270: {
                other.set(input.bottom, input.left, input.top, input.right);
                break;
            }
            case Surface.ROTATION_0:
            default:
                other.set(input);
                break;
        }
        return other;
    }

    public void updateInsetsForLayoutAlgorithm() {
        // Works on a copy so mAllInsets keeps the real top; only the top is adjusted, then the
        // copy is rotated into the container's visual rotation and handed to the task stack view
        // when it exists.
        Rect allInsets = new Rect(mAllInsets);
        allInsets.top = recalculateSystemInsetsTop(mAllInsets.top, mRecentsContainerRotation);
        Rect visualRotationAllInsets = getRecentsContainerVisualRotationAllInsets(allInsets, mRecentsContainerRotation);
        if (mRecentsView.getTaskStackView() != null) {
            mRecentsView.getTaskStackView().updateInsetsForLayoutAlgorithm(visualRotationAllInsets);
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Pairs the system window insets with the display's current rotation, runs them through
        // updateAllInsets, then leaves the usual handling to the superclass.
        int newRotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();
        Log.d(TAG, "onApplyWindowInsets, insets=" + insets +", rotation="+newRotation);
        Rect newSystemInsets = createSystemInsetsFromWindowInsets(insets);
        updateAllInsets(newSystemInsets, newRotation);
        return super.onApplyWindowInsets(insets);
    }

    private static Rect createSystemInsetsFromWindowInsets(WindowInsets windowInsets) {
        return new Rect(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(),
                windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskStackChangedEvent msg) {
        FlipLauncher launcher = FlipApplication.getLauncher();
        // Acts only while the launcher is in overview: when isAnyWorldCirculateTaskIdInvalid
        // reports any id in the event, recents goes home and a toast explains why.
        if (launcher != null && launcher.isInState(LauncherState.OVERVIEW) && mRecentsView != null
                && mRecentsView.isAnyWorldCirculateTaskIdInvalid(msg.mTaskIds)
        ) {
            dismissRecentsToHome(true);
            Toast.makeText(getContext(), R.string.exit_overview_because_task_stack_changed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CleanInRecentsEvents cleanInRecentsEvents) {
        cleanInRecents();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AllTaskViewsDismissedEvent allTaskViewsDismissedEvent) {
        // Dismissals that come from removing all tasks do nothing here; any other full dismissal
        // leaves recents for the running task or home.
        if (!allTaskViewsDismissedEvent.mFromRemoveAllTask) {
            dismissRecentsToLaunchTargetTaskOrHome();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HideMemoryAndDockEvent hideMemoryAndDockEvent) {
        // Fades the decorations out and shrinks the clear button to 0.8 over 180 ms.
        startRecentsContainerFadeOutAnim(0, 180);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowMemoryAndDockEvent showMemoryAndDockEvent) {
        // The reverse animation runs only when the event asks for the dock to be shown.
        if (showMemoryAndDockEvent.showDock()) {
            startRecentsContainerFadeInAnim(0, 180);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StackScrollChangedEvent stackScrollChangedEvent) {
        updateDecorationsTranslationY(stackScrollChangedEvent.mTaskStackViewScrollY);
    }

    public int getStackTaskCount() {
        if (mRecentsView == null || mRecentsView.getStack() == null) {
            return 0;
        }
        return mRecentsView.getStack().getStackTaskCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FsGestureEnterRecentsPrepareEvent event) {
        // The gesture entry starts with the background and decorations transparent; the zoom and
        // complete events later bring them back.
        if (mBackground != null) {
            mBackground.setAlpha(0);
        }
        mRecentsDecorations.setAlpha(0);
        SpringAnimationUtils.getInstance().startFsRecentsMoveAnim(mRecentsView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FsGestureStartRecentsModeEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FsGestureEnterRecentsZoomEvent event) {
        // Decorations fade in over 260 ms and the background over 200 ms while the zoom and reset
        // springs run; the pre-draw listener is removed first so it cannot fire once the zoom has
        // begun.
        startRecentsContainerFadeInAnim(0, 260);
        startBackgroundFadeInAnim(0, 200);

        mRecentsView.getViewTreeObserver().removeOnPreDrawListener(mRecentsDrawnEventListener);
        SpringAnimationUtils.getInstance().startFsEnterRecentsZoomAnim(mRecentsView);
        SpringAnimationUtils.getInstance().startFsRecentsResetAnim(mRecentsView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FsGestureEnterRecentsCompleteEvent event) {
        // Forces the final state without animation: listener removed, decorations and background
        // fully opaque, every task header visible, and the landscape gesture view shown when in
        // landscape overview.
        mRecentsView.getViewTreeObserver().removeOnPreDrawListener(mRecentsDrawnEventListener);
        mRecentsDecorations.setAlpha(1);
        if (mBackground != null) {
            mBackground.setAlpha(1);
        }

        for (TaskView taskView : mRecentsView.getTaskViews()) {
            taskView.getHeaderView().setAlpha(1);
        }

        if (isInLandscapeOverview()) {
            showLandscapeOverviewGestureView(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FsGestureEnterRecentsHoldStateEvent event) {
        // Holding the gesture fades the decorations and background out over 200 ms; the exit-hold
        // event below fades both back in over the same time.
        startRecentsContainerFadeOutAnim(0, 200);
        startBackgroundFadeOutAnim(0, 200);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FsGestureExitRecentsHoldStateEvent event) {
        startRecentsContainerFadeInAnim(0, 200);
        startBackgroundFadeInAnim(0, 200);
    }

    public final void prepareFsGestureEnterRecents() {
    }


    public void killProcess(Task task) {
        // The clean runs on the background thread; task is captured by the runnable.
        BackgroundThread.getHandler().post(new Runnable() {
            public void run() {
                ProcessManagerWrapper.doSwapUPClean(task);
            }
        });
    }

    //if this is true, the touch event will be forced to be ignored
    public void setSkipTouchWhenQuickSwitching(boolean skip) {
        mSkipTouchWhenQuickSwitching = skip;
        Log.d(TAG, "setSkipTouchWhenQuickSwitching=" + skip);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the event, so the touch is swallowed for as long as quick
        // switching lasts.
        if (mSkipTouchWhenQuickSwitching) {
            Log.d(TAG, "don't dispatch touch because mSkipTouchWhenQuickSwitching = true");
            return true;
        }
        // Returning false refuses the event at this level, and only the one-shot flag is cleared
        // here; the two animation flags stay set until their setters clear them. Example: after
        // onDisplayRotationChanged arms the skip, the next ACTION_DOWN is refused, so that gesture
        // never reaches the children, and the following gesture dispatches normally.
        if(isNeedSkipTouch() || mIsFsAppToHomeAnimating || mIsExitRecentsAnimating) {
            Log.d(TAG, "don't dispatch touch because mIsNeedSkipTouch = " + isNeedSkipTouch() +
                    ", mIsFsAppToHomeAnimating = " + mIsFsAppToHomeAnimating +
                    ", mIsExitRecentsAnimating = " + mIsExitRecentsAnimating);

            setIsNeedSkipTouch(false);
            return false;
        }

        // On Android U and later every ACTION_DOWN that gets past the guards notifies the gesture
        // implementation before normal dispatch.
        if (Utilities.ATLEAST_U && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            BaseGestureImpl baseGestureImpl = FlipApplication.getInstance().getBaseGestureImpl();
            if (baseGestureImpl != null) {
                baseGestureImpl.onRecentsContainerTouchDown();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onMultiWindowModeChangedEqualOrGreaterThanT(boolean isInMultiWindowMode) {
            loadTaskThenSendMultiWindowChangedEvent(isInMultiWindowMode);
    }


    private void removeExitMultiModeBtnIfNeeded() {
        // Removes the window only when it was added, since WindowManager.removeView throws for a
        // view it does not hold.
        if (mExitMultiModeBtn != null && mIsAddExitMultiModeBtn) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                    .removeView(mExitMultiModeBtn);
            mIsAddExitMultiModeBtn = false;
        }
    }

    private WindowManager.LayoutParams getExitMultiModeBtnParams() {
        // A wrap-content, translucent window centered at the top; not focusable and not
        // touch-modal, so touches outside it go to the windows behind.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                2027,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.setTitle("ExitMultiModeBtn");
        return lp;
    }

    /**
     * Checks the launcher visibility again after a delay, once the resume has settled.
     */
    private void startCheckLauncherStableVisible() {
        // Cancelling first keeps at most one check pending, so each call restarts the full 500 ms
        // wait.
        cancelCheckLauncherStableVisible();
        postDelayed(mLauncherStableVisibleChecker, LAUNCHER_STABLE_RESUMED_CHECK_DELAY_MS);
    }

    private void cancelCheckLauncherStableVisible() {
        removeCallbacks(mLauncherStableVisibleChecker);
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    }

    private void onMultiWindowModeChangedLessThanT(boolean isInMultiWindowMode) {
    }

    private void exitSplitScreen() {
    }

    private void loadTaskThenSendMultiWindowChangedEvent(boolean isInMultiWindowMode) {
        // Clears the cached load plan so a new one is built, loads tasks into it with default
        // options, then posts the mode, whether any task exists and the new stack; setupVisible
        // afterwards reads the stack held by mRecentsView.
        RecentsModel.getInstance(getContext()).clearRecentsTaskLoadPlan();
        RecentsTaskLoader taskLoader = RecentsModel.getInstance(getContext()).getTaskLoader();
        RecentsTaskLoadPlan taskLoadPlan = RecentsModel.getInstance(getContext()).getSmartRecentsTaskLoadPlan(getContext(), -1);
        RecentsTaskLoadPlan.Options smartLoadOptions = new RecentsTaskLoadPlan.Options();
        taskLoader.loadTasks(getContext(), taskLoadPlan, smartLoadOptions);
        TaskStack stack = taskLoadPlan.getTaskStack();
        boolean hasVisibleTask = stack.getStackTaskCount() > 0;
        AsyncTaskExecutorHelper.getEventBus().post(new MultiWindowStateChangedEvent(isInMultiWindowMode, hasVisibleTask, stack));
        setupVisible();
        FlipApplication.getLauncher();
    }

    public void setIsFsAppToHomeAnimating(boolean isFsAppToHomeAnimating) {
        mIsFsAppToHomeAnimating = isFsAppToHomeAnimating;
    }

    public void setIsExitRecentsAnimating(boolean isExitRecentAnimating) {
        Log.e(TAG, "setIsExitRecentsAnimating animating=" + isExitRecentAnimating);
        // The listener hears only real changes; setting the same value twice notifies nothing.
        if (mIsExitRecentsAnimating != isExitRecentAnimating) {
            mIsExitRecentsAnimating = isExitRecentAnimating;
            onExitRecentAnimatingChanged(mIsExitRecentsAnimating);
        }
    }

    public boolean isExitRecentsAnimating() {
        Log.e(TAG, "isExitRecentsAnimating mIsExitRecentsAnimating=" + mIsExitRecentsAnimating);

        return mIsExitRecentsAnimating;
    }

    public void setExitRecentAnimatingListener(RecentsWindowFrameLayout.ExitRecentAnimatingListener exitRecentAnimatingListener) {
        mExitRecentAnimatingListener = exitRecentAnimatingListener;
    }

    private void onExitRecentAnimatingChanged(boolean animating) {
        if (mExitRecentAnimatingListener != null) {
            mExitRecentAnimatingListener.onExitRecentAnimatingChanged(animating);
        }
    }

    public void startBackgroundFadeInAnim(long startDelay, long duration) {
        if (mBackground != null) {
            // A non-positive duration cancels any running fade first, so a pending animation
            // cannot overwrite the alpha set right after.
            if (duration > 0) {
                mBackground.animate().alpha(1f).setStartDelay(startDelay).setDuration(duration).setInterpolator(new SineEaseInOutInterpolator()).start();
            } else {
                mBackground.animate().cancel();
                mBackground.setAlpha(1f);
            }
        }
    }

    /**
     * Fades the background out; a non-positive duration hides it at once.
     */
    public void startBackgroundFadeOutAnim(long startDelay, long duration) {
        if (mBackground != null) {
            if (duration > 0) {
                mBackground.animate().alpha(0f).setStartDelay(startDelay).setDuration(duration).setInterpolator(new SineEaseOutInterpolator()).start();
            } else {
                mBackground.animate().cancel();
                mBackground.setAlpha(0f);
            }
        }
    }
    public void startRecentsContainerFadeInAnim(long startDelay, long duration) {
        // Restores the decorations to full alpha and the clear button to full scale, the reverse
        // of the fade-out below.
        mRecentsDecorations.animate().alpha(1f).setStartDelay(startDelay).setDuration(duration).setInterpolator(new SineEaseInOutInterpolator()).start();
        mClearAnimView.animate().scaleX(1f).scaleY(1f).setStartDelay(startDelay).setDuration(duration).setInterpolator(new SineEaseInOutInterpolator()).start();
    }

    public void startRecentsContainerFadeOutAnim(long startDelay, long duration) {
        // Takes the decorations to alpha 0 and the clear button to scale 0.8, both with the sine
        // ease-out curve.
        mRecentsDecorations.animate().alpha(0f).setStartDelay(startDelay).setDuration(duration).setInterpolator(new SineEaseOutInterpolator()).start();
        mClearAnimView.animate().scaleX(0.8f).scaleY(0.8f).setStartDelay(startDelay).setDuration(duration).setInterpolator(new SineEaseOutInterpolator()).start();
    }

    private void updateExitMultiModeBtnVisible() {
    }


    public void onDarkModeChange() {
        // Reloads the clear button's drawables and background, then passes the theme change on to
        // the recents view.
        mClearAnimView.setDrawables(R.drawable.notifications_clear_all, R.drawable.btn_clear_all);
        mClearAnimView.setBackground();
        mRecentsView.onDarkModeChanged();
    }


    private boolean isTaskStackViewLayoutVertical() {
        // Precondition: the task stack view must exist when this is called.
        return mRecentsView.getTaskStackView().isTaskStackViewLayoutStyleVertical();
    }

    public void showLandscapeOverviewGestureView(boolean show) {
    }

    public boolean isOneKeyCleanAnimating() {
        // True from the clear animation's start until its end handler runs.
        return mIsOneKeyCleanAnimating;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScrollerFlingFinishEvent scrollerFlingFinishEvent) {
    }

    public void onStop() {
        // Stopping also leaves landscape overview, the same as onExitState.
        exitLandscapeOverview();
    }

    /**
     * Its implicit super() call binds to the looper of the thread that builds the container; only
     * DO_CLEAR_ANIM does any work, and other codes are ignored.
     */
    class RecentsHandler extends Handler {
        RecentsHandler() {
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RecentsContainer.DO_CLEAR_ANIM:
                    RecentsContainer.this.doClearAnim();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onDescendantInvalidated(View child, View target) {
        // The invalidation always proceeds; a call from a thread other than the main looper's is
        // only logged with a stack trace.
        super.onDescendantInvalidated(child, target);
        if (!checkMainThread()) {
            Log.e(TAG, "invalidate error", new RuntimeException("should not invalidate in background thread:" + target));
        }
    }

    private boolean checkMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void translationDecorationViewByScroll(View decorationView, int translationY, boolean fadeOutEasyInOut) {
    }

    private void updateDecorationsTranslationY(int translationY) {
    }

    private void setRecentsViewAndDecorationsInsets(Rect newSystemInsets, int newRotation) {
    }

}
