package com.miui.fliphome.recents.util;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.android.systemui.shared.recents.model.Task;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.R;
import com.miui.fliphome.recents.views.TaskViewTransform;
import com.miui.fliphome.utils.DeviceConfig;

import java.util.List;

/** Helpers for the recents views. */
public class Utilities {
    private Utilities() {
    }

    /** Restoring remembered windows is a platform feature; the app has none to restore. */
    public static boolean isUseRemberWindows() {
        return false;
    }

    /** Grows or shrinks transforms so it holds one entry per task. */
    public static void matchTaskListSize(List<Task> tasks, List<TaskViewTransform> transforms) {
        int taskCount = tasks.size();
        while (transforms.size() < taskCount) {
            transforms.add(new TaskViewTransform());
        }
        while (transforms.size() > taskCount) {
            transforms.remove(transforms.size() - 1);
        }
    }

    /** A landscape screen needs the portrait layout rotated unless recents is kept portrait. */
    public static boolean isNeedRotate(boolean isLandscape) {
        return isLandscape && !DeviceConfig.isKeepRecentsViewPortrait();
    }

    public static boolean isDescendentAccessibilityFocused(View view) {
        if (view.isAccessibilityFocused()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (isDescendentAccessibilityFocused(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String dumpRect(Rect r) {
        if (r == null) {
            return "N:0,0-0,0";
        }
        return r.left + "," + r.top + "-" + r.right + "," + r.bottom;
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Cancels without running the listeners; a null or idle animator is left alone. */
    public static void cancelAnimationWithoutCallbacks(Animator animator) {
        if (animator != null && animator.isStarted()) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    /** Scales the rect about its centre: (0,0,100,200) at 0.5 gives (25,50,75,150). */
    public static void scaleRectAboutCenter(RectF r, float scale) {
        com.miui.fliphome.gesture.util.Utilities.scaleRectAboutCenter(r, scale);
    }

    /** The inner screen of a foldable is a large screen: its task row uses the inner config. */
    public static boolean isNeedInnerTaskScale() {
        return getAppConfiguration(FlipApplication.getInstance()).smallestScreenWidthDp >= 600;
    }

    /** Side padding of the two-column layout, as a fraction of the window width. */
    public static float getTaskViewPaddingRatio(FlipLauncher launcher) {
        return getResources(launcher).getFloat(R.dimen.recents_task_view_padding_ratio);
    }

    /** Task view size as a fraction of the window in the two-column layout. */
    public static float getTaskViewScale(FlipLauncher launcher) {
        return getResources(launcher).getFloat(R.dimen.recents_task_rect_scale);
    }

    private static android.content.res.Resources getResources(FlipLauncher launcher) {
        return launcher != null ? launcher.getResources() : FlipApplication.getInstance().getResources();
    }

    public static Configuration getAppConfiguration(Context context) {
        return context.getApplicationContext().getResources().getConfiguration();
    }

    /** Speed factor of the gesture springs; responses are scaled by it. 1 is the plain speed. */
    public static float getGestureAnimMagicSpeed() {
        return 1.0f;
    }
}
