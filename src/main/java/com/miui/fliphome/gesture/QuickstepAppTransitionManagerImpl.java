/*
 * Runs the launcher's side of the window animations for opening an app from an icon or a recents
 * task, and for an app closing back to home. The constructor registers one shared
 * WallpaperOpenLauncherAnimationRunner as both the launcher's remote animation and a SystemUI
 * remote transition, and getActivityLaunchOptions builds a one-shot runner for each launch. Each
 * runner builds a RectFSpringAnim that moves and clips the remote window targets through
 * ClipAnimationHelper. It also adds that spring and any content fade animations to a
 * MultiAnimationEndDetector, which finishes the system's AnimationResult only once every animation
 * has ended. Shared state ties launch and return together: the home fade runnable is held in a
 * field, so a later close or launch can remove it from the earlier detector before its reset runs.
 */
package com.miui.fliphome.gesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.android.systemui.shared.recents.system.ActivityCompat;
import com.android.systemui.shared.recents.system.RemoteAnimationAdapterCompat;
import com.android.systemui.shared.recents.system.RemoteAnimationDefinitionCompat;
import com.android.systemui.shared.recents.system.RemoteAnimationRunnerCompat;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.system.TransitionFilterCompat;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.android.systemui.shared.system.RemoteTransitionCompat;
import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.LauncherState;
import com.miui.fliphome.RecentsAndFSGestureUtils;
import com.miui.fliphome.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.fliphome.common.DeviceLevelUtils;
import com.miui.fliphome.gesture.service.TouchInteractionService;
import com.android.systemui.shared.recents.system.ActivityOptionsCompat;
import com.miui.fliphome.gesture.util.ClipAnimationHelper;
import com.miui.fliphome.gesture.util.CoordinateTransforms;
import com.miui.fliphome.gesture.util.MultiAnimationEndDetector;
import com.miui.fliphome.gesture.util.RectFSpringAnim;
import com.miui.fliphome.gesture.wrapper.SystemUiProxyWrapper;
import com.miui.fliphome.recents.LauncherAnimationRunner;
import com.miui.fliphome.recents.TaskViewUtils;
import com.miui.fliphome.recents.anim.RecentBlurParams;
import com.miui.fliphome.recents.anim.RecentBlurViewElement;
import com.miui.fliphome.recents.anim.ShortcutMenuLayerElement;
import com.miui.fliphome.recents.anim.ShortcutMenuLayerParams;
import com.miui.fliphome.recents.util.RemoteAnimationTargetSet;
import com.miui.fliphome.recents.util.RotationHelper;
import com.miui.fliphome.recents.util.SpringAnimationUtils;
import com.miui.fliphome.recents.util.WindowCornerRadiusUtil;
import com.miui.fliphome.recents.views.RecentsView;
import com.miui.fliphome.recents.views.TaskView;
import com.miui.fliphome.utils.BoostRtHelper;
import com.miui.fliphome.utils.CPUBooster;
import com.miui.fliphome.utils.DeviceConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class QuickstepAppTransitionManagerImpl extends LauncherAppTransitionManager {
    private static final String TAG = "QuickstepAppTransitionManagerImpl";
    public static final int STATUS_BAR_TRANSITION_DURATION = 120;
    /**
     * Base corner radius for the small end of a window animation; it is scaled by the ratio of
     * window width to the small rect's width, so the corners keep their look as the rect grows or
     * shrinks.
     */
    public static final float NO_ICON_RADIUS = 20f;
    public static final int STATUS_BAR_TRANSITION_PRE_DELAY = 96;
    /**
     * Passed as the duration of the closing adapter registered in registerRemoteAnimations.
     */
    private static final int CLOSING_TRANSITION_DURATION_MS = 250;

    /**
     * Latest opening-window spring from startIconLaunchAnimator; it may be null when no opening
     * target was found, and release clears it.
     */
    public RectFSpringAnim mRectFSpringAnim;
    /**
     * Recreated on each icon launch; cancelHomeFadeOutAnim later removes the home reset runnable
     * from it, so a closing animation is not undone by a late launch end.
     */
    MultiAnimationEndDetector mIconLaunchAnimatorEndDetector;
    /**
     * Recreated in startAnim for each recents task launch and set as the state manager's current
     * animation.
     */
    MultiAnimationEndDetector mTaskLaunchEndDetector;
    Runnable mIconLaunchFinishRunnable;//icon open closing anim finish
    /**
     * Assigned only in startIconLaunchAnimator (to resetContentView). startLauncherContentAnimator
     * adds it to whichever detector it is given, and both cancel methods remove it by identity.
     */
    Runnable mHomeFadeInOutFinishRunnable;
    Runnable mTaskLaunchFinishRunnable;
    /**
     * Recreated each time the closing runner animates back to home.
     */
    MultiAnimationEndDetector mAppCloseAnimatorEndDetector;
    /**
     * Main-looper handler given to every runner; it is also used to post the deferred animation
     * and the one-second resume timeout.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());//UI handler

    private Context mContext;

    private ActivityOptions mActivityOptions;
    private RemoteAnimationAdapterCompat mRemoteAnimationAdapterCompat;
    private WallpaperOpenLauncherAnimationRunner mWallpaperOpenLauncherAnimationRunner;
    /**
     * Set true when launch options are built and false when a fullscreen gesture starts;
     * startLauncherContentAnimator skips the fade-out for an app launch while it is false.
     */
    private boolean mNeedResetContentView;

    private RemoteTransitionCompat mLauncherOpenTransition;
    /**
     * Guards registerRemoteTransitions against registering twice; unregisterRemoteTransitions
     * clears it.
     */
    private boolean mIsRegisterRemoteTransition;
    /**
     * Held weakly so that a pending update callback does not keep the launch view alive; it is
     * reset to null at the start of every opening animation.
     */
    private WeakReference<LaunchAppAndBackHomeAnimTarget> mOpeningAnimTargetRef;

    /**
     * Both registrations return early without error when no launcher exists yet. Only the
     * transition registration keeps a flag, so calling registerRemoteTransitions later can still
     * complete it.
     */
    public QuickstepAppTransitionManagerImpl(Context context) {
        mContext = context;
        registerRemoteAnimations();
        registerRemoteTransitions();
    }

    /**
     * May return null; every caller in this class checks for null and finishes or skips its
     * animation.
     */
    protected FlipLauncher getLauncher() {
        return FlipApplication.getLauncher();
    }

    /**
     * Maps the pair (13, 1) to an adapter wrapping the shared closing runner and registers it on
     * the launcher activity; nothing is registered when the launcher is null.
     */
    private void registerRemoteAnimations() {
        FLLog.d(TAG, "registerRemoteAnimations");
        FlipLauncher launcher = getLauncher();
        if (launcher == null) {
            return;
        }
        RemoteAnimationDefinitionCompat definition = new RemoteAnimationDefinitionCompat();
        RemoteAnimationRunnerCompat runnerCompat = getWallpaperOpenRunner(false);
        mRemoteAnimationAdapterCompat =
                new RemoteAnimationAdapterCompat(runnerCompat, CLOSING_TRANSITION_DURATION_MS, 0);
        definition.addRemoteAnimation(13, 1, mRemoteAnimationAdapterCompat);
        new ActivityCompat(launcher).registerRemoteAnimations(definition);
    }

    /**
     * Lazily creates one runner that the remote animation and the remote transition share;
     * fromUnlock only matters on the first call, and release drops the cache so the next call
     * builds a new runner.
     */
    private RemoteAnimationRunnerCompat getWallpaperOpenRunner(boolean fromUnlock) {
        if (mWallpaperOpenLauncherAnimationRunner == null) {
            mWallpaperOpenLauncherAnimationRunner = new WallpaperOpenLauncherAnimationRunner(mHandler, false, fromUnlock);
        }
        return mWallpaperOpenLauncherAnimationRunner;
    }

    /**
     * Convenience method to check if Launcher is a remote animation target.
     *
     * @param targets  The remote animation targets for the transition, typically this will be
     *                 either the "apps" or "wallpaper" targets.
     * @param mode Either {@link RemoteAnimationTargetCompat#MODE_OPENING} or {@link
     *             RemoteAnimationTargetCompat#MODE_CLOSING}.
     * @return {@code true} if Launcher is in the provided mode in the list of targets.
     */
    private boolean launcherIsATargetWithMode(RemoteAnimationTargetCompat[] targets, int mode) {
        // Returns true at the first target that has the given mode and is the home activity type;
        // an empty array gives false, and a null array would throw.
        for (RemoteAnimationTargetCompat target : targets) {
            if (target.mode == mode) {
                if (target.isHomeActivityType()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds each given animation; if the detector then holds none, it runs endRunnable at once on
     * the caller's thread, so the system's AnimationResult is still finished.
     */
    private void startEndDetector(MultiAnimationEndDetector endDetector, Runnable endRunnable, Object... anims) {
        if (anims != null && anims.length > 0) {
            for (Object anim : anims) {
                endDetector.addAnimation(anim);
            }
        }

        if (endDetector.hasAnimation()) {
            endDetector.addEndRunnable(endRunnable);
            endDetector.startDetect();
        } else {
            endRunnable.run();
        }
    }

    /**
     * For a split-screen side task the clip axis follows the task's shape (a 500x1000 bounds gives
     * a vertical clip); otherwise it is vertical in any non-landscape rotation.
     */
    private Boolean getIsVerticalClip(int currentRotation, boolean isSingleSideBack, Rect sourceStackBounds) {
        //split screen side task back , it is vertical clip
        boolean isVerticalClip;
        if (isSingleSideBack) {
            isVerticalClip = sourceStackBounds.height() > sourceStackBounds.width();
        } else {
            isVerticalClip = !RotationHelper.isLandscapeRotation(currentRotation);
        }
        return isVerticalClip;
    }

    /**
     * Animates the closing app window from its on-screen bounds down to the device's default
     * disappear rect. The rect is computed in home rotation, and each frame maps it back to the
     * window's rotation before applying it. Returns null when there is no launcher or no closing
     * or home target.
     */
    private RectFSpringAnim startClosingWindowAnimators(RemoteAnimationTargetCompat[] targets, RemoteAnimationTargetCompat[] nonApps) {
        FLLog.e(TAG, "startClosingWindowAnimators");
        FlipLauncher launcher = getLauncher();
        if (launcher == null) {
            return null;
        }

        // The set is built with mode 1, the value that onCreateAnimation treats as closing; a home
        // target alone is enough to animate.
        RemoteAnimationTargetSet targetSet = new RemoteAnimationTargetSet(targets, 1);
        RemoteAnimationTargetCompat closingTarget = targetSet.getFirstTarget();
        if (closingTarget == null && targetSet.getHomeTarget() == null) {
            return null;
        }

        // Snaps the shortcut menu layer and the recents blur to their app-state values without
        // animating, so the home fade-in started afterwards begins from app state.
        ShortcutMenuLayerElement.Companion.getInstance().setTo(ShortcutMenuLayerParams.Companion.getAppStateParams());
        RecentBlurViewElement.Companion.getInstance().setTo(RecentBlurParams.Companion.getAppStateParams());

        if (Utilities.atLeastAndroidU()) {
            TaskViewUtils.hideDockDivider(nonApps);
        }

        // The window's rotation comes from the broadcast manager and the home rotation from the
        // launcher's display. startRect is mapped from the first to the second, and the update
        // listener maps the other way.
        int rotation = FlipApplication.getInstance().getBroadcastManager().getRotation();
        int homeRotation = ((WindowManager) launcher.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        Rect startRect = getWindowTargetBounds(targetSet, true);
        Rect rectTarget = CoordinateTransforms.transformCoordinate(rotation, homeRotation, startRect);
        // Windows of this one lock-screen package are drawn fully transparent for the whole
        // closing animation.
        final boolean isLockScreenTarget = (closingTarget != null)
                && (closingTarget.packageName != null)
                && (TextUtils.equals("com.celltick.lockscreen", closingTarget.packageName));

        Rect defaultDisappearRect = DeviceConfig.INSTANCE.getClosingAppDefaultDisappearRect();

        ClipAnimationHelper clipHelper = new ClipAnimationHelper();
        // Falls back to the home target when no closing app target exists.
        clipHelper.updateSourceStack(closingTarget == null ? targetSet.getHomeTarget() : closingTarget);
        clipHelper.updateSourceStackBounds(targetSet, true);
        clipHelper.updateHomeStack(getHomeStackBound());
        clipHelper.prepareAnimation(false);
        clipHelper.updateTargetRect(rectTarget);

        final ClipAnimationHelper.TransformParams params = new ClipAnimationHelper.TransformParams();

        float[] startRadius = new float[4];
        float[] endRadius = new float[4];

        // Start radii are the window's real corner radii. End radii scale the base radius: for a
        // 1080-wide window and a 540-wide disappear rect, ratio is 2 and each end radius is 40.
        WindowCornerRadiusUtil.getCornerRadii(startRadius, rotation);

        float ratio = (float) rectTarget.width() / defaultDisappearRect.width();
        for (int i = 0; i < 4; i++) {
            endRadius[i] = NO_ICON_RADIUS * ratio;
        }

        RectF startRectF = new RectF(rectTarget);
        RectF endRectF = new RectF(defaultDisappearRect);

        FLLog.i(TAG, "radiusScale = " + ratio +
                " , startRadii = " + Arrays.toString(startRadius) +
                " , endRadii = " + Arrays.toString(endRadius));
        FLLog.i(TAG, "startClosingWindowAnimators:startRect=" + startRectF
                + ", targetRect=" + defaultDisappearRect
                + ", currentRotation=" + rotation
                + ", homeRotation=" + homeRotation);

        RectFSpringAnim closingWindowAnim = new RectFSpringAnim(startRectF, endRectF, startRadius, endRadius, 1.0f, 0.0f);
        closingWindowAnim.setProgressCalculateType(1001);
        closingWindowAnim.initCloseToHomeAnimParam();
        closingWindowAnim.setVelocity(0, -2000f, -4000f, 0);
        // The second callback value drives alpha as 1 minus it, clamped to [0, 1]; for example
        // 0.25 gives 0.75. The lock-screen case overrides alpha to 0.
        closingWindowAnim.addOnUpdateListener((rect, radius, radii, alpha) -> {
            RectF lastRect = CoordinateTransforms.transformCoordinate(homeRotation, rotation, rect);
            float fadeInAlpha;
            if (false) {
                fadeInAlpha = (0.8f - radius) / 0.3f;
            } else {
                fadeInAlpha = 1 - radius;
            }
            fadeInAlpha = Math.min(1.0f, Math.max(0.0f, fadeInAlpha));
            float targetAlpha = Math.min(1.0f, Math.max(0.0f, fadeInAlpha));
            if (isLockScreenTarget) {
                targetAlpha = 0.0f;
            }

            params.setTargetAlpha(targetAlpha)
                    .setRect(lastRect)
                    .setClipProgress(0.0f)
                    .setVerticalClip(getIsVerticalClip(rotation, false, clipHelper.getSourceStackBounds()))
                    .setRadius(radii);
            // Applies the same transform to every target in the set with clip progress 0, so only
            // rect, radii and alpha change.
            clipHelper.applyTransformNew(targetSet, params, /*anim*/null, 1, /*isOpening*/ false);
        });

        closingWindowAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            private boolean isCanceled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                FLLog.d(TAG, "onAnimationStart: closingWindowAnim");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isCanceled = true;
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });

        // Unlike the opening animation, which starts on the gesture thread, this spring starts on
        // the main thread.
        closingWindowAnim.startInMainThread();
        return closingWindowAnim;
    }

    /**
     * Without a target set the result is the full device rect. With several tasks it is the union
     * of every non-empty bounds: for example 0,0,540,1200 and 540,0,1080,1200 give 0,0,1080,1200.
     * With one task it is the first non-empty bounds that is not a magic-window side task. Closing
     * uses startBounds and opening uses sourceContainerBounds. When nothing qualifies, the full
     * device rect is returned.
     */
    private Rect getWindowTargetBounds(RemoteAnimationTargetSet targetSet, boolean isClosingMode) {
        Rect targetRect = new Rect(0, 0, DeviceConfig.INSTANCE.getDeviceWidth(), DeviceConfig.INSTANCE.getDeviceHeight());

        if (targetSet == null) {
            return targetRect;
        }

        Rect bounds = new Rect(0, 0, 0, 0);
        if (targetSet.hasMultiTask()) {
            for (RemoteAnimationTargetCompat target : targetSet.apps) {
                Rect startBounds = (isClosingMode) ? target.startBounds : target.sourceContainerBounds;
                if (startBounds != null && startBounds.width() > 0 && startBounds.height() > 0) {
                    bounds.union(startBounds);
                }
            }
            if (!bounds.isEmpty()) {
                FLLog.e(TAG, "getWindowTargetBounds    hasMultiTask    bounds=" + bounds);
                return bounds;
            }
            FLLog.e(TAG, "getWindowTargetBounds    hasMultiTask    defaultBounds=" + targetRect);
        } else {
            for (RemoteAnimationTargetCompat target : targetSet.apps) {
                Rect startBounds = (isClosingMode) ? target.startBounds : target.sourceContainerBounds;
                if (startBounds == null || startBounds.width() <= 0 || startBounds.height() <= 0 || (target.isMiuiMagicWindowsMode && target.isMiuiMagicWindowSideTask())) {
                    continue;
                }
                bounds.set(startBounds);
                bounds.offsetTo(startBounds.left, startBounds.top);
                targetRect = bounds;
                FLLog.e(TAG, "getWindowTargetBounds    bounds=" + targetRect);
                return targetRect;
            }
            FLLog.e(TAG, "getWindowTargetBounds    defaultBounds=" + targetRect);
        }

        return targetRect;
    }

    /**
     * Home is treated as covering the whole device; a new Rect is returned each call.
     */
    private Rect getHomeStackBound() {
        return new Rect(0, 0, DeviceConfig.INSTANCE.getDeviceWidth(), DeviceConfig.INSTANCE.getDeviceHeight());
    }

    /**
     * Registers the shared closing runner as a SystemUI remote transition with a filter built from
     * flag value 256 and the launcher. An early return for a missing launcher or proxy leaves the
     * flag false, so the call can be retried.
     */
    @Override
    public void registerRemoteTransitions() {
        FlipLauncher launcher = getLauncher();
        if (launcher == null) {
            FLLog.e(TAG, "registerRemoteTransitions: launcher is null, return");
            return;
        }

        SystemUiProxyWrapper systemUiProxy = SystemUiProxyWrapper.INSTANCE.getNoCreate();
        if (systemUiProxy == null) {
            FLLog.e(TAG, "registerRemoteTransitions: systemUiProxyWrapper is null, return");
            return;
        }

        FLLog.d(TAG, "registerRemoteTransitions: mIsRegisterRemoteTransition=" + mIsRegisterRemoteTransition);

        if (mIsRegisterRemoteTransition) {
            return;
        }

        mLauncherOpenTransition = RemoteAnimationAdapterCompat.buildRemoteTransition(getWallpaperOpenRunner(false));
        TransitionFilterCompat filter = new TransitionFilterCompat();
        filter.setNotFlags(256);
        filter.initRequirements(launcher);
        systemUiProxy.registerRemoteTransition(mLauncherOpenTransition, filter);
        mIsRegisterRemoteTransition = true;

    }

    /**
     * Stops a pending launch from resetting home content after it ends, and cancels the shortcut
     * menu layer's fade. It is called before a closing animation starts.
     */
    @Override
    public void cancelHomeFadeOutAnim() {
        Log.d(TAG, "cancelHomeFadeOutAnim " + (mIconLaunchAnimatorEndDetector != null));
        if (mIconLaunchAnimatorEndDetector != null) {
            mIconLaunchAnimatorEndDetector.removeEndRunnable(mHomeFadeInOutFinishRunnable);
        }
        cancelLauncherContentAnimator();
    }

    /**
     * The counterpart for a pending close: an icon launch calls it so that the close's home reset
     * does not run on top of the launch.
     */
    @Override
    public void cancelHomeFadeInAnim() {
        Log.d(TAG, "cancelHomeFadeInAnim " + (mAppCloseAnimatorEndDetector != null));
        if (mAppCloseAnimatorEndDetector != null) {
            mAppCloseAnimatorEndDetector.removeEndRunnable(mHomeFadeInOutFinishRunnable);
        }
    }

    /**
     * Below Android U this returns without touching the flag or the transition; otherwise it
     * unregisters only a transition this instance registered.
     */
    @Override
    public void unregisterRemoteTransitions() {
        if (!Utilities.atLeastAndroidU()) {
            return;
        }
        Log.d(TAG, "unregisterRemoteTransitions: mIsRegisterRemoteTransition=" + mIsRegisterRemoteTransition);
        if (mLauncherOpenTransition != null && mIsRegisterRemoteTransition) {
            SystemUiProxyWrapper.INSTANCE.getNoCreate().unregisterRemoteTransition(mLauncherOpenTransition);
            mIsRegisterRemoteTransition = false;
            mLauncherOpenTransition = null;
        }
    }

    @Override
    public void release() {
        mRemoteAnimationAdapterCompat = null;
        mWallpaperOpenLauncherAnimationRunner = null;
        unregisterRemoteTransitions();
        mActivityOptions = null;
        mIconLaunchAnimatorEndDetector = null;
        mRectFSpringAnim = null;
    }

    @Override
    public ActivityOptions getActivityLaunchOptions(FlipLauncher launcher, View v, Rect iconLoc) {
        FLLog.e(TAG, "getActivityLaunchOptions iconLoc=" + iconLoc);
        WeakReference<View> viewRF = new WeakReference<>(v);
        WeakReference<FlipLauncher> launcherRF = new WeakReference<>(launcher);
        LauncherAnimationRunner anim = new LauncherAnimationRunner(mHandler, true) {
            @Override
            public void onCreateAnimation(int transit, RemoteAnimationTargetCompat[] appTargets, RemoteAnimationTargetCompat[] wallpaperTargets, RemoteAnimationTargetCompat[] nonAppTargets, AnimationResult result) {
                FLLog.e(QuickstepAppTransitionManagerImpl.TAG, "onCreateAnimation");

                // True when the home activity is among the targets in mode 1, which both paths
                // treat as the launcher closing.
                boolean launcherClosing = launcherIsATargetWithMode(appTargets, 1);
                View taskView = viewRF.get();
                FlipLauncher launcher = launcherRF.get();
                if (taskView == null) {
                    if (result != null) {
                        result.finish();
                    }
                    return;
                }
                if (launcher != null) {
                    boostGesture(launcher, 1, false);
                }

                if (isLaunchingFromRecents(taskView, appTargets)) {
                    composeRecentsLaunchAnimator(taskView, transit, appTargets, wallpaperTargets, nonAppTargets, launcherClosing, result, 1);
                } else {
                    startIconLaunchAnimator(taskView, appTargets, launcherClosing, iconLoc, result, 1);
                }
            }
        };
        RemoteAnimationAdapterCompat adapterCompat = new RemoteAnimationAdapterCompat(anim,
                APP_LAUNCH_DURATION, 384);
        mActivityOptions = ActivityOptionsCompat.makeRemoteAnimation(adapterCompat, adapterCompat.getRemoteTransition());
        // Lets this launch's fade-out run unless a fullscreen gesture starts first and clears the
        // flag.
        mNeedResetContentView = true;
        return mActivityOptions;
    }

    private static final long APP_LAUNCH_DURATION = 600;

    /**
     * A launch counts as coming from recents only while the launcher is in OVERVIEW and a task
     * view matches the view and targets.
     */
    private boolean isLaunchingFromRecents(View v, RemoteAnimationTargetCompat[] targets) {
        FlipLauncher launcher = getLauncher();
        return launcher != null && launcher.getStateManager().getState() == LauncherState.OVERVIEW
                && TaskViewUtils.findTaskViewToLaunch(launcher, v, targets) != null;
    }

    /**
     * Builds the recents window spring through TaskViewUtils. It finishes the result at once when
     * there is no launcher or no spring; otherwise it attaches the state listener and starts the
     * animation with its end detector.
     */
    private void composeRecentsLaunchAnimator(View v, int transit,
                                              RemoteAnimationTargetCompat[] targets, RemoteAnimationTargetCompat[] wallpapers,
                                              RemoteAnimationTargetCompat[] nonApps, boolean launcherClosing,
                                              LauncherAnimationRunner.AnimationResult result, int launchPosition) {
        FlipLauncher launcher = getLauncher();
        FLLog.e(TAG, "composeRecentsLaunchAnimator launcher=" + launcher + " result=" + result);
        if (launcher == null) {
            if (result != null) {
                result.finish();
            }
            return;
        }

        RecentsView recentsView = (RecentsView) launcher.getOverviewPanel();
        // Passed to startAnim as skipTaskViewAnim, so the launched task view itself is animated
        // only when the launcher is closing.
        final boolean launcherOpening = !launcherClosing;
        TaskView taskView = TaskViewUtils.findTaskViewToLaunch(launcher, v, targets);

        ArrayList<RectFSpringAnim> animatorList = new ArrayList<>();
        RectFSpringAnim recentsAnimator = TaskViewUtils.getRecentsWindowAnimatorNew(taskView, launcherOpening,
                transit, targets, wallpapers, nonApps, recentsView, launchPosition);
        if (recentsAnimator == null) {
            if (result != null) {
                result.finish();
            }
            return;
        }
        onAnimationListener(recentsAnimator, recentsView, targets);
        animatorList.add(recentsAnimator);
        startAnim(animatorList, result, launcher, recentsView, taskView, launcherOpening);
    }


    /**
     * Marks the open animation as running. On start it turns off hardware thumbnails and resets
     * the rotation request; on an uncancelled end it moves the launcher to NORMAL without
     * animation.
     */
    private void onAnimationListener(RectFSpringAnim recentAnimator, RecentsView recentsView, RemoteAnimationTargetCompat[] targets) {
        recentAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
            boolean mIsCancel = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d(TAG, "composeRecentsLaunchAnimator:onAnimationCancel");
                mIsCancel = true;
                mIsOpenAnimRunning = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mIsOpenAnimRunning = true;
                recentsView.getTaskStackView().setAllThumbnailViewHardware(false);
                FlipLauncher launcher = getLauncher();
                if (launcher != null) {
                    launcher.getRotationHelper().setCurrentStateRequest(0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "composeRecentsLaunchAnimator:onAnimationEnd mIsCancel=" + mIsCancel);
                FlipLauncher launcher = getLauncher();
                // The state change is posted to the main thread and reads mIsCancel when it runs,
                // so a cancel seen before then also stops it.
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                    if (!mIsCancel && launcher != null) {
                        launcher.getStateManager().goToState(LauncherState.NORMAL, false);
                    }
                });
                mIsOpenAnimRunning = false;
            }
        });
    }

    /**
     * Registers the detector as the current state animation and adds the recents content
     * animations and the springs. Detection starts before the springs do, so the result is
     * finished only after all of them end.
     */
    private void startAnim(ArrayList<RectFSpringAnim> animatorList, LauncherAnimationRunner.AnimationResult result, FlipLauncher launcher, RecentsView recentsView, TaskView taskView, boolean skipTaskViewAnim) {
        mTaskLaunchEndDetector = new MultiAnimationEndDetector();
        launcher.getStateManager().setCurrentAnimation(mTaskLaunchEndDetector);
        startRecentsContentAnimator(true, recentsView, skipTaskViewAnim ? null : taskView, mTaskLaunchEndDetector);
        for (RectFSpringAnim anim : animatorList) {
            mTaskLaunchEndDetector.addAnimation(anim);
        }

        // Held in a field so the finish runnable has a reference that can be identified later.
        mTaskLaunchFinishRunnable = result::finish;
        mTaskLaunchEndDetector.addEndRunnable(mTaskLaunchFinishRunnable);
        mTaskLaunchEndDetector.startDetect();

        for (RectFSpringAnim anim : animatorList) {
            anim.startInGestureThread();
        }
    }


    @Override
    public void onFsGestureStart() {
        mNeedResetContentView = false;
    }


    @Override
    public boolean isTaskLaunchAnimRunning() {
        return false;
    }

    /**
     * Removes any pending home reset from the last close, then starts the window spring. The home
     * content fades out only when the launcher is closing (shouldFadeIn is that flag). The result
     * finishes when the detector reports that all animations have ended.
     */
    private void startIconLaunchAnimator(View v, RemoteAnimationTargetCompat[] targets, boolean shouldFadeIn, Rect iconLoc, LauncherAnimationRunner.AnimationResult result, int launchPosition) {
        FLLog.e(TAG, "startIconLaunchAnimator:launcherClosing=" + shouldFadeIn + "   iconLoc=" + iconLoc);
        FlipLauncher launcher = getLauncher();
        if (launcher == null) {
            if (result != null) {
                result.finish();
            }
            return;
        }
        cancelHomeFadeInAnim();
        mIconLaunchAnimatorEndDetector = new MultiAnimationEndDetector();
        mRectFSpringAnim = startOpeningWindowAnimators(v, targets, iconLoc, launchPosition);
        mIconLaunchFinishRunnable = result::finish;
        mHomeFadeInOutFinishRunnable = this::resetContentView;
        if (shouldFadeIn) {
            startLauncherContentAnimator(true, mIconLaunchAnimatorEndDetector);
        }
        startEndDetector(mIconLaunchAnimatorEndDetector, mIconLaunchFinishRunnable, mRectFSpringAnim);
    }

    /**
     * With true, it animates the shortcut menu layer and blur to app state, but only while
     * mNeedResetContentView is set. With false, it leaves overview if needed and animates both to
     * home state. In either case, when it does not return early, it adds the shared home reset
     * runnable to the detector.
     */
    private void startLauncherContentAnimator(boolean shouldFadeOut, MultiAnimationEndDetector endDetector) {
        FLLog.d(TAG, "startLauncherContentAnimator:isAppOpening=" + shouldFadeOut);

        FlipLauncher launcher = getLauncher();
        if (launcher == null) {
            return;
        }
        if (shouldFadeOut && !mNeedResetContentView) {
            return;
        }
        if (shouldFadeOut) {
            ShortcutMenuLayerElement.Companion.getInstance().animTo(ShortcutMenuLayerParams.Companion.getAppStateParams());
            RecentBlurViewElement.Companion.getInstance().animTo(RecentBlurParams.Companion.getAppStateParams());
        } else {
            // Only logged; the home animation runs whether or not the launcher is already in
            // NORMAL.
            boolean isAlreadyHomeState = launcher.isInState(LauncherState.NORMAL);
            Log.d(TAG, "animTo homeState, isHome=" + isAlreadyHomeState);
            launcher.getStateManager().exitOverviewStateIfNeed(false, false);
            ShortcutMenuLayerElement.Companion.getInstance().animTo(ShortcutMenuLayerParams.Companion.getHomeStateParams());
            RecentBlurViewElement.Companion.getInstance().animTo(RecentBlurParams.Companion.getHomeStateParams());
        }
        if (endDetector != null) {
            endDetector.addEndRunnable(mHomeFadeInOutFinishRunnable);
        }
    }

    public void cancelLauncherContentAnimator() {
        FlipLauncher launcher = getLauncher();
        if (launcher == null) {
            return;
        }
        SpringAnimationUtils.getInstance().cancelShortcutMenuLayerFadeAnim(launcher.getShortcutMenuLayer());
    }

    /**
     * Posted to the main thread; it snaps the layer and blur back to home-state values without
     * animating, and does nothing when the launcher or its shortcut menu layer is gone.
     */
    private void resetContentView() {
        Log.d(TAG, "resetContentView");
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            FlipLauncher launcher = getLauncher();
            if (launcher == null || launcher.getShortcutMenuLayer() == null) {
                return;
            }
            ShortcutMenuLayerElement.Companion.getInstance().setTo(ShortcutMenuLayerParams.Companion.getHomeStateParams());
            RecentBlurViewElement.Companion.getInstance().setTo(RecentBlurParams.Companion.getHomeStateParams());
        });
    }

    /**
     * Treats the recents view as landscape when it is wider than it is tall. The spring animations
     * of the task stack run only when the horizontal layout style is not used. A fade-out always
     * queues resetRecentsContentView on the detector, so the detector must be non-null then.
     */
    public void startRecentsContentAnimator(boolean shouldFadeOut, RecentsView recentsView, TaskView tv,
        MultiAnimationEndDetector endDetector) {
        if (getLauncher() == null) {
            return;
        }

        if (recentsView != null) {
            boolean isLand = recentsView.getHeight() < recentsView.getWidth();
            boolean useTaskStackLayoutStyleHorizontalAnim = RecentsAndFSGestureUtils.isUseTaskStackLayoutStyleHorizontalAnim(isLand);
            if (shouldFadeOut) {
                if (!useTaskStackLayoutStyleHorizontalAnim) {
                    SpringAnimationUtils.getInstance().startLaunchTaskSucceededAnim(recentsView, tv == null ? null : tv.getTask(), endDetector);
                }
            } else {
                if (!useTaskStackLayoutStyleHorizontalAnim) {
                    SpringAnimationUtils.getInstance().startClosingWindowToRecentsAnim(recentsView, tv == null ? null : tv.getTask(), endDetector);
                }
            }
        }

        if (shouldFadeOut) {
            endDetector.addEndRunnable(this::resetRecentsContentView);
        }
    }

    /**
     * Restores every task view on the main thread: cancels its springs and resets translation Y to
     * 0, alpha to 1 and the layer type to none.
     */
    private void resetRecentsContentView() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            FlipLauncher launcher = getLauncher();
            if (launcher == null || launcher.getRecentsView() == null || launcher.getRecentsView().getTaskViews() == null) {
                return;
            }
            for (int i = 0; i < launcher.getRecentsView().getTaskViews().size(); i++) {
                TaskView taskView = (TaskView) launcher.getRecentsView().getTaskViews().get(i);
                SpringAnimationUtils.getInstance().cancelAllSpringAnimation(taskView.getSpringAnimationImpl());
                taskView.setTranslationY(0);
                taskView.setAlpha(1);
                DeviceLevelUtils.setTaskViewLayerType(taskView, View.LAYER_TYPE_NONE);
            }
        });
    }

    /**
     * Grows the launched window from the icon's on-screen rect to its final bounds, with corner
     * radius and alpha animated alongside. Translucent windows keep their final rect and only
     * fade. Returns null when launcher, view, targets or an opening target is missing.
     */
    private RectFSpringAnim startOpeningWindowAnimators(View v, RemoteAnimationTargetCompat[] targets, Rect iconLoc, int launchPosition) {
        FLLog.e(TAG, "startOpeningWindowAnimators:iconLoc=" + iconLoc);
        FlipLauncher launcher = getLauncher();
        if (launcher == null || v == null || targets == null) {
            return null;
        }

        // The display rotation is read through mContext and the home rotation through the
        // launcher; the icon rect is mapped from the second to the first.
        int currentDisplayRotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        int homeRotation = ((WindowManager) launcher.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        RemoteAnimationTargetSet targetSet = new RemoteAnimationTargetSet(targets, 0);
        RemoteAnimationTargetCompat openingTarget = targetSet.getFirstTarget();
        if (openingTarget == null) {
            return null;
        }

        Rect openingTargetRect = getWindowTargetBounds(targetSet, false);

        ClipAnimationHelper clipHelper = new ClipAnimationHelper();
        clipHelper.updateSourceStack(openingTarget);
        clipHelper.updateSourceStackBounds(targetSet);
        clipHelper.updateHomeStack(getHomeStackBound());
        clipHelper.prepareAnimation(true);
        clipHelper.updateTargetRect(openingTargetRect);

        // Only views that implement LaunchAppAndBackHomeAnimTarget get icon-alpha callbacks and
        // have transparent edges trimmed.
        mOpeningAnimTargetRef = null;
        LaunchAppAndBackHomeAnimTarget animTarget = null;
        if (v instanceof LaunchAppAndBackHomeAnimTarget) {
            animTarget = (LaunchAppAndBackHomeAnimTarget) v;
            mOpeningAnimTargetRef = new WeakReference<>(animTarget);
        }

        Rect sourceStackBounds = clipHelper.getSourceStackBounds();
        // The top of the source stack is used as a vertical offset. Except for launch positions 4
        // and 5, the end rect moves up by it, so a top of 80 shifts the end rect up 80.
        final int status_height = sourceStackBounds.top;
        RectF endRectF = new RectF(openingTargetRect);
        if (launchPosition != 4 && launchPosition != 5) {
            endRectF.offset(0, -status_height);
        }
        RectF startRectF = new RectF();

        Rect sourceRect = CoordinateTransforms.transformCoordinate(homeRotation, currentDisplayRotation, iconLoc);

        // No usable icon bounds: start from the central half of the window
        if ((sourceRect.width() == 0) || (sourceRect.height() == 0)) {
            // For a 1080x2400 target this gives 270,600,810,1800.
            sourceRect.set((int) (openingTargetRect.width() * 0.25f), (int) (openingTargetRect.height() * 0.25f), (int) (openingTargetRect.width() * 0.75f), (int) (openingTargetRect.height() * 0.75f));
        }
        if (animTarget != null) {
            // Trims the icon's transparent margin, so an edge of 10 turns a 100x100 icon rect into
            // 80x80.
            int iconTransparentEdge = animTarget.getIconTransparentEdge();
            sourceRect.inset(iconTransparentEdge, iconTransparentEdge);
        }

        startRectF.set(sourceRect);
        sourceRect.offset(-sourceStackBounds.left, -status_height);
        float[] startRadius = new float[4];
        float[] endRadius = new float[4];

        // Start radii scale the base radius by window width over icon width: a 1080 window from a
        // 180 icon gives ratio 6, so each radius starts at 120. End radii are the display's window
        // corners.
        float ratio = (float) openingTargetRect.width() / startRectF.width();
        for (int i = 0; i < 4; i++) {
            startRadius[i] = NO_ICON_RADIUS * ratio;
        }
        WindowCornerRadiusUtil.getCornerRadii(endRadius, currentDisplayRotation);
        final ClipAnimationHelper.TransformParams params = new ClipAnimationHelper.TransformParams();

        // A translucent opening window runs from its end rect to the same rect, so only alpha
        // changes.
        final boolean isUseTranslucentAnim = openingTarget.isTranslucent;

        FLLog.i(TAG, "startOpeningWindowAnimators"
                + ", currentDisplayRotation=" + currentDisplayRotation
                + ", homeRotation=" + homeRotation
                + ", startRectF=" + startRectF
                + ", endRectF=" + endRectF
                + ", startRadius = " + Arrays.toString(startRadius)
                + ", endRadius = " + Arrays.toString(endRadius)
                + ", isUseTranslucentAnim = " + isUseTranslucentAnim);

        RectFSpringAnim openingWindowAnim = isUseTranslucentAnim
                ? new RectFSpringAnim(new RectF(endRectF), new RectF(endRectF), endRadius, endRadius, 0.0f, 1.0f)
                : new RectFSpringAnim(new RectF(startRectF), endRectF, startRadius, endRadius, 0.0f, 1.0f);
        openingWindowAnim.setProgressCalculateType(1001);
        openingWindowAnim.setAnimParam(RectFSpringAnim.RECT_CENTERX, 0.99f, 0.26f);
        openingWindowAnim.setAnimParam(RectFSpringAnim.RECT_CENTERY, 0.99f, 0.26f);
        openingWindowAnim.setAnimParam(RectFSpringAnim.RECT_WIDTH, 0.99f, 0.39f);
        openingWindowAnim.setAnimParam(RectFSpringAnim.RECT_RATIO, 0.99f, 0.33f);
        openingWindowAnim.setAnimParam(RectFSpringAnim.RADIUS, 0.99f, 0.25f);
        openingWindowAnim.setAnimParam(RectFSpringAnim.ALPHA, 0.99f, 0.15f);

        RectFSpringAnim finalOpeningWindowAnim = openingWindowAnim;
        // Read once, so every frame uses the clip axis that was current when the animation
        // started.
        int finderDisplayRotation = FlipApplication.getInstance().getBroadcastManager().getRotation();
        openingWindowAnim.addOnUpdateListener((rect, radius, radii, alpha) -> {
            // Once an end has been requested, no further frames are applied to the window or the
            // icon.
            if (finalOpeningWindowAnim.isRequestEnd()) {
                return;
            }
            LaunchAppAndBackHomeAnimTarget animTarget2 = null;
            if (mOpeningAnimTargetRef != null) {
                animTarget2 = mOpeningAnimTargetRef.get();
            }
            // For opaque windows, alpha ramps from 0 to 1 as the second callback value goes from
            // 0.1 to 0.3; for example 0.2 gives 0.5. Translucent windows use the spring's own
            // alpha.
            float fadeInAlpha = isUseTranslucentAnim ? alpha : Math.min(1.0f, Math.max(0.0f, (radius - 0.1f) / (0.3f - 0.1f)));
            params.setTargetAlpha(fadeInAlpha)
                    .setRect(rect)
                    .setClipProgress(0.0f)
                    .setRadius(radii)
                    .setVerticalClip(!RotationHelper.isLandscapeRotation(finderDisplayRotation));
            clipHelper.applyTransformNew(targetSet, params, /*anim*/null, launchPosition);
            // The spring is started on the gesture thread, so the icon's alpha change is posted to
            // the main thread executor.
            if (animTarget2 != null && animTarget2.needChangeIconAlpha() && !isUseTranslucentAnim) {
                LaunchAppAndBackHomeAnimTarget finalAnimTarget1 = animTarget2;
                float finalAlpha = fadeInAlpha;
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                    finalAnimTarget1.onLaunchAppWindowAlphaChange(finalAlpha);
                });
            }
        });

        // Keeps the inherited mIsOpenAnimRunning flag in step, and sends a cancel through the end
        // handler so the flag is cleared either way.
        openingWindowAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            boolean isCancel = false;

            @Override
            public void onAnimationStart(Animator animation) {
                isCancel = false;
                mIsOpenAnimRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsOpenAnimRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isCancel = true;
                onAnimationEnd(animation);
            }
        });
        openingWindowAnim.startInGestureThread();
        return openingWindowAnim;
    }

    /**
     * Null-safe; it matches the camera package name exactly and skips null entries.
     */
    private boolean isContainsCamera(RemoteAnimationTargetCompat[] targetCompats) {
        if (targetCompats == null) {
            return false;
        }
        for (RemoteAnimationTargetCompat targetCompat : targetCompats) {
            if (targetCompat != null && "com.android.camera".equals(targetCompat.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always boosts the gesture for the launcher's root view in the given mode, and also raises
     * the CPU to maximum with argument 2000 when the camera is among the targets.
     */
    private void boostGesture(FlipLauncher launcher, int mode, boolean isCamera) {
        if (launcher != null) {
            if (isCamera) {
                CPUBooster.getInstance().boostCpuToMax(2000);
            }
            BoostRtHelper.getInstance().boostGesture(launcher.getRootView(), mode);
        }
    }

    /**
     * Runs the closing-window animation when the launcher comes back to the front.
     * If the launcher has not been resumed yet, the animation is deferred until it is.
     */
    class WallpaperOpenLauncherAnimationRunner extends LauncherAnimationRunner {

        public WallpaperOpenLauncherAnimationRunner(Handler handler, boolean startAtFrontOfQueue, boolean fromUnlock) {
            super(handler, startAtFrontOfQueue);
        }

        @Override
        public void onCreateAnimation(int transit, RemoteAnimationTargetCompat[] appTargets, RemoteAnimationTargetCompat[] wallpaperTargets, RemoteAnimationTargetCompat[] nonAppTargets, AnimationResult result) {
            FlipLauncher launcher = getLauncher();
            if (launcher == null) {
                result.finish();
                return;
            }

            if (launcher.hasBeenResumed()) {
                cancelHomeFadeOutAnim();
                mAppCloseAnimatorEndDetector = new MultiAnimationEndDetector();
                boolean isCamera = isContainsCamera(appTargets);
                boostGesture(launcher, 4, isCamera);
                RectFSpringAnim closingWindowAnimator = startClosingWindowAnimators(appTargets, nonAppTargets);
                startLauncherContentAnimator(false, mAppCloseAnimatorEndDetector);
                startEndDetector(mAppCloseAnimatorEndDetector, result::finish, closingWindowAnimator);

            } else {
                // Deferring needs exactly one app target, in mode 0 and of home type. An empty
                // array fails the home check, so any other case finishes the result at once.
                RemoteAnimationTargetSet targetSet = new RemoteAnimationTargetSet(appTargets, 0);
                if (targetSet.apps == null || targetSet.apps.length > 1
                        || !launcherIsATargetWithMode(appTargets, 0)) {
                    result.finish();
                    return;
                }

                // On resume, the same onCreateAnimation is posted to the handler; it then takes
                // the resumed branch.
                FlipLauncher.OnResumeCallback onResumeCallback =
                        () -> postAsyncCallback(
                                QuickstepAppTransitionManagerImpl.this.mHandler,
                                () ->
                                        onCreateAnimation(
                                                transit,
                                                appTargets,
                                                wallpaperTargets,
                                                nonAppTargets,
                                                result));


                launcher.addOnResumeCallback(onResumeCallback);

                // Wait for a maximum of 1s to start the animation
                QuickstepAppTransitionManagerImpl.this.mHandler.postDelayed(() -> {
                    // The timeout finishes the result only when the callback was still registered,
                    // that is, when the resume never came.
                    if (launcher.removeOnResumeCallback(onResumeCallback)) {
                        FLLog.d(QuickstepAppTransitionManagerImpl.TAG, "onCreateAnimation: remove onResumeCallback, finish animation");
                        result.finish();
                    }
                }, 1000);
            }
        }
    }
}
