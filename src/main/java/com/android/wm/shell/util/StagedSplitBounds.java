package com.android.wm.shell.util;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bounds of the two tasks of a split-screen pair, and the values derived from them: the divider
 * between them, whether they are stacked vertically and each one's share of the screen.
 */
public class StagedSplitBounds implements Parcelable {
    public static final Parcelable.Creator<StagedSplitBounds> CREATOR = new Parcelable.Creator<StagedSplitBounds>() {
        @Override
        public StagedSplitBounds createFromParcel(Parcel in) {
            return new StagedSplitBounds(in);
        }

        @Override
        public StagedSplitBounds[] newArray(int size) {
            return new StagedSplitBounds[size];
        }
    };

    public final Rect leftTopBounds;
    public final Rect rightBottomBounds;
    /** The gap between the two tasks. */
    public final Rect visualDividerBounds;
    /** Share of the whole height taken by the top task, when stacked vertically. */
    public final float topTaskPercent;
    /** Share of the whole width taken by the left task, when side by side. */
    public final float leftTaskPercent;
    public final boolean appsStackedVertically;
    public final int leftTopTaskId;
    public final int rightBottomTaskId;

    public StagedSplitBounds(Rect leftTopBounds, Rect rightBottomBounds, int leftTopTaskId,
            int rightBottomTaskId) {
        this.leftTopBounds = leftTopBounds;
        this.rightBottomBounds = rightBottomBounds;
        this.leftTopTaskId = leftTopTaskId;
        this.rightBottomTaskId = rightBottomTaskId;
        // Stacked vertically when the second task starts below the first one's top.
        if (rightBottomBounds.top > leftTopBounds.top) {
            visualDividerBounds = new Rect(leftTopBounds.left, leftTopBounds.bottom,
                    leftTopBounds.right, rightBottomBounds.top);
            appsStackedVertically = true;
        } else {
            visualDividerBounds = new Rect(leftTopBounds.right, leftTopBounds.top,
                    rightBottomBounds.left, rightBottomBounds.bottom);
            appsStackedVertically = false;
        }
        // Example: a 1000 px tall pair split at 400 gives a top share of 0.4.
        float totalHeight = rightBottomBounds.bottom - leftTopBounds.top;
        float totalWidth = rightBottomBounds.right - leftTopBounds.left;
        topTaskPercent = totalHeight == 0 ? 0.5f : leftTopBounds.height() / totalHeight;
        leftTaskPercent = totalWidth == 0 ? 0.5f : leftTopBounds.width() / totalWidth;
    }

    protected StagedSplitBounds(Parcel in) {
        this(in.readTypedObject(Rect.CREATOR), in.readTypedObject(Rect.CREATOR), in.readInt(),
                in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the parcel constructor reads.
        dest.writeTypedObject(leftTopBounds, flags);
        dest.writeTypedObject(rightBottomBounds, flags);
        dest.writeInt(leftTopTaskId);
        dest.writeInt(rightBottomTaskId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "LeftTop: " + leftTopBounds + ", taskId: " + leftTopTaskId + "\n"
                + "RightBottom: " + rightBottomBounds + ", taskId: " + rightBottomTaskId + "\n"
                + "Divider: " + visualDividerBounds + "\n"
                + "AppsVertical? " + appsStackedVertically;
    }
}
