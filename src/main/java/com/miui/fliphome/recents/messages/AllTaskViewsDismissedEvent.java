package com.miui.fliphome.recents.messages;

/** Posted when the task views are gone, after one removal or after removing all. */
public class AllTaskViewsDismissedEvent {
    public final int msgResId;
    public final boolean mIsStackEmpty;
    public final boolean mFromRemoveAllTask;

    public AllTaskViewsDismissedEvent(int msgResId, boolean isStackEmpty, boolean fromRemoveAllTask) {
        this.msgResId = msgResId;
        this.mIsStackEmpty = isStackEmpty;
        this.mFromRemoveAllTask = fromRemoveAllTask;
    }
}
