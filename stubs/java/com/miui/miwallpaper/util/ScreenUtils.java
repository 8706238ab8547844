/*
 * Stand-in for the platform wallpaper SDK's ScreenUtils: screen facts read from the display.
 */
package com.miui.miwallpaper.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

public class ScreenUtils {

    /** The default display's refresh rate in Hz, rounded, e.g. 60 or 120. */
    public static int getRefreshRate(Context context) {
        Display display = context.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        return Math.round(display.getRefreshRate());
    }
}
