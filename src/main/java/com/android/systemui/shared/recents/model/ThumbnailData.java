package com.android.systemui.shared.recents.model;

import android.graphics.Bitmap;

/**
 * A task snapshot bitmap together with its description.
 */
public class ThumbnailData {
    public Bitmap thumbnail;
    public TaskThumbnailInfo thumbnailInfo;

    public ThumbnailData(TaskThumbnailInfo thumbnailInfo, Bitmap thumbnail) {
        this.thumbnailInfo = thumbnailInfo;
        this.thumbnail = thumbnail;
    }

    /**
     * True when there is a live bitmap and its description, and the snapshot was not marked
     * invalid.
     */
    public boolean isValidate() {
        return thumbnail != null && !thumbnail.isRecycled() && thumbnailInfo != null
                && !thumbnailInfo.isSnapshotInvalidate;
    }
}
