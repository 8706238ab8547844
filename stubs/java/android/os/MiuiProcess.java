// Stand-in for the platform's process helper: sets a thread's priority through Android's Process.
package android.os;

public class MiuiProcess {
    /**
     * The tag only names the caller on the platform; here it is unused.
     */
    public static void setThreadPriority(int tid, int priority, String tag) {
        Process.setThreadPriority(tid, priority);
    }
}
