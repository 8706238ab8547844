package com.miui.fliphome.gesture.wrapper;

import android.app.AppGlobals;
import android.content.ComponentName;
import android.content.pm.IPackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

/**
 * Wraps the package manager service calls used by the launcher.
 */
public class PackageManagerWrapper {
    private static final String TAG = "PackageManagerWrapper";

    private static final PackageManagerWrapper sInstance = new PackageManagerWrapper();

    private PackageManagerWrapper() {}

    public static PackageManagerWrapper getInstance() {
        return sInstance;
    }

    /**
     * Fills outHomeActivities with every home activity and returns the one set as default, or
     * null when none is set or the service cannot be reached.
     */
    public ComponentName getHomeActivities(List<ResolveInfo> outHomeActivities) {
        IPackageManager packageManager = AppGlobals.getPackageManager();
        if (packageManager == null) {
            return null;
        }
        try {
            return packageManager.getHomeActivities(outHomeActivities);
        } catch (RemoteException e) {
            Log.w(TAG, "Failed call getHomeActivities", e);
            return null;
        }
    }
}
