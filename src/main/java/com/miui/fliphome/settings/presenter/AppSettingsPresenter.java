package com.miui.fliphome.settings.presenter;

import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.model.LauncherModel;
import com.miui.fliphome.settings.View.IAppSettingsView;
import com.miui.fliphome.shortcut.ShortcutInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridges an app settings view and LauncherModel: the view gets every settings data the model
 * posts while its lifecycle owner is started, and creating the presenter asks the model to load
 * that data.
 */
public class AppSettingsPresenter implements IAppSettingsPresenter {
    private final LauncherModel mLauncherModel;

    public AppSettingsPresenter(IAppSettingsView view) {
        mLauncherModel = FlipApplication.getInstance().getModel();
        mLauncherModel.getSettingsDataLiveData().observe(view.getLifecycleOwner(), view::onShowAppList);
        mLauncherModel.initSettingsData(false);
    }

    @Override
    public void updateAllAppList(long version, List<ShortcutInfo> addedList) {
        List<ShortcutInfo> apps = new ArrayList<>();
        for (ShortcutInfo info : addedList) {
            if (info != null) {
                apps.add(info);
            }
        }
        mLauncherModel.updateShowingAppList(version, apps);
    }
}
