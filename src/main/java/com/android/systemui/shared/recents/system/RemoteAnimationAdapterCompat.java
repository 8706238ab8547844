/*
 * Wraps one RemoteAnimationRunnerCompat in two binder stubs: a legacy IRemoteAnimationRunner held
 * by a RemoteAnimationAdapter, and an IRemoteTransition held by a RemoteTransitionCompat. Both
 * paths turn the framework's targets into RemoteAnimationTargetCompat arrays. Both then hand the
 * runner a Runnable that reports completion back to the framework, logging instead of throwing
 * when that remote call fails. A cancel on the legacy path, or an aborted transition, reaches
 * runner.onAnimationCancelled.
 */
package com.android.systemui.shared.recents.system;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.IRemoteAnimationFinishedCallback;
import android.view.IRemoteAnimationRunner;
import android.view.RemoteAnimationAdapter;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.window.IRemoteTransition;
import android.window.IRemoteTransitionFinishedCallback;
import android.window.RemoteTransition;
import android.window.TransitionInfo;
import android.window.WindowAnimationState;

import com.android.systemui.shared.system.RemoteTransitionCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets a RemoteAnimationRunnerCompat play both a legacy remote animation and a shell transition.
 */
public class RemoteAnimationAdapterCompat {
    private static final String TAG = "RemoteAnimationAdapterCompat";

    private final RemoteAnimationAdapter mWrapped;
    private final RemoteTransitionCompat mRemoteTransition;

    public RemoteAnimationAdapterCompat(RemoteAnimationRunnerCompat runner, long duration, long statusBarTransitionDelay) {
        // duration and statusBarTransitionDelay reach only the legacy adapter; the transition
        // built on the next line does not receive them.
        mWrapped = new RemoteAnimationAdapter(wrapRemoteAnimationRunner(runner), duration, statusBarTransitionDelay);
        mRemoteTransition = buildRemoteTransition(runner);
    }

    public RemoteAnimationAdapter getWrapped() {
        return mWrapped;
    }

    public RemoteTransitionCompat getRemoteTransition() {
        return mRemoteTransition;
    }

    /**
     * Static so a caller can get a transition for a runner without building the legacy adapter;
     * each call makes a new stub.
     */
    public static RemoteTransitionCompat buildRemoteTransition(RemoteAnimationRunnerCompat runner) {
        return new RemoteTransitionCompat(new RemoteTransition(wrapRemoteTransition(runner)));
    }

    private static IRemoteAnimationRunner.Stub wrapRemoteAnimationRunner(RemoteAnimationRunnerCompat runner) {
        return new IRemoteAnimationRunner.Stub() {
            @Override
            public void onAnimationStart(int transit, RemoteAnimationTarget[] apps, RemoteAnimationTarget[] wallpapers,
                    RemoteAnimationTarget[] nonApps, IRemoteAnimationFinishedCallback finishedCallback) {
                // wrap turns a null array into an empty one, so the runner receives arrays and
                // never null.
                runner.onAnimationStart(transit, RemoteAnimationTargetCompat.wrap(apps),
                        RemoteAnimationTargetCompat.wrap(wallpapers), RemoteAnimationTargetCompat.wrap(nonApps), () -> {
                            try {
                                finishedCallback.onAnimationFinished();
                            } catch (RemoteException e) {
                                // A failed finish call is only logged; the runner is not told.
                                Log.e(TAG, "Failed to call onAnimationFinished", e);
                            }
                        });
            }

            @Override
            public void onAnimationCancelled() {
                runner.onAnimationCancelled();
            }
        };
    }

    private static IRemoteTransition.Stub wrapRemoteTransition(RemoteAnimationRunnerCompat runner) {
        return new IRemoteTransition.Stub() {
            @Override
            public void startAnimation(IBinder token, TransitionInfo info, SurfaceControl.Transaction t,
                    IRemoteTransitionFinishedCallback finishCallback) {
                List<RemoteAnimationTargetCompat> apps = new ArrayList<>();
                List<RemoteAnimationTargetCompat> wallpapers = new ArrayList<>();
                List<RemoteAnimationTargetCompat> nonApps = new ArrayList<>();
                List<TransitionInfo.Change> changes = info.getChanges();
                // The wallpaper flag is checked first, so a wallpaper change that carries task
                // info still counts as a wallpaper. Any other change with task info is an app, and
                // the rest are non-apps. The order passed is changes.size() - i, so with 3 changes
                // the first gets 3 and the last gets 1, the top change getting the highest value.
                for (int i = 0; i < changes.size(); i++) {
                    TransitionInfo.Change change = changes.get(i);
                    RemoteAnimationTargetCompat target = new RemoteAnimationTargetCompat(change, changes.size() - i);
                    if (change.hasFlags(TransitionInfo.FLAG_IS_WALLPAPER)) {
                        wallpapers.add(target);
                    } else if (change.getTaskInfo() != null) {
                        apps.add(target);
                    } else {
                        nonApps.add(target);
                    }
                    // Opening windows start hidden in the shell's start transaction.
                    if (target.mode == RemoteAnimationTargetCompat.MODE_OPENING && target.leash != null) {
                        t.show(target.leash);
                        t.setAlpha(target.leash, 1f);
                    }
                }
                // Applied before the runner starts, so opening leashes are already visible when
                // its animation begins; otherwise they would stay hidden.
                t.apply();
                // The transition's type takes the place of the legacy transit value.
                runner.onAnimationStart(info.getType(), apps.toArray(new RemoteAnimationTargetCompat[0]),
                        wallpapers.toArray(new RemoteAnimationTargetCompat[0]),
                        nonApps.toArray(new RemoteAnimationTargetCompat[0]), () -> {
                            try {
                                // Passes null for both the container changes and the surface
                                // transaction, so the shell gets no further changes with the
                                // finish.
                                finishCallback.onTransitionFinished(null, null);
                            } catch (RemoteException e) {
                                Log.e(TAG, "Failed to call onTransitionFinished", e);
                            }
                        });
            }

            @Override
            public void mergeAnimation(IBinder transition, TransitionInfo info, SurfaceControl.Transaction t,
                    IBinder mergeTarget, IRemoteTransitionFinishedCallback finishCallback) {
                // Another transition cannot be merged into this one; the shell then plays it on
                // its own.
            }

            @Override
            public void takeOverAnimation(IBinder transition, TransitionInfo info, SurfaceControl.Transaction t,
                    IRemoteTransitionFinishedCallback finishCallback, WindowAnimationState[] states) {
                // Taking over a running shell animation is not supported.
            }

            @Override
            public void onTransitionConsumed(IBinder transition, boolean aborted) {
                // Only an aborted transition counts as a cancel; a normal consume tells the runner
                // nothing.
                if (aborted) {
                    runner.onAnimationCancelled();
                }
            }
        };
    }
}
