/*
 * View contract for showing settings app data, syncing it and providing a lifecycle owner.
 */
package com.miui.fliphome.settings.View;

import androidx.lifecycle.LifecycleOwner;

import com.miui.fliphome.model.SettingsData;

public interface IAppSettingsView {
    void onShowAppList(SettingsData appInfos);
    void syncAppSettingsData();
    LifecycleOwner getLifecycleOwner();
}
