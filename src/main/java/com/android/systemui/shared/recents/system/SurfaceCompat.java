package com.android.systemui.shared.recents.system;

import android.view.Surface;

/**
 * Holds a Surface to draw into for SurfaceControlUtils.
 */
public class SurfaceCompat {
    final Surface mSurface;

    public SurfaceCompat(Surface surface) {
        mSurface = surface;
    }
}
