/*
 * Lazily builds and caches one SpringAnimation per view property (translation x and y, scale x and
 * y, alpha), all bound to the view given at construction. Callers therefore reuse the same spring
 * for a property across calls instead of starting competing ones. Each spring starts with a
 * default SpringForce that callers tune through the returned object.
 */
package com.miui.fliphome.recents.util;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

/** One spring per animated property of a view, created when first asked for. */
public class SpringAnimationImpl {
    private final View mView;
    private SpringAnimation mTranslationX;
    private SpringAnimation mTranslationY;
    private SpringAnimation mScaleX;
    private SpringAnimation mScaleY;
    private SpringAnimation mAlpha;

    public SpringAnimationImpl(View view) {
        mView = view;
    }

    public View getView() {
        return mView;
    }

    public SpringAnimation getTranslationXSpringAnim() {
        // Created on the first request only; later calls return the same object, so settings made
        // on it persist.
        if (mTranslationX == null) {
            mTranslationX = create(DynamicAnimation.TRANSLATION_X);
        }
        return mTranslationX;
    }

    public SpringAnimation getTranslationYSpringAnim() {
        if (mTranslationY == null) {
            mTranslationY = create(DynamicAnimation.TRANSLATION_Y);
        }
        return mTranslationY;
    }

    public SpringAnimation getScaleXSpringAnim() {
        if (mScaleX == null) {
            mScaleX = create(DynamicAnimation.SCALE_X);
        }
        return mScaleX;
    }

    public SpringAnimation getScaleYSpringAnim() {
        if (mScaleY == null) {
            mScaleY = create(DynamicAnimation.SCALE_Y);
        }
        return mScaleY;
    }

    public SpringAnimation getAlphaSpringAnim() {
        if (mAlpha == null) {
            mAlpha = create(DynamicAnimation.ALPHA);
        }
        return mAlpha;
    }

    /** Stops every spring that exists, leaving the view where it is. */
    public void cancelAll() {
        // Springs never requested are still null and are skipped.
        for (SpringAnimation anim : new SpringAnimation[]{mTranslationX, mTranslationY, mScaleX, mScaleY, mAlpha}) {
            if (anim != null && anim.isRunning()) {
                anim.cancel();
            }
        }
    }

    private SpringAnimation create(DynamicAnimation.ViewProperty property) {
        SpringAnimation anim = new SpringAnimation(mView, property);
        // A SpringForce built with no arguments has library-default stiffness and damping and no
        // final position, which callers must set before starting.
        anim.setSpring(new SpringForce());
        return anim;
    }
}
