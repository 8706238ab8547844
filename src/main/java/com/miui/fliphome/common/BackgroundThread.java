/*
 * Runs posted runnables off the main thread with a time limit. The first getHandler call builds
 * one HandlerThread, starts it and binds a BackgroundHandler to its looper, and every static post
 * helper goes through that handler. When a runnable message comes up, the looper thread hands it
 * to a single-thread executor and waits for it to finish, so runnables run one at a time, in queue
 * order, on the pool thread.
 */
package com.miui.fliphome.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.miui.creation.logger.FLLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackgroundThread extends HandlerThread {
    public static final String TAG = "Background";

    /**
     * Time (in seconds) a posted runnable may run before it is cancelled.
     */
    private static final int MESSAGE_DISPATCH_TIMEOUT = 10;

    /**
     * Assigned in the constructor, which runs before the handler exists, so it is ready before the
     * first message is dispatched.
     */
    private static ExecutorService sSingleThreadExecutor;

    private static BackgroundHandler sHandler;

    private BackgroundThread() {
        super(TAG);
        sSingleThreadExecutor = Executors.newSingleThreadExecutor(new BackgroundThreadFactory());
    }

    public static Handler getHandler() {
        synchronized (BackgroundThread.class) {
            if (sHandler == null) {
                BackgroundThread handlerThread = new BackgroundThread();
                // HandlerThread.getLooper returns null for a thread that is not alive, so start
                // must come first; getLooper then waits until the looper is ready.
                handlerThread.start();
                sHandler = new BackgroundHandler(handlerThread.getLooper());
            }
            return sHandler;
        }
    }

    public static void post(final Runnable r) {
        getHandler().post(r);
    }

    public static void postAtFrontOfQueue(final Runnable r) {
        getHandler().postAtFrontOfQueue(r);
    }

    public static void postDelayed(final Runnable r, long delayMillis) {
        getHandler().postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(final Runnable r) {
        getHandler().removeCallbacks(r);
    }

    public static Looper getBackgroundLooper() {
        return getHandler().getLooper();
    }

    static class BackgroundHandler extends Handler {

        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (msg.getCallback() != null) {
                // The looper thread blocks in get for up to ten seconds. A timeout, an
                // interruption or an exception thrown by the runnable all land in the catch, which
                // logs the runnable's class and then cancels the task, interrupting the pool
                // thread.
                FutureTask future = new FutureTask(msg.getCallback(), true);
                sSingleThreadExecutor.execute(future);
                try {
                    future.get(MESSAGE_DISPATCH_TIMEOUT, TimeUnit.SECONDS);
                } catch (Exception e) {
                    String className = "unknown class";
                    if (msg.getCallback().getClass() != null && msg.getCallback().getClass().getName() != null) {
                        className = msg.getCallback().getClass().getName();
                    }
                    FLLog.e(TAG, "handle any runnable failed:" + className, e);
                    future.cancel(true);
                }
            } else {
                // Messages without a callback skip the executor and use the normal Handler
                // dispatch.
                super.dispatchMessage(msg);
            }
        }
    }

    static class BackgroundThreadFactory implements ThreadFactory {
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public BackgroundThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        }

        public Thread newThread(Runnable r) {
            // Names count up from 1, as in FlipLauncher.Background-pool-1. A stack size of 0
            // leaves the choice to the platform, and the daemon flag inherited from the creating
            // thread is cleared.
            Thread t = new Thread(group, r, "FlipLauncher." + TAG + "-pool-" + threadNumber.getAndIncrement(), 0);
            if (t.isDaemon())
                t.setDaemon(false);
            t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }
}
