/*
 * Vertical layout ratios for special devices: top is 0.6 in multi-window mode and 0.456 otherwise,
 * whatever the task count. Bottom 0.4 and gap fraction 0.7 are fixed.
 */
package com.miui.fliphome.recents.layoutConfig;

import android.util.Log;

import com.miui.fliphome.recents.views.TaskStackViewsAlgorithmVertical;
import com.miui.fliphome.utils.DeviceConfig;

public class TaskVerticalLayoutConfigForSpecial implements TaskStackViewsAlgorithmVertical.IVerticalLayoutConfig{
    @Override
    public float getTopRatio(boolean multiWindowMode, int taskSize) {
        // Logs the inputs and the device flag on every call. taskSize is appended straight after
        // the boolean, with no separator.
        Log.d("TaskStackViewsAlgorithmVertical", "real getTopRatio multiWindowMode:" + multiWindowMode+taskSize+",isSpecialDevice:"+ DeviceConfig.isSpecialDevice());
        return multiWindowMode? 0.6F :   0.456F;
    }

    @Override
    public float getBottomRatio() {
        return 0.4F;
    }

    @Override
    public float getVerticalGapFraction() {
        return 0.7f;
    }
}
