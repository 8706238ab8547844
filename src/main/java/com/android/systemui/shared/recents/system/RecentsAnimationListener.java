package com.android.systemui.shared.recents.system;

import android.graphics.Rect;

/**
 * Receives the start and the cancel of a recents animation.
 */
public interface RecentsAnimationListener {
    void onAnimationStart(RemoteAnimationTargetCompat[] apps, Rect homeContentInsets, Rect minimizedHomeBounds);

    void onAnimationCanceled();
}
