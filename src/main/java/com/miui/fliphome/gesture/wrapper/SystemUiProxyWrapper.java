package com.miui.fliphome.gesture.wrapper;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.android.systemui.shared.recents.system.TransitionFilterCompat;
import com.android.systemui.shared.system.RemoteTransitionCompat;
import com.android.wm.shell.pip.IPip;
import com.android.wm.shell.recents.IRecentTasks;
import com.android.wm.shell.transition.IShellTransitions;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.gesture.service.TouchInteractionService;

/**
 * The launcher's side of the SystemUI shell: recents transitions, remote transitions and PiP
 * requests. It exists once SystemUI has handed its binders to TouchInteractionService; until then
 * INSTANCE.getNoCreate() is null.
 */
public class SystemUiProxyWrapper {
    private static final String TAG = "SystemUiProxyWrapper";

    public static final Holder INSTANCE = new Holder();

    public static class Holder {
        private volatile SystemUiProxyWrapper mProxy;

        public SystemUiProxyWrapper getNoCreate() {
            return mProxy;
        }

        void set(SystemUiProxyWrapper proxy) {
            mProxy = proxy;
        }
    }

    private final IRecentTasks mRecentTasks;
    private final IShellTransitions mShellTransitions;
    private final IPip mPip;

    private SystemUiProxyWrapper(IRecentTasks recentTasks, IShellTransitions shellTransitions, IPip pip) {
        mRecentTasks = recentTasks;
        mShellTransitions = shellTransitions;
        mPip = pip;
    }

    /**
     * Replaces the wrapper with one over the shell binders SystemUI just sent; any may be null.
     * A running launcher then registers its transitions with this shell, on the main thread.
     */
    public static void onSystemUiInitialized(IRecentTasks recentTasks,
            IShellTransitions shellTransitions, IPip pip) {
        ActivityManagerWrapper.getInstance().setRecentTasks(recentTasks);
        INSTANCE.set(new SystemUiProxyWrapper(recentTasks, shellTransitions, pip));
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            FlipLauncher launcher = FlipApplication.getLauncher();
            if (launcher != null && launcher.getAppTransitionManager() != null) {
                launcher.getAppTransitionManager().unregisterRemoteTransitions();
                launcher.getAppTransitionManager().registerRemoteTransitions();
            }
        });
    }

    /**
     * Starts the shell's recents transition to the home intent; false when it could not start.
     */
    public boolean startRecentsTransition(PendingIntent intent, Intent fillInIntent,
            ActivityOptions options, GestureAnimationListenerImpl listener) {
        if (mRecentTasks == null) {
            return false;
        }
        return ActivityManagerWrapper.getInstance().startRecentsTransition(mRecentTasks, intent,
                fillInIntent, options, FlipApplication.getInstance(), listener);
    }

    public void setPipAnimationTypeToAlpha() {
        if (mPip == null) {
            return;
        }
        try {
            mPip.setPipAnimationTypeToAlpha();
        } catch (RemoteException e) {
            Log.w(TAG, "Failed call setPipAnimationTypeToAlpha", e);
        }
    }

    public void registerRemoteTransition(RemoteTransitionCompat remoteTransition,
            TransitionFilterCompat filter) {
        ActivityManagerWrapper.getInstance().registerRemoteTransition(mShellTransitions,
                remoteTransition, filter);
    }

    public void unregisterRemoteTransition(RemoteTransitionCompat remoteTransition) {
        ActivityManagerWrapper.getInstance().unregisterRemoteTransition(mShellTransitions,
                remoteTransition);
    }
}
