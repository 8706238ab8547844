/*
 * Animates the reveal value of a BlurGlassAnimGLProgram. A 650 ms decelerating animation from 0 to
 * 1 writes each value into mReveal and calls refresh, so the blur radius eases from 28 down to 8.
 */
package com.miui.miwallpaper.opengl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

public class BlurGlassAnimatorProgram extends GlassAnimatorProgram {

    private final String TAG = this.getClass().getSimpleName();
    private final BlurGlassAnimGLProgram mBlurGlassAnimGLProgram;
    private final ValueAnimator mGlassAnimator;

    private static final float ANIMATION_GLASS_START = 0.0f;
    private static final float ANIMATION_GLASS_END = 1.0f;

    public BlurGlassAnimatorProgram(BlurGlassAnimGLProgram glassParams) {
        super(glassParams);
        mBlurGlassAnimGLProgram = glassParams;
        mGlassAnimator = new ValueAnimator();
        mGlassAnimator.setDuration(650L);
        mGlassAnimator.setInterpolator(new DecelerateInterpolator(1.5f));

        mGlassAnimator.addUpdateListener((animation) -> {
            mBlurGlassAnimGLProgram.mReveal = (float) animation.getAnimatedValue();
            refresh();
        });

        mGlassAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Sets mReveal to 0 at start, so the radius is at its largest before the
                        // first update arrives.
                        mBlurGlassAnimGLProgram.mReveal = ANIMATION_GLASS_START;
                    }
                });
    }

    @Override
    public void startGlassAnim() {
        // Cancels a running animation first, so a restart always begins again from 0.
        if (mGlassAnimator.isRunning()) {
            mGlassAnimator.cancel();
        }
        mGlassAnimator.setFloatValues(ANIMATION_GLASS_START, ANIMATION_GLASS_END);
        mGlassAnimator.start();

    }

    @Override
    public void resetGlassAnim() {
        // Cancelling leaves mReveal at its last animated value.
        if(mGlassAnimator.isRunning()) {
            mGlassAnimator.cancel();
        }
    }

    @Override
    public int getEffectType() {
        return 3;
    }

}
