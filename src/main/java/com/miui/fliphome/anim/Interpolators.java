/*
 * Shared interpolator instances that any animation reads.
 */
package com.miui.fliphome.anim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Shared interpolators.
 */
public class Interpolators {
    /** Cubic ease-out: 1 - (1 - t)^3. */
    public static final Interpolator CUBIC_EASE_OUT = t -> {
        // For example, t = 0.5 gives f = 0.5 and a result of 1 - 0.125 = 0.875. Input 0 maps to 0
        // and input 1 maps to 1.
        float f = 1f - t;
        return 1f - f * f * f;
    };

    /** Scrolling curve, the same cubic ease-out. */
    public static final Interpolator SCROLL_CUBIC = CUBIC_EASE_OUT;

    public static final Interpolator EASE_IN_OUT = new AccelerateDecelerateInterpolator();

    public static final Interpolator FAST_OUT_SLOW_IN = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
}
