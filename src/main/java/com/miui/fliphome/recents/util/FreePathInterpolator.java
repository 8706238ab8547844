package com.miui.fliphome.recents.util;

import android.graphics.Path;
import android.view.animation.Interpolator;

/**
 * Interpolator along any path with rising x from 0 to 1. Unlike PathInterpolator the path need not
 * end at (1,1): the output at 1 is the path's last y.
 */
public class FreePathInterpolator implements Interpolator {
    private static final float PRECISION = 0.002f;
    private final float[] mX;
    private final float[] mY;

    public FreePathInterpolator(Path path) {
        // Triples of (fraction along the path, x, y).
        float[] points = path.approximate(PRECISION);
        int count = points.length / 3;
        mX = new float[count];
        mY = new float[count];
        for (int i = 0; i < count; i++) {
            mX[i] = points[i * 3 + 1];
            mY[i] = points[i * 3 + 2];
        }
    }

    @Override
    public float getInterpolation(float t) {
        if (t <= mX[0]) {
            return mY[0];
        }
        int last = mX.length - 1;
        if (t >= mX[last]) {
            return mY[last];
        }
        // Binary search for the segment that holds t, then linear interpolation inside it.
        int start = 0;
        int end = last;
        while (end - start > 1) {
            int mid = (start + end) >>> 1;
            if (t < mX[mid]) {
                end = mid;
            } else {
                start = mid;
            }
        }
        float span = mX[end] - mX[start];
        if (span == 0f) {
            return mY[start];
        }
        float fraction = (t - mX[start]) / span;
        return mY[start] + fraction * (mY[end] - mY[start]);
    }
}
