/*
 * Reads two system settings, a monochrome on/off flag and a colour int, into static fields when
 * init is called, and serves them from there. Until init runs, the flag is false and the colour is
 * 0. getMonochrome returns an adaptive icon's monochrome layer only when DeviceConfig reports the
 * international flag and the cached setting is on; otherwise it returns null.
 */
package com.miui.fliphome.utils;

import android.content.Context;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;

public class MonochromeUtils {
    public static final String ACTION_MONOCHROME_COLOR_CHANGED = "action_monochrome_color_changed";
    private static boolean sMonoEnable;
    private static int sCurrentColor;

    public static void init(Context context) {
        sMonoEnable = MiuiSettingsUtils.getBooleanFromSystem(context.getContentResolver(), "key_monochrome", false);
        sCurrentColor = MiuiSettingsUtils.getIntFromSystem(context.getContentResolver(),
                "key_monochrome_color", 0);
    }

    public static Drawable getMonochrome(AdaptiveIconDrawable drawable) {
        if (!isSupportMonochrome() || !isMonoEnable()) {
            return null;
        }

        // Looks up a no-argument method named getMonochrome on the drawable's runtime class and
        // calls it reflectively, casting the result to Drawable.
        Drawable out = (Drawable)
                ReflectUtils.invokeObject(drawable.getClass(), drawable, "getMonochrome",
                        Drawable.class, new Class[0]);
        return out;
    }

    public static int getColor() {
        return sCurrentColor;
    }

    public static boolean isMonoEnable() {
        return sMonoEnable;
    }

    public static boolean isSupportMonochrome() {
        return DeviceConfig.INSTANCE.getMIsInternational();
    }
}
