/*
 * Starts a component's main activity for a given user through the LauncherApps system service,
 * which can launch into another profile. sourceBounds and opts are passed on as given.
 */
package com.miui.fliphome.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;

/**
 * Starts an app's main activity in another profile through LauncherApps.
 */
public class PortableUtils {
    public static void startMainActivity(Activity activity, ComponentName component,
            UserHandle user, Rect sourceBounds, Bundle opts) {
        activity.getSystemService(LauncherApps.class)
                .startMainActivity(component, user, sourceBounds, opts);
    }
}
