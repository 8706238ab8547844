/*
 * Callbacks for system-level changes a presenter may react to: rotation, managed profiles, user
 * switches, keyguard, region, fold state, status bar expansion, app messages and their bulk
 * clearing, and monochrome color changes.
 */
package com.miui.fliphome.presenter;

import android.content.ComponentName;
import android.content.Intent;

import java.util.HashSet;

public interface ISystemEventPresenter {
    void onRotationChanged(final int rotation);

    void onManagedProfileChanged(Intent intent);

    void onUserSwitched(boolean userId);

    void onKeyguardLocked(final boolean showLocked);

    void onRegionChanged();

    void onDisplayFoldChanged(boolean isFolded);

    void onStatusBarExpand(boolean show);

    void onAppMessageUpdate(ComponentName componentName, int status, String title, String message, byte[] data);

    void onClearAllAppMessage(HashSet<String> clearPkgName);

    void onMonochromeColorChanged();
}
