/*
 * Copies one window's animation data into final fields, from either a legacy RemoteAnimationTarget
 * or a shell TransitionInfo.Change, so runners read one shape on both paths. When window
 * configuration is missing, the activity type is undefined and magic-window mode is false. Without
 * task info the package name is null, and on the transition path taskId is -1.
 */
package com.android.systemui.shared.recents.system;

import static android.view.WindowManager.TRANSIT_CLOSE;
import static android.view.WindowManager.TRANSIT_OPEN;
import static android.view.WindowManager.TRANSIT_TO_BACK;
import static android.view.WindowManager.TRANSIT_TO_FRONT;

import android.app.ActivityManager;
import android.app.WindowConfiguration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.window.TransitionInfo;

/**
 * One window taking part in a remote animation: its leash and where it sits.
 */
public class RemoteAnimationTargetCompat {
    public static final int MODE_OPENING = RemoteAnimationTarget.MODE_OPENING;
    public static final int MODE_CLOSING = RemoteAnimationTarget.MODE_CLOSING;
    public static final int MODE_CHANGING = RemoteAnimationTarget.MODE_CHANGING;
    /** The magic-window windowing mode, which shows two activities of one app side by side. */
    private static final int WINDOWING_MODE_MAGIC_WINDOW = 13;

    public final int mode;
    public final int taskId;
    public final SurfaceControl leash;
    public final boolean isTranslucent;
    public final Rect clipRect;
    public final Rect contentInsets;
    public final int prefixOrderIndex;
    public final Point position;
    public final Rect sourceContainerBounds;
    public final Rect startBounds;
    public final int windowType;
    public final int activityType;
    public final String packageName;
    public final boolean isMiuiMagicWindowsMode;
    private final Rect mWindowBounds;

    public RemoteAnimationTargetCompat(RemoteAnimationTarget app) {
        mode = app.mode;
        taskId = app.taskId;
        leash = app.leash;
        isTranslucent = app.isTranslucent;
        clipRect = app.clipRect;
        contentInsets = app.contentInsets;
        prefixOrderIndex = app.prefixOrderIndex;
        // A null position becomes (0, 0).
        position = app.position != null ? app.position : new Point();
        sourceContainerBounds = app.sourceContainerBounds;
        startBounds = app.startBounds;
        windowType = app.windowType;
        WindowConfiguration config = app.windowConfiguration;
        // With no window configuration, the bounds fall back to an empty Rect.
        activityType = config != null ? config.getActivityType() : WindowConfiguration.ACTIVITY_TYPE_UNDEFINED;
        isMiuiMagicWindowsMode = config != null && config.getWindowingMode() == WINDOWING_MODE_MAGIC_WINDOW;
        mWindowBounds = config != null ? config.getBounds() : new Rect();
        packageName = packageOf(app.taskInfo);
    }

    /**
     * A target for one change of a shell transition; order is its place in the change list, the
     * first being on top.
     */
    RemoteAnimationTargetCompat(TransitionInfo.Change change, int order) {
        ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
        int changeMode = change.getMode();
        // OPEN and TO_FRONT map to opening, CLOSE and TO_BACK to closing, and every other change
        // mode to changing.
        mode = changeMode == TRANSIT_OPEN || changeMode == TRANSIT_TO_FRONT ? MODE_OPENING
                : changeMode == TRANSIT_CLOSE || changeMode == TRANSIT_TO_BACK ? MODE_CLOSING : MODE_CHANGING;
        // -1 for changes without a task, such as wallpapers or non-app windows.
        taskId = taskInfo != null ? taskInfo.taskId : -1;
        leash = change.getLeash();
        isTranslucent = change.hasFlags(TransitionInfo.FLAG_TRANSLUCENT);
        Rect endBounds = change.getEndAbsBounds();
        // The clip starts at the origin with the end size: end bounds (100, 200, 500, 900) give a
        // clip of (0, 0, 400, 700).
        clipRect = new Rect(0, 0, endBounds.width(), endBounds.height());
        contentInsets = new Rect();
        prefixOrderIndex = order;
        position = new Point(change.getEndRelOffset());
        sourceContainerBounds = new Rect(endBounds);
        startBounds = new Rect(change.getStartAbsBounds());
        // Changes carry no window type, so -1 stands for none.
        windowType = -1;
        WindowConfiguration config = taskInfo != null ? taskInfo.configuration.windowConfiguration : null;
        activityType = config != null ? config.getActivityType() : WindowConfiguration.ACTIVITY_TYPE_UNDEFINED;
        isMiuiMagicWindowsMode = config != null && config.getWindowingMode() == WINDOWING_MODE_MAGIC_WINDOW;
        // Without task info, the end bounds serve as the window bounds.
        mWindowBounds = config != null ? config.getBounds() : new Rect(endBounds);
        packageName = packageOf(taskInfo);
    }

    /**
     * Prefers the top activity's package, then the base activity's, and returns null when neither
     * exists or there is no task info.
     */
    private static String packageOf(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo == null) {
            return null;
        }
        if (taskInfo.topActivity != null) {
            return taskInfo.topActivity.getPackageName();
        }
        return taskInfo.baseActivity != null ? taskInfo.baseActivity.getPackageName() : null;
    }

    public boolean isHomeActivityType() {
        return activityType == WindowConfiguration.ACTIVITY_TYPE_HOME;
    }

    /** In a magic window the side task is the one on the right. */
    public boolean isMiuiMagicWindowSideTask() {
        // A window starting at x = 0 is the left one; bounds with left 540 mark the side task.
        return isMiuiMagicWindowsMode && mWindowBounds.left > 0;
    }

    static RemoteAnimationTargetCompat[] wrap(RemoteAnimationTarget[] targets) {
        // A null array yields an empty result instead of failing.
        int length = targets != null ? targets.length : 0;
        RemoteAnimationTargetCompat[] result = new RemoteAnimationTargetCompat[length];
        for (int i = 0; i < length; i++) {
            result[i] = new RemoteAnimationTargetCompat(targets[i]);
        }
        return result;
    }
}
