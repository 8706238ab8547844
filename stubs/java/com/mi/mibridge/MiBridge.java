// Stand-in for the vendor's performance bridge (CPU frequency and thread priority requests). The
// bridge service is not part of this phone: no caller is granted it and every request is refused.
package com.mi.mibridge;

public class MiBridge {
    public static boolean checkPermission(String packageName, int uid) {
        return false;
    }

    /** Returns -1: the request is not served. */
    public static int requestCpuHighFreq(int uid, int level, int timeoutMs) {
        return -1;
    }

    /** Returns -1: the request is not served. For the app's MiBridgeUtils wrapper. */
    public static int requestThreadLevelPriority(int uid, int[] tids, int timeoutMs, int level) {
        return -1;
    }
}
