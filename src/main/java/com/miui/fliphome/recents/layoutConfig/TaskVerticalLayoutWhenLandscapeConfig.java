/*
 * Landscape vertical ratios in which only the top ratio varies. It depends on the global
 * ApplicationConfig flag, not on the arguments: 0.29 when the flag is set and 0.22 otherwise.
 * Bottom 0.5 and gap fraction 0.8 are fixed.
 */
package com.miui.fliphome.recents.layoutConfig;

import com.miui.fliphome.ApplicationConfig;
import com.miui.fliphome.recents.views.TaskStackViewsAlgorithmVertical;

public class TaskVerticalLayoutWhenLandscapeConfig implements TaskStackViewsAlgorithmVertical.IVerticalLayoutConfig {

    @Override
    public float getTopRatio(boolean multiWindowMode,int taskSize) {
        return ApplicationConfig.sIsSupportRelayInRecents? 0.29F:0.22F;
    }

    @Override
    public float getBottomRatio() {
        return 0.5F;
    }

    @Override
    public float getVerticalGapFraction() {
        return 0.8F;
    }
}
