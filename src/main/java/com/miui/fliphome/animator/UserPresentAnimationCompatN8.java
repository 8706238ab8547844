/*
 * Drives the grid's unlock animation one view at a time. prepare fades and shrinks a view and
 * stores its stagger delay as a view tag. show runs a spring toward full alpha and scale after
 * that delay, and cancel stops it. Running springs are kept in a map keyed by view. A shared count
 * of animating views goes down by one when each spring ends or is cancelled and is reset once it
 * reaches zero.
 */
package com.miui.fliphome.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.ArrayMap;
import android.view.View;

import com.miui.fliphome.R;

import java.util.List;

/**
 * Unlock animation of the grid: each view starts faded out and pushed back in depth, then springs
 * forward, staggered by its position in the source's list.
 */
class UserPresentAnimationCompatN8 extends UserPresentAnimationCompat {
    /** How far back (in px along z) the views start. */
    private static final float START_DEPTH = 300f;
    /**
     * The delay grows with the view's position and is capped by MAX_DELAY. For example, index 4
     * waits 80, while index 10 and later wait 200.
     */
    private static final long STAGGER_DELAY = 20;
    private static final long MAX_DELAY = 200;
    private static final float DAMPING = 0.9f;
    private static final float RESPONSE = 0.4f;

    private final ArrayMap<View, SpringAnimator> mRunningAnimators = new ArrayMap<>();

    UserPresentAnimationCompatN8(IAnimatorSource animatorSource) {
        super(animatorSource);
    }

    @Override
    void prepareUserPresentAnimation(View view) {
        if (view == null) {
            return;
        }
        cancelUserPresentAnimation(view);
        float scale = CameraLite.valueTo2D(1f, START_DEPTH);
        view.setAlpha(0f);
        view.setScaleX(scale);
        view.setScaleY(scale);
        List<View> views = mAnimatorSource.getAnimatorViews();
        // A view missing from the list (indexOf returns -1) or a null list gives index 0, which
        // means no delay.
        int index = views != null ? Math.max(0, views.indexOf(view)) : 0;
        view.setTag(R.id.user_present_animation_delay, Math.min(MAX_DELAY, index * STAGGER_DELAY));
    }

    @Override
    void showUserPresentAnimation(View view) {
        if (view == null) {
            return;
        }
        cancelUserPresentAnimation(view);
        final float startAlpha = view.getAlpha();
        final float startScale = view.getScaleX();
        // The spring runs from 0 to 1. If the value passes 1, alpha stays clamped at 1 while the
        // scale follows the value.
        final SpringAnimator animator = new SpringAnimator(DAMPING, RESPONSE, 0f, 1f, mAnimatorSource);
        animator.setUpdateListener(value -> {
            view.setAlpha(startAlpha + (1f - startAlpha) * Math.min(1f, value));
            float scale = startScale + (1f - startScale) * value;
            view.setScaleX(scale);
            view.setScaleY(scale);
        });
        animator.setAnimatorListenerAdapter(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the animator still stored for this view counts as done. One that was
                // replaced or cancelled was already counted down by cancelUserPresentAnimation, so
                // it is not counted twice.
                if (mRunningAnimators.get(view) == animator) {
                    mRunningAnimators.remove(view);
                    onViewAnimationDone();
                }
            }
        });
        mRunningAnimators.put(view, animator);
        // Incremented once per started spring and matched by exactly one onViewAnimationDone, from
        // either the end listener or cancel.
        mAllAnimationViewNum++;
        Object delay = view.getTag(R.id.user_present_animation_delay);
        // Uses the delay stored by prepareUserPresentAnimation; a view that was never prepared
        // starts at once.
        animator.startDelay(delay instanceof Long ? (Long) delay : 0);
    }

    @Override
    void cancelUserPresentAnimation(View view) {
        SpringAnimator animator = mRunningAnimators.remove(view);
        if (animator != null) {
            animator.cancel();
            onViewAnimationDone();
        }
    }

    private void onViewAnimationDone() {
        // At zero or below, resetAnimationViewNum resets the shared count.
        if (--mAllAnimationViewNum <= 0) {
            resetAnimationViewNum();
        }
    }

    /** A running spring is stopped first, so it can't overwrite the rest values afterwards. */
    @Override
    protected boolean resetView(View view) {
        cancelUserPresentAnimation(view);
        return super.resetView(view);
    }
}
