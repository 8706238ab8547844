/*
 * Vertical ratios for landscape, fixed whatever the mode or task count: top 0.506, bottom 0.5, gap
 * fraction 1.0. It also has a card scale of 0.313 that is not an interface override.
 */
package com.miui.fliphome.recents.layoutConfig;

import com.miui.fliphome.recents.views.TaskStackViewsAlgorithmVertical;

public class TaskInnerVerticalLayoutWhenLandscapeConfig implements TaskStackViewsAlgorithmVertical.IVerticalLayoutConfig {

    public float getTaskViewScale() {
        return 0.313F;
    }

    @Override
    public float getTopRatio(boolean multiWindowMode,int taskSize) {
        return 0.506f;
    }

    @Override
    public float getBottomRatio() {
        return 0.5F;
    }

    @Override
    public float getVerticalGapFraction() {
        return 1.0f;
    }
}
