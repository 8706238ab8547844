/*
 * Splits a remote animation's targets once, in the constructor, into the full array as passed and
 * a filtered array of non-null targets whose mode equals targetMode. The query methods read one or
 * the other. Counting, first-target and translucency work on the filtered set, while the home
 * lookup scans the full one, so a home target in another mode is still found.
 */
package com.miui.fliphome.recents.util;

import android.app.WindowConfiguration;

import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;

import java.util.ArrayList;

/** The app targets of a remote animation: those in targetMode, and all of them. */
public class RemoteAnimationTargetSet {
    public final RemoteAnimationTargetCompat[] unfilteredApps;
    public final RemoteAnimationTargetCompat[] apps;
    public final int targetMode;

    public RemoteAnimationTargetSet(RemoteAnimationTargetCompat[] apps, int targetMode) {
        ArrayList<RemoteAnimationTargetCompat> filtered = new ArrayList<>();
        // A null input gives an empty filtered array while unfilteredApps stays null, which
        // getHomeTarget checks for.
        if (apps != null) {
            for (RemoteAnimationTargetCompat target : apps) {
                if (target != null && target.mode == targetMode) {
                    filtered.add(target);
                }
            }
        }
        // Kept by reference, not copied.
        this.unfilteredApps = apps;
        this.apps = filtered.toArray(new RemoteAnimationTargetCompat[0]);
        this.targetMode = targetMode;
    }

    public RemoteAnimationTargetCompat getFirstTarget() {
        // Null when no target matched the mode.
        return apps.length > 0 ? apps[0] : null;
    }

    /** The home activity among all targets, or null. */
    public RemoteAnimationTargetCompat getHomeTarget() {
        if (unfilteredApps != null) {
            for (RemoteAnimationTargetCompat target : unfilteredApps) {
                if (target != null && target.activityType == WindowConfiguration.ACTIVITY_TYPE_HOME) {
                    return target;
                }
            }
        }
        return null;
    }

    public boolean hasMultiTask() {
        return apps.length > 1;
    }

    /** True when any target in the mode is translucent. */
    public boolean isTranslucent() {
        // The filtered array holds no nulls, so no check is needed; an empty set is not
        // translucent.
        for (RemoteAnimationTargetCompat target : apps) {
            if (target.isTranslucent) {
                return true;
            }
        }
        return false;
    }
}
