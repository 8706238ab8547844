/*
 * Gives every ISystemEventPresenter callback an empty body. A subclass then overrides only the
 * system events it reacts to and inherits a no-op for all the rest, including the fold, status
 * bar, app message, clear-all and monochrome color events. It keeps no state of its own.
 */
package com.miui.fliphome.presenter;

import android.content.ComponentName;
import android.content.Intent;

import java.util.HashSet;

public abstract class AbstractSystemEventPresenter implements ISystemEventPresenter {

    @Override
    public void onRotationChanged(int rotation) {
    }

    @Override
    public void onManagedProfileChanged(Intent intent) {
    }

    @Override
    public void onUserSwitched(boolean show) {
    }

    @Override
    public void onKeyguardLocked(boolean showing) {
    }

    @Override
    public void onRegionChanged() {
    }

    @Override
    public void onDisplayFoldChanged(boolean isFolded) {

    }

    @Override
    public void onStatusBarExpand(boolean isShowing) {

    }

    @Override
    public void onAppMessageUpdate(ComponentName componentName, int status, String title, String message, byte[] data) {

    }

    @Override
    public void onClearAllAppMessage(HashSet<String> clearPkgName) {

    }

    @Override
    public void onMonochromeColorChanged() {

    }
}
