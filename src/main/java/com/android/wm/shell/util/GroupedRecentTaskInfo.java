/*
 * Base Parcelable for a group of recent tasks that holds only the split bounds. Its task getters
 * return null and it writes and reads no parcel data, so subclasses supply both the tasks and the
 * parcel format.
 */
package com.android.wm.shell.util;

import android.app.TaskInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class GroupedRecentTaskInfo implements Parcelable {
    public static final Parcelable.Creator<GroupedRecentTaskInfo> CREATOR = new Parcelable.Creator<GroupedRecentTaskInfo>() {
        @Override
        public GroupedRecentTaskInfo createFromParcel(Parcel source) {
            return new GroupedRecentTaskInfo(source);
        }

        @Override
        public GroupedRecentTaskInfo[] newArray(int size) {
            return new GroupedRecentTaskInfo[size];
        }
    };
    /**
     * Set by subclass constructors or parcel reads; it stays null for a group without a split.
     */
    protected StagedSplitBounds mSplitBounds;

    public TaskInfo getTaskInfo1() {
        return null;
    }

    public TaskInfo getTaskInfo2() {
        return null;
    }

    public StagedSplitBounds getSplitBounds() {
        return this.mSplitBounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public GroupedRecentTaskInfo() {
    }

    /**
     * Reads nothing, which matches writeToParcel writing nothing.
     */
    public GroupedRecentTaskInfo(Parcel dest) {
    }
}
