package com.miui.fliphome.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import com.miui.fliphome.utils.LauncherStateSwitch;

import java.util.ArrayList;

/**
 * Wraps an unstarted AnimatorSet whose progress is driven from outside: the player animates the
 * progress from 0 to 1 over the duration, and each progress value seeks the set.
 */
public class AnimatorPlaybackController {
    private final AnimatorSet mAnim;
    private final long mDuration;
    private final LauncherStateSwitch mController;
    private final ValueAnimator mAnimationPlayer;

    public AnimatorPlaybackController(AnimatorSet anim, long duration,
            LauncherStateSwitch controller) {
        mAnim = anim;
        mDuration = duration;
        mController = controller;
        mAnimationPlayer = ValueAnimator.ofFloat(0, 1);
        mAnimationPlayer.setDuration(duration);
        mAnimationPlayer.addUpdateListener(a -> setPlayFraction((float) a.getAnimatedValue()));
    }

    public void setPlayFraction(float fraction) {
        mAnim.setCurrentPlayTime((long) (Math.max(0f, Math.min(1f, fraction)) * mDuration));
    }

    public ValueAnimator getAnimationPlayer() {
        return mAnimationPlayer;
    }

    public AnimatorSet getTarget() {
        return mAnim;
    }

    /** Tells the set's listeners that it was cancelled, since the set itself never ran. */
    public void dispatchOnCancel() {
        ArrayList<Animator.AnimatorListener> listeners = mAnim.getListeners();
        if (listeners == null) {
            return;
        }
        for (Animator.AnimatorListener l : new ArrayList<>(listeners)) {
            l.onAnimationCancel(mAnim);
        }
    }

    /** Whether the transition may be cut short; the switch that started it decides. */
    public boolean canCancel() {
        return mController == null || mController.canCancel();
    }
}
