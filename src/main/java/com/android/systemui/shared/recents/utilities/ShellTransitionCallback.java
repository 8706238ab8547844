package com.android.systemui.shared.recents.utilities;

/**
 * Run once the shell has been told that the current transition finished.
 */
public interface ShellTransitionCallback {
    void onFinish();
}
