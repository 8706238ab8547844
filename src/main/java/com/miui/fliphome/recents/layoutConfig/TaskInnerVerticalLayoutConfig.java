/*
 * Vertical layout ratios: top is 0.6 in multi-window mode, otherwise 0.62 for up to two tasks and
 * 0.582 for more. Bottom is fixed at 0.4.
 */
package com.miui.fliphome.recents.layoutConfig;

import com.miui.fliphome.recents.views.TaskStackViewsAlgorithmVertical;

public class TaskInnerVerticalLayoutConfig implements TaskStackViewsAlgorithmVertical.IVerticalLayoutConfig {


    @Override
    public float getTopRatio(boolean multiWindowMode,int taskSize) {
        return multiWindowMode? 0.6F :taskSize<=2?0.62F:0.582F;
    }

    @Override
    public float getBottomRatio() {
        return 0.4F;
    }

}
