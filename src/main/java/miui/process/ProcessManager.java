package miui.process;

public class ProcessManager {
    /**
     * Always returns null, so callers must handle the absent foreground info.
     */
    public static ForegroundInfo getForegroundInfo() {
        return null;
    }
}
