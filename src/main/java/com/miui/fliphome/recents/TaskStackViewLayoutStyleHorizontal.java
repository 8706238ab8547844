/*
 * Implements the horizontal layout style for the recents task stack, with fixed answers to the
 * style queries. It builds two horizontal layout algorithm instances and gives the live one
 * (`mTaskStackLayoutAlgorithm`) to the horizontal scroller. Dismiss-all shrinks each unprotected
 * task view's X scale to zero over 450 ms. A listener copies the scale onto Y, fades alpha, raises
 * translation Y and lowers translation Z as it goes. The completion runnable is posted after the
 * same 450 ms. `translationTaskViewsToScroll0` cancels each view's X spring and then shifts it
 * sideways by a fraction of the task view width.
 */
package com.miui.fliphome.recents;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;

import com.miui.fliphome.animate.PhysicBasedInterpolator;
import com.miui.fliphome.recents.views.TaskStackView;
import com.miui.fliphome.recents.views.TaskStackViewHorizontalScroller;
import com.miui.fliphome.recents.views.TaskStackViewScroller;
import com.miui.fliphome.recents.views.TaskStackViewsAlgorithmHorizontal;
import com.miui.fliphome.recents.views.TaskView;
import com.miui.fliphome.recents.views.VerticalSwipe;

import java.util.List;

public class TaskStackViewLayoutStyleHorizontal extends TaskStackViewLayoutStyle {
    private static final int DISMISS_ALL_TASK_VIEWS_DURATION = 450;
    /**
     * Shared by every animator built in `createScaleDismissAnimation`, so all dismissals ease the
     * same way.
     */
    private static final Interpolator DISMISS_ALL_TASK_VIEWS_INTERPOLATOR = new PhysicBasedInterpolator(0.9f, 0.78f);
    public static final int STYLE_VALUE = 1;
    public static final int TASK_VIEW_GAP_WHEN_FULL_SCREEN = 25;

    public TaskStackViewLayoutStyleHorizontal(Context context) {
        // `createTaskStackViewScroller` passes this instance, not `mStableLayoutAlgorithm`, to the
        // scroller.
        mTaskStackLayoutAlgorithm = new TaskStackViewsAlgorithmHorizontal(context);
        mStableLayoutAlgorithm = new TaskStackViewsAlgorithmHorizontal(context);
    }

    @Override
    public TaskStackViewScroller createTaskStackViewScroller(Context context, TaskStackViewScroller.TaskStackViewScrollerCallback callback) {
        return new TaskStackViewHorizontalScroller(context, callback, mTaskStackLayoutAlgorithm);
    }

    @Override
    public boolean isSmallWindowTextAndMemoryTextTranslationWhenScroll() {
        return false;
    }

    @Override
    public void translationTaskViewsToScroll0(TaskStackView stackView, float progress) {
        // `progress` is a fraction of one task view width; e.g. progress 0.5 with width 600 adds
        // 300 px to each view's current `translationX`.
        float initTranslationX = progress * mTaskStackLayoutAlgorithm.getTaskViewBounds().width();
        int n = stackView.getTaskViews().size();
        for (int i = 0; i < n; i++) {
            TaskView taskView = stackView.getTaskViews().get(i);
            // The X spring is cancelled before the offset is added, so a running spring does not
            // keep driving `translationX` over the new value.
            taskView.getSpringAnimationImpl().getTranslationXSpringAnim().cancel();
            taskView.setTranslationX(taskView.getTranslationX() + initTranslationX);
        }
    }

    @Override
    public int getStyleValue() {
        // Same value as `STYLE_VALUE`.
        return 1;
    }

    @Override
    public int getSwipeDirection() {
        return 1;
    }

    @Override
    public int getScrollDirection() {
        return 0;
    }

    @Override
    public void dismissTaskViewAnim(TaskStackView container, Runnable runnable) {
        List<TaskView> taskViews = container.getTaskViews();
        int taskViewSize = taskViews.size();
        // Walks from last to first; protected tasks get no animator and keep their current scale,
        // alpha and position.
        for (int i = taskViewSize - 1; i >= 0; i--) {
            TaskView taskView = taskViews.get(i);
            if (!taskView.getTask().isProtected()) {
                ObjectAnimator dismissAnimator = createScaleDismissAnimation(taskView, 0.0f);
                dismissAnimator.start();
            }
        }
        // 450 ms matches the animator duration, so the runnable fires about when the animations
        // end. It is posted even when the list is empty or every task is protected.
        container.postDelayed(runnable, 450L);
    }

    /**
     * Drives scaleY, alpha, translationY and translationZ from the scaleX value the
     * `ObjectAnimator` animates. The starting values are captured when the listener is built.
     */
    private static class DismissAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        float mDstScale;
        float mSrcAlpha;
        float mSrcScale;
        float mSrcTranslationY;
        float mTargetTranslationYOffset;
        View mView;

        public DismissAnimatorUpdateListener(View view, float dstScale, float targetTranslationYOffset) {
            this.mView = view;
            this.mSrcScale = view.getScaleX();
            this.mSrcAlpha = view.getAlpha();
            this.mSrcTranslationY = view.getTranslationY();
            this.mDstScale = dstScale;
            this.mTargetTranslationYOffset = targetTranslationYOffset;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value is the new scaleX; mirroring it onto Y keeps the shrink uniform.
            float newScale = ((Float) animation.getAnimatedValue()).floatValue();
            this.mView.setScaleY(newScale);
            // Equal source and destination scales would divide by zero below, so only scaleY is
            // set in that case.
            if (this.mSrcScale == this.mDstScale) {
                return;
            }
            // Progress runs from 0 at the source scale to 1 at the destination scale. E.g. src
            // 1.0, dst 0.0 and value 0.25 give 0.75: alpha drops to 25% of its start, the view
            // rises by 0.75 of the offset, and Z becomes -7.5.
            float progress = (this.mSrcScale - newScale) / (this.mSrcScale - this.mDstScale);
            this.mView.setAlpha(this.mSrcAlpha * (1.0f - progress));
            this.mView.setTranslationY(this.mSrcTranslationY - (this.mTargetTranslationYOffset * progress));
            this.mView.setTranslationZ(progress * -10.0f);
        }
    }

    /**
     * The caller must start the returned animator. Build it just before starting, since the
     * listener snapshots the view's scale, alpha and translationY at creation.
     */
    public static ObjectAnimator createScaleDismissAnimation(final View view, float dstScale) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.SCALE_X, dstScale);
        // The rise is 0.3 of a quarter of `VerticalSwipe.getAsScreenHeightWhenDismiss()`; e.g.
        // 2400 gives 600 × 0.3 = 180 px.
        DismissAnimatorUpdateListener listener = new DismissAnimatorUpdateListener(view, dstScale, (VerticalSwipe.getAsScreenHeightWhenDismiss() / 4.0f) * 0.3f);
        animator.addUpdateListener(listener);
        animator.setInterpolator(DISMISS_ALL_TASK_VIEWS_INTERPOLATOR);
        animator.setDuration(450L);
        return animator;
    }

    @Override
    public boolean isMenuPositionDecidedByTaskViewPos() {
        return false;
    }

    @Override
    public boolean canExitRecentsWhenScrollOverThreshold() {
        return false;
    }
}
