/*
 * Keeps the StagedSplitBounds parcel layout under its own type, so a reader given
 * SplitBounds.CREATOR gets SplitBounds instances; it adds no fields and writes nothing beyond the
 * base.
 */
package com.android.wm.shell.util;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Split bounds as the shell sends them before Android V; same parcel layout as StagedSplitBounds.
 */
public class SplitBounds extends StagedSplitBounds {
    public static final Parcelable.Creator<SplitBounds> CREATOR = new Parcelable.Creator<SplitBounds>() {
        @Override
        public SplitBounds createFromParcel(Parcel in) {
            return new SplitBounds(in);
        }

        @Override
        public SplitBounds[] newArray(int size) {
            return new SplitBounds[size];
        }
    };

    public SplitBounds(Rect leftTopBounds, Rect rightBottomBounds, int leftTopTaskId,
            int rightBottomTaskId) {
        super(leftTopBounds, rightBottomBounds, leftTopTaskId, rightBottomTaskId);
    }

    /**
     * Reads the two rects and then the two task ids through the base constructor, which also
     * derives the divider and shares.
     */
    protected SplitBounds(Parcel in) {
        super(in);
    }
}
