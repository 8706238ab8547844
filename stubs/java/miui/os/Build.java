// Stand-in for the platform's build info: a stable (not development) build on this device, which is
// international (global) when ro.product.mod_device contains "_global", as on the phone.
package miui.os;

public class Build {
    public static final String DEVICE = android.os.Build.DEVICE;
    public static final boolean IS_INTERNATIONAL_BUILD =
            android.os.SystemProperties.get("ro.product.mod_device", "").contains("_global");
    public static final boolean IS_GLOBAL_BUILD = IS_INTERNATIONAL_BUILD;
    public static final boolean IS_DEVELOPMENT_VERSION = false;
}
