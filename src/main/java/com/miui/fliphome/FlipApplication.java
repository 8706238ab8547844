/*
 * Builds process-wide helpers and routes configuration changes. attachBaseContext stores the
 * static instance and creates the broadcast and gesture helpers. onCreate then finishes the
 * gesture setup and starts the wallpaper, tracking, density, power and overlay components. The
 * launcher activity registers itself through setLauncher; after that, activity starts go through
 * it and the gesture helper and overlay window use it. The launcher model is created on the first
 * getModel call. onConfigurationChanged compares each new configuration with a stored copy and
 * forwards theme and locale changes to the recents task loader and the overlay window.
 */
package com.miui.fliphome;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.MiuiConfiguration;
import android.os.Binder;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.android.systemui.shared.recents.model.RecentsTaskLoader;
import com.android.systemui.shared.recents.system.ProcessManagerWrapper;
import com.miui.creation.logger.FLLog;
import com.miui.creation.logger.LoggerConfig;
import com.miui.fliphome.analytics.TrackController;
import com.miui.fliphome.apps.LauncherAppsCompat;
import com.miui.fliphome.broadcast.BroadcastManager;
import com.miui.fliphome.common.BackgroundThread;
import com.miui.fliphome.common.DeviceLevelUtils;
import com.miui.fliphome.gesture.BaseGestureImpl;
import com.miui.fliphome.model.AppChangeCallback;
import com.miui.fliphome.model.LauncherModel;
import com.miui.fliphome.recents.RecentsModel;
import com.miui.fliphome.utils.DeviceConfig;
import com.miui.fliphome.utils.LauncherUtils;
import com.miui.fliphome.utils.MonochromeUtils;
import com.miui.fliphome.utils.ReflectUtils;
import com.miui.fliphome.wallpaper.DesktopWallpaperManager;
import com.miui.fliphome.widget.WatchOverlayWindow;
import com.miui.maml.ResourceManager;
import com.miui.superpower.util.SuperPowerManager;

import java.lang.reflect.Field;

import miuix.autodensity.AutoDensityConfig;
import miuix.autodensity.IDensity;

public class FlipApplication extends Application implements IDensity {
    private static final String TAG = "FlipApplication";


    private static FlipApplication sInstance;
    private LauncherModel mModel;
    private BroadcastManager mBroadcastManager;
    private BaseGestureImpl mBaseGestureImpl;
    private DesktopWallpaperManager mDesktopWallpaperManager;
    private FlipLauncher mLauncher;
    private Boolean mIsFlipFirstLaunch = null;
    private Binder mToken;
    private AppChangeCallback mAppChangeCallback;
    private WatchOverlayWindow mWatchOverlayWindow;
    private final Configuration mLastConfiguration = new Configuration();
    private boolean mAppSettingActivityOpen;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Before the first log call: logging reads the path once, when that call configures it.
        LoggerConfig.getInstance().setFileLogPath(getFilesDir().getAbsolutePath());
        FLLog.d(TAG, "attachBaseContext: ");
        // getInstance returns null until this line runs. Static getLauncher reads sInstance
        // without a check, so it needs attachBaseContext to have run.
        sInstance = this;
        MonochromeUtils.init(base);
        DeviceConfig.INSTANCE.init(base);
        mBroadcastManager = new BroadcastManager(base);
        mBaseGestureImpl = new BaseGestureImpl(base);
        DeviceConfig.INSTANCE.initCutoutWithRotation(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FLLog.d(TAG, "onCreate: ");
        // mBaseGestureImpl was created in attachBaseContext, which runs before onCreate, so it is
        // non-null here.
        mBaseGestureImpl.init();
        mDesktopWallpaperManager = new DesktopWallpaperManager();
        TrackController.init(this);
        AutoDensityConfig.init(this);
        initSuperPower();
        doSelfProtect();
        if (DeviceConfig.isSupportRecentsAndFsGesture()) {
            FLLog.d(TAG, "createApplication SupportRecentsAndFsGesture");
            // The sched-boost change runs off the main thread, and only on devices that take the
            // simple-animation path.
            BackgroundThread.post(() -> {
                if (DeviceLevelUtils.isUseSimpleAnim()) {
                    ProcessManagerWrapper.enableHomeSchedBoost(false);
                }
            });
        }
        mWatchOverlayWindow = new WatchOverlayWindow(this);
        // Seeds the stored configuration so the first onConfigurationChanged comparison reports
        // only what changed since startup.
        mLastConfiguration.updateFrom(getResources().getConfiguration());
    }


    private void doSelfProtect() {
        try {
            // The Binder is kept in a field so the same token stays referenced after registration.
            // A failure is only logged, and startup continues.
            mToken = new Binder();
            LauncherUtils.setProcessForeground(mToken);
        } catch (Exception e) {
            FLLog.e(TAG, "setProcessForeground", e);
        }
    }

    private void initSuperPower() {
        SuperPowerManager.getInstance().init(this);
    }


    public WatchOverlayWindow getWatchOverlayWindow() {
        return mWatchOverlayWindow;
    }

    public void onFlipLauncherCreate() {
        // Three states: null before any launcher creation, true after the first, false from the
        // second on. Example: three calls leave true, then false, then false.
        if (mIsFlipFirstLaunch == null) {
            mIsFlipFirstLaunch = true;
        } else if (mIsFlipFirstLaunch) {
            mIsFlipFirstLaunch = false;
        }
    }

    public Boolean isFlipFirstLaunch() {
        return mIsFlipFirstLaunch;
    }


    private void initLauncherModel() {
        // The model is created through an AndroidViewModelFactory tied to this application, not to
        // an activity. The app-change callback is registered once, because getModel calls this
        // only while mModel is null.
        mModel = new ViewModelProvider.AndroidViewModelFactory(this).create(LauncherModel.class);
        mModel.initShowingData();
        mAppChangeCallback = new AppChangeCallback(mModel);
        LauncherAppsCompat.getInstance().addOnAppsChangedCallback(mAppChangeCallback);
    }

    public static FlipApplication getInstance() {
        return sInstance;
    }


    public BaseGestureImpl getBaseGestureImpl() {
        return mBaseGestureImpl;
    }

    public LauncherModel getModel() {
        if (mModel == null) {
            initLauncherModel();
        }
        return mModel;
    }

    public BroadcastManager getBroadcastManager() {
        return mBroadcastManager;
    }

    public DesktopWallpaperManager getDesktopWallpaperManager() {
        return mDesktopWallpaperManager;
    }

    /**
     * Expects a non-null launcher whenever the overlay window exists, since it reads
     * launcher.getLifecycle(). The gesture helper gets the same launcher reference.
     */
    void setLauncher(FlipLauncher launcher) {
        mLauncher = launcher;
        if (mBaseGestureImpl != null) {
            mBaseGestureImpl.setLauncher(launcher);
        }

        if (mWatchOverlayWindow != null) {
            mWatchOverlayWindow.setLifecycleRegistry(launcher.getLifecycle());
        }
    }
    @Override
    public void startActivity(Intent intent,Bundle options) {
        // Once setLauncher has run, intents start from the launcher activity's context; before
        // that they start from the application context.
        if (mLauncher != null) {
            mLauncher.startActivity(intent,options);
        } else {
            super.startActivity(intent,options);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkThemeChange(newConfig);
        // updateFrom copies newConfig into the stored copy and returns a bit mask of the fields
        // that differed. Example: a locale-only switch sets CONFIG_LOCALE, so onLanguageChange and
        // the overlay's onLanguageChanged run, but onThemeChanged does not.
        final int changes = mLastConfiguration.updateFrom(newConfig);
        // highest configuration bit signals a theme change
        final boolean themeChanged = (changes & 0x80000000) != 0;
        final boolean localChanged = (changes & ActivityInfo.CONFIG_LOCALE) != 0;
        if (themeChanged || localChanged) {
            final RecentsTaskLoader loader = RecentsModel.getInstance(FlipApplication.this).getTaskLoader();
            // The recents task loader may be null. In that case only the overlay window is told
            // about a locale change.
            if (loader != null) {
                if (themeChanged) {
                    loader.onThemeChanged();
                }
                if (localChanged) {
                    loader.onLanguageChange();
                }
            }
        }

        if (localChanged) {
            mWatchOverlayWindow.onLanguageChanged();
        }
    }

    private void checkThemeChange(Configuration newConfig) {
        try {
            // Reads the extraConfig and themeChangedFlags fields by reflection. Any failure,
            // including a field that does not exist, is logged and the check is skipped.
            Field field = ReflectUtils.getField(Configuration.class, "extraConfig", MiuiConfiguration.class);
            Field mThemeChangedFlagsField = ReflectUtils.getField(MiuiConfiguration.class, "themeChangedFlags", Long.TYPE);
            Object miuiconfiguration = field.get(newConfig);
            Object obj = mThemeChangedFlagsField.get(miuiconfiguration);
            if (obj == null) {
                return;
            }
            long themeChangedFlag = (long) obj;
            if ((themeChangedFlag & 0x0008) != 0) {
                // flag for theme changed, clear the cached resources
                ResourceManager.clear();
                FLLog.i(TAG, " theme is changed,clear resource cache");
            }
        } catch (Exception e) {
            FLLog.e(TAG, " checkThemeChange = " + e.getMessage());
        }
    }

    public static FlipLauncher getLauncher() {
        return sInstance.mLauncher;
    }

    public boolean getAppSettingActivityOpen() {
        return mAppSettingActivityOpen;
    }

    public void setAppSettingActivityOpen(boolean open) {
        mAppSettingActivityOpen = open;
    }

    public BaseGestureImpl getGestureImpl() {
        return mBaseGestureImpl;
    }


    /**
     * Returning false tells the IDensity interface that this application does not ask for
     * auto-density adaptation, even though onCreate still calls AutoDensityConfig.init.
     */
    @Override
    public boolean shouldAdaptAutoDensity() {
        return false;
    }
}
