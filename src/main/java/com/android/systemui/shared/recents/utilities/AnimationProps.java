package com.android.systemui.shared.recents.utilities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.animation.Interpolator;

import java.util.List;

/**
 * Start delay, duration, interpolator and end listener of one layout animation. IMMEDIATE means
 * the new values are set at once without animating.
 */
public class AnimationProps {
    public static final AnimationProps IMMEDIATE = new AnimationProps(0, 0, null);

    private final int mStartDelay;
    private final int mDuration;
    private final Interpolator mInterpolator;
    private Animator.AnimatorListener mListener;

    public AnimationProps(int duration, Interpolator interpolator) {
        this(0, duration, interpolator);
    }

    public AnimationProps(int startDelay, int duration, Interpolator interpolator) {
        mStartDelay = startDelay;
        mDuration = duration;
        mInterpolator = interpolator;
    }

    /**
     * Returns this, so the props can be built in one expression. IMMEDIATE is shared, so it
     * should not be given a listener.
     */
    public AnimationProps setListener(Animator.AnimatorListener listener) {
        mListener = listener;
        return this;
    }

    public Animator.AnimatorListener getListener() {
        return mListener;
    }

    public boolean isImmediate() {
        return mDuration <= 0 && mStartDelay <= 0;
    }

    public int getStartDelay() {
        return mStartDelay;
    }

    public int getDuration() {
        return mDuration;
    }

    public Interpolator getInterpolator() {
        return mInterpolator;
    }

    /**
     * Gives the animator this delay, duration and interpolator, and returns it.
     */
    public <T extends Animator> T apply(T animator) {
        animator.setStartDelay(mStartDelay);
        animator.setDuration(mDuration);
        if (mInterpolator != null) {
            animator.setInterpolator(mInterpolator);
        }
        return animator;
    }

    /**
     * Plays the animators together with these props; the listener, if any, is added to the set.
     * The set is returned unstarted.
     */
    public AnimatorSet createAnimator(List<Animator> animators) {
        AnimatorSet anim = new AnimatorSet();
        if (mListener != null) {
            anim.addListener(mListener);
        }
        anim.playTogether(animators);
        apply(anim);
        return anim;
    }
}
