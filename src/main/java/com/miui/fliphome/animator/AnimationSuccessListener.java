/*
 * Tracks cancellation per run: start clears the flag, cancel sets it, and end calls
 * onAnimationSuccess only if no cancel came in between.
 */
package com.miui.fliphome.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Calls onAnimationSuccess at the end of a run that was not cancelled.
 */
public abstract class AnimationSuccessListener extends AnimatorListenerAdapter {
    protected boolean mCancelled = false;

    @Override
    public void onAnimationStart(Animator animation) {
        // Reset on every start, so one instance can be reused across runs.
        mCancelled = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        mCancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!mCancelled) {
            onAnimationSuccess(animation);
        }
    }

    public abstract void onAnimationSuccess(Animator animator);
}
