/*
 * Vertical layout ratios: top is 0.6 in multi-window mode, otherwise 0.35 for up to two tasks and
 * 0.3 for more. Bottom 0.6 and gap fraction 0.59 are fixed.
 */
package com.miui.fliphome.recents.layoutConfig;

import com.miui.fliphome.recents.views.TaskStackViewsAlgorithmVertical;

public class TaskVerticalLayoutConfig implements TaskStackViewsAlgorithmVertical.IVerticalLayoutConfig{


    @Override
    public float getTopRatio(boolean multiWindowMode,int taskSize ) {
        return multiWindowMode? 0.6F :taskSize<=2?0.35F:0.3F;
    }

    @Override
    public float getBottomRatio() {
        return 0.6F;
    }

    @Override
    public float getVerticalGapFraction() {
        return 0.59F;
    }

}
