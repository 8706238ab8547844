package com.android.systemui.shared.recents.model;

import java.util.Set;

/**
 * EventBus message: the task stack changed; carries the ids of the tasks now present.
 */
public class TaskStackChangedEvent {
    public final Set<Integer> mTaskIds;

    public TaskStackChangedEvent(Set<Integer> taskIds) {
        mTaskIds = taskIds;
    }
}
