package com.miui.fliphome.recents.util;

import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;

/** Z-order of remote animation surfaces. */
public class RemoteAnimationProvider {
    /** Base added to the layer of targets in the boosted mode, so they draw above the rest. */
    private static final int Z_BOOST_BASE = 800570000;

    private RemoteAnimationProvider() {
    }

    /**
     * A target keeps its order among the others; targets whose mode is boostModeTarget (0 opening,
     * 1 closing, -1 none) are raised above all of them.
     */
    public static int getLayer(RemoteAnimationTargetCompat target, int boostModeTarget) {
        return target.mode == boostModeTarget
                ? Z_BOOST_BASE + target.prefixOrderIndex
                : target.prefixOrderIndex;
    }
}
