// Stand-in for the platform's build info: an ordinary, non-international, stable (not development)
// build on this device.
package miui.os;

public class Build {
    public static final String DEVICE = android.os.Build.DEVICE;
    public static final boolean IS_INTERNATIONAL_BUILD = false;
    public static final boolean IS_GLOBAL_BUILD = false;
    public static final boolean IS_DEVELOPMENT_VERSION = false;
}
