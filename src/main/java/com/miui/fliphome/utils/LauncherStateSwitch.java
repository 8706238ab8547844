package com.miui.fliphome.utils;

/**
 * The party driving a user-controlled state transition (see
 * LauncherStateManager.createAnimationToNewWorkspace).
 */
public interface LauncherStateSwitch {
    /** Whether the running transition may be cancelled by a back request. */
    boolean canCancel();
}
