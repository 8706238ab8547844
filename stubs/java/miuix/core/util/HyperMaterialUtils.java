// Stand-in for the UI library's HyperMaterialUtils: the blurred "material" look needs the vendor's
// window blur, which the stock framework lacks, so it is off.
package miuix.core.util;

public final class HyperMaterialUtils {
    private HyperMaterialUtils() {
    }

    public static boolean isEnable() {
        return false;
    }
}
