/*
 * Lazily created, process-wide wrapper of the LauncherApps service, built from the application
 * instance. It turns a null activity list into an empty list and a missing package into null. It
 * relays package events to app callbacks through an adapter.
 */
package com.miui.fliphome.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import com.miui.fliphome.FlipApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton wrapper of LauncherApps.
 */
public class LauncherAppsCompat {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LauncherAppsCompat sInstance;

    private final LauncherApps mLauncherApps;

    private LauncherAppsCompat(Context context) {
        // Built from FlipApplication's instance, so the service handle is tied to the application
        // rather than to an activity.
        mLauncherApps = context.getSystemService(LauncherApps.class);
    }

    public static LauncherAppsCompat getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, inside the
        // lock, stops two threads that both saw null from building two instances.
        if (sInstance == null) {
            synchronized (LauncherAppsCompat.class) {
                if (sInstance == null) {
                    sInstance = new LauncherAppsCompat(FlipApplication.getInstance());
                }
            }
        }
        return sInstance;
    }

    /** The launchable activities of one package, or of all packages when it is null; never null. */
    public List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user) {
        List<LauncherActivityInfo> list = mLauncherApps.getActivityList(packageName, user);
        // A null from the service becomes a new empty list, so callers can iterate without a null
        // check.
        return list != null ? list : new ArrayList<>();
    }

    /** Null when the package is not installed for that user. */
    public ApplicationInfo getApplicationInfo(String packageName, int flags, UserHandle user) {
        try {
            return mLauncherApps.getApplicationInfo(packageName, flags, user);
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is turned into null; any other exception propagates to
            // the caller.
            return null;
        }
    }

    public void addOnAppsChangedCallback(IAppsChangedCallback callback) {
        // Each call wraps the callback in a new WrappedCallback, so registering the same callback
        // twice means it receives each event twice.
        mLauncherApps.registerCallback(new WrappedCallback(callback));
    }

    /** Relays the package events; shortcut changes are not relayed. */
    private static class WrappedCallback extends LauncherApps.Callback {
        /**
         * Every override forwards its arguments unchanged to this callback.
         */
        private final IAppsChangedCallback mCallback;

        WrappedCallback(IAppsChangedCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            mCallback.onPackageRemoved(packageName, user);
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            mCallback.onPackageAdded(packageName, user);
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
            mCallback.onPackageChanged(packageName, user);
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
            mCallback.onPackagesAvailable(packageNames, user, replacing);
        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, UserHandle user,
                boolean replacing) {
            mCallback.onPackagesUnavailable(packageNames, user, replacing);
        }

        @Override
        public void onPackagesSuspended(String[] packageNames, UserHandle user) {
            mCallback.onPackagesSuspended(packageNames, user);
        }

        @Override
        public void onPackagesUnsuspended(String[] packageNames, UserHandle user) {
            mCallback.onPackagesUnsuspended(packageNames, user);
        }
    }
}
