/*
 * Operations an app list presenter offers its view: reordering, per-app and bulk message updates,
 * launching, reloading, icon refresh, removing uninstalled apps, and releasing whatever it
 * registered. The shown implementation hands most of these to the launcher model.
 */
package com.miui.fliphome.presenter;

import android.content.ComponentName;

import com.miui.fliphome.shortcut.ShortcutInfo;

import java.util.HashSet;
import java.util.List;

public interface IAppPresenter {
    void updateAllAppList(List<ShortcutInfo> apps);

    void updateAppIndex(int from , int to, ShortcutInfo info);

    void clearAllAppMessage(HashSet<String> selfUpdateItems);

    void updateAppMessage(ComponentName componentName, int status, String title, String message, byte[] data);

    void startActivity(ShortcutInfo shortcutInfo);

    void clearAppMessage(ShortcutInfo info);

    void reloadApps();

    void refreshAppIcons();

    void release();

    /**
     * remove the information of an uninstalled app
     */
    void removeApp(ShortcutInfo info);
}
