package com.miui.fliphome.gesture.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.android.systemui.shared.recents.IOverviewProxy;
import com.android.wm.shell.pip.IPip;
import com.android.wm.shell.recents.IRecentTasks;
import com.android.wm.shell.transition.IShellTransitions;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.MainThreadExecutor;
import com.miui.fliphome.gesture.BaseGestureImpl;
import com.miui.fliphome.gesture.wrapper.SystemUiProxyWrapper;
import com.miui.fliphome.utils.LooperExecutor;

/**
 * The quickstep service SystemUI binds: it receives SystemUI's shell binders and system UI state.
 * Its executors serve the whole gesture code: the main thread, and a looper thread on which the
 * back stubs' windows live.
 */
public class TouchInteractionService extends Service {

    public static final LooperExecutor MAIN_THREAD_EXECUTOR = new MainThreadExecutor();

    public static final LooperExecutor BACKGROUND_EXECUTOR =
            new LooperExecutor(createLooperThread("TouchInteractionBackground"));

    private final IOverviewProxy.Stub mOverviewProxy = new IOverviewProxy.Stub() {
        @Override
        public void onInitialize(Bundle params) {
            SystemUiProxyWrapper.onSystemUiInitialized(
                    IRecentTasks.Stub.asInterface(
                            params.getBinder(IOverviewProxy.KEY_EXTRA_SHELL_RECENT_TASKS)),
                    IShellTransitions.Stub.asInterface(
                            params.getBinder(IOverviewProxy.KEY_EXTRA_SHELL_SHELL_TRANSITIONS)),
                    IPip.Stub.asInterface(params.getBinder(IOverviewProxy.KEY_EXTRA_SHELL_PIP)));
        }

        @Override
        public void onSystemUiStateChanged(int stateFlags) {
            BaseGestureImpl gestureImpl = FlipApplication.getInstance().getGestureImpl();
            if (gestureImpl != null) {
                gestureImpl.onSystemUiFlagsChanged(stateFlags);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mOverviewProxy;
    }

    /**
     * Gestures run on the main thread, not on a thread of their own.
     */
    public static boolean isUseGesturePriorityThread() {
        return false;
    }

    /**
     * Thread id of the thread the gestures run on: the main thread, whose id is the process id.
     */
    public static int getPriorityThreadId() {
        return Process.myPid();
    }

    private static Looper createLooperThread(String name) {
        HandlerThread thread = new HandlerThread(name, Process.THREAD_PRIORITY_FOREGROUND);
        thread.start();
        return thread.getLooper();
    }
}
