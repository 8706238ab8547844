/*
 * Video24 wallpapers read the current system wallpaper bitmap, the same way static wallpapers do.
 */
package com.miui.fliphome.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

class WallpaperCompatVideo24 extends WallpaperCompat {
    @Override
    Bitmap getWallpaperBitmap(WallpaperManager wallpaperManager) {
        return WallpaperUtils.getCurrentWallpaper(wallpaperManager);
    }
}
