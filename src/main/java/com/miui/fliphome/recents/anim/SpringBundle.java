/*
 * Holds one spring's key, SpringForce, current value, velocity and clamp bounds for
 * MultiSpringDynamicAnimation. updateValueAndVelocity advances the value by one frame through
 * SpringAnimationReflectUtils. When a pending final position is set, the frame is split around the
 * switch to the new target. The result is clamped, and when the spring is at rest the value snaps
 * to the final position. Each setValue also records the previous and current value with wall-clock
 * times, and the Builder validates its fields before creating the SpringForce.
 */
package com.miui.fliphome.recents.anim;

import androidx.dynamicanimation.animation.SpringForce;

import com.miui.fliphome.animate.SpringAnimationReflectUtils;

public class SpringBundle {

    private final String mKey;
    private final SpringForce mSpring;
    private float mLastImpulse = 0;
    private float mVelocityIncreaseCoeWhenModifyFinalPos = 0;
    /**
     * Float.MAX_VALUE marks that no pending final position is waiting.
     */
    private float mPendingPosition = Float.MAX_VALUE;
    private float mMinVisibleChange;

    /**
     * Sentinel left in mValue until setStartValue gives a real start.
     */
    private static final float UNSET = Float.MAX_VALUE;

    float mVelocity = 0;
    float mValue = UNSET;
    float mMaxValue = Float.MAX_VALUE;
    float mMinValue = -Float.MAX_VALUE;

    public SpringBundle(String key, SpringForce spring) {
        mKey = key;
        mSpring = spring;
    }

    public String getKey() {
        return mKey;
    }

    public SpringForce getSpringForce() {
        return mSpring;
    }

    public float getValue() {
        return mValue;
    }

    /**
     * -1 means not yet recorded; init() restores these markers.
     */
    public long mLastTime = -1;
    public long mCurrentTime = -1;
    public float mLastValue = -1;
    public float mCurrentValue = -1;

    private void setValue(float value) {
        // The first setValue after init only fills the current pair; from then on the old pair
        // moves into last: setValue(5) at t1 then setValue(7) at t2 leaves last (5, t1) and
        // current (7, t2).
        if (mCurrentTime != -1) {
            mLastValue = getValue();
            mLastTime = mCurrentTime;
        }
        mValue = value;
        mCurrentValue = value;
        mCurrentTime = System.currentTimeMillis();
    }

    /**
     * Updates the animation state (i.e. value and velocity) of the Spring bundle.
     *
     * @param deltaT the time elapsed since last frame
     * @param endRequested whether the animation is requested to end in this frame
     * @return true if the animation is considered to be finished in this frame.
     */
    public boolean updateValueAndVelocity(long deltaT, boolean endRequested) {
        final float valueIn = getValue();
        final float velocityIn = mVelocity;
        final float valueOut;
        // Under the hook, the spring would be updated in a real physics based manner. The
        // final position of the spring would be affected by changes in its final value, and
        // the velocity would be carried over until the spring settles.
        if (mPendingPosition != Float.MAX_VALUE) { // mPendingPosition is set
            // Approximate the spring's behavior based on the progress of the spring
            final float finalPosition = mSpring.getFinalPosition(); // record the original final position
            final MultiSpringDynamicAnimation.MassState massState = SpringAnimationReflectUtils.updateValues(
                    mSpring, valueIn, velocityIn, deltaT / 2);
            mSpring.setFinalPosition(mPendingPosition); // reset the pending position
            mPendingPosition = Float.MAX_VALUE;

            final MultiSpringDynamicAnimation.MassState endMassState = SpringAnimationReflectUtils.updateValues(
                    mSpring, massState.mValue, massState.mVelocity, deltaT / 2);
            valueOut = endMassState.mValue;
            mVelocity = endMassState.mVelocity;
        } else {
            final MultiSpringDynamicAnimation.MassState endMassState = SpringAnimationReflectUtils.updateValues(mSpring, valueIn, velocityIn, deltaT);
            valueOut = endMassState.mValue;
            mVelocity = endMassState.mVelocity;
        }

        // Clamps to the bundle's own bounds, which default to the full float range.
        final float clampedValue = Math.min(Math.max(valueOut, mMinValue), mMaxValue);

        // At rest the value snaps exactly to the final position and velocity is zeroed, reporting
        // this bundle finished.
        if (isAtEquilibrium(clampedValue, mVelocity)) {
            setValue(mSpring.getFinalPosition()); // Set the value to finalPosition (not just threshold away).
            mVelocity = 0f;
            return true;
        }
        setValue(clampedValue);
        // if user set stopAnimation
        return endRequested;
    }

    /**
     * 等效用==判定,在容差范围内
     */
    private boolean isAtEquilibrium(float value, float velocity) {
        return SpringAnimationReflectUtils.isAtEquilibrium(mSpring, value, velocity);
    }

    public SpringBundle setStartValue(float startValue) {
        mValue = startValue;
        return this;
    }

    // 默认为0.75倍
    private static final float THRESHOLD_MULTIPLIER = 0.75F;

    public SpringBundle setMinimumVisibleChange(float minimumVisibleChange) {
        // Negative values throw; zero is accepted and gives a zero threshold.
        if (minimumVisibleChange < 0) {
            throw new IllegalArgumentException("Minimum visible change must be positive.");
        }
        mMinVisibleChange = minimumVisibleChange;
        // getValueThreshold recomputes 0.75 times the stored change, and start copies it into the
        // SpringForce: a change of 1 gives 0.75.
        setValueThreshold(minimumVisibleChange * THRESHOLD_MULTIPLIER);
        return this;
    }

    public void setValueThreshold(float threshold) {
    }

    public SpringBundle setStartVelocity(float startVelocity) {
        mVelocity = startVelocity;
        return this;
    }

    public void setStiffness(float targetStiff) {
        mSpring.setStiffness(targetStiff);
    }

    private void calcVelocityIncreaseCoeWhenModifyFinalPos(float targetPos) {
        // Nothing is computed while the last impulse is zero.
        if (mLastImpulse != 0) {
            float currentFinalPos = 0;
            // An infinite current final position counts as zero offset.
            if (!Float.isInfinite(mSpring.getFinalPosition())) {
                currentFinalPos = targetPos - mSpring.getFinalPosition();
            }
            // stiffness times offset times impulse, kept within plus or minus 150000: stiffness
            // 200, offset 10 and impulse 2 give 4000.
            mVelocityIncreaseCoeWhenModifyFinalPos = Math.max(-150000,
                    Math.min(
                            (mSpring.getStiffness() * currentFinalPos) * mLastImpulse,
                            150000
                    ));
        }
    }

    public SpringBundle setFinalPosition(float finalPosition) {
        // Must run before the new position is applied, because it measures the offset from the old
        // final position.
        calcVelocityIncreaseCoeWhenModifyFinalPos(finalPosition);
        mSpring.setFinalPosition(finalPosition);
        return this;
    }

    public float getVelocity() {
        return mVelocity;
    }

    public float getValueThreshold() {
        return mMinVisibleChange * THRESHOLD_MULTIPLIER;
    }

    /**
     * Resets only the recorded history; value and velocity are kept.
     */
    public void init() {
        mLastTime = -1;
        mCurrentTime = -1;
        mLastValue = -1;
        mCurrentValue = -1;
    }

    public static class Builder {
        @HyperAnimType.SpringType
        private String type;
        private float dampingRatio;
        private float stiffness;
        private float finalPosition;
        private float minimumVisibleChange;
        private float startVelocity;
        private float startValue;

        public Builder setDampingRatio(float dampingRatio) {
            this.dampingRatio = dampingRatio;
            return this;
        }

        public Builder setStiffness(float stiffness) {
            this.stiffness = stiffness;
            return this;
        }

        public Builder setStartValue(float startValue) {
            this.startValue = startValue;
            return this;
        }

        public Builder setFinalPosition(float finalPosition) {
            this.finalPosition = finalPosition;
            return this;
        }

        public Builder setMinimumVisibleChange(float minimumVisibleChange) {
            this.minimumVisibleChange = minimumVisibleChange;
            return this;
        }

        public Builder setStartVelocity(float startVelocity) {
            this.startVelocity = startVelocity;
            return this;
        }

        public Builder setType(@HyperAnimType.SpringType String type) {
            this.type = type;
            return this;
        }

        /**
         * Unset fields default to 0, so a missing type, damping ratio or stiffness throws here,
         * while a zero start value, velocity, final position or minimum visible change is
         * accepted.
         */
        public SpringBundle build() {
            if (type == null) {
                throw new IllegalArgumentException("type not allow empty.");
            }
            if (dampingRatio == 0) {
                throw new IllegalArgumentException("dampingRatio not allow empty.");
            }
            if (stiffness == 0) {
                throw new IllegalArgumentException("stiffness not allow empty.");
            }
            SpringForce spring = new SpringForce().setDampingRatio(dampingRatio).setStiffness(stiffness).setFinalPosition(finalPosition);
            return new SpringBundle(type, spring).setStartValue(startValue)
                    .setMinimumVisibleChange(minimumVisibleChange)
                    .setStartVelocity(startVelocity);
        }
    }
}
