// Stand-in for the UI library's RomUtils: ROM facts of an ordinary phone of the product line.
package miuix.core.util;

public final class RomUtils {
    private RomUtils() {
    }

    public static boolean isMiuiRom() {
        return true;
    }

    public static int getHyperOsVersion() {
        return 2;
    }
}
