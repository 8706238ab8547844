package com.miui.fliphome;

import miuix.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    // These flags identify certain life cycle metrics of this activity instance.
    private static final int ACTIVITY_STATE_STARTED = 1 << 0;
    private static final int ACTIVITY_STATE_RESUMED = 1 << 1;
    private static final int ACTIVITY_STATE_USER_ACTIVE = 1 << 2;

    // Keep track of whether the activity has been started, resumed and is user active.
    private int mActivityFlags;

    @Override
    protected void onStart() {
        // Flags are set before calling super, so code reached from super.onStart already sees the
        // new state.
        mActivityFlags |= ACTIVITY_STATE_STARTED;
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Resuming also restores user-active, which onUserLeaveHint may have cleared.
        mActivityFlags |= ACTIVITY_STATE_RESUMED | ACTIVITY_STATE_USER_ACTIVE;
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        // Unset the user active state.
        mActivityFlags &= ~ACTIVITY_STATE_USER_ACTIVE;
        super.onUserLeaveHint();
    }

    @Override
    protected void onStop() {
        // The resumed state was already unset in onPause.
        mActivityFlags &= ~(ACTIVITY_STATE_STARTED | ACTIVITY_STATE_USER_ACTIVE);
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Unset the resumed state.
        mActivityFlags &= ~ACTIVITY_STATE_RESUMED;
        super.onPause();
    }

    public boolean isStarted() {
        return (mActivityFlags & ACTIVITY_STATE_STARTED) != 0;
    }

    public boolean hasBeenResumed() {
        // True only between onResume and onPause.
        return (mActivityFlags & ACTIVITY_STATE_RESUMED) != 0;
    }

    public boolean isUserActive() {
        return (mActivityFlags & ACTIVITY_STATE_USER_ACTIVE) != 0;
    }
}
