package com.miui.fliphome.recents.util;

/**
 * Watches a value against [lower, upper]. The first value only reports its state through
 * onInitValue; later values call onInRange or onOutRange each time the value crosses a bound.
 */
public class InOutRangeDetector {
    private final float mLower;
    private final float mUpper;
    private boolean mHasValue;
    private boolean mInRange;

    public InOutRangeDetector(float lower, float upper) {
        mLower = lower;
        mUpper = upper;
    }

    public void onChange(float value) {
        boolean inRange = value >= mLower && value <= mUpper;
        if (!mHasValue) {
            mHasValue = true;
            mInRange = inRange;
            onInitValue(inRange);
            return;
        }
        if (inRange != mInRange) {
            mInRange = inRange;
            if (inRange) {
                onInRange();
            } else {
                onOutRange();
            }
        }
    }

    public void onInitValue(boolean inRange) {
    }

    public void onInRange() {
    }

    public void onOutRange() {
    }
}
