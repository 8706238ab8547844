package com.android.systemui.shared.recents.system;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Process;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewRootImpl;

/**
 * Applies surface changes in step with the frames of a view, and applies window transforms to
 * animation leashes.
 */
public class SyncRtSurfaceTransactionApplierCompat {
    /**
     * Ids of the HWUI threads that draw this app's frames, recorded when a scheduled frame is
     * drawn, so they can be boosted during gestures. 0 until then.
     */
    public static volatile int sHwuiTaskTid0;
    public static volatile int sHwuiTaskTid1;

    private final View mTargetView;

    public SyncRtSurfaceTransactionApplierCompat(View targetView) {
        mTargetView = targetView;
    }

    /**
     * Runs r on the view's thread once the view has drawn the given number of frames (at least
     * one). A view that is not attached, not shown or not drawn by the render thread gets no such
     * frames, so r then runs at once.
     */
    public void scheduleApply(Runnable r, int frames) {
        ViewRootImpl viewRoot = mTargetView != null ? mTargetView.getViewRootImpl() : null;
        if (viewRoot == null || !mTargetView.isAttachedToWindow() || !mTargetView.isShown()
                || !mTargetView.isHardwareAccelerated()) {
            r.run();
            return;
        }
        final int remaining = frames - 1;
        viewRoot.registerRtFrameCallback(frame -> {
            // Runs on the render thread.
            int tid = Process.myTid();
            sHwuiTaskTid0 = tid;
            sHwuiTaskTid1 = tid;
            if (remaining > 0) {
                mTargetView.post(() -> scheduleApply(r, remaining));
            } else {
                mTargetView.post(r);
            }
        });
        mTargetView.invalidate();
    }

    /**
     * Puts the params' matrix, crop, alpha, layer and corner radius on the transaction and shows
     * the surface. The compositor takes one radius, so the largest corner radius is used.
     */
    public static void applyParams(TransactionCompat t, SurfaceParams params) {
        SurfaceControl.Transaction transaction = t.mTransaction;
        SurfaceControl surface = params.surface;
        transaction.setMatrix(surface, params.matrix, params.mTmpValues);
        transaction.setWindowCrop(surface, params.windowCrop);
        transaction.setAlpha(surface, params.alpha);
        transaction.setLayer(surface, params.layer);
        transaction.setCornerRadius(surface, params.cornerRadius);
        transaction.show(surface);
    }

    /** The window transform of one animation leash. */
    public static class SurfaceParams {
        public final SurfaceControl surface;
        public final float alpha;
        /** A copy, so the caller may reuse its matrix for the next leash. */
        public final Matrix matrix;
        public final Rect windowCrop;
        public final int layer;
        public final float cornerRadiusTL;
        public final float cornerRadiusTR;
        public final float cornerRadiusBR;
        public final float cornerRadiusBL;
        public final float cornerRadius;
        /** The other task of a split pair, and the home surface, animated along with this one. */
        public SurfaceControl otherSurfaceInSplit;
        public SurfaceControl homeSurface;
        private final float[] mTmpValues = new float[9];

        public SurfaceParams(SurfaceControl surface, float alpha, Matrix matrix, Rect windowCrop, int layer,
                float cornerRadiusTL, float cornerRadiusTR, float cornerRadiusBR, float cornerRadiusBL) {
            this.surface = surface;
            this.alpha = alpha;
            this.matrix = new Matrix(matrix);
            this.windowCrop = new Rect(windowCrop);
            this.layer = layer;
            this.cornerRadiusTL = cornerRadiusTL;
            this.cornerRadiusTR = cornerRadiusTR;
            this.cornerRadiusBR = cornerRadiusBR;
            this.cornerRadiusBL = cornerRadiusBL;
            this.cornerRadius = Math.max(Math.max(cornerRadiusTL, cornerRadiusTR),
                    Math.max(cornerRadiusBR, cornerRadiusBL));
        }

        public void setOtherSurfaceInSplit(SurfaceControl otherSurfaceInSplit) {
            this.otherSurfaceInSplit = otherSurfaceInSplit;
        }

        public void setHomeSurface(SurfaceControl homeSurface) {
            this.homeSurface = homeSurface;
        }
    }
}
