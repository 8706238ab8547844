/*
 * Picks the right way to get a bitmap for the current wallpaper, based on its wallpaper service
 * info.
 */
package com.miui.fliphome.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

abstract class WallpaperCompat {

    /**
     * Null info means a static image wallpaper. An exact match on the Video24 service name gets
     * its own handler, and any other service is treated as a live wallpaper.
     */
    static WallpaperCompat getWallpaper(WallpaperInfo wallPaperInfo) {
        if (wallPaperInfo == null) { // static
            return new WallpaperCompatStatic();
        } else if (TextUtils.equals(wallPaperInfo.getServiceName(), "com.android.systemui.wallpaper.Video24WallpaperService")) {
            return new WallpaperCompatVideo24();
        }
        return new WallpaperCompatLive(wallPaperInfo);
    }

    abstract Bitmap getWallpaperBitmap(WallpaperManager wallpaperManager);
}
