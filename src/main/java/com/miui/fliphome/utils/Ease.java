/*
 * Cubic ease-in and ease-out interpolators: easeIn starts slow and ends fast, and easeOut mirrors
 * it, so easeOut at t = 0.5 gives 0.875.
 */
package com.miui.fliphome.utils;

import android.animation.TimeInterpolator;

/**
 * Easing curves.
 */
public class Ease {
    public static class Cubic {
        /** t^3 */
        public static final TimeInterpolator easeIn = t -> t * t * t;
        /** 1 - (1 - t)^3 */
        public static final TimeInterpolator easeOut = t -> {
            float f = 1f - t;
            return 1f - f * f * f;
        };
    }
}
