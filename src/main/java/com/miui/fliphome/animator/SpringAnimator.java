/*
 * Runs a spring over progress values from 0 toward 1, maps each frame linearly onto the range from
 * mStart to mEnd, and passes the result to UpdateListener. The optional AnimatorListenerAdapter
 * gets start, end and cancel callbacks with a null animator. A delayed start is posted on the
 * group view of the IAnimatorSource, and cancel removes it. Because of that, startDelay and cancel
 * need the constructor that takes a source.
 */
package com.miui.fliphome.animator;

import android.animation.AnimatorListenerAdapter;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

/**
 * So far only support set 1 damping and response parameter.
 */
class SpringAnimator {

    private SpringAnimation mSpringAnimation;
    private FloatPropertyCompat<SpringAnimator> mProperty;
    private UpdateListener mUpdateListener;
    private AnimatorListenerAdapter mAnimatorListenerAdapter;
    private float mStart;
    private float mEnd;
    /**
     * Progress only covers 0 to 1, so a fine threshold is needed; the library default of 1 would
     * span the whole range.
     */
    private float mMinVisibleChange = 0.0001f;
    private IAnimatorSource mAnimatorSource;

    public interface UpdateListener {
        void onAnimationUpdate(float value);
    }


    public void setUpdateListener(UpdateListener mUpdateListener) {
        this.mUpdateListener = mUpdateListener;
    }

    public SpringAnimator() {

        mProperty = new FloatPropertyCompat<SpringAnimator>("value") {
            @Override
            public void setValue(SpringAnimator springAnimator, float value) {

                if (mUpdateListener != null) {
                    // For start 100 and end 300, progress 0.5 gives 200, and an overshoot to 1.05
                    // gives 310.
                    mUpdateListener.onAnimationUpdate(mStart + (mEnd - mStart) * value);
                }
            }

            @Override
            public float getValue(SpringAnimator springAnimator) {
                // Any start that reads the property begins from progress 0, the same as
                // setStartValue(0f) above.
                return 0f;
            }
        };

        mSpringAnimation = new SpringAnimation(this, mProperty);
        mSpringAnimation.setStartValue(0f);
        mSpringAnimation.setMinimumVisibleChange(mMinVisibleChange);

        // The library calls end listeners on cancellation too, so the adapter's onAnimationEnd
        // runs for both cases.
        mSpringAnimation.addEndListener((animation, canceled, value, velocity) -> {
            if (mAnimatorListenerAdapter != null) {
                mAnimatorListenerAdapter.onAnimationEnd(null);
            }
        });
    }


    public SpringAnimator(float damping, float response, float start, float end, IAnimatorSource iAnimatorSource) {
        this();
        setDampingResponse(damping, response);
        setStartEnd(start, end);
        mAnimatorSource = iAnimatorSource;


    }

    public void start() {
        mSpringAnimation.start();
        if (mAnimatorListenerAdapter != null) {
            mAnimatorListenerAdapter.onAnimationStart(null);
        }
    }

    public void setMinVisibleChange(float minimumVisibleChange) {
        mMinVisibleChange = minimumVisibleChange;
        mSpringAnimation.setMinimumVisibleChange(minimumVisibleChange);
    }

    public void cancel() {
        // Removing the pending runnable keeps a start that was scheduled with startDelay from
        // running after cancel.
        mAnimatorSource.getGroupView().removeCallbacks(mStartDelayRunnable);

        if (mSpringAnimation.isRunning()) {
            // The end listener runs inside this call, so the adapter receives onAnimationEnd
            // before onAnimationCancel.
            mSpringAnimation.cancel();
            if (mAnimatorListenerAdapter != null) {
                mAnimatorListenerAdapter.onAnimationCancel(null);
            }
        }
    }

    public void skipToEnd() {
        if (mSpringAnimation.isRunning()) {
            mSpringAnimation.skipToEnd();
        }
    }

    private Runnable mStartDelayRunnable = () -> {
        start();
    };

    public void startDelay(long startDelay) {
        mAnimatorSource.getGroupView().postDelayed(mStartDelayRunnable, startDelay);
    }

    public void setStartVelocity(float startVelocity) {
        mSpringAnimation.setStartVelocity(startVelocity);
    }

    public void setAnimatorListenerAdapter(AnimatorListenerAdapter adapter) {
        mAnimatorListenerAdapter = adapter;
    }

    public static float stiffnessConvert(float response) {
        // For a unit mass, response 0.5 gives (4π)² ≈ 157.9.
        return (float) Math.pow((2 * Math.PI) / (double) response, 2d) * 1f;
    }

    public static SpringForce getSpringForce(float finalPosition, float damping, float stiffness) {
        SpringForce springForce = new SpringForce(finalPosition);
        springForce.setStiffness(stiffness);
        springForce.setDampingRatio(damping);
        return springForce;
    }

    public void setStartEnd(float start, float end) {
        mStart = start;
        mEnd = end;
    }

    public void setDampingResponse(float damping, float response) {
        // The final position is fixed at 1 because mStart and mEnd are applied later, in setValue.
        mSpringAnimation.setSpring(getSpringForce(1f, damping, stiffnessConvert(response)));
    }


    public boolean isRunning() {

        return mSpringAnimation.isRunning();
    }
}
