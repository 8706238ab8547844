package com.miui.fliphome.recents;

import java.lang.ref.WeakReference;

/** Keeps the live standalone recents activity, for code that has to reach it. */
public class RecentsActivityTracker {
    private static WeakReference<RecentsActivity> sCurrentActivity = new WeakReference<>(null);

    private RecentsActivityTracker() {
    }

    public static void onRecentsActivityCreate(RecentsActivity activity) {
        sCurrentActivity = new WeakReference<>(activity);
    }

    public static void onRecentsActivityNewIntent(RecentsActivity activity) {
        sCurrentActivity = new WeakReference<>(activity);
    }

    /** Forgets the activity only if it is the one kept, so a newer instance stays. */
    public static void onRecentsActivityDestroy(RecentsActivity activity) {
        if (sCurrentActivity.get() == activity) {
            sCurrentActivity = new WeakReference<>(null);
        }
    }

    public static RecentsActivity getCurrentActivity() {
        return sCurrentActivity.get();
    }
}
