package com.android.systemui.shared.recents.system;

import android.graphics.Bitmap;

import com.android.systemui.shared.recents.model.TaskThumbnailInfo;

/**
 * A task snapshot as read from the framework. Read the info before the bitmap: taking the bitmap
 * may release the snapshot buffer.
 */
public interface ITaskSnapshot {
    Bitmap getBitmap();

    TaskThumbnailInfo getTaskThumbnailInfo();
}
