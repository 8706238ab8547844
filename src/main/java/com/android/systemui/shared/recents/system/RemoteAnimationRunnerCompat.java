package com.android.systemui.shared.recents.system;

/**
 * Runs a remote window animation in this app. finishedCallback must be run once the animation is
 * done (or cancelled), on any thread.
 */
public interface RemoteAnimationRunnerCompat {
    void onAnimationStart(int transit, RemoteAnimationTargetCompat[] apps, RemoteAnimationTargetCompat[] wallpapers,
            RemoteAnimationTargetCompat[] nonApps, Runnable finishedCallback);

    void onAnimationCancelled();
}
