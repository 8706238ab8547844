/*
 * Collects the animators the state handlers add, plus one interpolator per animation id. build
 * joins the animators into a single AnimatorSet that plays them together. The interpolators are
 * only looked up by handlers; build does not apply them.
 */
package com.miui.fliphome.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.util.SparseArray;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Collects the animators that the state handlers add for one transition, with optional
 * interpolators per animation id.
 */
public class AnimatorSetBuilder {
    private final ArrayList<Animator> mAnims = new ArrayList<>();
    private final SparseArray<Interpolator> mInterpolators = new SparseArray<>();

    public void play(Animator anim) {
        mAnims.add(anim);
    }

    public void setInterpolator(int animId, Interpolator interpolator) {
        mInterpolators.put(animId, interpolator);
    }

    public Interpolator getInterpolator(int animId, Interpolator fallback) {
        // The fallback is returned for any id that was never set.
        return mInterpolators.get(animId, fallback);
    }

    public AnimatorSet build() {
        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(mAnims);
        return anim;
    }
}
