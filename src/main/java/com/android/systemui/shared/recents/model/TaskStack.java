package com.android.systemui.shared.recents.model;

import android.content.Context;

import com.android.systemui.shared.recents.utilities.AnimationProps;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered list of recent tasks, most recent first, that notifies its view of changes.
 */
public class TaskStack {

    /** Implemented by the view that shows the stack. */
    public interface TaskStackCallbacks {
        void onStackTaskAdded(TaskStack stack, Task newTask);

        /**
         * newFrontMostTask is the first task after the removal, or null when none is left.
         */
        void onStackTaskRemoved(Task removedTask, Task newFrontMostTask, AnimationProps animation,
                boolean dismissRecentsIfAllRemoved);

        void onStackTasksRemoved(TaskStack stack);

        void onStackTasksUpdated(TaskStack stack);
    }

    private final ArrayList<Task> mStackTasks = new ArrayList<>();
    private TaskStackCallbacks mCb;

    public void setCallbacks(TaskStackCallbacks cb) {
        mCb = cb;
    }

    /**
     * Replaces the tasks. With notifyStackChanges, the callbacks hear about each removed task
     * (without animation), each added task, and then the update.
     */
    public void setTasks(Context context, List<Task> tasks, boolean notifyStackChanges) {
        ArrayList<Task> removed = new ArrayList<>(mStackTasks);
        removed.removeAll(tasks);
        ArrayList<Task> added = new ArrayList<>(tasks);
        added.removeAll(mStackTasks);

        mStackTasks.clear();
        mStackTasks.addAll(tasks);

        if (mCb != null && notifyStackChanges) {
            for (Task task : removed) {
                mCb.onStackTaskRemoved(task, getFrontMostTask(), null, false);
            }
            for (Task task : added) {
                mCb.onStackTaskAdded(this, task);
            }
            mCb.onStackTasksUpdated(this);
        }
    }

    /** Removes one task; the callbacks animate with animation. */
    public void removeTask(Task task, AnimationProps animation) {
        removeTask(task, animation, false);
    }

    public void removeTask(Task task, AnimationProps animation, boolean dismissRecentsIfAllRemoved) {
        if (mStackTasks.remove(task) && mCb != null) {
            mCb.onStackTaskRemoved(task, getFrontMostTask(), animation, dismissRecentsIfAllRemoved);
        }
    }

    /** Removes every task that is not protected (locked). */
    public void removeAllTasks() {
        mStackTasks.removeIf(task -> !task.isProtected());
        if (mCb != null) {
            mCb.onStackTasksRemoved(this);
        }
    }

    /** The live list; callers that remove tasks while walking it must copy it first. */
    public ArrayList<Task> getStackTasks() {
        return mStackTasks;
    }

    /** A new list of all tasks, which the caller may change. */
    public ArrayList<Task> computeAllTasksList() {
        return new ArrayList<>(mStackTasks);
    }

    public int getTaskCount() {
        return mStackTasks.size();
    }

    /** Counts the tasks that are shown, leaving out hidden ones. */
    public int getStackTaskCount() {
        int count = 0;
        for (Task task : mStackTasks) {
            if (!task.isNeedHide()) {
                count++;
            }
        }
        return count;
    }

    public Task getFrontMostTask() {
        return mStackTasks.isEmpty() ? null : mStackTasks.get(0);
    }

    /** -1 when the task is not in the stack. */
    public int indexOfStackTask(Task task) {
        return mStackTasks.indexOf(task);
    }

    /** The entry holding taskId, either half of a pair included; null when none does. */
    public Task findTaskWithId(int taskId) {
        for (Task task : mStackTasks) {
            if (task.isSameTaskFromId(taskId)) {
                return task;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "TaskStack{" + mStackTasks + "}";
    }
}
