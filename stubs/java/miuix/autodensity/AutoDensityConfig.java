// Stand-in for the UI library's AutoDensityConfig: sets up the density configs at app start.
package miuix.autodensity;

import android.app.Application;

public final class AutoDensityConfig {
    private AutoDensityConfig() {
    }

    public static void init(Application application) {
        DensityConfigManager.getInstance().init();
    }
}
