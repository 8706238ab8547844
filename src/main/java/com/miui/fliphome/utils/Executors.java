package com.miui.fliphome.utils;

import android.os.HandlerThread;
import android.os.Process;

import com.miui.fliphome.MainThreadExecutor;

/**
 * The app's shared executors: the main thread, and one background looper thread for UI helper
 * work.
 */
public class Executors {
    public static final LooperExecutor MAIN_EXECUTOR = new MainThreadExecutor();

    public static final LooperExecutor UI_HELPER_EXECUTOR = new LooperExecutor(
            createAndStartNewLooper("UiThreadHelper", Process.THREAD_PRIORITY_FOREGROUND));

    private static android.os.Looper createAndStartNewLooper(String name, int priority) {
        HandlerThread thread = new HandlerThread(name, priority);
        thread.start();
        return thread.getLooper();
    }
}
