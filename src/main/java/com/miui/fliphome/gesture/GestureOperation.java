/*
 * Describes one gesture as a touch region, a pointer count and a swipe direction, and tests a
 * touch against it. The region is held by reference, so any later change to that RectF changes
 * what the gesture matches.
 */
package com.miui.fliphome.gesture;

import android.graphics.RectF;

public class GestureOperation {

    private RectF mTouchRegion;
    private int mPointerNum;
    private int mSwipeDirection;

    public GestureOperation(final RectF touchRegion, final int pointer,
                            final int direction) {
        mTouchRegion = touchRegion;
        mPointerNum = pointer;
        mSwipeDirection = direction;
    }

    public boolean match(float x, float y, int pointer, int direction) {
        // A touch matches only if all three agree: its point lies in the region, and its pointer
        // count and direction equal the stored ones.
        return mTouchRegion.contains(x, y) && pointer == mPointerNum && direction == mSwipeDirection;
    }

    public boolean matchRegion(float x, float y) {
        return mTouchRegion.contains(x, y);

    }

    @Override
    public String toString() {
        return "GestureOperation{" +
                "mTouchRegion=" + mTouchRegion +
                ", mPointerNum=" + mPointerNum +
                ", mSwipeDirection=" + mSwipeDirection +
                '}';
    }
}
