package com.android.systemui.shared.recents.system;

import static android.app.WindowConfiguration.ACTIVITY_TYPE_HOME;
import static android.app.WindowConfiguration.ACTIVITY_TYPE_STANDARD;
import static android.view.WindowManager.TRANSIT_CLOSE;
import static android.view.WindowManager.TRANSIT_OPEN;
import static android.view.WindowManager.TRANSIT_TO_BACK;
import static android.view.WindowManager.TRANSIT_TO_FRONT;

import android.app.Activity;
import android.window.TransitionFilter;

/**
 * Says which shell transitions a remote transition wants to play.
 */
public class TransitionFilterCompat {
    private final TransitionFilter mWrapped = new TransitionFilter();

    /** Transitions carrying any of these flags are left to the shell. */
    public void setNotFlags(int notFlags) {
        mWrapped.mNotFlags = notFlags;
    }

    /**
     * Matches an app going away while the given home activity comes to the front, that is, a
     * return to this launcher.
     */
    public void initRequirements(Activity launcher) {
        mWrapped.mTypeSet = new int[] {TRANSIT_OPEN, TRANSIT_TO_FRONT};
        TransitionFilter.Requirement home = new TransitionFilter.Requirement();
        home.mActivityType = ACTIVITY_TYPE_HOME;
        home.mTopActivity = launcher.getComponentName();
        home.mModes = new int[] {TRANSIT_OPEN, TRANSIT_TO_FRONT};
        home.mOrder = TransitionFilter.CONTAINER_ORDER_TOP;
        TransitionFilter.Requirement app = new TransitionFilter.Requirement();
        app.mActivityType = ACTIVITY_TYPE_STANDARD;
        app.mModes = new int[] {TRANSIT_CLOSE, TRANSIT_TO_BACK};
        mWrapped.mRequirements = new TransitionFilter.Requirement[] {home, app};
    }

    public TransitionFilter getWrapped() {
        return mWrapped;
    }
}
