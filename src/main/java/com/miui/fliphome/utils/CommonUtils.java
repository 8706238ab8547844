package com.miui.fliphome.utils;

import android.content.res.Configuration;
import android.view.WindowManager;

import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.settings.widget.WidgetViewModel;

import java.util.List;

/**
 * General math, screen and theme helpers.
 */
public class CommonUtils {
    /**
     * Whether this is the model family with the large cover screen, where available widgets form
     * a single row. Only the device knows; an ordinary device is not.
     */
    public static boolean isO8Model() {
        return false;
    }

    public static boolean isNightMode() {
        int uiMode = FlipApplication.getInstance().getResources().getConfiguration().uiMode;
        return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The height of the whole screen in the current orientation. */
    public static int getScreenHeight() {
        WindowManager wm = FlipApplication.getInstance().getSystemService(WindowManager.class);
        return wm.getMaximumWindowMetrics().getBounds().height();
    }

    public static float boundToRange(float value, float lowerBound, float upperBound) {
        return Math.max(lowerBound, Math.min(value, upperBound));
    }

    /**
     * The position of the widget in a row ordered by priority (load order): its index when it is
     * in the row, else the index where it belongs.
     */
    public static int calculateWidgetItemPosition(List<WidgetViewModel.WidgetItem> items,
            WidgetViewModel.WidgetItem item) {
        int index = 0;
        for (WidgetViewModel.WidgetItem other : items) {
            if (other.priority < item.priority) {
                index++;
            }
        }
        return index;
    }
}
