/*
 * Lets a remote-animation definition be registered on an Activity, unwrapping the compat
 * definition and boxing both it and the Activity into their Expose counterparts.
 */
package com.android.systemui.shared.recents.system;

import android.app.Activity;

import miui.app.ActivityExpose;
import miui.view.RemoteAnimationDefinitionExpose;

public class ActivityCompat {

    private final Activity mWrapped;

    public ActivityCompat(Activity wrapped) {
        mWrapped = wrapped;
    }

    public void registerRemoteAnimations(RemoteAnimationDefinitionCompat definition) {
        final RemoteAnimationDefinitionExpose def = RemoteAnimationDefinitionExpose.box(definition.getWrapped());
        ActivityExpose.box(mWrapped).registerRemoteAnimations(def);
    }
}
