package com.miui.fliphome.icons;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.miui.maml.FancyDrawable;

/**
 * Draws and drives a fancy (animated) icon drawable.
 */
public class FancyDrawableCompat {
    private static final int MAX_LEVEL = 10000;

    public static boolean isInstance(Drawable drawable) {
        return drawable instanceof FancyDrawable;
    }

    /** Draws the drawable clipped to the icon mask. */
    public static void draw(Drawable drawable, Canvas canvas, Rect parentBounds, Path mask) {
        int save = canvas.save();
        canvas.clipPath(mask);
        drawable.draw(canvas);
        canvas.restoreToCount(save);
    }

    /** Hands the back-gesture ratio in [-1, 1] to the drawable as its level (0..10000). */
    public static void updateRatio(Drawable drawable, float ratio) {
        drawable.setLevel(Math.round((ratio + 1f) / 2f * MAX_LEVEL));
    }
}
