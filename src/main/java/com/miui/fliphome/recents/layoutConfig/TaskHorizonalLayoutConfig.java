/*
 * Fixed fractions for the default horizontal task layout: card scale for portrait and landscape,
 * side paddings, vertical centre and gap between cards, each relative to the window. In
 * multi-window mode the side paddings grow and the gap shrinks.
 */
package com.miui.fliphome.recents.layoutConfig;

import com.miui.fliphome.recents.views.TaskStackViewsAlgorithmHorizontal;

public class TaskHorizonalLayoutConfig implements TaskStackViewsAlgorithmHorizontal.IHorizontalLayoutConfig {

    public TaskHorizonalLayoutConfig() {
    }

    @Override
    public float getTaskViewScale() {
        return 0.544F;
    }

    @Override
    public float getTaskViewScaleForLandscape() {
        return 0.48F;
    }

    @Override
    public float getLeftPaddingInWindowFraction(boolean multiWindowMode) {
        // Left and right paddings return the same values, so the row is symmetric. Each side is
        // 0.228 of the window normally and 0.26 in multi-window mode.
        return multiWindowMode? 0.26F:0.228F;
    }

    @Override
    public float getRightPaddingInWindowFraction(boolean multiWindowMode) {
        return multiWindowMode? 0.26F:0.228F;
    }

    @Override
    public float getTaskViewCenterYInWindowFraction() {
        return 0.52F;
    }

    @Override
    public float getTaskViewCenterYInWindowFractionForLandscape() {
        return 0.45F;
    }

    @Override
    public float getHorizontalGapInWindowFraction(boolean multiWindowMode) {
        return multiWindowMode? 0.012F:0.026F;
    }

}
