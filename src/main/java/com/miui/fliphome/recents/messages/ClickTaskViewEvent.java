package com.miui.fliphome.recents.messages;

import com.android.systemui.shared.recents.model.Task;

/** Posted when a task card is tapped. */
public class ClickTaskViewEvent {
    private final Task mTask;

    public ClickTaskViewEvent(Task task) {
        mTask = task;
    }

    public Task getTask() {
        return mTask;
    }
}
