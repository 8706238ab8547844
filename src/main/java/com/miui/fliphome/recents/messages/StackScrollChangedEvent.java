package com.miui.fliphome.recents.messages;

/** Carries the stack scroll in pixels, for decorations that follow it. */
public class StackScrollChangedEvent {
    public final int mTaskStackViewScrollY;

    public StackScrollChangedEvent(int taskStackViewScrollY) {
        mTaskStackViewScrollY = taskStackViewScrollY;
    }
}
