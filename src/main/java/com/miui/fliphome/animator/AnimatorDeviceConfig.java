/*
 * Holds the screen size for animators in static fields, with the width always the short side and
 * the height the long side, so the result does not depend on orientation. The getters fill these
 * values on first use from the display metrics.
 */
package com.miui.fliphome.animator;

import android.util.DisplayMetrics;
import android.view.View;

import com.miui.fliphome.FlipApplication;

class AnimatorDeviceConfig {
    private static int mScreenWidth;
    private static int mScreenHeight;

    public static final int getScreenWidth() {
        if (mScreenWidth == 0) {
            init(null);
        }
        return mScreenWidth;
    }

    public static final int getScreenHeight() {
        if (mScreenHeight == 0) {
            init(null);
        }
        return mScreenHeight;
    }

    public static void init(View animContainerView) {
        if (animContainerView != null) {
            int width = animContainerView.getWidth();
            int height = animContainerView.getHeight();
            // A 2400x1080 container in landscape is stored as width 1080 and height 2400.
            mScreenWidth = Math.min(width, height);
            mScreenHeight = Math.max(width, height);
        }
        // This also covers a container that has not been laid out yet, whose size is zero.
        if (mScreenWidth == 0) {
            DisplayMetrics dm = FlipApplication.getInstance().getResources().getDisplayMetrics();
            mScreenWidth = Math.min(dm.widthPixels, dm.heightPixels);
            mScreenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        }
    }
}
