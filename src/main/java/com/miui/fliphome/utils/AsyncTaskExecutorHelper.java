/*
 * Runs launcher background work on a shared pool with a fixed number of threads, wrapping each job
 * in an AsyncTask so that an optional consumer receives the result on the UI thread. Tasks the
 * pool rejects are kept in a list and fed back one at a time by a monitor runnable posted through
 * a deferred handler; each retry posts the monitor again while the list is not empty.
 * SerialExecutor chains tasks on one named thread so they run in the order they were submitted.
 * The unlock serial executor adds a wait for user unlock before jobs run. initDefaultExecutor
 * installs the rejection policy and the monitor delay, and the same pool also delivers EventBus
 * events.
 */
package com.miui.fliphome.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;
import android.os.UserHandle;

import com.miui.fliphome.apps.UserManagerCompat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.greenrobot.eventbus.EventBus;

public class AsyncTaskExecutorHelper {

    private static RejectedExecutionPolicy sRejectedPolicy = new RejectedExecutionPolicy();
    private static DeferredHandler sDeferredHandler = new DeferredHandler();

    private final static ArrayList<Runnable> sRejectedTaskList = new ArrayList<Runnable>();
    /**
     * An unbounded queue, and with core and maximum size equal (see the executor below) the pool
     * never grows beyond CORE_POOL_SIZE threads.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>();

    private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * The CPU count minus one, clamped to 2..4: 8 CPUs give min(7,4)=4, and 2 CPUs give
     * min(1,4)=1, raised to 2.
     */
    private final static int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    private static final long EXECUTE_MONITOR_LOOP_TIME = 200;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // The counter starts at 1, so the first thread is named "LauncherTask #1".
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "LauncherTask #" + mCount.getAndIncrement());
        }
    };

    private static EventBus sEventBus;

    public static EventBus getEventBus() {
        return sEventBus;
    }

    public static final ThreadPoolExecutor LAUNCHER_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, 0, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    static {
        // Core threads are kept alive, so the zero keep-alive passed to the constructor has no
        // effect on them.
        LAUNCHER_THREAD_POOL_EXECUTOR.allowCoreThreadTimeOut(false);
        // The EventBus is built on the same pool, so its background deliveries compete with
        // launcher tasks for the same threads.
        sEventBus = EventBus.builder().executorService(LAUNCHER_THREAD_POOL_EXECUTOR).build();
    }

    public static void initDefaultExecutor() {
        ThreadPoolExecutor asyncTaskExecutor = LAUNCHER_THREAD_POOL_EXECUTOR;
        asyncTaskExecutor.setRejectedExecutionHandler(sRejectedPolicy);

        LauncherUtils.setAsyncTaskDefaultExecutor(asyncTaskExecutor);

        sDeferredHandler.setDeferedDelay(EXECUTE_MONITOR_LOOP_TIME);
    }

    private static Runnable sExecuteMonitorRunnable = new Runnable() {
        public void run() {
            // One retry step per run, and only when something is waiting.
            synchronized (sRejectedTaskList) {
                if (!sRejectedTaskList.isEmpty()) {
                    RejectedExecutionPolicy.executeRejectedTaskIfNeeded();
                }
            }
        }
    };

    private static void startExectueMonitor() {
        sDeferredHandler.cancel();
        sDeferredHandler.post(sExecuteMonitorRunnable);
    }

    public static class RejectedExecutionPolicy implements RejectedExecutionHandler {

        /**
         * Appends under the list lock and posts the monitor, so a rejected task is queued for a
         * retry instead of being lost.
         */
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            synchronized (sRejectedTaskList) {
                sRejectedTaskList.add(r);
                startExectueMonitor();
            }
        }

        /**
         * Takes the oldest rejected task first. If execute rejects it again, rejectedExecution
         * re-enters this lock (Java locks are reentrant) and adds it to the end. While tasks
         * remain, the monitor is posted again, so the backlog drains one task per monitor run.
         */
        public static void executeRejectedTaskIfNeeded() {
            synchronized (sRejectedTaskList) {
                if (sRejectedTaskList.size() > 0) {
                    Runnable r = sRejectedTaskList.remove(0);
                    if (r != null) {
                        LAUNCHER_THREAD_POOL_EXECUTOR.execute(r);
                    }
                }
                if (!sRejectedTaskList.isEmpty()) {
                    startExectueMonitor();
                }
            }
        }
    }

    public static <T, R> void exec(Function<T, R> task, Consumer<R> c, T t, final Executor executor) {
        exec(task, c, t, executor, null);
    }

    /**
     * A null task, or a cancel before start, makes doInBackground return null. The consumer c gets
     * the result through onPostExecute, while onTaskCancel replaces it when the task was
     * cancelled. The AsyncTask is returned only to the cancelable path.
     */
    private static <T, R> AsyncTask exec(final Function<T, R> task, final Consumer<R> c,
                                         final T t, final Executor executor,
                                         final Consumer<R> onTaskCancel) {
        return new AsyncTask<Void, Void, R>() {
            @Override
            protected R doInBackground(Void... params) {
                return task == null || isCancelled() ? null : task.apply(t);
            }

            @Override
            protected void onPostExecute(R result) {
                if (c != null) {
                    c.accept(result);
                }
            }

            @Override
            protected void onCancelled(R result) {
                if (onTaskCancel != null) {
                    onTaskCancel.accept(result);
                }
            }
        }.executeOnExecutor(executor);
    }

    public static <T, R> void execSerial(final Function<T, R> task, final Consumer<R> c, final T t, Executor serialExecutor) {
        exec(task, c, t, serialExecutor);
    }

    public static <T, R> AsyncTask execCancelableTaskParallel(final Function<T, R> task, final Consumer<R> c,
                                                              final Consumer<R> onCancelled, final T t) {
        return exec(task, c, t, LAUNCHER_THREAD_POOL_EXECUTOR,
                onCancelled);
    }

    public static <T, R> void execParallel(final Function<T, R> task, final Consumer<R> c, final T t) {
        exec(task, c, t, LAUNCHER_THREAD_POOL_EXECUTOR);
    }

    public static <T> void execParallel(final Supplier<T> task, final Consumer<T> c) {
        // The input argument is unused, so t is passed as null.
        exec(ignored -> task.get(), c, null, LAUNCHER_THREAD_POOL_EXECUTOR);
    }

    public static void execParallel(final Runnable task) {
        // The Runnable is turned into a function returning null, with no consumer afterwards.
        exec(ignored -> {
            task.run();
            return null;
        }, null, null, LAUNCHER_THREAD_POOL_EXECUTOR);
    }

    public static Executor getParallelExecutor() {
        return LAUNCHER_THREAD_POOL_EXECUTOR;
    }

    /**
     * Because the task is null, this only queues a null result behind earlier work on the given
     * serial executor and then hands it to uic on the UI thread.
     */
    public static <R> void doUIConsumerSerialized(Consumer<R> uic, SerialExecutor serialSUTExecutor) {
        execSerial(null, uic, null, serialSUTExecutor);
    }

    /**
     * Each runnable is wrapped so that, when it finishes, the next one is started. mActive is null
     * only while nothing is running. Used with AsyncTask, only the background part is serialized:
     * the UI consumer is posted, so the next queued task can start before it runs.
     */
    public static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
        Runnable mActive;
        private final ExecutorService mSingleThreadExecutor;

        public SerialExecutor(String threadName) {
            mSingleThreadExecutor = java.util.concurrent.Executors.newSingleThreadExecutor(r -> new Thread(r, threadName));
        }

        public synchronized void execute(final Runnable r) {
            mTasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        // Placed in finally so a task that throws still moves the queue forward.
                        scheduleNext();
                    }
                }
            });
            // Starts the chain only when idle; otherwise the running wrapper's finally picks up
            // this task.
            if (mActive == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // An empty poll sets mActive back to null, which marks the executor idle for the next
            // execute.
            if ((mActive = mTasks.poll()) != null) {
                mSingleThreadExecutor.execute(mActive);
            }
        }
    }

    public static final Executor DEBUG_EXECUTOR = java.util.concurrent.Executors.newSingleThreadExecutor(r -> new Thread(r, "Debug Task"));

    private static final SerialExecutor sScreenSerialExecutor = new SerialExecutor("Screen Task");
    private static final SerialExecutor sUnlockSerialExecutor = new SerialExecutor("Unlock Task");
    private static final SerialExecutor sFolderRecommendSerialExecutor = new SerialExecutor("Recommend Task");

    public static SerialExecutor getScreenSerialExecutor() {
        return sScreenSerialExecutor;
    }

    public static SerialExecutor getUnlockSerialExecutor() {
        return sUnlockSerialExecutor;
    }

    public static SerialExecutor getFolderRecommendSerialExecutor() {
        return sFolderRecommendSerialExecutor;
    }

    private static void waitForUserUnlock(UserHandle user, Context context) throws InterruptedException {
        UserManagerCompat um = UserManagerCompat.getInstance();
        // Polls every 50 ms and blocks the unlock serial thread meanwhile, so all later unlock
        // jobs wait behind this one.
        while (!um.isUserUnlocked(user)) {
            Thread.sleep(50);
        }
    }

    /**
     * Waits on the unlock serial executor until the user is unlocked, then runs bgJob in the
     * background and uiJob on the UI thread. If waiting is interrupted, neither job runs.
     */
    protected static void waitForUnlockAndRun(Runnable bgJob, Runnable uiJob, Consumer<InterruptedException> onInterrupted, UserHandle targetUser, Context context) {
        // Returns false when the wait is interrupted, so the UI step skips uiJob. bgJob runs on
        // the unlock serial thread only after unlock.
        Function<Void, Boolean> r = ignored -> {
            try {
                waitForUserUnlock(targetUser, context);
            } catch (InterruptedException e) {
                if (onInterrupted != null) {
                    onInterrupted.accept(e);
                }
                return false;
            }

            if (bgJob != null) {
                bgJob.run();
            }
            return true;
        };
        Consumer<Boolean> user = result -> {
            if (result && uiJob != null) {
                uiJob.run();
            }
        };
        // The function ignores its input, so null is passed as t.
        execSerial(r, user, null, getUnlockSerialExecutor());
    }

    public static void waitForUnlockAndRunOnUiThread(Runnable uiJob, Consumer<InterruptedException> onInterrupted, Context context) {
        // Uses the user of the current process.
        waitForUnlockAndRun(null, uiJob, onInterrupted, Process.myUserHandle(), context);
    }

    /**
     * Runs the job only when the user we are operating for is unlocked, waiting for user unlock
     * if needed.
     * <p>
     * This is similar to {@link #waitForUnlockAndRunOnNonUiThread(Runnable, Consumer, Context)}, but uses provided
     * user instead of current user.
     */
    public static void waitForUserUnlockAndRunOnNonUiThread(Runnable bgJob, Consumer<InterruptedException> onInterrupted, UserHandle targetUser, Context context) {
        waitForUnlockAndRun(bgJob, null, onInterrupted, targetUser, context);
    }

    /**
     * Runs the job only when the user we are operating for is unlocked, waiting for user unlock
     * if needed.
     * <p>
     * This is similar to {@link #waitForUserUnlockAndRunOnNonUiThread(Runnable, Consumer, UserHandle, Context)} , but uses
     * the current user of this process instead of provided user
     */
    public static void waitForUnlockAndRunOnNonUiThread(Runnable bgJob, Consumer<InterruptedException> onInterrupted, Context context) {
        waitForUserUnlockAndRunOnNonUiThread(bgJob, onInterrupted, Process.myUserHandle(), context);
    }
}
