package com.miui.fliphome.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Access to the shared background looper (the one behind Executors.UI_HELPER_EXECUTOR).
 */
public class UiThreadHelper {
    public static Looper getBackgroundLooper() {
        return Executors.UI_HELPER_EXECUTOR.getLooper();
    }

    public static Handler getHandler(Context context) {
        return Executors.UI_HELPER_EXECUTOR.getHandler();
    }
}
