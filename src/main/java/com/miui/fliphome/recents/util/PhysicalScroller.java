package com.miui.fliphome.recents.util;

import android.view.animation.AnimationUtils;

/**
 * Fling with exponential friction: the velocity decays as v0·e^(-k·t), with k = 4.2 × friction
 * per second, and the position stops at min or max or when the velocity falls below a few px/s.
 */
public class PhysicalScroller {
    private static final float FRICTION_MULTIPLIER = 4.2f;
    private static final float STOP_VELOCITY = 20f;
    private float mStart;
    private float mVelocity;
    private float mDecay;
    private float mMin;
    private float mMax;
    private long mStartTime;
    private float mPosition;
    private boolean mFinished = true;

    public void startAnimByFriction(int start, int velocity, double friction, int min, int max) {
        mStart = start;
        mPosition = start;
        mVelocity = velocity;
        mDecay = (float) (friction * FRICTION_MULTIPLIER);
        mMin = Math.min(min, max);
        mMax = Math.max(min, max);
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mFinished = velocity == 0 || mDecay <= 0f;
    }

    /** Advances to the current frame time; false once the fling has ended. */
    public boolean computeScrollOffset() {
        if (mFinished) {
            return false;
        }
        float t = (AnimationUtils.currentAnimationTimeMillis() - mStartTime) / 1000f;
        float factor = (float) Math.exp(-mDecay * t);
        mPosition = mStart + mVelocity / mDecay * (1f - factor);
        if (mPosition <= mMin || mPosition >= mMax) {
            mPosition = Math.max(mMin, Math.min(mMax, mPosition));
            mFinished = true;
        } else if (Math.abs(mVelocity * factor) < STOP_VELOCITY) {
            mFinished = true;
        }
        return true;
    }

    public float getPosition() {
        return mPosition;
    }

    public boolean isFinish() {
        return mFinished;
    }

    public void stopScroll() {
        mFinished = true;
    }
}
