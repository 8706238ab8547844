// Stand-in for the UI library's density configuration: the display density values of a config.
package miuix.autodensity;

import android.util.DisplayMetrics;

public class DensityConfig {
    public float density;
    public int densityDpi;
    public float scaledDensity;

    public DensityConfig(DisplayMetrics metrics) {
        density = metrics.density;
        densityDpi = metrics.densityDpi;
        scaledDensity = metrics.scaledDensity;
    }
}
