/*
 * Binder callback from the MIUI wallpaper service that feeds changes back to the desktop wallpaper
 * manager. A weak reference keeps this callback from holding the manager alive, and each event is
 * dropped once the manager is collected.
 */
package com.miui.fliphome.wallpaper;

import android.app.WallpaperColors;
import android.os.RemoteException;

import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.utils.Executors;
import com.miui.miwallpaper.IMiuiWallpaperManagerCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

class MiuiWallpaperManagerCallback extends IMiuiWallpaperManagerCallback.Stub {

    private final WeakReference<DesktopWallpaperManager> wallpaperManagerWeakReference;

    public MiuiWallpaperManagerCallback(DesktopWallpaperManager wallpaperManager) {
        wallpaperManagerWeakReference = new WeakReference<>(wallpaperManager);
    }

    @Override
    public void onWallpaperChanged(WallpaperColors wallpaperColors, String widgetBlurMode, int which) throws RemoteException {
        if (wallpaperManagerWeakReference.get() != null) {
            wallpaperManagerWeakReference.get().adaptHomeToWallpaperAsync();
        }
    }

    @Override
    public void onPartColorComputeComplete(Map partColors, Map statusBarColors, int which) throws RemoteException {
        DesktopWallpaperManager desktopWallpaperManager = wallpaperManagerWeakReference.get();
        if (desktopWallpaperManager == null) {
            return;
        }
        if (desktopWallpaperManager.mWallpaperManagerCompat.isStatusBarColorSeparately()) {
            desktopWallpaperManager.mWallpaperManagerCompat.updateStatusBarColorMode(statusBarColors);
            Executors.MAIN_EXECUTOR.execute(() -> {
                FlipLauncher mLauncher = FlipApplication.getLauncher();
                if (mLauncher == null) {
                    return;
                }
                mLauncher.setStatusBsetarFlag(WallpaperUtils.hasLightBgForStatusBar());
            });

        }
    }
}
