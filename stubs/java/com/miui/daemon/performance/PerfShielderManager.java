// Stand-in for the platform's performance daemon client: free memory from ActivityManager.
package com.miui.daemon.performance;

import android.app.ActivityManager;
import android.app.ActivityThread;

public class PerfShielderManager {
    /**
     * Memory available to the system, in bytes.
     */
    public static long getFreeMemory() {
        ActivityManager am = ActivityThread.currentApplication().getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }
}
