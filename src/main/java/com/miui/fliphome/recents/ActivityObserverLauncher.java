/*
 * Lets callers register for activity-resumed notifications and read the component of the most
 * recently resumed activity.
 */
package com.miui.fliphome.recents;

import android.content.ComponentName;
import android.content.Intent;

public interface ActivityObserverLauncher extends CallbackController<ActivityObserverLauncher.ActivityObserverCallback> {
    interface ActivityObserverCallback {
        default void activityResumed(Intent intent) {
        }
    }

    ComponentName getTopActivity();
}
