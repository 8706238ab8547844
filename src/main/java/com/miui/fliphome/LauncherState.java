package com.miui.fliphome;

import com.miui.fliphome.recents.OverviewState;

/**
 * A state the launcher can be in. The shared instances carry mutable flags that the state manager
 * and the gesture code set while moving between them.
 */
public class LauncherState {

    /** The state goes back to the rest state, without animation, when the launcher is restored. */
    public static final int FLAG_DISABLE_RESTORE = 1 << 2;

    public static final LauncherState NORMAL = new NormalState();
    public static final OverviewState OVERVIEW = new OverviewState();

    public final int transitionDuration;
    public boolean disableRestore;
    public boolean back;
    public boolean mIsFromFsGesture;
    public boolean mIsIgnoreOverviewAnim;

    public LauncherState(int transitionDuration, int flags) {
        this.transitionDuration = transitionDuration;
        this.disableRestore = (flags & FLAG_DISABLE_RESTORE) != 0;
    }

    public void onStateEnabled(FlipLauncher launcher) {
    }

    public void onExitState(FlipLauncher launcher) {
    }

    public void onStateTransitionEnd(FlipLauncher launcher) {
    }

    public void reenter(FlipLauncher launcher) {
    }

    /** The state that back returns to after this one; the launcher always returns home. */
    public LauncherState getHistoryForState(LauncherState previousState) {
        return NORMAL;
    }

    public float getWorkspaceTranslationY(FlipLauncher launcher) {
        return 0;
    }

    public float getShortcutMenuLayerAlpha() {
        return 1f;
    }

    public float getShortcutMenuLayerScale() {
        return 1f;
    }
}
