/*
 * Extends the StagedSplitBounds parcel layout with one trailing int, the snap position, written
 * after the base fields and read back in the same place.
 */
package com.android.wm.shell.util;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Split bounds as the shell sends them from Android V on: the older layout followed by the
 * divider snap position.
 */
public class SplitBoundsV extends StagedSplitBounds {
    public static final Parcelable.Creator<SplitBoundsV> CREATOR = new Parcelable.Creator<SplitBoundsV>() {
        @Override
        public SplitBoundsV createFromParcel(Parcel in) {
            return new SplitBoundsV(in);
        }

        @Override
        public SplitBoundsV[] newArray(int size) {
            return new SplitBoundsV[size];
        }
    };

    public final int snapPosition;

    public SplitBoundsV(Rect leftTopBounds, Rect rightBottomBounds, int leftTopTaskId,
            int rightBottomTaskId, int snapPosition) {
        super(leftTopBounds, rightBottomBounds, leftTopTaskId, rightBottomTaskId);
        this.snapPosition = snapPosition;
    }

    protected SplitBoundsV(Parcel in) {
        super(in);
        // Read only after super(in) has taken the two rects and two ids, to match writeToParcel,
        // which appends it last; reading it earlier would shift every other field.
        snapPosition = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(snapPosition);
    }

    @Override
    public String toString() {
        // Adds the snap position as its own line after the base description.
        return super.toString() + "\nSnapPosition: " + snapPosition;
    }
}
