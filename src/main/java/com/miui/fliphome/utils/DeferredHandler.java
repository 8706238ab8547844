package com.miui.fliphome.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * Runs posted runnables on the main thread, each after the set delay. post may be called from any
 * thread; cancel drops every runnable not yet run.
 */
public class DeferredHandler {
    private final LinkedList<Runnable> mQueue = new LinkedList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRunner = this::runNext;
    private long mDelay;

    public void setDeferedDelay(long delay) {
        mDelay = delay;
    }

    public void post(Runnable runnable) {
        synchronized (mQueue) {
            mQueue.add(runnable);
            if (mQueue.size() == 1) {
                mHandler.postDelayed(mRunner, mDelay);
            }
        }
    }

    public void cancel() {
        synchronized (mQueue) {
            mQueue.clear();
            mHandler.removeCallbacks(mRunner);
        }
    }

    private void runNext() {
        Runnable r;
        synchronized (mQueue) {
            r = mQueue.poll();
            if (!mQueue.isEmpty()) {
                mHandler.postDelayed(mRunner, mDelay);
            }
        }
        if (r != null) {
            r.run();
        }
    }
}
