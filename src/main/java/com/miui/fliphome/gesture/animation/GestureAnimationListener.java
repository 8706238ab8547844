package com.miui.fliphome.gesture.animation;

import android.graphics.Rect;

import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;

/**
 * App side of a recents transition: told when the shell hands over the app windows and when it
 * takes the transition back. Both calls arrive on a binder thread.
 */
public interface GestureAnimationListener {

    void onAnimationStart(GestureAnimationControllerCompat controller,
            RemoteAnimationTargetCompat[] apps, Rect homeContentInsets, Rect minimizedHomeBounds);

    /**
     * hasSnapshots tells whether the shell left task snapshots for the canceled tasks.
     */
    void onAnimationCanceled(boolean hasSnapshots);
}
