/*
 * Builds a framework RemoteAnimationDefinition from compat adapters; getWrapped returns that same
 * live definition, so later additions still show in it.
 */
package com.android.systemui.shared.recents.system;

import android.view.RemoteAnimationDefinition;

/**
 * Which remote animation runs for which app transition.
 */
public class RemoteAnimationDefinitionCompat {
    private final RemoteAnimationDefinition mWrapped = new RemoteAnimationDefinition();

    public void addRemoteAnimation(int transition, int activityTypeFilter, RemoteAnimationAdapterCompat adapter) {
        // Only the adapter's legacy form is registered here; its transition form is not used.
        mWrapped.addRemoteAnimation(transition, activityTypeFilter, adapter.getWrapped());
    }

    public RemoteAnimationDefinition getWrapped() {
        return mWrapped;
    }
}
