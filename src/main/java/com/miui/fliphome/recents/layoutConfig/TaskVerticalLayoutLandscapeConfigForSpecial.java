/*
 * Landscape vertical ratios for special devices, all fixed: top 0.25 regardless of mode and task
 * count, bottom 0.5, gap fraction 0.6.
 */
package com.miui.fliphome.recents.layoutConfig;

import com.miui.fliphome.recents.views.TaskStackViewsAlgorithmVertical;

public class TaskVerticalLayoutLandscapeConfigForSpecial implements TaskStackViewsAlgorithmVertical.IVerticalLayoutConfig{

    @Override
    public float getTopRatio(boolean multiWindowMode,int taskSize) {
        return  0.25f;
    }

    @Override
    public float getBottomRatio() {
        return 0.5F;
    }

    @Override
    public float getVerticalGapFraction() {
        return 0.6F;
    }
}
