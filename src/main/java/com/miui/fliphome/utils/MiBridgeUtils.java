package com.miui.fliphome.utils;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Guarded access to the platform's performance bridge. Where the bridge or the call is missing
 * the request is dropped and -1 is returned.
 */
public class MiBridgeUtils {
    private static final String TAG = "MiBridgeUtils";
    private static final String BRIDGE_CLASS = "com.mi.mibridge.MiBridge";

    /** Raises the scheduling level of the given threads for timeoutMs; the bridge's result code. */
    public static int requestThreadLevelPriority(int uid, int[] tids, int timeoutMs, int level) {
        try {
            Method method = Class.forName(BRIDGE_CLASS).getMethod("requestThreadLevelPriority",
                    int.class, int[].class, int.class, int.class);
            Object result = method.invoke(null, uid, tids, timeoutMs, level);
            return result instanceof Integer ? (Integer) result : 0;
        } catch (Throwable e) {
            Log.w(TAG, "requestThreadLevelPriority failed: " + e);
            return -1;
        }
    }
}
