/*
 * Recent-task group holding up to two tasks and optional split bounds. The parcel format is task
 * one, task two, then split bounds, each written as a typed object so that nulls survive. CREATOR
 * rebuilds a GroupedRecentTaskInfoT through the parcel constructor, which reads the fields in that
 * same order. toString builds a log line from each task's id, base component and windowing mode.
 */
package com.android.wm.shell.util;

import android.app.ActivityManager;
import android.app.WindowConfiguration;
import android.os.Parcel;
import android.os.Parcelable;

import com.miui.fliphome.gesture.wrapper.ActivityManagerWrapper;

public class GroupedRecentTaskInfoT extends GroupedRecentTaskInfo implements Parcelable {
    public static final Parcelable.Creator<GroupedRecentTaskInfo> CREATOR = new Parcelable.Creator<GroupedRecentTaskInfo>() {
        @Override
        public GroupedRecentTaskInfo createFromParcel(Parcel source) {
            return new GroupedRecentTaskInfoT(source);
        }

        @Override
        public GroupedRecentTaskInfo[] newArray(int size) {
            return new GroupedRecentTaskInfoT[size];
        }
    };
    protected ActivityManager.RecentTaskInfo mTaskInfo1;
    protected ActivityManager.RecentTaskInfo mTaskInfo2;

    public GroupedRecentTaskInfoT(ActivityManager.RecentTaskInfo taskInfo1) {
        // Single-task group: the second task and the split bounds are null.
        this(taskInfo1, null, null);
    }

    public GroupedRecentTaskInfoT(ActivityManager.RecentTaskInfo taskInfo1, ActivityManager.RecentTaskInfo taskInfo2, StagedSplitBounds splitBounds) {
        this.mTaskInfo1 = taskInfo1;
        this.mTaskInfo2 = taskInfo2;
        this.mSplitBounds = splitBounds;
    }

    @Override
    public ActivityManager.RecentTaskInfo getTaskInfo1() {
        return this.mTaskInfo1;
    }

    @Override
    public ActivityManager.RecentTaskInfo getTaskInfo2() {
        return this.mTaskInfo2;
    }

    public String toString() {
        // A single-task group gives, for example, "Task1: id=7 baseIntent=... winMode=..., Task2:
        // null", because getTaskInfo returns null for the missing task. Split bounds are appended
        // only when set.
        String taskInfo = "Task1: " + getTaskInfo(this.mTaskInfo1) + ", Task2: " + getTaskInfo(this.mTaskInfo2);
        if (this.mSplitBounds != null) {
            return taskInfo + ", SplitBounds: " + this.mSplitBounds.toString();
        }
        return taskInfo;
    }

    private String getTaskInfo(ActivityManager.RecentTaskInfo info) {
        if (info == null) {
            return null;
        }
        StringBuilder baseIntentExtras = new StringBuilder();
        if (info.baseIntent != null) {
            baseIntentExtras.append(info.baseIntent.getComponent());
        } else {
            baseIntentExtras.append("null");
        }
        // The windowing mode comes from ActivityManagerWrapper and is turned into its name by
        // WindowConfiguration.
        baseIntentExtras.append(" winMode=").append(WindowConfiguration.windowingModeToString(ActivityManagerWrapper.getInstance().getWindowModeFromTaskInfo(info)));
        return "id=" + info.taskId + " baseIntent=" + ((Object) baseIntentExtras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the parcel constructor below.
        dest.writeTypedObject(this.mTaskInfo1, flags);
        dest.writeTypedObject(this.mTaskInfo2, flags);
        dest.writeTypedObject(this.mSplitBounds, flags);
    }

    public GroupedRecentTaskInfoT(Parcel dest) {
        this.mTaskInfo1 = (ActivityManager.RecentTaskInfo) dest.readTypedObject(ActivityManager.RecentTaskInfo.CREATOR);
        this.mTaskInfo2 = (ActivityManager.RecentTaskInfo) dest.readTypedObject(ActivityManager.RecentTaskInfo.CREATOR);
        this.mSplitBounds = (StagedSplitBounds) dest.readTypedObject(StagedSplitBounds.CREATOR);
    }
}
