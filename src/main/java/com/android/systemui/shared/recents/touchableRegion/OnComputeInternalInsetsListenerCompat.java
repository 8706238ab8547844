/*
 * Adapter that lets a subclass receive the platform's compute-internal-insets callback: each
 * callback wraps the platform InternalInsetsInfo in a new InternalInsetsInfoCompat and passes it
 * to the abstract method.
 */
package com.android.systemui.shared.recents.touchableRegion;

import android.view.ViewTreeObserver;

public abstract class OnComputeInternalInsetsListenerCompat {

    ViewTreeObserver.OnComputeInternalInsetsListener mWrapper =
        new ViewTreeObserver.OnComputeInternalInsetsListener() {
            @Override
            public void onComputeInternalInsets(ViewTreeObserver.InternalInsetsInfo internalInsetsInfo) {
                OnComputeInternalInsetsListenerCompat.this.onComputeInternalInsets(
                        new InternalInsetsInfoCompat(internalInsetsInfo));
            }
        };

    /**
     * Returns the same object every time, so one reference can be used to register the listener
     * and later to unregister it.
     */
    ViewTreeObserver.OnComputeInternalInsetsListener getWrapper() {
        return mWrapper;
    }

    public abstract void onComputeInternalInsets(InternalInsetsInfoCompat info);
}
