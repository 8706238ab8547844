/*
 * Immutable message carrying the dismissed task, its card view and the animation props to use. All
 * three are held by reference exactly as passed, and none is checked for null.
 */
package com.miui.fliphome.recents.messages;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.utilities.AnimationProps;
import com.miui.fliphome.recents.views.TaskView;

/** Posted when a card was swiped away. */
public class TaskViewDismissedEvent {
    public final Task task;
    public final TaskView taskView;
    public final AnimationProps animation;

    public TaskViewDismissedEvent(Task task, TaskView taskView, AnimationProps animation) {
        this.task = task;
        this.taskView = taskView;
        this.animation = animation;
    }
}
