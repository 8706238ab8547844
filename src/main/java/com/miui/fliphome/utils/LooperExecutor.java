/*
 * Runs tasks on the given looper's thread through one Handler, in posting order. execute posts at
 * once, executeDelay after the delay, and getHandler exposes the same Handler.
 */
package com.miui.fliphome.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * An Executor that posts tasks to a Handler on the given looper.
 */
public class LooperExecutor implements Executor {
    private final Handler mHandler;

    public LooperExecutor(Looper looper) {
        mHandler = new Handler(looper);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Looper getLooper() {
        return mHandler.getLooper();
    }

    @Override
    public void execute(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void executeDelay(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }
}
