/*
 * Holds a possibly null SurfaceControl for this package; isValid is false both for null and for a
 * control that is no longer valid.
 */
package com.android.systemui.shared.recents.system;

import android.view.SurfaceControl;

/**
 * Holds a SurfaceControl for SurfaceControlUtils.
 */
public class SurfaceControlCompat {
    final SurfaceControl mSurfaceControl;

    public SurfaceControlCompat(SurfaceControl surfaceControl) {
        mSurfaceControl = surfaceControl;
    }

    public boolean isValid() {
        return mSurfaceControl != null && mSurfaceControl.isValid();
    }
}
