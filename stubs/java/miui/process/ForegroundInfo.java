// Stand-in for the platform's foreground app record.
package miui.process;

public class ForegroundInfo {
    /** Package of the app in the foreground. */
    public String mForegroundPackageName;
}
