/*
 * Horizontal layout fractions of the same kind as the default config, but with larger cards (0.556
 * in portrait), slightly smaller side paddings and a wider gap. Multi-window mode still grows the
 * paddings and shrinks the gap.
 */
package com.miui.fliphome.recents.layoutConfig;

import com.miui.fliphome.recents.views.TaskStackViewsAlgorithmHorizontal;

public class TaskHorizonalLayoutConfigForSpecial implements TaskStackViewsAlgorithmHorizontal.IHorizontalLayoutConfig {
    public TaskHorizonalLayoutConfigForSpecial() {
    }

    @Override
    public float getTaskViewScale() {
        return 0.556F;
    }

    @Override
    public float getTaskViewScaleForLandscape() {
        return 0.502F;
    }

    @Override
    public float getLeftPaddingInWindowFraction(boolean multiWindowMode) {
        return multiWindowMode? 0.226F:0.222F;
    }

    @Override
    public float getRightPaddingInWindowFraction(boolean multiWindowMode) {
        return multiWindowMode? 0.226F:0.222F;
    }

    @Override
    public float getTaskViewCenterYInWindowFraction() {
        // A centre at 0.477 of the window height places the cards a little above the middle in
        // portrait. Landscape uses 0.453.
        return 0.477F;
    }

    @Override
    public float getTaskViewCenterYInWindowFractionForLandscape() {
        return 0.453F;
    }

    @Override
    public float getHorizontalGapInWindowFraction(boolean multiWindowMode) {
        return multiWindowMode? 0.016F:0.038F;
    }

}
