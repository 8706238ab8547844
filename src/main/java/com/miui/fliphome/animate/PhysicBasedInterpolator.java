/*
 * Turns animation progress into the motion of a unit-mass spring that starts at rest at 0 and
 * settles at 1, with some overshoot. The constructor derives all coefficients once, and
 * getInterpolation only evaluates the curve.
 */
package com.miui.fliphome.animate;

import android.view.animation.Interpolator;

public class PhysicBasedInterpolator implements Interpolator {
    private float initial = -1f;
    private float m = 1f;
    private float c1 = -1f;
    private float c2;
    private float r;
    private float w;
    private float damping;
    private float response;
    private float c;
    private float k;

    public float getDamping() {
        return damping;
    }

    public float getResponse() {
        return response;
    }

    public void setDamping(float damping) {
        this.damping = damping;
    }

    public void setResponse(float response) {
        this.response = response;
    }

    public PhysicBasedInterpolator(float damping, float response) {
        this.damping = damping;
        this.response = response;
        k = (float) (Math.pow((2 * Math.PI) / (double) response, 2d) * m);
        c = (float) (4 * Math.PI * damping * m / response);
        w = (float) Math.sqrt(4 * k * m - c * c) / (2 * m);
        r = -(c / 2 * m);
        // With c1 = -1 and c2 = r / w, the curve starts at 0 with zero slope. Damping must stay
        // below 1 so that 4k - c*c is positive; for example, damping 0.5 and response 1 give w ≈
        // 5.44 and r ≈ -3.14.
        c2 = (0 - r * initial) / w;
    }

    @Override
    public float getInterpolation(float input) {
        // The decaying oscillation is not exactly zero at input 1, so the end is pinned to 1.
        if (input == 1f) {
            return 1f;
        }
        return (float) (Math.pow(Math.E, r * input) * (c1 * Math.cos(w * input) + c2 * Math.sin(w * input)) + 1);
    }
}
