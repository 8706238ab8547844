/*
 * Horizontal layout fractions that match the special config in portrait scale, landscape centre
 * and gap. It differs with a landscape scale of 0.493, a portrait centre of 0.529, and a side
 * padding of 0.222 in every mode.
 */
package com.miui.fliphome.recents.layoutConfig;

import com.miui.fliphome.recents.views.TaskStackViewsAlgorithmHorizontal;

public class TaskOuterHorizonalLayoutConfig implements TaskStackViewsAlgorithmHorizontal.IHorizontalLayoutConfig {
    public TaskOuterHorizonalLayoutConfig() {
    }

    @Override
    public float getTaskViewScale() {
        return 0.556F;
    }

    @Override
    public float getTaskViewScaleForLandscape() {
        return 0.493F;
    }

    @Override
    public float getLeftPaddingInWindowFraction(boolean multiWindowMode) {
        // multiWindowMode is ignored for padding; only the gap changes with it.
        return 0.222F;
    }

    @Override
    public float getRightPaddingInWindowFraction(boolean multiWindowMode) {
        return 0.222F;
    }

    @Override
    public float getTaskViewCenterYInWindowFraction() {
        return 0.529F;
    }

    @Override
    public float getTaskViewCenterYInWindowFractionForLandscape() {
        return 0.453F;
    }

    @Override
    public float getHorizontalGapInWindowFraction(boolean multiWindowMode) {
        return multiWindowMode ? 0.016F : 0.038F;
    }
}
