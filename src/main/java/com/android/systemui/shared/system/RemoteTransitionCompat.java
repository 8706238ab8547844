package com.android.systemui.shared.system;

import android.window.RemoteTransition;

/**
 * A shell remote transition, played by this app.
 */
public class RemoteTransitionCompat {
    private final RemoteTransition mWrapped;

    public RemoteTransitionCompat(RemoteTransition wrapped) {
        mWrapped = wrapped;
    }

    public RemoteTransition getWrapped() {
        return mWrapped;
    }
}
