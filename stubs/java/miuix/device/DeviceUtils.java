// Stand-in for the UI library's DeviceUtils: performance facts of an ordinary (not lite,
// high-end) phone of the product line.
package miuix.device;

public final class DeviceUtils {
    public static final int DEV_STANDARD_VERSION = 1;
    public static final int TYPE_CPU = 1;
    public static final int TYPE_GPU = 2;

    /** Levels: 0 low end, 1 middle, 2 high end. */
    private static final int DEVICE_HIGH_END = 2;

    private DeviceUtils() {
    }

    public static boolean isMiuiLiteV2() {
        return false;
    }

    public static int getDeviceLevel(int version, int type) {
        return DEVICE_HIGH_END;
    }
}
