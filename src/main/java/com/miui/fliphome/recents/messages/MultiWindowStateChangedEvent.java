/*
 * Immutable message whose three public final fields are set once in the constructor. The stack
 * reference is stored as given, so a receiver sees the same object the sender holds.
 */
package com.miui.fliphome.recents.messages;

import com.android.systemui.shared.recents.model.TaskStack;

/** Carries the reloaded stack after the multi-window mode changed. */
public class MultiWindowStateChangedEvent {
    public final boolean inMultiWindow;
    public final boolean hasVisibleTask;
    public final TaskStack stack;

    public MultiWindowStateChangedEvent(boolean inMultiWindow, boolean hasVisibleTask, TaskStack stack) {
        this.inMultiWindow = inMultiWindow;
        this.hasVisibleTask = hasVisibleTask;
        this.stack = stack;
    }
}
