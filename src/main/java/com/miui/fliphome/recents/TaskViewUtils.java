/*
 * Provides static helpers for animating a task launch from recents. `findTaskViewToLaunch` maps
 * the clicked view or the opening remote targets to a task view. `getRecentsWindowAnimatorNew`
 * prepares a `ClipAnimationHelper` from the first app target and derives the end rect from the
 * source stack bounds. It takes the start rect from the task view, rotating it if needed, and
 * builds start and end corner radii. `createSpringAnim` then returns a `RectFSpringAnim` whose
 * frames apply window transforms and hide the thumbnail header. The static `openingTargets` is
 * overwritten by every `getStartRadii` call. `hideDockDivider` separately hides non-app targets of
 * window type 2034.
 */
package com.miui.fliphome.recents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.system.TransactionCompat;
import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.RecentsAndFSGestureUtils;
import com.miui.fliphome.gesture.service.TouchInteractionService;
import com.miui.fliphome.gesture.util.ClipAnimationHelper;
import com.miui.fliphome.gesture.util.CoordinateTransforms;
import com.miui.fliphome.gesture.util.RectFSpringAnim;
import com.miui.fliphome.recents.breakableAnim.IconAndTaskBreakableAnimManager;
import com.miui.fliphome.recents.util.RectUtil;
import com.miui.fliphome.recents.util.RemoteAnimationTargetSet;
import com.miui.fliphome.recents.util.TraceUtils;
import com.miui.fliphome.recents.util.WindowCornerRadiusUtil;
import com.miui.fliphome.recents.views.RecentsView;
import com.miui.fliphome.recents.views.TaskView;
import com.miui.fliphome.utils.DeviceConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class TaskViewUtils {
    public static final int FIRST_THUMBNAIL_POSITION = 0;
    /**
     * Launch type codes passed as `launchPosition`; `filtOpeningTargets` keeps the caller's set
     * for `LAUNCH_NORMAL` and both SOSC types.
     */
    public static final int LAUNCH_NATIVE_SPLIT_LEFT_OR_TOP = 2;
    public static final int LAUNCH_NATIVE_SPLIT_RIGHT_OR_BOTTOM = 3;
    public static final int LAUNCH_NORMAL = 1;
    public static final int LAUNCH_SOSC_SPLIT_LEFT_OR_TOP = 4;
    public static final int LAUNCH_SOSC_SPLIT_RIGHT_OR_BOTTOM = 5;
    public static final int SECOND_THUMBNAIL_POSITION = 1;
    private static final String TAG = "TaskViewUtils";
    /**
     * Written by `getStartRadii` on each animator build, so it holds the target set of the most
     * recent launch.
     */
    private static RemoteAnimationTargetSet openingTargets;

    private TaskViewUtils() {
    }

    /**
     * The overview panel is cast to `RecentsView` before any other check. A `v` that is itself a
     * `TaskView` is returned directly. Otherwise the first mode-0 target with a task view in
     * recents wins. The result is null for null targets, no mode-0 targets or no match.
     */
    public static TaskView findTaskViewToLaunch(FlipLauncher launcher, View v, RemoteAnimationTargetCompat[] targets) {
        RecentsView recentsView = (RecentsView) launcher.getOverviewPanel();
        TaskView targetTaskView = null;
        if (v instanceof TaskView) {
            return (TaskView) v;
        }
        if (targets == null) {
            return null;
        }
        List<Integer> taskIds = new ArrayList<>();
        for (RemoteAnimationTargetCompat appTarget : targets) {
            // Only mode-0 targets, the opening ones in the remote animation API, are collected, in
            // array order.
            if (appTarget.mode == 0) {
                taskIds.add(Integer.valueOf(appTarget.taskId));
            }
        }
        if (taskIds.isEmpty()) {
            return null;
        }
        Iterator<Integer> it = taskIds.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            int taskId = it.next().intValue();
            targetTaskView = recentsView.getTaskView(taskId);
            if (targetTaskView != null) {
                return targetTaskView;
            }
        }
        // Reached only when no id matched, so this is always null.
        return targetTaskView;
    }

    /**
     * Returns null when `targetTaskView` is null, there is no launcher, no app target exists, the
     * filtered set lacks `unfilteredApps`, or no start rect can be found. `skipViewChanges`
     * reaches `createSpringAnim` as `fromRecentsView`.
     */
    public static RectFSpringAnim getRecentsWindowAnimatorNew(TaskView targetTaskView, boolean skipViewChanges, int transit, RemoteAnimationTargetCompat[] appTargetCompats, RemoteAnimationTargetCompat[] wallpaperTargetCompats, RemoteAnimationTargetCompat[] nonAppTargetCompats, RecentsView recentsView, int launchPosition) {
        ClipAnimationHelper.TransformParams transformParams = new ClipAnimationHelper.TransformParams();
        RemoteAnimationTargetSet targetSet = new RemoteAnimationTargetSet(appTargetCompats, 0);
        if (targetTaskView == null) {
            Log.d(TAG, "getRecentsWindowAnimatorNew error:taskView == null");
            return null;
        }
        FlipLauncher launcher = FlipApplication.getLauncher();
        if (launcher == null || targetSet.apps.length == 0) {
            return null;
        }
        ClipAnimationHelper inOutHelper = new ClipAnimationHelper();
        // The steps run in order: source stack from the first app target, its bounds from the set,
        // home stack from the launcher root rect, then the target rect. Each step depends on the
        // one before.
        inOutHelper.prepareAnimation(true);
        Rect rootViewRect = launcher.getRootViewRect();
        inOutHelper.updateSourceStack(targetSet.apps[0]);
        inOutHelper.updateSourceStackBounds(targetSet);
        inOutHelper.updateHomeStack(rootViewRect);
        // The target rect equals the source stack bounds, and `getEndRectF` moves it to the
        // origin. E.g. bounds (0,100,1080,2400) give end (0,0,1080,2300).
        inOutHelper.updateTargetRect(inOutHelper.getSourceStackBounds());
        RemoteAnimationTargetSet openingTargets2 = filtOpeningTargets(launchPosition, targetSet, appTargetCompats);
        if (openingTargets2.unfilteredApps == null) {
            Log.d(TAG, "getRecentsWindowAnimatorNew: filterOpeningTargets.unfilteredApps == null");
            return null;
        }
        RectF endRectF = getEndRectF(inOutHelper, launchPosition);
        RectF startRectF = initStartRectF(launcher, recentsView, targetTaskView, endRectF, launchPosition);
        if (startRectF == null) {
            Log.d(TAG, "getRecentsWindowAnimatorNew: startRectF is null");
            return null;
        }
        float[] startRadii = getStartRadii(targetSet, startRectF, endRectF);
        // The current rotation selects the end corner radii, which are the window's own.
        int rotation = FlipApplication.getInstance().getBroadcastManager().getRotation();
        float[] endRadii = getEndRadii(rotation);
        RectFSpringAnim createSpringAnim = createSpringAnim(recentsView, targetTaskView, transformParams, inOutHelper, openingTargets2, startRectF, endRectF, startRadii, endRadii, skipViewChanges, launchPosition);
        IconAndTaskBreakableAnimManager.getInstance().setupAnimAndBreakLast(createSpringAnim, null);
        return createSpringAnim;
    }

    public static void hideDockDivider(RemoteAnimationTargetCompat[] nonApps) {
        if (nonApps != null && nonApps.length > 0) {
            for (RemoteAnimationTargetCompat target : nonApps) {
                if (target.windowType == 2034) {
                    if (target.leash != null && target.leash.isValid()) {
                        TransactionCompat t = new TransactionCompat();
                        t.hide(target.leash);
                        t.apply();
                    } else {
                        FLLog.e(TAG, "hideDockDivider: target.leash is not valid");
                    }
                }
            }
        }
    }

    /**
     * Starts from a rect computed by `RectUtil.generateLeastWrapBoundWithRatio` over `startRectF`
     * and `endRectF`, not from `startRectF` itself. Centre springs and width/ratio springs get
     * separate parameters.
     */
    private static RectFSpringAnim createSpringAnim(final RecentsView recentsView, final TaskView taskView, final ClipAnimationHelper.TransformParams params, final ClipAnimationHelper inOutHelper, final RemoteAnimationTargetSet openingTargets2, final RectF startRectF, final RectF endRectF, float[] startRadii, float[] endRadius, final boolean fromRecentsView, final int launchType) {
        RectF maxRect = RectUtil.generateLeastWrapBoundWithRatio(startRectF, endRectF, 0.1f);
        RectFSpringAnim anim = new RectFSpringAnim(maxRect, endRectF, startRadii, endRadius, 0.0f, 1.25f);
        anim.setAnimParam(RectFSpringAnim.RECT_CENTERX, 0.9f, 0.3f);
        anim.setAnimParam(RectFSpringAnim.RECT_CENTERY, 0.9f, 0.3f);
        anim.setAnimParam(RectFSpringAnim.RECT_WIDTH, 0.99f, 0.4f);
        anim.setAnimParam(RectFSpringAnim.RECT_RATIO, 0.99f, 0.4f);
        boolean z = true;
        // Landscape means wider than tall. Together with `RecentsAndFSGestureUtils` this decides
        // whether recents realigns task views while the window moves.
        boolean isLandscape = recentsView.getHeight() < recentsView.getWidth();
        if (!RecentsAndFSGestureUtils.isUseTaskStackLayoutStyleHorizontalAnim(isLandscape)) {
            z = false;
        }
        final boolean useAnimWhenLaunch = z;
        RectFSpringAnim.RectFAnimUpdateListener rectFAnimUpdateListener = new RectFSpringAnim.RectFAnimUpdateListener() {
            @Override
            public void onAnimationUpdate(RectF rectF, float animProgress, float[] radii, float radius) {
                // Every frame applies full alpha, the current rect, zero clip progress and the
                // interpolated radii to the opening targets. View changes are posted to
                // `MAIN_THREAD_EXECUTOR`, not made inline.
                params.setTargetAlpha(1.0f).setRect(rectF).setClipProgress(0.0f).setRadius(radii).setVerticalClip(true).setClipMode(ClipAnimationHelper.TransformParams.getTaskWindowClipMode());
                inOutHelper.applyTransformNew(openingTargets2, params, null, launchType);
                // When `skipViewChanges` was true, only the window transform is applied and the
                // task view is left alone.
                if (fromRecentsView) {
                    return;
                }
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(new Runnable() {
                    @Override
                    public final void run() {
                        taskView.setChildrenViewAlpha(0.0f);
                        // The header alpha fades linearly over the first 0.4 of progress: 0 gives
                        // 1, 0.2 gives 0.5, and 0.4 or more gives 0. Clamping keeps it within
                        // [0,1].
                        float leftThumbnailAlpha = Math.min(1.0f, Math.max(0.0f, (0.4f - animProgress) / 0.4f));
                        taskView.setHeaderTranslationAndAlpha(0.0f, 0.0f, leftThumbnailAlpha);
                        if (useAnimWhenLaunch) {
                            recentsView.alignTaskViewWhenTaskLaunch(taskView, startRectF, rectF, animProgress, leftThumbnailAlpha);
                        }
                    }
                });
            }
        };
        anim.addOnUpdateListener(rectFAnimUpdateListener);
        anim.addAnimatorListener(new AnimatorListenerAdapter() {
            // Set on cancel. A cancelled run still restores child alpha and ends the trace
            // section, but leaves the dim layer in place.
            boolean isCanceled;

            @Override
            public void onAnimationStart(Animator animation) {
                TraceUtils.beginSection("MHWAnimation#  OpenAppAnimFromRecents  # createSpringAnim:TaskViewUtils$RectFSpringAnim");
                RemoteAnimationTargetSet remoteAnimationTargetSet = openingTargets2;
                // A dim layer is created only for a non-translucent opening set; the same set is
                // used when frames are applied.
                if (remoteAnimationTargetSet != null && !remoteAnimationTargetSet.isTranslucent()) {
                    DimLayer.getInstance().createDimLayer();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!fromRecentsView) {
                    TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(new Runnable() {
                        @Override
                        public final void run() {
                            taskView.setChildrenViewAlpha(1.0f);
                        }
                    });
                }
                if (!this.isCanceled) {
                    DimLayer.getInstance().removeDimLayer();
                }
                TraceUtils.endSection();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                this.isCanceled = true;
            }
        });
        return anim;
    }

    private static RectF initStartRectF(FlipLauncher launcher, RecentsView recentsView, TaskView taskView, RectF endRectF, int launchType) {
        // `launchType` does not affect the result.
        return getTaskViewStartRectF(launcher, recentsView, taskView, endRectF);
    }

    private static RectF getTaskViewStartRectF(FlipLauncher launcher, RecentsView recentsView, TaskView taskView, RectF endRectF) {
        // The task view's rect without its header; null when the stack cannot find one for the
        // task.
        RectF startRectF = recentsView.getTaskStackView().getTaskViewWithoutHeaderRectF(taskView.getTask());
        if (startRectF == null) {
            Log.d(TAG, "getTaskViewStartRectF: startRectF is null");
            return null;
        } else if (DeviceConfig.isKeepRecentsViewPortrait()) {
            // With recents kept portrait, the rect is mapped using the recents container's
            // rotation and returned.
            startRectF.set(CoordinateTransforms.transformCoordinate(launcher.getRecentsContainer().getRecentsRotation(), 0, startRectF));
            return startRectF;
        } else {
            int fromRotation = DeviceConfig.getLastRotation();
            int toRotation = DeviceConfig.getRotation();
            // If the rotation has not changed, the rect is already in the right frame. Otherwise a
            // matrix sized by the rounded end rect maps it from the last rotation to the current
            // one.
            if (fromRotation == toRotation) {
                return startRectF;
            }
            Matrix m = new Matrix();
            CoordinateTransforms.transformToRotation(fromRotation, toRotation, Math.round(endRectF.right - endRectF.left), Math.round(endRectF.bottom - endRectF.top), m);
            // The rect is rounded to integers before the transform, so sub-pixel detail is lost;
            // e.g. left 10.6 becomes 11.
            Rect regionRect = new Rect(Math.round(startRectF.left), Math.round(startRectF.top), Math.round(startRectF.right), Math.round(startRectF.bottom));
            CoordinateTransforms.transformRect(m, regionRect, null);
            startRectF.set(regionRect);
            return startRectF;
        }
    }

    private static RemoteAnimationTargetSet filtOpeningTargets(int launchType, RemoteAnimationTargetSet openingTargets2, RemoteAnimationTargetCompat[] appTargetCompats) {
        // Types 1, 4 and 5 keep the set built by the caller; any other type gets a new set built
        // from the raw app target array.
        if (launchType == 1 || launchType == 4 || launchType == 5) {
            return openingTargets2;
        }
        return new RemoteAnimationTargetSet(appTargetCompats, 0);
    }

    /**
     * `launchType` does not change the result. The end rect is the target rect shifted by the
     * negated top-left of the source stack bounds.
     */
    private static RectF getEndRectF(ClipAnimationHelper inOutHelper, int launchType) {
        RectF endRectF = new RectF();
        endRectF.set(inOutHelper.getTargetRect());
        endRectF.offset(-inOutHelper.getSourceStackBounds().left, -inOutHelper.getSourceStackBounds().top);
        return endRectF;
    }

    private static float[] getStartRadii(RemoteAnimationTargetSet targetSet, RectF startRectF, RectF endRectF) {
        // Besides computing radii, this stores `targetSet` in the static `openingTargets`.
        openingTargets = targetSet;
        float radiusRatio = 1.0f;
        // The task view corner radius is scaled by end width over start width, and all four
        // entries get the same value. E.g. corner 20, end 1080 and start 540 give 40.
        // `radiusRatio` of 1 leaves it unchanged.
        float radius = ((WindowCornerRadiusUtil.getTaskViewCornerRadius() * 1.0f) * endRectF.width()) / startRectF.width();
        float[] radii = new float[4];
        Arrays.fill(radii, radius * radiusRatio);
        return radii;
    }

    private static float[] getEndRadii(int recentsRotation) {
        float[] radii = new float[4];
        // `WindowCornerRadiusUtil.getCornerRadii` fills the four entries for the given rotation.
        WindowCornerRadiusUtil.getCornerRadii(radii, recentsRotation);
        return radii;
    }
}
