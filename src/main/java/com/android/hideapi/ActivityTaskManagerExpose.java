package com.android.hideapi;

import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;

/**
 * Access to the activity task manager service.
 */
public class ActivityTaskManagerExpose {

    public static IActivityTaskManagerExpose getService() {
        return new IActivityTaskManagerExpose(ActivityTaskManager.getService());
    }

    /** Wraps the service binder. */
    public static class IActivityTaskManagerExpose {
        private final IActivityTaskManager mService;

        IActivityTaskManagerExpose(IActivityTaskManager service) {
            mService = service;
        }

        /**
         * Asks for the given tasks to be paused ahead of a transition. The stock framework has no
         * such request, so nothing is sent.
         */
        public void invokeSetPauseAdvanced(int[] taskIds, boolean sendUserLeaveHint) {
        }

        /**
         * Withdraws invokeSetPauseAdvanced. The stock framework has no such request, so nothing is
         * sent.
         */
        public void unSetPauseAdvanced(boolean resume) {
        }

        public IActivityTaskManager unbox() {
            return mService;
        }
    }
}
