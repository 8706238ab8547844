/*
 * Per-user package events relayed from LauncherApps. The string-array methods carry batches of
 * packages, and replacing is passed through as the service reports it.
 */
package com.miui.fliphome.apps;

import android.os.UserHandle;

import com.miui.fliphome.shortcut.ShortcutInfo;

import java.util.List;

/**
 * Package events relayed from LauncherApps by LauncherAppsCompat.
 */
public interface IAppsChangedCallback {
    void onPackageRemoved(String packageName, UserHandle user);

    void onPackageAdded(String packageName, UserHandle user);

    void onPackageChanged(String packageName, UserHandle user);

    void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing);

    void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing);

    void onPackagesSuspended(String[] packageNames, UserHandle user);

    void onPackagesUnsuspended(String[] packageNames, UserHandle user);

    void onShortcutsChanged(String packageName, List<ShortcutInfo> shortcuts, UserHandle user);
}
