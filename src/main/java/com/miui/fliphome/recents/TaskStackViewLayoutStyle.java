package com.miui.fliphome.recents;

import android.content.Context;

import com.miui.fliphome.recents.views.TaskStackLayoutAlgorithm;
import com.miui.fliphome.recents.views.TaskStackView;
import com.miui.fliphome.recents.views.TaskStackViewScroller;

/**
 * How recents lays out and moves its task views: style 0 is the vertical two-column layout, style
 * 1 the horizontal row. Each style has a live layout algorithm and a stable one that the stack
 * view uses for the task view size.
 */
public abstract class TaskStackViewLayoutStyle {
    public TaskStackLayoutAlgorithm mTaskStackLayoutAlgorithm;
    public TaskStackLayoutAlgorithm mStableLayoutAlgorithm;

    public static TaskStackViewLayoutStyle create(int style, Context context) {
        if (style == TaskStackViewLayoutStyleHorizontal.STYLE_VALUE) {
            return new TaskStackViewLayoutStyleHorizontal(context);
        }
        return new TaskStackViewLayoutStyleVertical(context);
    }

    public TaskStackLayoutAlgorithm getTaskStackLayoutAlgorithm() {
        return mTaskStackLayoutAlgorithm;
    }

    public TaskStackLayoutAlgorithm getStableLayoutAlgorithm() {
        return mStableLayoutAlgorithm;
    }

    public abstract TaskStackViewScroller createTaskStackViewScroller(Context context,
            TaskStackViewScroller.TaskStackViewScrollerCallback callback);

    /** Whether the small-window and memory texts move with the stack when it scrolls. */
    public abstract boolean isSmallWindowTextAndMemoryTextTranslationWhenScroll();

    /** Shifts the task views by progress task sizes along the scroll axis. */
    public abstract void translationTaskViewsToScroll0(TaskStackView stackView, float progress);

    /** Animates every unprotected task view away, then runs runnable. */
    public abstract void dismissTaskViewAnim(TaskStackView container, Runnable runnable);

    public abstract int getStyleValue();

    /** Swipe axis for dismissing a card: 0 is x, 1 is y. */
    public abstract int getSwipeDirection();

    /** Scroll axis: 0 is x, 1 is y. */
    public abstract int getScrollDirection();

    public abstract boolean isMenuPositionDecidedByTaskViewPos();

    public abstract boolean canExitRecentsWhenScrollOverThreshold();
}
