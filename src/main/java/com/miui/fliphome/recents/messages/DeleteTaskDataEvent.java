package com.miui.fliphome.recents.messages;

import com.android.systemui.shared.recents.model.Task;

/** Asks for a removed task's data to be deleted and, unless remainProcess, its process killed. */
public class DeleteTaskDataEvent {
    public final Task task;
    public final boolean remainProcess;

    public DeleteTaskDataEvent(Task task) {
        this(task, false);
    }

    public DeleteTaskDataEvent(Task task, boolean remainProcess) {
        this.task = task;
        this.remainProcess = remainProcess;
    }
}
