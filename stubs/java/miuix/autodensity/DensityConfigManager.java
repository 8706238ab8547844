// Stand-in for the UI library's DensityConfigManager: keeps the display's own density (origin)
// and the density apps are laid out with (target). An ordinary phone's default display density
// is already the design density, so the target equals the origin.
package miuix.autodensity;

import android.content.res.Resources;

public class DensityConfigManager {
    private static final DensityConfigManager INSTANCE = new DensityConfigManager();

    private DensityConfig mOriginConfig;
    private DensityConfig mTargetConfig;

    private DensityConfigManager() {
    }

    public static DensityConfigManager getInstance() {
        return INSTANCE;
    }

    void init() {
        mOriginConfig = new DensityConfig(Resources.getSystem().getDisplayMetrics());
        mTargetConfig = new DensityConfig(Resources.getSystem().getDisplayMetrics());
    }

    /** True once AutoDensityConfig.init has run. */
    public boolean isAutoDensityEnabled() {
        return mTargetConfig != null;
    }

    public DensityConfig getOriginConfig() {
        return mOriginConfig;
    }

    public DensityConfig getTargetConfig() {
        return mTargetConfig;
    }
}
