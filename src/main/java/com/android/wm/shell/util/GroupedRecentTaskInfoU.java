/*
 * Recent-task group for one task, a split pair or any number of freeform tasks, kept in a single
 * array together with a type code. Instances come only from the three factories or the parcel
 * constructor. The factories fix the array length and the type (1, 2 or 3), and only the split
 * factory passes bounds. The parcel format is the typed task array, then the split bounds, then
 * the type int; on reading, the bounds creator depends on the Android version.
 */
package com.android.wm.shell.util;

import android.app.ActivityManager;
import android.app.WindowConfiguration;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.systemui.shared.recents.utilities.Utilities;
import com.miui.fliphome.gesture.wrapper.ActivityManagerWrapper;

import java.util.Arrays;
import java.util.List;

public class GroupedRecentTaskInfoU extends GroupedRecentTaskInfo implements Parcelable {
    public static final Parcelable.Creator<GroupedRecentTaskInfo> CREATOR = new Parcelable.Creator<GroupedRecentTaskInfo>() {
        @Override
        public GroupedRecentTaskInfo createFromParcel(Parcel source) {
            return new GroupedRecentTaskInfoU(source);
        }

        @Override
        public GroupedRecentTaskInfo[] newArray(int size) {
            return new GroupedRecentTaskInfoU[size];
        }
    };
    /**
     * Type codes; the factories and toString use the same values as literals.
     */
    public static final int TYPE_FREEFORM = 3;
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_SPLIT = 2;
    /**
     * Length is 1 for a single task, 2 for a split, and the argument count for freeform.
     */
    private final ActivityManager.RecentTaskInfo[] mTasks;
    private final int mType;

    public @interface GroupType {
    }

    public static GroupedRecentTaskInfo forSingleTask(ActivityManager.RecentTaskInfo taskInfo) {
        return new GroupedRecentTaskInfoU(new ActivityManager.RecentTaskInfo[]{taskInfo}, null, 1);
    }

    public static GroupedRecentTaskInfo forSplitTasks(ActivityManager.RecentTaskInfo taskInfo1, ActivityManager.RecentTaskInfo taskInfo2, SplitBounds splitBounds) {
        return new GroupedRecentTaskInfoU(new ActivityManager.RecentTaskInfo[]{taskInfo1, taskInfo2}, splitBounds, 2);
    }

    /**
     * The varargs array is stored as passed, so an array handed in by the caller is shared with
     * this group rather than copied.
     */
    public static GroupedRecentTaskInfo forFreeformTasks(ActivityManager.RecentTaskInfo... tasks) {
        return new GroupedRecentTaskInfoU(tasks, null, 3);
    }

    private GroupedRecentTaskInfoU(ActivityManager.RecentTaskInfo[] tasks, SplitBounds splitBounds, int type) {
        this.mTasks = tasks;
        this.mSplitBounds = splitBounds;
        this.mType = type;
    }

    @Override
    public ActivityManager.RecentTaskInfo getTaskInfo1() {
        // Assumes at least one task; an empty array, such as one from forFreeformTasks with no
        // arguments, makes this throw ArrayIndexOutOfBoundsException.
        return this.mTasks[0];
    }

    @Override
    public ActivityManager.RecentTaskInfo getTaskInfo2() {
        ActivityManager.RecentTaskInfo[] recentTaskInfoArr = this.mTasks;
        // Single-task groups return null; freeform groups with more than two tasks return only the
        // second.
        if (recentTaskInfoArr.length > 1) {
            return recentTaskInfoArr[1];
        }
        return null;
    }

    public List<ActivityManager.RecentTaskInfo> getTaskInfoList() {
        // Fixed-size list view over the stored array: set writes through to the array, while add
        // and remove throw.
        return Arrays.asList(this.mTasks);
    }

    public int getType() {
        return this.mType;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (true) {
            ActivityManager.RecentTaskInfo[] recentTaskInfoArr = this.mTasks;
            // Each task is written as "TaskN: " with N counting from 1, separated by commas. A
            // split, for example, gives "Task1: id=3 ..., Task2: id=4 ..., SplitBounds: ...,
            // Type=TYPE_SPLIT".
            if (i < recentTaskInfoArr.length) {
                if (i == 0) {
                    sb.append("Task");
                } else {
                    sb.append(", Task");
                }
                sb.append(i + 1).append(": ").append(getTaskInfo(recentTaskInfoArr[i]));
                i++;
            } else {
                if (this.mSplitBounds != null) {
                    sb.append(", SplitBounds: ").append(this.mSplitBounds);
                }
                sb.append(", Type=");
                // An unknown type code leaves nothing after "Type=".
                switch (this.mType) {
                    case 1:
                        sb.append("TYPE_SINGLE");
                        break;
                    case 2:
                        sb.append("TYPE_SPLIT");
                        break;
                    case 3:
                        sb.append("TYPE_FREEFORM");
                        break;
                }
                return sb.toString();
            }
        }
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
        baseIntentExtras.append(" winMode=").append(WindowConfiguration.windowingModeToString(ActivityManagerWrapper.getInstance().getWindowModeFromTaskInfo(info)));
        return "id=" + info.taskId + " baseIntent=" + ((Object) baseIntentExtras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the parcel constructor: tasks, then split bounds, then type.
        dest.writeTypedArray(this.mTasks, flags);
        dest.writeTypedObject(this.mSplitBounds, flags);
        dest.writeInt(this.mType);
    }

    public GroupedRecentTaskInfoU(Parcel dest) {
        this.mTasks = (ActivityManager.RecentTaskInfo[]) dest.createTypedArray(ActivityManager.RecentTaskInfo.CREATOR);
        // On Android V and later the split bounds are read with SplitBoundsV's creator, otherwise
        // with SplitBounds'. The writer's bounds class must match the chosen one, or the type int
        // read next will be taken from the wrong place.
        if (Utilities.atLeastAndroidV()) {
            this.mSplitBounds = (SplitBoundsV) dest.readTypedObject(SplitBoundsV.CREATOR);
        } else {
            this.mSplitBounds = (SplitBounds) dest.readTypedObject(SplitBounds.CREATOR);
        }
        this.mType = dest.readInt();
    }
}
