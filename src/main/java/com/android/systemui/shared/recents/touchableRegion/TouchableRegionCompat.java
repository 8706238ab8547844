package com.android.systemui.shared.recents.touchableRegion;

import android.view.ViewTreeObserver;

/**
 * Registers OnComputeInternalInsetsListenerCompat listeners on a view tree, so a window can limit
 * the region that takes touches.
 */
public class TouchableRegionCompat {

    public static void addOnComputeInternalInsetsListener(ViewTreeObserver observer,
            OnComputeInternalInsetsListenerCompat listener) {
        observer.addOnComputeInternalInsetsListener(listener.getWrapper());
    }

    public static void removeOnComputeInternalInsetsListener(ViewTreeObserver observer,
            OnComputeInternalInsetsListenerCompat listener) {
        observer.removeOnComputeInternalInsetsListener(listener.getWrapper());
    }
}
