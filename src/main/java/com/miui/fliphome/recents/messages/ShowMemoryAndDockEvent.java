package com.miui.fliphome.recents.messages;

/** Asks for the memory text and the dock to come back. */
public class ShowMemoryAndDockEvent {
    private final boolean mShowDock;

    public ShowMemoryAndDockEvent(boolean showDock) {
        mShowDock = showDock;
    }

    public boolean showDock() {
        return mShowDock;
    }
}
