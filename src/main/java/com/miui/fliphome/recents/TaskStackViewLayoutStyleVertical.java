/*
 * Implements the vertical layout style for the recents task stack, using vertical layout
 * algorithms and a vertical scroller, with fixed answers to the style queries. Dismiss-all slides
 * each unprotected task view sideways off the container, toward the side its centre lies on.
 * Starts are staggered 50 ms per index, up to 200 ms. The completion runnable is posted after the
 * longest delay plus the 150 ms duration. One scratch transform is refilled from each view before
 * it is offset and applied.
 */
package com.miui.fliphome.recents;

import android.content.Context;
import android.view.animation.Interpolator;

import com.android.systemui.shared.recents.utilities.AnimationProps;
import com.miui.fliphome.anim.Interpolators;
import com.miui.fliphome.recents.views.TaskStackView;
import com.miui.fliphome.recents.views.TaskStackViewScroller;
import com.miui.fliphome.recents.views.TaskStackViewVerticalScroller;
import com.miui.fliphome.recents.views.TaskStackViewsAlgorithmVertical;
import com.miui.fliphome.recents.views.TaskView;
import com.miui.fliphome.recents.views.TaskViewTransform;

import java.util.List;

public class TaskStackViewLayoutStyleVertical extends TaskStackViewLayoutStyle {
    private static final Interpolator DISMISS_ALL_TRANSLATION_INTERPOLATOR = Interpolators.EASE_IN_OUT;
    private static final int DISMISS_ALL_TASKS_DURATION = 150;
    private static final int DOUBLE_FRAME_OFFSET_MS = 50;
    public static final int STYLE_VALUE = 0;
    /**
     * Scratch transform reused for every view in `dismissTaskViewAnim`; `fillIn` overwrites it on
     * each pass before it is changed.
     */
    private TaskViewTransform mTmpTransform = new TaskViewTransform();

    public TaskStackViewLayoutStyleVertical(Context context) {
        mTaskStackLayoutAlgorithm = new TaskStackViewsAlgorithmVertical(context);
        mStableLayoutAlgorithm = new TaskStackViewsAlgorithmVertical(context);
    }

    @Override
    public TaskStackViewScroller createTaskStackViewScroller(Context context, TaskStackViewScroller.TaskStackViewScrollerCallback callback) {
        // Receives `mTaskStackLayoutAlgorithm`, not `mStableLayoutAlgorithm`.
        return new TaskStackViewVerticalScroller(context, callback, mTaskStackLayoutAlgorithm);
    }

    @Override
    public boolean isSmallWindowTextAndMemoryTextTranslationWhenScroll() {
        return true;
    }

    @Override
    public void translationTaskViewsToScroll0(TaskStackView stackView, float progress) {
        // `progress` is a fraction of one task view height; e.g. 0.25 with height 800 adds 200 px
        // to each view's `translationY`, after its Y spring is cancelled.
        float initTranslationY = progress * mTaskStackLayoutAlgorithm.getTaskViewBounds().height();
        int n = stackView.getTaskViews().size();
        for (int i = 0; i < n; i++) {
            TaskView taskView = stackView.getTaskViews().get(i);
            taskView.getSpringAnimationImpl().getTranslationYSpringAnim().cancel();
            taskView.setTranslationY(taskView.getTranslationY() + initTranslationY);
        }
    }

    @Override
    public void dismissTaskViewAnim(TaskStackView container, Runnable runnable) {
        List<TaskView> taskViews = container.getTaskViews();
        int taskViewSize = taskViews.size();
        int maxDelay = 0;
        for (int i = taskViewSize - 1; i >= 0; i--) {
            TaskView taskView = taskViews.get(i);
            // The index is capped at 4, so i=0 starts at once, i=2 after 100 ms, and i≥4 after 200
            // ms. `maxDelay` also counts protected views even though they do not move.
            int delay = Math.min(i, 4) * 50;
            maxDelay = Math.max(maxDelay, delay);
            if (!taskView.getTask().isProtected()) {
                AnimationProps animation = new AnimationProps(delay, 150, DISMISS_ALL_TRANSLATION_INTERPOLATOR);
                this.mTmpTransform.fillIn(taskView);
                // A centre exactly at the midpoint counts as left. Left-side views are offset so
                // their right edge lands at 0; the rest so their left edge lands at the container
                // width. E.g. width 1000, view 600–900: centre 750, offset 400.
                if (this.mTmpTransform.rect.centerX() <= container.getWidth() / 2.0f) {
                    this.mTmpTransform.rect.offset(0 - taskView.getRight(), 0.0f);
                } else {
                    this.mTmpTransform.rect.offset(container.getWidth() - taskView.getLeft(), 0.0f);
                }
                container.updateTaskViewToTransform(taskView, this.mTmpTransform, animation);
            }
        }
        // E.g. six views give `maxDelay` 200, so the runnable runs after 350 ms; an empty list
        // gives 150 ms.
        container.postDelayed(runnable, maxDelay + 150);
    }

    @Override
    public int getStyleValue() {
        return 0;
    }

    @Override
    public int getSwipeDirection() {
        return 0;
    }

    @Override
    public boolean isMenuPositionDecidedByTaskViewPos() {
        return true;
    }

    @Override
    public int getScrollDirection() {
        return 1;
    }

    @Override
    public boolean canExitRecentsWhenScrollOverThreshold() {
        return true;
    }
}
