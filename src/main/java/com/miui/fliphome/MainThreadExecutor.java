/*
 * Executor bound to the main looper, so submitted tasks run on the UI thread.
 */
package com.miui.fliphome;

import android.os.Looper;

import com.miui.fliphome.utils.LooperExecutor;

/**
 * @brief 在主线程执行线程
 */
public class MainThreadExecutor extends LooperExecutor {
    public MainThreadExecutor() {
        super(Looper.getMainLooper());
    }
}
