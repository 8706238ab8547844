package com.miui.fliphome.settings.presenter;

import com.miui.fliphome.shortcut.ShortcutInfo;

import java.util.List;

/**
 * Presenter of the app settings screens.
 */
public interface IAppSettingsPresenter {
    /**
     * Saves the added apps, in order, as the launcher's list. version is that of the settings data
     * the list was built from; null entries are skipped.
     */
    void updateAllAppList(long version, List<ShortcutInfo> addedList);
}
