// Stand-in for the platform's hardware info: total memory from ActivityManager.
package miui.util;

import android.app.ActivityManager;
import android.app.ActivityThread;

public class HardwareInfo {
    /**
     * Total memory the kernel sees, in bytes.
     */
    public static long getTotalPhysicalMemory() {
        ActivityManager am = ActivityThread.currentApplication().getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }
}
