/*
 * Connects an app list view to the shared launcher model. The constructor subscribes to the
 * model's showing-app list, so each list it publishes is handed to the view. It also joins the
 * desktop wallpaper manager's color listeners, so wallpaper brightness changes reach the view's
 * title color. Most other calls forward straight to the model, which owns the app data. release is
 * the only place the wallpaper listener is removed, so it must be called when the view goes away.
 */
package com.miui.fliphome.presenter;

import android.content.ComponentName;

import androidx.lifecycle.LifecycleOwner;

import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.model.LauncherModel;
import com.miui.fliphome.shortcut.ShortcutInfo;
import com.miui.fliphome.ui.IAppView;
import com.miui.fliphome.wallpaper.WallpaperColorChangedListener;

import java.util.HashSet;
import java.util.List;

public class AppPresenter implements IAppPresenter, WallpaperColorChangedListener {
    private final IAppView mAppView;
    private final LauncherModel mLauncherModel;

    /**
     * The list observer is tied to lifecycleOwner, so list updates stop once that owner is
     * destroyed, while the wallpaper listener stays until release. On the first flip launch the
     * icons are not refreshed here.
     */
    public AppPresenter(IAppView appView, LifecycleOwner lifecycleOwner) {
        mAppView = appView;
        FlipApplication.getInstance().getDesktopWallpaperManager().addOnWallpaperColorChangedListener(this);
        mLauncherModel = FlipApplication.getInstance().getModel();
        mLauncherModel.getShowingAppListLiveData().observe(lifecycleOwner, this::loadComplete);
        if (!FlipApplication.getInstance().isFlipFirstLaunch()) {
            refreshAppIcons();
        }
    }

    @Override
    public void updateAllAppList(List<ShortcutInfo> apps) {

    }

    @Override
    public void updateAppIndex(int from, int to, ShortcutInfo info) {
        mLauncherModel.updateAppIndex(from, to, info);
    }

    @Override
    public void clearAllAppMessage(HashSet<String> appItems) {
        mLauncherModel.clearAllAppMessage(appItems);
    }

    @Override
    public void updateAppMessage(ComponentName componentName, int status, String title, String message, byte[] data) {
        mLauncherModel.updateAppMessage(componentName, status, title, message, data);
    }

    @Override
    public void startActivity(ShortcutInfo shortcutInfo) {

    }

    @Override
    public void reloadApps() {
        mLauncherModel.reloadApps();
    }

    @Override
    public void refreshAppIcons() {
        mLauncherModel.refreshAppIcons();
    }

    /**
     * isDarkWallpaper is passed through unchanged, and the view picks the title color from it.
     */
    @Override
    public void onWallpaperColorChanged(boolean isDarkWallpaper) {
        mAppView.onAppTitleColorChange(isDarkWallpaper);
    }

    @Override
    public void release() {
        FlipApplication.getInstance().getDesktopWallpaperManager().removeWallpaperColorChangedListener(this);
    }

    @Override
    public void clearAppMessage(ShortcutInfo shortcutInfo) {
        mLauncherModel.clearAppMessage(shortcutInfo);
    }

    private void updateAppMessage(ShortcutInfo shortcutInfo) {
        List<ShortcutInfo> showingApps = mLauncherModel.getShowingAppListLiveData().getValue();
        if (showingApps == null) {
            return;
        }
        int position = -1;
        for (int i = 0; i < showingApps.size(); i++) {
            ShortcutInfo info =  showingApps.get(i);
            if (info.getIntent().getComponent() != null
                    && info.getIntent().getComponent().equals(shortcutInfo.getIntent().getComponent())
                    && info.getUserID() == shortcutInfo.getUserID()) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            mAppView.onAppItemMessageUpdate(position, shortcutInfo);
        }
    }

    /**
     * Runs for each list the LiveData publishes, and also with its current value once the owner
     * becomes active, so the view gets the latest list without asking for it.
     */
    private void loadComplete(List<ShortcutInfo> shortcutInfos) {
        mAppView.onShowAppList(shortcutInfos);
    }

    @Override
    public void removeApp(ShortcutInfo info) {
        mLauncherModel.removeApp(info);
    }


}
