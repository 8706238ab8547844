/*
 * Sets platform-only window flags through reflection and asks the window manager service for the
 * initial display size.
 */
package com.miui.fliphome.utils;

import android.graphics.Point;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

public class MiuiWindowManagerUtils {
    /**
     * Each flag is a single bit (16 is bit 4, 1 is bit 0, 268435456 is bit 28), so flags can be
     * ORed together.
     */
    public static final int EXTRA_FLAG_STATUS_BAR_DARK_MODE = 16;
    public static final int EXTRA_FLAG_STATUS_BAR_TRANSPARENT = 1;
    private static final int SYSTEM_UI_FLAG_LIGHT_STATUS_BAR = 8192;
    public static final int WINDOW_EXTRA_FLAG_DISABLE_FADE_ROTATION_ANIMATION = 268435456;

    public static void setExtraFlag(Window window, int val, int mask) {
        // A platform-only Window method, so it is reached by reflection (a no-op where absent).
        ReflectUtils.invokeObject(Window.class, window, "setExtraFlags", void.class,
                new Class[]{int.class, int.class}, val, mask);
    }

    public static void addExtraFlag(android.view.WindowManager.LayoutParams lp, int extraFlag) {
        // extraFlags is a platform-only field, so it is read and written by reflection.
        Object flags = ReflectUtils.getObjectField(WindowManager.LayoutParams.class, lp, "extraFlags", int.class);
        // A read that yields no Integer counts as 0, so only extraFlag is stored; otherwise
        // existing 1 with 16 stores 17.
        ReflectUtils.setValue(lp, "extraFlags", int.class, (flags instanceof Integer ? (Integer) flags : 0) | extraFlag);
    }

    public static Point getInitialDisplaySize() {
        try {
            Point point = new Point();
            // Display id 0 is queried, and any exception returns null, so callers must check for
            // null.
            WindowManagerGlobal.getWindowManagerService().getInitialDisplaySize(0, point);
            return point;
        } catch (Exception e) {
            return null;
        }
    }
}
