/*
 * Static image wallpapers: the bitmap comes straight from the current system wallpaper through the
 * shared utilities.
 */
package com.miui.fliphome.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import com.miui.creation.logger.FLLog;

/**
 * 静态壁纸
 */
public class WallpaperCompatStatic extends WallpaperCompat {

    private static final String TAG = "Launcher_StaticWallpaper";

    @Override
    public Bitmap getWallpaperBitmap(WallpaperManager wallpaperManager) {
        FLLog.d(TAG, "current wallpaper is static wallpaper");
        return WallpaperUtils.getCurrentWallpaper(wallpaperManager);
    }
}
