/*
 * Animates the square glass reveal value from 0 to 1 over 2000 ms with a decelerating curve. Each
 * frame it writes the value into the shared SquareGlassGLProgram and calls refresh(), so the next
 * draw uses it. startGlassAnim restarts the run, and resetGlassAnim only stops it.
 */
package com.miui.miwallpaper.opengl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

public class SquareGlassAnimatorProgram extends GlassAnimatorProgram {
    private final String TAG = getClass().getSimpleName();
    private final SquareGlassGLProgram mSquareGlassGLProgram;
    private final ValueAnimator mGlassAnimator;

    private static final float ANIMATION_GLASS_START = 0f;
    private static final float ANIMATION_GLASS_END = 1f;
    private static final int GLASS_ANIM_DURATION = 2000;

    public SquareGlassAnimatorProgram(SquareGlassGLProgram glassProgram) {
        super(glassProgram);
        mSquareGlassGLProgram = glassProgram;
        mGlassAnimator = new ValueAnimator();
        // Only a placeholder: startGlassAnim sets the duration to GLASS_ANIM_DURATION before every
        // start, and it is the only place this private animator is started.
        mGlassAnimator.setDuration(800L);
        mGlassAnimator.setInterpolator(new DecelerateInterpolator(1f));
        // mReveal is read by SquareGlassGLProgram.onDrawFrame through getNowScale, so refresh() is
        // needed for each new value to reach the screen.
        mGlassAnimator.addUpdateListener(animation -> {
            mSquareGlassGLProgram.mReveal = (Float) animation.getAnimatedValue();
            refresh();
        });

        mGlassAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Sets 0 before the first update arrives, so a redraw in between does not use the
                // value left by an earlier run.
                mSquareGlassGLProgram.mReveal = ANIMATION_GLASS_START;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    @Override
    public void startGlassAnim() {
        // Cancelling first ends the current run, so the new run always starts again from
        // ANIMATION_GLASS_START.
        if (mGlassAnimator.isRunning()) {
            mGlassAnimator.cancel();
        }
        mGlassAnimator.setDuration(GLASS_ANIM_DURATION);
        mGlassAnimator.setFloatValues(ANIMATION_GLASS_START, ANIMATION_GLASS_END);
        mGlassAnimator.start();
    }

    @Override
    public void resetGlassAnim() {
        // Only stops the animator: mReveal keeps whatever value it had reached and is not set back
        // to 0.
        if (mGlassAnimator.isRunning()) {
            mGlassAnimator.cancel();
        }
    }

    @Override
    public int getEffectType() {
        return 4;
    }


}
