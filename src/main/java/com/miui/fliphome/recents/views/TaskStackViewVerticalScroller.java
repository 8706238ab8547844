/*
 * Runs vertical flings of the task stack through a PhysicalScroller and turns a far enough
 * downward overscroll into hiding recents. fling records the scroll progress and touch Y at the
 * start, then starts a friction animation on the raw Y position. computeScroll is called
 * repeatedly and maps each animated position back to a scroll delta from that recorded start.
 * fling must run before computeScroll so both start values are set.
 */
package com.miui.fliphome.recents.views;

import android.content.Context;

import com.miui.fliphome.recents.AnalyticalDataCollectorForRecents;
import com.miui.fliphome.recents.messages.HideRecentsEvent;
import com.miui.fliphome.recents.util.PhysicalScroller;
import com.miui.fliphome.utils.AsyncTaskExecutorHelper;

/**
 * Vertical scroller for a TaskStackView; pulling the stack far enough down hides recents.
 */
public class TaskStackViewVerticalScroller extends TaskStackViewScroller {
    private static final double SCROLL_FLING_FRICTION = 0.47619047619047616d;
    private float mFlingDownY;
    private PhysicalScroller mPhysicalScroller;
    /**
     * Given as 1200 density-independent units and multiplied by display density in the
     * constructor; at density 2.75 it becomes 3300.
     */
    private int mExitRecentVelocityThreshold = 1200;

    public TaskStackViewVerticalScroller(Context context, TaskStackViewScroller.TaskStackViewScrollerCallback taskStackViewScrollerCallback, TaskStackLayoutAlgorithm taskStackLayoutAlgorithm) {
        super(context, taskStackViewScrollerCallback, taskStackLayoutAlgorithm);
        this.mPhysicalScroller = new PhysicalScroller();
        float threshold = this.mExitRecentVelocityThreshold;
        float density = context.getResources().getDisplayMetrics().density;
        this.mExitRecentVelocityThreshold = (int) (threshold * density);
    }

    @Override // com.miui.fliphome.recents.views.TaskStackViewScroller
    public void fling(float downScrollP, float downX, float downY, int x, int y, int velX, int velY, int minX, int maxX, int minY, int maxY, int overscroll) {
        this.mFlingDownScrollP = downScrollP;
        this.mFlingDownY = downY;
        // Only the Y values are passed on; the X values and overscroll are ignored, so the fling
        // is purely vertical.
        this.mPhysicalScroller.startAnimByFriction(y, velY, 0.47619047619047616d, minY, maxY);
    }

    @Override // com.miui.fliphome.recents.views.TaskStackViewScroller
    void animateBoundScroll(int velocity) {
        float stackScroll = getStackScroll();
        float boundedStackScroll = getBoundedStackScroll(stackScroll);
        // An exact match means the scroll is already in bounds and there is nothing to animate.
        if (Float.compare(boundedStackScroll, stackScroll) == 0) {
            return;
        }
        // Only a negative scroll can hide recents: below -0.2 at any speed, or below -0.06 when
        // the release velocity beats the threshold. For example, -0.1 released at 500 springs back
        // at density 1, but released at 1500 it hides.
        if (stackScroll < -0.2f || (velocity > this.mExitRecentVelocityThreshold && stackScroll < -0.06f)) {
            AnalyticalDataCollectorForRecents.sendHideRecentsEvent("dropDown");
            AsyncTaskExecutorHelper.getEventBus().post(new HideRecentsEvent(false, true, false, true));
            return;
        }
        animateScroll(boundedStackScroll, null);
    }

    @Override // com.miui.fliphome.recents.views.TaskStackViewScroller
    public float getNearestMotionlessScrollP(float unadjustedEndScrollP) {
        // No snapping: a fling ends wherever its momentum leaves it.
        return unadjustedEndScrollP;
    }

    @Override // com.miui.fliphome.recents.views.TaskStackViewScroller
    public void scrollToNearestMotionlessPosition() {
    }

    @Override // com.miui.fliphome.recents.views.TaskStackViewScroller
    boolean computeScroll() {
        if (this.mPhysicalScroller.computeScrollOffset()) {
            // The pixel distance from the fling's down Y is turned into a progress delta and
            // applied relative to the progress at fling start; returning true tells the caller to
            // keep calling.
            setDeltaStackScroll(this.mFlingDownScrollP, mLayoutAlgorithm.getDeltaPForY(this.mFlingDownY, (float) this.mPhysicalScroller.getPosition()));
            return true;
        }
        return false;
    }

    @Override // com.miui.fliphome.recents.views.TaskStackViewScroller
    void stopScroller() {
        if (!this.mPhysicalScroller.isFinish()) {
            this.mPhysicalScroller.stopScroll();
        }
    }
}
