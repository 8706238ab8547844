package com.miui.fliphome.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;

import com.miui.fliphome.apps.LauncherAppsCompat;
import com.miui.fliphome.apps.UserManagerCompat;

import java.util.concurrent.Executor;

import miui.securityspace.XSpaceUserHandle;

/**
 * User, profile, process and backup helpers for the launcher.
 */
public class LauncherUtils {
    public static final int BACKUP_STATE_NONE = 0;
    public static final int BACKUP_STATE_BACKUP = 1;
    public static final int BACKUP_STATE_RESTORE = 2;

    /** Asks the system to treat this process as important while the token lives. */
    public static void setProcessForeground(Binder token) throws RemoteException {
        ActivityManager.getService().setProcessImportant(token, Process.myPid(), true,
                "fliphome");
    }

    public static void setAsyncTaskDefaultExecutor(Executor executor) {
        AsyncTask.setDefaultExecutor(executor);
    }

    public static int getUserId(UserHandle user) {
        return user.getIdentifier();
    }

    public static boolean isXSpaceUser(UserHandle user) {
        return XSpaceUserHandle.isXSpaceUser(user);
    }

    public static void startActivityAsUser(Activity activity, Intent intent, Bundle opts,
            UserHandle user) {
        activity.startActivityAsUser(intent, opts, user);
    }

    /**
     * Whether the package is installed but disabled for the user. The user is given by its serial
     * number.
     */
    public static boolean isPackageDisableAsUser(Context context, String packageName,
            int userSerial) {
        UserHandle user = UserManagerCompat.getInstance().getUserForSerialNumber(userSerial);
        ApplicationInfo info = LauncherAppsCompat.getInstance()
                .getApplicationInfo(packageName, 0, user);
        return info != null && !info.enabled;
    }

    /**
     * Whether a backup or restore of the package's data runs now. Stock Android exposes no such
     * per-package state to apps, so none is ever reported.
     */
    public static boolean isAppBackupRunning(Context context, String packageName,
            UserHandle user) {
        return getBackupState(context) != BACKUP_STATE_NONE;
    }

    /** BACKUP_STATE_BACKUP, BACKUP_STATE_RESTORE or BACKUP_STATE_NONE. */
    public static int getBackupState(Context context) {
        return BACKUP_STATE_NONE;
    }
}
