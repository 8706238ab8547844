/*
 * Thin wrapper over the platform InternalInsetsInfo given at construction; each setter writes
 * straight through to that object.
 */
package com.android.systemui.shared.recents.touchableRegion;

import android.graphics.Path;
import android.graphics.Region;
import android.view.ViewTreeObserver;

public class InternalInsetsInfoCompat {

    ViewTreeObserver.InternalInsetsInfo info;

    public InternalInsetsInfoCompat(ViewTreeObserver.InternalInsetsInfo info) {
        this.info = info;
    }

    public void setTouchableInsets(int val) {
        info.setTouchableInsets(val);
    }

    public void setTouchableRegionPath(Path path, Region clip) {
        // The touchable region becomes the path's area limited to clip.
        info.touchableRegion.setPath(path, clip);
    }

    public void setTouchableRegion(Region region) {
        info.touchableRegion.set(region);
    }
}
