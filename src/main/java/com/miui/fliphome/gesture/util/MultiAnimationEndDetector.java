/*
 * Each added animation gets one listener that removes it from the running set and then calls
 * checkEnd. checkEnd acts only once startDetect() has set mDetecting and the running set is empty.
 * It then clears mDetecting and runs the end runnables. The intended order is to add the
 * animations, then startDetect(). Any end reported before startDetect() is still counted. Ends
 * reported after the runnables have fired do nothing until the next startDetect().
 */
package com.miui.fliphome.gesture.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.dynamicanimation.animation.DynamicAnimation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs its end runnables once, after startDetect(), when every added animation has ended or been
 * canceled. Takes RectFSpringAnims, Animators and DynamicAnimations.
 */
public class MultiAnimationEndDetector {

    /**
     * Added animations that have not yet reported an end or cancel; a second report for the same
     * one removes nothing.
     */
    private final Set<Object> mRunningAnimations = new HashSet<>();
    /**
     * Every animation ever added, in add order; it never shrinks, which keeps one listener per
     * animation.
     */
    private final List<Object> mAnimations = new ArrayList<>();
    private final List<Runnable> mEndRunnables = new ArrayList<>();
    private boolean mDetecting;

    public void addAnimation(Object animation) {
        // Null and already-added animations are ignored, so an animation that has ended is not
        // marked running again.
        if (animation == null || mAnimations.contains(animation)) {
            return;
        }
        mAnimations.add(animation);
        mRunningAnimations.add(animation);
        if (animation instanceof RectFSpringAnim) {
            ((RectFSpringAnim) animation).addAnimatorListener(new RectFSpringAnim.RectFSpringAnimListener() {
                @Override
                public void onAnimationEnd(RectFSpringAnim anim) {
                    onAnimationFinished(animation);
                }

                @Override
                public void onAnimationCancel(RectFSpringAnim anim) {
                    onAnimationFinished(animation);
                }
            });
        } else if (animation instanceof Animator) {
            ((Animator) animation).addListener(new AnimatorListenerAdapter() {
                // Animator.cancel() also calls onAnimationEnd, so this one override covers both
                // end and cancel.
                @Override
                public void onAnimationEnd(Animator anim) {
                    onAnimationFinished(animation);
                }
            });
        } else if (animation instanceof DynamicAnimation) {
            ((DynamicAnimation<?>) animation).addEndListener(
                    (anim, canceled, value, velocity) -> onAnimationFinished(animation));
        } else {
            throw new IllegalArgumentException("Unknown animation " + animation);
        }
    }

    public boolean hasAnimation() {
        return !mAnimations.isEmpty();
    }

    public void addEndRunnable(Runnable runnable) {
        mEndRunnables.add(runnable);
    }

    public void removeEndRunnable(Runnable runnable) {
        mEndRunnables.remove(runnable);
    }

    public void startDetect() {
        mDetecting = true;
        // Checks at once, so runnables run inside this call when every animation has already ended
        // or none was added.
        checkEnd();
    }

    /**
     * Cancels every added animation; the end runnables then run as the animations report their
     * end.
     */
    public void cancel() {
        // Loops over a copy, because a cancel can report its end at once and an end runnable may
        // call addAnimation.
        for (Object animation : new ArrayList<>(mAnimations)) {
            if (animation instanceof RectFSpringAnim) {
                ((RectFSpringAnim) animation).cancel();
            } else if (animation instanceof Animator) {
                ((Animator) animation).cancel();
            } else {
                ((DynamicAnimation<?>) animation).cancel();
            }
        }
    }

    private void onAnimationFinished(Object animation) {
        mRunningAnimations.remove(animation);
        checkEnd();
    }

    private void checkEnd() {
        if (!mDetecting || !mRunningAnimations.isEmpty()) {
            return;
        }
        // Cleared first, so a finish reported while the runnables run cannot run them a second
        // time.
        mDetecting = false;
        // The runnables are copied and cleared before running, so each runs once and a runnable
        // that adds or removes runnables cannot disturb the loop.
        List<Runnable> endRunnables = new ArrayList<>(mEndRunnables);
        mEndRunnables.clear();
        for (Runnable runnable : endRunnables) {
            runnable.run();
        }
    }
}
