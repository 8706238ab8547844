package com.android.systemui.shared.recents.system;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A process-wide pool of background threads for short binder calls such as task launches.
 */
public class BackgroundExecutor {
    private static final BackgroundExecutor sInstance = new BackgroundExecutor();

    private final ExecutorService mExecutorService = Executors.newFixedThreadPool(2);

    public static BackgroundExecutor get() {
        return sInstance;
    }

    public Future<?> submit(Runnable runnable) {
        return mExecutorService.submit(runnable);
    }
}
