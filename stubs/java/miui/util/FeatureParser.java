// Stand-in for the platform's per-device feature flags. This phone declares none, so every flag
// reads as the caller's default.
package miui.util;

public class FeatureParser {
    public static boolean getBoolean(String name, boolean defaultValue) {
        return defaultValue;
    }
}
