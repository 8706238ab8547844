package com.miui.fliphome.icons;

import android.graphics.drawable.Drawable;

import com.miui.fliphome.utils.ReflectUtils;
import com.miui.maml.AnimatingDrawable;

/**
 * Unwraps an animating icon: its quiet (still) drawable, its fancy (animated) drawable, the
 * drawable shown when an animation starts, and which of them work. The parts are read by
 * reflection, so an animating drawable without them gives null, false or the default.
 */
public class AnimatingDrawableCompat {
    public static boolean isInstance(Drawable drawable) {
        return drawable instanceof AnimatingDrawable;
    }

    public static Drawable getQuietDrawable(Drawable drawable) {
        return (Drawable) call(drawable, "getQuietDrawable", Drawable.class);
    }

    public static Drawable getFancyDrawable(Drawable drawable) {
        return (Drawable) call(drawable, "getFancyDrawable", Drawable.class);
    }

    public static Drawable getStartDrawable(Drawable drawable) {
        return (Drawable) call(drawable, "getStartDrawable", Drawable.class);
    }

    public static int getAnimationIndex(Drawable drawable, int defaultIndex) {
        Object index = call(drawable, "getAnimationIndex", int.class);
        return index instanceof Integer ? (Integer) index : defaultIndex;
    }

    public static boolean isOnlyFancyWork(Drawable drawable) {
        return Boolean.TRUE.equals(call(drawable, "isOnlyFancyWork", boolean.class));
    }

    public static boolean isOnlyQuietWork(Drawable drawable) {
        return Boolean.TRUE.equals(call(drawable, "isOnlyQuietWork", boolean.class));
    }

    private static Object call(Drawable drawable, String method, Class<?> returnType) {
        if (!isInstance(drawable)) {
            return null;
        }
        return ReflectUtils.invokeObject(drawable.getClass(), drawable, method, returnType,
                new Class[0]);
    }
}
