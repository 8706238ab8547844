package com.miui.fliphome.utils;

import android.app.IApplicationThread;
import android.content.ContextWrapper;

public class GestureUtils {

    private GestureUtils() {}

    /**
     * Length of the vector (dx, dy) in pixels.
     */
    public static float calcDistance(float dx, float dy) {
        return (float) Math.hypot(dx, dy);
    }

    /**
     * The application thread of the context's process, which the shell needs to start a recents
     * transition on its behalf.
     */
    public static IApplicationThread getIApplicationThread(ContextWrapper context) {
        return context.getIApplicationThread();
    }
}
