/*
 * Callback contract through which a view receives changes to an app list: item, message and
 * deletion updates by index, a full list, an all-apps message flag and a title colour switch.
 */
package com.miui.fliphome.ui;

import com.miui.fliphome.shortcut.ShortcutInfo;

import java.util.List;

public interface IAppView {
    void onAppItemUpdate(int index, ShortcutInfo appInfo);

    void onAppItemMessageUpdate(int index, ShortcutInfo item);

    void onAllAppMessageUpdate(boolean isHaveMessage);

    void onAppTitleColorChange(boolean isShowWhite);

    void onShowAppList(List<ShortcutInfo> shortcutInfoList);

    void onDeleteAppItem(int index, ShortcutInfo appInfo);
}
