/*
 * Tracks the front activity by registering a system activity observer through reflection and
 * relaying its resume events. Construction starts a background thread that registers through
 * ActivityManager's service, falling back to ActivityTaskManager's if that fails. Each resume is
 * re-posted to the main thread, where the component becomes the top activity and every registered
 * callback is told.
 */
package com.miui.fliphome.recents;

import android.app.ActivityManager;
import android.app.IMiuiActivityObserver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class ActivityObserverLauncherImpl implements ActivityObserverLauncher, Runnable {
    private static final String TAG = "ActivityObserverLauncherImpl";
    /**
     * Guarded by locking on the list itself for add, remove and iteration, so an add from another
     * thread cannot disturb the notify loop.
     */
    private final List<ActivityObserverCallback> mCallbacks = new ArrayList<>();
    /**
     * Set on the main thread by resume events and cleared by the clear methods; it stays null
     * until the first resume that carries a component.
     */
    private ComponentName mTopActivity;
    private static ActivityObserverLauncherImpl instance;
    private final IMiuiActivityObserver mMiuiActivityObserver = new IMiuiActivityObserver.Stub() {

        @Override
        public void activityDestroyed(final Intent intent) throws RemoteException {
        }

        @Override
        public void activityResumed(final Intent intent) throws RemoteException {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null intent or one without a component keeps the previous top activity,
                    // but callbacks still receive that intent.
                    if (intent != null && intent.getComponent() != null) {
                        // clone gives the field its own ComponentName rather than the one held by
                        // the intent.
                        mTopActivity = intent.getComponent().clone();
                    }
                    // callbacks may be added or removed from other threads
                    synchronized (mCallbacks) {
                        for (ActivityObserverCallback callback : mCallbacks) {
                            callback.activityResumed(intent);
                        }
                    }
                }
            });
        }

        @Override
        public void activityStopped(final Intent intent) throws RemoteException {
        }

        @Override
        public void activityPaused(final Intent intent) throws RemoteException {
        }

        @Override
        public void activityIdle(final Intent intent) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    };
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Lazily creates the one instance; the first call is what starts the registration thread.
     */
    public static ActivityObserverLauncherImpl getInstance() {
        if (instance == null) {
            synchronized (ActivityObserverLauncherImpl.class) {
                if (instance == null) {
                    instance = new ActivityObserverLauncherImpl();
                }
            }
        }
        return instance;
    }

    /**
     * The thread must be started before getLooper, which returns null for a thread that is not
     * running. Posting this runs the reflective registration off the main thread.
     */
    private ActivityObserverLauncherImpl() {
        HandlerThread mHandlerThread = new HandlerThread("activity_observer_thread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        Handler handler = new Handler(mHandlerThread.getLooper());
        handler.post(this);
    }

    @Override
    public ComponentName getTopActivity() {
        return mTopActivity;
    }

    public void clearTopActivity() {
        mTopActivity = null;
    }

    /**
     * Clears the field and returns true only when the stored class name equals FlipLauncher's.
     * Reading the field once into a local keeps the null check and the compare on the same value.
     */
    public boolean clearTopActivityIfItIsLauncher() {
        ComponentName topActivity = mTopActivity;
        if (topActivity != null && TextUtils.equals(topActivity.getClassName(), FlipLauncher.class.getName())) {
            mTopActivity = null;
            return true;
        }
        return false;
    }

    @Override
    public void addCallback(ActivityObserverCallback listener) {
        synchronized (mCallbacks) {
            mCallbacks.add(listener);
        }
    }

    @Override
    public void removeCallback(ActivityObserverCallback listener) {
        synchronized (mCallbacks) {
            mCallbacks.remove(listener);
        }
    }

    @Override
    public void run() {
        registerMiuiActivityObserver(FlipApplication.getInstance(), mMiuiActivityObserver);
    }

    /**
     * Reflectively calls ActivityManager.getService and then registerActivityObserver with the
     * observer and an empty Intent. Any exception, such as the method being absent, is logged and
     * returns false, which triggers the task manager path.
     */
    private boolean registerActivityObserverInAMS(Context context, IMiuiActivityObserver observer) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                FLLog.d(TAG, "registerMiuiActivityObserver am = null");
                return false;
            }

            Object amGetActivityManagerService = am.getClass().getDeclaredMethod("getService").invoke(am);
            amGetActivityManagerService.getClass().getDeclaredMethod("registerActivityObserver", IMiuiActivityObserver.class, Intent.class).
                    invoke(amGetActivityManagerService, observer, new Intent());
            FLLog.d(TAG, "registerMiuiActivityObserver success");
            return true;
        } catch (Exception e) {
            FLLog.d(TAG, "registerMiuiActivityObserver error", e);
        }
        return false;
    }

    /**
     * Failures here are only logged, so if both paths fail no resume arrives and the top activity
     * stays null.
     */
    private void registerActivityObserverInATMS(IMiuiActivityObserver observer) {
        try {
            Object mgr = Class.forName("android.app.ActivityTaskManager").getDeclaredMethod("getService").
                    invoke(null);
            mgr.getClass().getDeclaredMethod("registerActivityObserver", IMiuiActivityObserver.class, Intent.class).
                    invoke(mgr, observer, new Intent());
            FLLog.d(TAG, "registerForAtLeastAndroidS success");
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException e) {
            FLLog.d(TAG, "registerForAtLeastAndroidS error", e);
        }
    }

    /**
     * The task manager path runs only when the ActivityManager path returned false.
     */
    public void registerMiuiActivityObserver(Context context, IMiuiActivityObserver observer) {
        if (!registerActivityObserverInAMS(context, observer)) {
            registerActivityObserverInATMS(observer);
        }
    }
}
