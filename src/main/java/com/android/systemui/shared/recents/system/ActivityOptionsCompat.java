/*
 * Builds and adjusts ActivityOptions for split-screen, remote-animation, custom-animation and
 * freeform launches, reaching hidden framework methods and fields through reflection or Expose
 * boxes. Every member is static: callers get options from a make method, then pass them to the set
 * methods, which act on that same object. makeCustomAnimation, makeFreeformActivityOptions and
 * setFreezeRecentTasksReordering catch their own failures, and the first two still return usable
 * options. The only state is a cached Method for the recent-tasks freeze call.
 */
package com.android.systemui.shared.recents.system;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Context;
import android.util.Log;
import android.util.MiuiMultiWindowUtils;
import android.view.RemoteAnimationAdapter;
import android.window.RemoteTransition;

import com.android.systemui.shared.recents.utilities.ReflectUtils;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.android.systemui.shared.system.RemoteTransitionCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import miui.app.ActivityOptionsExpose;

public abstract class ActivityOptionsCompat {
    public static final int SPLIT_SCREEN_CREATE_MODE_BOTTOM_OR_RIGHT = 1;
    public static final int SPLIT_SCREEN_CREATE_MODE_TOP_OR_LEFT = 0;
    /**
     * Filled on the first successful lookup; if the lookup throws it stays null and is tried again
     * on the next call.
     */
    private static Method sSetFreezeRecentTasksReorderingMethod;

    public static ActivityOptions makeSplitScreenOptions(boolean dockTopLeft) {
        ActivityOptions options = ActivityOptions.makeBasic();
        // Windowing mode 3: split-screen primary
        ActivityOptionsExpose.box(options).setLaunchWindowingMode(3);
        // dockTopLeft true gives create mode 0 and false gives 1, applied after the windowing mode
        // on the same options.
        options.setSplitScreenCreateMode(
                dockTopLeft ? SPLIT_SCREEN_CREATE_MODE_TOP_OR_LEFT
                        : SPLIT_SCREEN_CREATE_MODE_BOTTOM_OR_RIGHT);
        return options;
    }

    public static ActivityOptions makeRemoteAnimation(RemoteAnimationAdapterCompat remoteAnimationAdapter) {
        return ActivityOptions.makeRemoteAnimation(remoteAnimationAdapter.getWrapped());
    }

    public static ActivityOptions makeRemoteAnimation(RemoteAnimationAdapterCompat remoteAnimationAdapter,
                                                      RemoteTransitionCompat remoteTransition) {
        // Called reflectively as a static method, hence the null receiver; the parameter types
        // must match the hidden signature exactly for the lookup to succeed.
        return ReflectUtils.<ActivityOptions>invokeObject(ActivityOptions.class, null,
                "makeRemoteAnimation",
                ActivityOptions.class,
                new Class[]{RemoteAnimationAdapter.class, RemoteTransition.class},
                remoteAnimationAdapter.getWrapped(), remoteTransition.getWrapped());

    }

    public static ActivityOptions makeCustomAnimation(Context context) {
        // Both animation resources are 0; on Android S and later the private
        // mOverrideTaskTransition field is then forced to true, and a reflection failure is only
        // printed, leaving the options returned as made.
        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, 0, 0);
        if (Utilities.atLeastAndroidS() && options != null) {
            try {
                Field field = ReflectUtils.getField(options.getClass(), "mOverrideTaskTransition", Boolean.class);
                if (field != null) {
                    field.setBoolean(options, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return options;
    }


    public static final int TYPE_RECENTS_ANIMATION = 4;

    public static void setSmallWindowRemberLaunch(ActivityOptions options) {
        // Passes flag value 4 to the hidden config-flag setter on the given options.
        ReflectUtils.<Void>invokeObject(ActivityOptions.class, options, "setMiuiConfigFlag",
                void.class, new Class[]{int.class}, 4);
    }

    public static ActivityOptions setTransientLaunch(ActivityOptions activityOptions) {
        // The hidden setter takes no arguments, so the parameter-type array is null; its return
        // value is passed back.
        return ReflectUtils.<ActivityOptions>invokeObject(ActivityOptions.class, activityOptions, "setTransientLaunch",
                ActivityOptions.class, null);
    }

    public static void setSourceInfo(ActivityOptions options, int type, long eventTime) {
        ReflectUtils.<Void>invokeObject(ActivityOptions.class, options, "setSourceInfo", void.class,
                new Class[]{int.class, long.class}, type, eventTime);
    }

    public static ActivityOptions makeFreeformActivityOptions(Context context, String pkgName) {
        ActivityOptions activityOptions = null;
        try {
            // The static getActivityOptions is called by name with the fixed flags true and false;
            // a missing class or method is logged and leaves activityOptions null.
            Class<?> super_class = Class.forName("android.util.MiuiMultiWindowUtils");
            activityOptions = ReflectUtils.<ActivityOptions>invokeObject(super_class, null,
                    "getActivityOptions", ActivityOptions.class,
                    new Class[]{Context.class, String.class, boolean.class, boolean.class},
                    context, pkgName, true, false);
        } catch (Exception e) {
            Log.d("Launcher", "MiuiMultiWindowUtils getActivityOptions error", e);
        }
        // Fallback after a null result or a failure: basic options in freeform mode, bounded by
        // the freeform rectangle for this context.
        if (activityOptions == null) {
            activityOptions = ActivityOptions.makeBasic();
            // Windowing mode 5: freeform
            ActivityOptionsExpose.box(activityOptions).setLaunchWindowingMode(5);
            activityOptions.setLaunchBounds(MiuiMultiWindowUtils.getFreeformRect(context));
        }

        return activityOptions;
    }

    public static void setFreezeRecentTasksReordering(ActivityOptions opts) {
        try {
            if (sSetFreezeRecentTasksReorderingMethod == null) {
                @SuppressLint("DiscouragedPrivateApi") Class cls = Class.forName("android.app.ActivityOptions");
                sSetFreezeRecentTasksReorderingMethod = cls.getDeclaredMethod("setFreezeRecentTasksReordering");

            }
            sSetFreezeRecentTasksReorderingMethod.invoke(opts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
