/*
 * Drives the per-frame surface transforms of a window animation between an app's task bounds and
 * an on-screen rectangle. The caller first records the source stack through updateSourceStack or
 * updateSourceStackBounds, and optionally the home bounds and target rect; prepareAnimation then
 * picks the layer mode. Each frame, applyTransformNew takes TransformParams and derives a clip
 * rect in stack coordinates and an on-screen rect. It builds a matrix, crop, layer, alpha and
 * corner radii for every unfiltered app and applies them all in one transaction. The matrix, clip
 * and current rects are shared fields that each call overwrites, so results depend on call order.
 */
package com.miui.fliphome.gesture.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Surface;

import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat.SurfaceParams;
import com.android.systemui.shared.recents.system.TransactionCompat;
import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.recents.util.RemoteAnimationProvider;
import com.miui.fliphome.recents.util.RemoteAnimationTargetSet;
import com.miui.fliphome.utils.DeviceConfig;

public class ClipAnimationHelper {

    private static final String TAG = "ClipAnimationHelper";

    /**
     * Stack bounds in screen coordinates; its width and height drive the scale and clip math, and
     * its origin is subtracted from the reported rect unless the home-gesture flag is set.
     */
    private final Rect mSourceStackBounds = new Rect();
    /**
     * Copy taken only in updateSourceStack; updateSourceStackBounds leaves it alone, so split
     * launch positions 2 and 3 keep the single-target bounds.
     */
    private final Rect mSplitSingleSourceStackBounds = new Rect();
    private final Rect mSourceInsets = new Rect();
    private final RectF mSourceRect = new RectF();
    private final RectF mTargetRect = new RectF();
    /**
     * Per side, how far the scaled target rect lies inside the stack bounds, clamped at zero;
     * filled by updateTargetRect.
     */
    private final RectF mSourceWindowClipInsets = new RectF();

    public final Rect mHomeStackBounds = new Rect();

    /**
     * Part of the source stack, in stack-local coordinates, that stays visible at the current
     * ratio; rebuilt by updateClipRectF on every applyTransformNew call.
     */
    private RectF mClipRectF = new RectF();

    /**
     * Reset at the start of each calculateSurfaceParams call, so an app that gets no transform
     * gets the identity; updateCurrentRectWithInsets maps through whatever it last held.
     */
    private final Matrix mTmpMatrix = new Matrix();
    /**
     * On-screen rect built from the appParams position, width and ratio.
     */
    private RectF mCurrentRect = new RectF();
    /**
     * The clip rect mapped to the screen by a target app's matrix; refreshed only when such an app
     * is transformed, otherwise it keeps the previous frame's value.
     */
    private RectF mCurrentRectWithInsets = new RectF();
    /**
     * Stays -1 until prepareAnimation sets 0 for opening or 1 for closing; passed to
     * RemoteAnimationProvider.getLayer for each surface.
     */
    private int mBoostModeTargetLayers = -1;
    /**
     * 用于返回桌面的手势，为true时updateCurrentRectWithInsets()不再按源栈位置偏移结果矩形
     */
    private boolean mIsUseForHomeGesture = false;


    /**
     * 根据动画目标记录源窗口的安全区域和源栈边界
     */
    public void updateSourceStack(RemoteAnimationTargetCompat target) {
        // A null target leaves all recorded bounds and insets unchanged.
        if (target == null) {
            FLLog.d(TAG, "updateSourceStack, target=null");
            return;
        }
        mSourceInsets.set(target.contentInsets);
        mSourceStackBounds.set(target.sourceContainerBounds);
        // Fall back to the clip rect when the container bounds are empty in either dimension.
        if (mSourceStackBounds.width() == 0 ||
                mSourceStackBounds.height() == 0) {
            mSourceStackBounds.set(target.clipRect);
        }
        // Keeps the size but moves the rect to the target's position, giving screen coordinates.
        mSourceStackBounds.offsetTo(target.position.x, target.position.y);
        mSplitSingleSourceStackBounds.set(mSourceStackBounds);

        FLLog.e(TAG, "updateSourceStack  mSourceInsets=" + mSourceInsets
                + ", mSourceStackBounds=" + mSourceStackBounds);
    }

    public void updateSourceStackBounds(RemoteAnimationTargetSet targetSet) {
        updateSourceStackBounds(targetSet, false);
    }

    /**
     * 将所有app的边界合并为源栈边界；closing模式下取startBounds，否则取sourceContainerBounds
     */
    public void updateSourceStackBounds(RemoteAnimationTargetSet targetSet, boolean isClosingMode) {
        Rect rect = new Rect();
        // Rect.union ignores empty arguments and adopts the first non-empty one, so the result is
        // the smallest rect covering every app's chosen bounds.
        for (RemoteAnimationTargetCompat app : targetSet.apps) {
            Rect bound = isClosingMode ? app.startBounds : app.sourceContainerBounds;
            if (bound != null) {
                rect.union(bound);
            } else {
                FLLog.e(TAG, "updateSourceStackBounds, bound is invalid");
            }
        }
        // If no app supplied usable bounds, the previous stack bounds are kept;
        // mSplitSingleSourceStackBounds is never touched here.
        if (rect.width() <= 0 || rect.height() <= 0) {
            FLLog.e(TAG, "updateSourceStackBounds, rect is invalid");
            return;
        }
        mSourceStackBounds.set(rect);
    }

    public Rect getSourceStackBounds() {
        return getSourceStackBounds(1);
    }
    /**
     * Launch positions 2 and 3 use the copy from updateSourceStack; any other value, including the
     * default 1, uses the possibly unioned bounds.
     */
    public Rect getSourceStackBounds(int launchPosition) {
        if (launchPosition == 2
                || launchPosition == 3) {
            return mSplitSingleSourceStackBounds;
        }
        return mSourceStackBounds;
    }

    public RectF getTargetRect() {
        return mTargetRect;
    }

    /**
     * Needs updateSourceStack first, since the insets and stack size come from it. Example: a
     * 1000x2000 stack with top inset 100 and bottom inset 50 gives a source rect 1000 wide, and a
     * 500-wide target gives scale 2. The scaled copy of the target is moved to the source rect's
     * top-left corner and then replaces mSourceRect.
     */
    public void updateTargetRect(Rect targetRect) {
        // 根据源Rect和安全区域，计算出源窗口的Rect
        mSourceRect.set(mSourceInsets.left,
                mSourceInsets.top,
                mSourceStackBounds.width() - mSourceInsets.right,
                mSourceStackBounds.height() - mSourceInsets.bottom);
        // 计算出目标Rect
        mTargetRect.set(targetRect);
        RectF scaledRect = new RectF(mTargetRect);
        float scale = mSourceRect.width() / mTargetRect.width();
        Utilities.scaleRectAboutCenter(scaledRect, scale);
        scaledRect.offsetTo(mSourceRect.left, mSourceRect.top);

        // 这里获取的是图片根据比例缩放后四个边距离屏幕变大的距离
        mSourceWindowClipInsets.set(Math.max(scaledRect.left, 0),
                                    Math.max(scaledRect.top, 0),
                                    Math.max(mSourceStackBounds.width() - scaledRect.right, 0),
                                    Math.max(mSourceStackBounds.height() - scaledRect.bottom, 0));
        mSourceRect.set(scaledRect);
        FLLog.e(TAG, "updateTargetRect  mSourceRect=" + mSourceRect
                + "   mTargetRect=" + mTargetRect
                + "   mSourceWindowClipInsets=" + mSourceWindowClipInsets
                + "   mHomeStackBounds=" + mHomeStackBounds
                + "   targetRect=" + targetRect);
    }

    private Rect initCropFromCalculateSurfaceParams(RemoteAnimationTargetCompat app, int launchPosition) {
        // Positions 1, 4 and 5 crop to the app's own container bounds; the others fall to
        // getSourceStackBounds, so 2 and 3 get the single-target copy and the rest get the stack
        // bounds.
        if (launchPosition == 1
                || launchPosition == 4
                || launchPosition == 5) {
            return app.sourceContainerBounds;
        }
        return getSourceStackBounds(launchPosition);
    }

    public void updateHomeStack(Rect homeStackBounds) {
        mHomeStackBounds.set(homeStackBounds);
        FLLog.e(TAG, "updateHomeStack  mSourceInsets=" + mSourceInsets
                + ", mHomeStackBounds=" + mHomeStackBounds);
    }

    public void prepareAnimation(boolean isOpening) {
        mBoostModeTargetLayers = isOpening ? 0 : 1;
    }

    public RectF applyTransformNew(RemoteAnimationTargetSet targetSet, TransformParams appParams,
                                   TransformParams homeParams, int launchPosition) {
        return applyTransformNew(targetSet, appParams, homeParams, launchPosition, false);
    }

    /**
     * 计算并应用所有窗口的Surface参数，返回当前窗口的显示矩形
     */
    public RectF applyTransformNew(RemoteAnimationTargetSet targetSet, TransformParams appParams,
        TransformParams homeParams, int launchPosition, boolean isTransformSplitWithoutClip) {
        // A null set returns null before any state changes.
        if (targetSet == null) {
            return null;
        }
        float ratio = appParams.ratio;
        // h is the on-screen height for the edge clip modes, width times the height/width ratio;
        // for example width 500 and ratio 1.2 give 600.
        float h = appParams.width * ratio;
        // The clip rect must be computed before any surface params, since calculateSurfaceParams
        // reads it for the translation, the crop and the reported rect.
        updateClipRectF(getSourceStackBounds(launchPosition), appParams, ratio);
        updateCurrentRect(appParams, h);

        // Without unfiltered apps nothing is applied and the bare current rect is returned.
        if (targetSet.unfilteredApps == null) {
            return mCurrentRect;
        }
        SurfaceParams[] params = new SurfaceParams[targetSet.unfilteredApps.length];
        // Shared across the loop so that only the first app, or a later one at a smaller x or y,
        // updates mCurrentRectWithInsets, and so a side magic-window task can be flagged. Split
        // and home are passed as null, so those surface links are never set from this path.
        TransformTimes transformTimes = new TransformTimes();
        // 顺序遍历所有的参数
        for (int i = 0; i < targetSet.unfilteredApps.length; i++) {
            // 根据参数一次计算出窗口的位置z轴、大小和圆角
            params[i] = calculateSurfaceParams(targetSet.unfilteredApps[i],
                    null, null, targetSet, appParams, homeParams, launchPosition,
                    transformTimes, h, isTransformSplitWithoutClip);
        }
        applySurfaceParams(params);

        // 单磁窗，方形左边的窗口取mCurrentRect的左侧宽高比即为磁窗左上角app的矩形位置
        if (transformTimes.mHasSideMagicWindowsTask) {
            // Example: home bounds of 1000x2000 give 0.5, so a current rect 600 tall yields a
            // 300-wide rect sharing its left, top and height.
            float adaptiveRatio = mHomeStackBounds.width() * 1.0f / mHomeStackBounds.height();
            RectF sideMagicWindowRect = new RectF(mCurrentRect);
            float width = adaptiveRatio * mCurrentRect.height();
            sideMagicWindowRect.right = sideMagicWindowRect.left + width;
            return sideMagicWindowRect;
        }
        // May still hold a previous frame's value when no app refreshed it during this call.
        return mCurrentRectWithInsets;
    }

    /**
     * Per-call accumulator: mFirst, mX and mY hold the position of the app last recorded, and the
     * flag marks a side magic-window task.
     */
    private static class TransformTimes {
        public boolean mFirst = true;
        public int mX = 0;
        public int mY = 0;
        public boolean mHasSideMagicWindowsTask = false;

        public TransformTimes setFirst(boolean first) {
            mFirst = first;
            return this;
        }

        public TransformTimes setX(int x) {
            mX = x;
            return this;
        }

        public TransformTimes setY(int y) {
            mY = y;
            return this;
        }

        public TransformTimes setHasSideMagicWindowsTask(boolean hasSideMagicWindowsTask) {
            mHasSideMagicWindowsTask = hasSideMagicWindowsTask;
            return this;
        }
    }

    private SurfaceParams calculateSurfaceParams(RemoteAnimationTargetCompat app,
                                                 RemoteAnimationTargetCompat split,
            RemoteAnimationTargetCompat home, RemoteAnimationTargetSet targetSet,
            TransformParams appParams, TransformParams homeParams,
            int launchPosition,
            TransformTimes transformTimes,
            float h, boolean isTransformSplitWithoutClip) {
        mTmpMatrix.reset();

        // 这里是app或者home的Rect
        Rect crop = new Rect(initCropFromCalculateSurfaceParams(app, launchPosition));
        // The crop starts as the chosen bounds moved to the origin, that is, in the app's local
        // coordinates.
        crop.offsetTo(0, 0);

        // singleActivity means exactly one filtered app; multipleActivity needs at least two, with
        // the first two both at x 0.
        boolean singleActivity = targetSet.apps != null && targetSet.apps.length == 1;
        boolean multipleActivity = !singleActivity && targetSet.apps != null && targetSet.apps.length >= 2
                && targetSet.apps[0].position.x == 0 && targetSet.apps[1].position.x == 0;

        int targetLayer = RemoteAnimationProvider.getLayer(app, mBoostModeTargetLayers);
        float alpha;
        float radiusTL;
        float radiusTR;
        float radiusBR;
        float radiusBL;

        // Apps in the set's target mode take radii and alpha from appParams. Home apps outside it
        // take the homeParams alpha, and everything else is opaque with square corners and an
        // identity matrix.
        if (app.mode == targetSet.targetMode) {
            radiusTL = appParams.radiusTL;
            radiusTR = appParams.radiusTR;
            radiusBR = appParams.radiusBR;
            radiusBL = appParams.radiusBL;
            alpha = appParams.targetAlpha;

            // Magic-window apps map their own bounds, moved to the origin, onto a rect that starts
            // at the current rect's left and top. Its width is scaled so the app keeps its aspect
            // at height h.
            if (app.isMiuiMagicWindowsMode) {
                RectF ContainerBounds = new RectF(mCurrentRect);
                RectF actualBounds = new RectF(app.sourceContainerBounds);
                actualBounds.offsetTo(0, 0);
                float realwidth = h / actualBounds.height() * actualBounds.width();
                ContainerBounds.right = ContainerBounds.left + realwidth;

                // A side task is shifted right by its own left offset, scaled by the same h/height
                // factor. It also flags the call so that applyTransformNew returns the narrower
                // rect.
                if (app.isMiuiMagicWindowSideTask()) {
                    int baseX = app.sourceContainerBounds.left;
                    ContainerBounds.offsetTo(appParams.x + h / actualBounds.height() * baseX,
                            ContainerBounds.top);
                    transformTimes.setHasSideMagicWindowsTask(true);
                }
                mTmpMatrix.setRectToRect(new RectF(actualBounds), ContainerBounds, Matrix.ScaleToFit.FILL);
            } else {
                // 2: home activity type
                if (app.activityType != 2) {
                    // Skipped only for the split-without-clip case; launchPosition is not
                    // consulted. The scale is the larger of the width and height ratios, so the
                    // stack covers the current rect: a 500x600 current rect over a 1000x2000 stack
                    // gives max(0.5, 0.3) = 0.5.
                    if (isNeedMatrixScaleAndTranslate(launchPosition, isTransformSplitWithoutClip)) {
                        // 根据TaskView进行缩放
                        final float scaleX = Math.max(mCurrentRect.width() / mSourceStackBounds.width(), mCurrentRect.height() / mSourceStackBounds.height());
                            final float scaleY = scaleX;
                        mTmpMatrix.preScale(scaleX, scaleY);

                        // Places the clip rect's top-left at the current rect's corner, plus the
                        // app's offset scaled by the current-to-stack ratio, so apps placed inside
                        // the task keep their relative position.
                        float translationX = (mCurrentRect.left) + (mCurrentRect.width() * (float) (app.position.x) / (float)(mSourceStackBounds.width())) - (mClipRectF.left * scaleX);
                        float translationY = mCurrentRect.top + (mCurrentRect.height() * (float) app.position.y / (float) mSourceStackBounds.height()) - (mClipRectF.top * scaleY);
                        mTmpMatrix.postTranslate(translationX, translationY);
                    }
                    // A single app is cropped to the clip rect. Other apps, except the top one of
                    // a two-at-x-0 stack, only get their bottom cut at the clip bottom, converted
                    // to their own coordinates by subtracting position.y; for example, clip bottom
                    // 1500 and y 1000 give a crop bottom of 500.
                    if (singleActivity) {
                        mClipRectF.roundOut(crop);
                    }  else if (!multipleActivity || app.position.y > 0) {
                        crop.bottom = (int) mClipRectF.bottom - app.position.y;
                    }

                    // Record the rect that is about to be applied for the gesture navigation
                    if ((transformTimes.mFirst || (app.position.x < transformTimes.mX) || (app.position.y < transformTimes.mY))) {
                        transformTimes.setFirst(false).setX(app.position.x).setY(app.position.y);
                        updateCurrentRectWithInsets();
                    }
                }
            }
        } else if (app.activityType == 2 && homeParams != null) {
            alpha = homeParams.targetAlpha;
            radiusTL = 0;
            radiusTR = 0;
            radiusBR = 0;
            radiusBL = 0;
        } else {
            radiusTL = 0;
            radiusBR = 0;
            radiusBL = 0;
            alpha = 1;
            radiusTR = 0;
        }
        SurfaceParams surfaceParams = new SurfaceParams(app.leash, alpha, mTmpMatrix, crop, targetLayer,
                radiusTL, radiusTR, radiusBR, radiusBL);
        if (split != null) {
            surfaceParams.setOtherSurfaceInSplit(split.leash);
        }
        if (home != null) {
            surfaceParams.setHomeSurface(home.leash);
        }
        return surfaceParams;
    }

    /**
     * For the four edge clip modes, width and height come from appParams; for NONE, one side
     * follows the source stack's aspect instead. Example: width 500, ratio 1.2 and a 1000x2000
     * stack give 500x600 for edge modes, 500x1000 for NONE vertical and 300x600 for NONE
     * horizontal.
     */
    private void updateCurrentRect(TransformParams appParams, float h) {
        mCurrentRect.setEmpty();
        mCurrentRect.left = appParams.x;
        mCurrentRect.top = appParams.y;
        // These helpers test clip-mode groups, unlike the isVerticalClip field tested in the next
        // branch.
        if (isHorizontalClip(appParams) || isVerticalClip(appParams)) {
            mCurrentRect.right = mCurrentRect.left + appParams.width;
            mCurrentRect.bottom = mCurrentRect.top + h;
        } else if (appParams.isVerticalClip) {
            mCurrentRect.right = mCurrentRect.left + appParams.width;
            mCurrentRect.bottom = mCurrentRect.top + appParams.width * mSourceStackBounds.height()
                    / mSourceStackBounds.width();
        } else {
            mCurrentRect.bottom = mCurrentRect.top + h;
            mCurrentRect.right = mCurrentRect.left + h / mSourceStackBounds.height()
                    * mSourceStackBounds.width();
        }
    }

    /**
     * Each edge mode keeps a window of the stack with the target height/width ratio and cuts the
     * rest away from one side. Example with a 1000x2000 stack: LIFT at ratio 2.5 keeps x
     * 200..1000, TOP at 1.5 keeps y 500..2000, RIGHT at 2.5 keeps x 0..800 and BOTTOM at 1.5 keeps
     * y 0..1500.
     */
    private void updateClipRectF(Rect sourceStackBounds, TransformParams appParams, float ratio) {
        switch (appParams.clipMode) {
            case TransformParams.WINDOW_CLIP_LIFT:
                mClipRectF.left = sourceStackBounds.width() - (int) Math.ceil(sourceStackBounds.height() / ratio);
                mClipRectF.top = 0;
                mClipRectF.right = sourceStackBounds.width();
                mClipRectF.bottom = sourceStackBounds.height();
                break;
            case TransformParams.WINDOW_CLIP_TOP:
                mClipRectF.left = 0;
                mClipRectF.top = sourceStackBounds.height() - (int) Math.ceil(sourceStackBounds.width() * ratio);
                mClipRectF.right = sourceStackBounds.width();
                mClipRectF.bottom = sourceStackBounds.height();
                break;
            case TransformParams.WINDOW_CLIP_RIGHT:
                mClipRectF.left = 0;
                mClipRectF.top = 0;
                mClipRectF.right = (int) Math.floor(sourceStackBounds.height() / ratio);
                mClipRectF.bottom = sourceStackBounds.height();
                break;
            case TransformParams.WINDOW_CLIP_BOTTOM:
                mClipRectF.left = 0;
                mClipRectF.top = 0;
                mClipRectF.right = sourceStackBounds.width();
                mClipRectF.bottom = (int) Math.floor(sourceStackBounds.width() * ratio);
                break;
            case TransformParams.WINDOW_CLIP_NONE:
            // NONE and any unknown mode anchor the clip at the origin without rounding; the
            // isVerticalClip field chooses whether the full width or the full height is kept.
            default:{
                mClipRectF.left = 0;
                mClipRectF.top = 0;
                if (appParams.isVerticalClip) {
                    mClipRectF.right = sourceStackBounds.width();
                    mClipRectF.bottom = sourceStackBounds.width() * ratio;
                } else {
                    mClipRectF.right = sourceStackBounds.height() / ratio;
                    mClipRectF.bottom = sourceStackBounds.height();
                }
            }
        }
    }

    private boolean isVerticalClip(TransformParams appParams) {
        return appParams.clipMode == TransformParams.WINDOW_CLIP_TOP
                || appParams.clipMode == TransformParams.WINDOW_CLIP_BOTTOM;
    }

    private boolean isHorizontalClip(TransformParams appParams) {
        return appParams.clipMode == TransformParams.WINDOW_CLIP_LIFT
                || appParams.clipMode == TransformParams.WINDOW_CLIP_RIGHT;
    }

    public void setIsUseForHomeGesture(boolean isUseForHomeGesture) {
        mIsUseForHomeGesture = isUseForHomeGesture;
    }

    private boolean isIgnoreTranslateSurface() {
        return mIsUseForHomeGesture;
    }

    /**
     * Maps mClipRectF through the current mTmpMatrix, so the result reflects whichever app's
     * matrix was built last; the stack origin is subtracted unless the home-gesture flag is set.
     */
    public void updateCurrentRectWithInsets() {
        mTmpMatrix.mapRect(mCurrentRectWithInsets, mClipRectF);
        if (!isIgnoreTranslateSurface()) {
            mCurrentRectWithInsets.offset(-mSourceStackBounds.left, -mSourceStackBounds.top);
        }
    }

    /**
     * All surfaces go into one transaction so they change together; null or invalid surfaces are
     * skipped with a log and the rest still apply.
     */
    private void applySurfaceParams(SurfaceParams[] params) {
        final TransactionCompat t = new TransactionCompat();
        for (SurfaceParams surfaceParams : params) {
            if (surfaceParams.surface != null && surfaceParams.surface.isValid()) {
                SyncRtSurfaceTransactionApplierCompat.applyParams(t, surfaceParams);
            } else {
                FLLog.e(TAG, "Error! param.surface is not valid");
            }
        }
        t.setEarlyWakeup();
        t.apply();
    }

    private boolean isNeedMatrixScaleAndTranslate(int launchPosition, boolean isTransformSplitWithoutClip) {
        return !isTransformSplitWithoutClip;
    }

    /**
     * Per-frame input built through chained setters: x, y, width and ratio describe the on-screen
     * rect, and clipMode chooses which edge the window is cut from.
     */
    public static class TransformParams {
        public static final int WINDOW_CLIP_NONE = 0;
        public static final int WINDOW_CLIP_LIFT = 1;
        public static final int WINDOW_CLIP_TOP = 2;
        public static final int WINDOW_CLIP_RIGHT = 3;
        public static final int WINDOW_CLIP_BOTTOM = 4;
        public float x = 0;     //mCurrentRect.left
        public float y = 0;     //mCurrentRect.top
        public float width = 0; //mCurrentRect.width
        public float ratio = 1; //mCurrentRect.height / mCurrentRect.width
        public float clipProgress = 0;
        public float radiusTL = 0;
        public float radiusTR = 0;
        public float radiusBR = 0;
        public float radiusBL = 0;
        public float targetAlpha = 1;
        public boolean isVerticalClip = true;
        public int clipMode = WINDOW_CLIP_NONE;
        public float scale = 1f;

        public TransformParams setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public TransformParams setClipMode(int clipMode) {
            this.clipMode = clipMode;
            return this;
        }

        public TransformParams setVerticalClip(Boolean verticalClip) {
            this.isVerticalClip = verticalClip;
            return this;
        }

        public TransformParams setRect(RectF rectF) {
            x = rectF.left;
            y = rectF.top;
            width = rectF.width();
            // An empty rect gives ratio 1, so no division by a zero width takes place.
            ratio = rectF.isEmpty() ? 1 : rectF.height() / rectF.width();
            return this;
        }

        public TransformParams setClipProgress(float clipProgress) {
            this.clipProgress = clipProgress;
            return this;
        }

        public TransformParams setRadius(float[] radius) {
            // The order is top-left, top-right, bottom-right, bottom-left; a null or short array
            // leaves the radii unchanged.
            if (radius != null && radius.length >= 4) {
                radiusTL = radius[0];
                radiusTR = radius[1];
                radiusBR = radius[2];
                radiusBL = radius[3];
            }
            return this;
        }

        public TransformParams setTargetAlpha(float targetAlpha) {
            this.targetAlpha = targetAlpha;
            return this;
        }

        @Override
        public String toString() {
            return "[x=" + x + ", y=" + y + ", width=" + width + ", ratio=" + ratio + ", clipProgress="
                    + clipProgress + ", radiusTL=" + radiusTL + ", radiusTR=" + radiusTR
                    + ", radiusBR=" + radiusBR + ", radiusBL=" + radiusBL
                    + ", targetAlpha=" + targetAlpha + ", isVerticalClip=" + isVerticalClip
                    + ", scale=" + scale + "]";
        }

        /**
         * Picks the cut edge from the display rotation and from whether the cutout surface reports
         * ROTATION_0. Each of the two branches walks the edge through all four modes, and an
         * unmatched rotation gives WINDOW_CLIP_NONE.
         */
        public static int getTaskWindowClipMode() {
            int mode =0;
            int rotation = FlipApplication.getInstance().getBroadcastManager().getRotation();
            if (DeviceConfig.INSTANCE.getCutoutSurface0() == Surface.ROTATION_0) {
                if (rotation == Surface.ROTATION_0) {
                    mode = TransformParams.WINDOW_CLIP_LIFT;
                } else if (rotation == Surface.ROTATION_90) {
                    mode = TransformParams.WINDOW_CLIP_BOTTOM;
                } else if (rotation == Surface.ROTATION_180) {
                    mode = TransformParams.WINDOW_CLIP_RIGHT;
                } else if (rotation == Surface.ROTATION_270) {
                    mode = TransformParams.WINDOW_CLIP_TOP;
                }
            } else {
                if (rotation == Surface.ROTATION_0) {
                    mode = TransformParams.WINDOW_CLIP_RIGHT;
                } else if (rotation == Surface.ROTATION_90) {
                    mode = TransformParams.WINDOW_CLIP_TOP;
                } else if (rotation == Surface.ROTATION_180) {
                    mode = TransformParams.WINDOW_CLIP_LIFT;
                } else if (rotation == Surface.ROTATION_270) {
                    mode = TransformParams.WINDOW_CLIP_BOTTOM;
                }
            }
            return mode;
        }
    }
}
