/*
 * Moves the stack scroll by physics while a horizontal fling runs, then settles it on a slot.
 * fling records the scroll and x at touch-down and starts the physical scroller along x. Each
 * computeScroll turns the scroller's position into a scroll relative to that start. The first call
 * after the scroller ends snaps once to the nearest slot. stopScroller ends the fling without that
 * snap.
 */
package com.miui.fliphome.recents.views;

import android.content.Context;

import com.miui.fliphome.recents.util.PhysicalScroller;

/**
 * Horizontal scroller: flings along x and comes to rest with a task on its slot, each slot one
 * task width plus a gap apart.
 */
public class TaskStackViewHorizontalScroller extends TaskStackViewScroller {
    private static final double SCROLL_FLING_FRICTION = 0.47619047619047616d;
    private final PhysicalScroller mPhysicalScroller = new PhysicalScroller();
    private float mFlingDownX;
    private boolean mFlinging;

    public TaskStackViewHorizontalScroller(Context context, TaskStackViewScroller.TaskStackViewScrollerCallback callback,
            TaskStackLayoutAlgorithm layoutAlgorithm) {
        super(context, callback, layoutAlgorithm);
    }

    @Override
    public void fling(float downScrollP, float downX, float downY, int x, int y, int velX, int velY,
            int minX, int maxX, int minY, int maxY, int overscroll) {
        mFlingDownScrollP = downScrollP;
        mFlingDownX = downX;
        mFlinging = true;
        // Only the x values are used. The y values, the y bounds and overscroll are ignored.
        mPhysicalScroller.startAnimByFriction(x, velX, SCROLL_FLING_FRICTION, minX, maxX);
    }

    @Override
    boolean computeScroll() {
        if (mPhysicalScroller.computeScrollOffset()) {
            // Each frame sets the scroll absolutely, from the fixed touch-down scroll and x,
            // rather than adding a per-frame step.
            setDeltaStackScroll(mFlingDownScrollP, mLayoutAlgorithm.getDeltaPForX(mFlingDownX, mPhysicalScroller.getPosition()));
            return true;
        }
        // mFlinging makes the snap run once, right after the last frame; later calls return false
        // without animating.
        if (mFlinging) {
            // The fling is over: settle on the nearest slot.
            mFlinging = false;
            scrollToNearestMotionlessPosition();
        }
        return false;
    }

    @Override
    void animateBoundScroll(int velocity) {
        // The velocity is ignored. The current scroll is bounded, rounded to a slot and animated
        // there.
        animateScroll(getNearestMotionlessScrollP(getBoundedStackScroll(getStackScroll())), null);
    }

    @Override
    public float getNearestMotionlessScrollP(float unadjustedEndScrollP) {
        float gap = mLayoutAlgorithm.getScrollPGap();
        // Round to the nearest multiple of the gap, then bound again so that a slot past either
        // end is clamped. Example: gap 0.5, end 1.3 gives 2.6, which rounds to 3, so 1.5.
        return getBoundedStackScroll(Math.round(unadjustedEndScrollP / gap) * gap);
    }

    @Override
    void stopScroller() {
        // Cleared first, so the next computeScroll neither advances nor snaps.
        mFlinging = false;
        if (!mPhysicalScroller.isFinish()) {
            mPhysicalScroller.stopScroll();
        }
        stopBoundScrollAnimation();
    }
}
