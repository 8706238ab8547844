/*
 * Animates a reveal value from 0 to 1 and writes each step into the GL program's mReveal field,
 * then asks for a redraw. The duration and interpolator come from the animation info for the
 * current glass id. startGlassAnim cancels any run in progress and starts again from 0.
 * resetGlassAnim only cancels and resets the frame counter. At a 120 Hz refresh rate only every
 * other update redraws.
 */
package com.miui.miwallpaper.opengl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.miui.miwallpaper.util.ScreenUtils;

public class MoruGlassAnimatorProgram extends GlassAnimatorProgram {
    private final String TAG = getClass().getSimpleName();
    private final MoruGlassAnimGLProgram mMoruGlassAnimGLProgram;

    private final ValueAnimator mGlassAnimator;

    private static final float ANIMATION_GLASS_START = 0.0f;
    private static final float ANIMATION_GLASS_END = 1.0f;

    public MoruGlassAnimatorProgram(MoruGlassAnimGLProgram program) {
        super(program);
        mMoruGlassAnimGLProgram = program;

        mGlassAnimator = new ValueAnimator();

        // Duration and interpolator are read once here, so a glass id that changes later does not
        // retune this animator.
        mGlassAnimator.setDuration(MoruGlassAnimParamEnum.getMoruAnimInfoById((getGlassId())).animDuration);
        mGlassAnimator.setInterpolator(MoruGlassAnimParamEnum.getMoruAnimInfoById(getGlassId()).interpolator);

        mGlassAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            mMoruGlassAnimGLProgram.mReveal = value;

            // At 120Hz, refresh only every other frame, but always on the final value
            if (ScreenUtils.getRefreshRate(mProgram.mContext) == 120) {
                // Trace with mFrame at 1: 1 is odd, so the frame is skipped and mFrame becomes 2;
                // the next update redraws and sets it back to 1. The value == 1.0 check makes sure
                // the end state is drawn even on a skipped frame.
                if (mFrame % 2 == 0 || value == 1.0) {
                    mFrame = 1;
                    refresh();
                } else {
                    mFrame++;
                }
            } else {
                refresh();
            }
        });

        mGlassAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Sets mReveal to 0 as soon as a run starts, even when an earlier run was
                // cancelled partway through.
                mMoruGlassAnimGLProgram.mReveal = ANIMATION_GLASS_START;
            }
        });
    }

    @Override
    public void startGlassAnim() {
        if (mGlassAnimator.isRunning()) {
            // Cancelling first lets the new setFloatValues and start begin again from 0 instead of
            // changing a run already in progress.
            mGlassAnimator.cancel();
        }
        mGlassAnimator.setFloatValues(ANIMATION_GLASS_START, ANIMATION_GLASS_END);
        mGlassAnimator.start();
    }

    @Override
    public void resetGlassAnim() {
        if (mGlassAnimator.isRunning()) {
            mGlassAnimator.cancel();
        }

        resetFrameCount();
    }

    @Override
    public void onUserUnlock() {
        super.onUserUnlock();
    }

    @Override
    public int getEffectType() {
        return 1;
    }
}
