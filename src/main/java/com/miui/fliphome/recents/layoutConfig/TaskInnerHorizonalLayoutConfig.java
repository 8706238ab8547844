/*
 * Horizontal layout fractions with smaller cards, at 0.387 in both orientations, and uneven
 * padding. The left padding (0.051, or 0.07 in multi-window mode) is smaller than the right
 * padding (0.134, or 0.117), so the row sits nearer the left edge.
 */
package com.miui.fliphome.recents.layoutConfig;

import com.miui.fliphome.recents.views.TaskStackViewsAlgorithmHorizontal;

public class TaskInnerHorizonalLayoutConfig implements TaskStackViewsAlgorithmHorizontal.IHorizontalLayoutConfig {

    public TaskInnerHorizonalLayoutConfig() {
    }

    @Override
    public float getTaskViewScale() {
        return 0.387F;
    }

    @Override
    public float getTaskViewScaleForLandscape() {
        return 0.387F;
    }

    /**
     * A separate method, not one of the interface overrides. Its values (0.167, or 0.231 in
     * multi-window mode) differ from those of getLeftPaddingInWindowFraction.
     */
    public float getLeftPaddingFraction(boolean multiWindowMode) {
        return multiWindowMode?0.231F:0.167F;
    }

    @Override
    public float getLeftPaddingInWindowFraction(boolean multiWindowMode) {
        return multiWindowMode ? 0.07f :0.051F;
    }

    @Override
    public float getRightPaddingInWindowFraction(boolean multiWindowMode) {
        return multiWindowMode ? 0.117F : 0.134F;
    }

    @Override
    public float getTaskViewCenterYInWindowFraction() {
        return 0.499F;
    }

    @Override
    public float getTaskViewCenterYInWindowFractionForLandscape() {
        return 0.476F;
    }

    @Override
    public float getHorizontalGapInWindowFraction(boolean multiWindowMode) {
        return multiWindowMode?0.027F:0.03F;
    }
}
