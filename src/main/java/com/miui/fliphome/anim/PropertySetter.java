package com.miui.fliphome.anim;

/**
 * Applies a transition either at once (NO_ANIM_PROPERTY_SETTER) or as animators of the given
 * duration added to a builder (AnimatedPropertySetter).
 */
public class PropertySetter {
    public static final PropertySetter NO_ANIM_PROPERTY_SETTER = new PropertySetter();

    protected long mDuration;

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public static class AnimatedPropertySetter extends PropertySetter {
        protected final AnimatorSetBuilder mStateAnimator;

        public AnimatedPropertySetter(long duration, AnimatorSetBuilder builder) {
            mDuration = duration;
            mStateAnimator = builder;
        }
    }
}
