/*
 * Gets a still bitmap for a live wallpaper. For three known services it loads a preview image, but
 * only if its file exists; for the gallery service it loads from a content URI with no existence
 * check. When no branch gives a bitmap, or the info is null, it falls back to the wallpaper's own
 * thumbnail. Decoding is capped at a third of the device size, and decode errors give null instead
 * of an exception.
 */
package com.miui.fliphome.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.utils.DeviceConfig;

import java.io.File;

/**
 * 动态壁纸
 */
public class WallpaperCompatLive extends WallpaperCompat {

    private WallpaperInfo mInfo;

    private static final String TAG = "Launcher_LiveWallpaper";

    /**
     * Mi动态壁纸：mi wallpaper
     */
    private static final String MI_WALLPAPER_CLASSNAME = "com.miui.miwallpaper.MiWallpaper";
    private static final String MI_WALLPAPER_PREVIEW_PATH = "/data/system/theme/miwallpaper_preview";

    /**
     * Mi超级动态壁纸：mi super wallpaper
     */
    private static final String MI_WALLPAPER_SUPER_WALLPAPER_CLASSNAME = "com.miui.miwallpaper.superwallpaper.MamlSuperWallpaper";
    private static final String MI_WALLPAPER_SUPER_WALLPAPER_PREVIEW_PATH = "/data/system/theme_magic/super_wallpaper_preview";

    /**
     * 本地视频动态壁纸：video wallpaper
     */
    private static final String VIDEO_WALLPAPER_SERVICE_CLASSNAME = "com.android.thememanager.service.VideoWallpaperService";
    private static final String DESKTOP_VIDEO_PREVIEW_PATH = "/data/system/theme_magic/video/video_wallpaper_desktop_thumbnail.jpg";

    /**
     * 图库动态壁纸：gallery wallpaper
     */
    private static final String GALLERY_WALLPAPER_SERVICE_CLASSNAME = "com.mfashiongallery.emag.wallpaper.DesktopWallpaperService";
    private static final Uri GALLERY_WALLPAPER_PREVIEW_URI = Uri.parse("content://com.mfashiongallery.emag.file/dkmgs/wallpaper");

    /**
     * A matching service whose preview is missing or fails to decode falls through to the
     * thumbnail, the same as an unknown service.
     */
    @Override
    public Bitmap getWallpaperBitmap(WallpaperManager wallpaperManager) {
        if (this.mInfo != null) {
            String serviceName = this.mInfo.getServiceName();
            Bitmap bitmap = null;
            String log = "";
            if (MI_WALLPAPER_CLASSNAME.equals(serviceName)
                    && isImageFileExist(MI_WALLPAPER_PREVIEW_PATH)) {
                bitmap = loadBitmap(Uri.fromFile(new File(MI_WALLPAPER_PREVIEW_PATH)));
                log = "mi wallpaper";

            } else if (MI_WALLPAPER_SUPER_WALLPAPER_CLASSNAME.equals(serviceName)
                    && isImageFileExist(MI_WALLPAPER_SUPER_WALLPAPER_PREVIEW_PATH)) {
                bitmap = loadBitmap(Uri.fromFile(new File(MI_WALLPAPER_SUPER_WALLPAPER_PREVIEW_PATH)));
                log = "mi super wallpaper";

            } else if (VIDEO_WALLPAPER_SERVICE_CLASSNAME.equals(serviceName)
                    && isImageFileExist(DESKTOP_VIDEO_PREVIEW_PATH)) {
                bitmap = loadBitmap(Uri.fromFile(new File(DESKTOP_VIDEO_PREVIEW_PATH)));
                log = "video wallpaper";

            } else if (GALLERY_WALLPAPER_SERVICE_CLASSNAME.equals(serviceName)) {
                bitmap = loadBitmap(GALLERY_WALLPAPER_PREVIEW_URI);
                log = "gallery wallpaper";
            }
            if (bitmap != null) {
                Log.d(TAG, "current wallpaper is:" + log + ", serviceName=" + serviceName);
                return bitmap;
            }
        }
        Log.d(TAG, "current wallpaper is default live wallpaper");
        return getDefaultLiveWallpaper(mInfo);
    }

    WallpaperCompatLive(WallpaperInfo wallpaperInfo) {
        this.mInfo = wallpaperInfo;
    }

    /**
     * Returns a bitmap only when the thumbnail is a BitmapDrawable; other drawable types or null
     * info give null.
     */
    private Bitmap getDefaultLiveWallpaper(WallpaperInfo wallPaperInfo) {
        if (wallPaperInfo != null) {
            Drawable drawable = wallPaperInfo.loadThumbnail(FlipApplication.getInstance().getPackageManager());
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        return null;
    }

    private boolean isImageFileExist(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Requests a sampled decode at a third of the device dimensions; a 1080x2400 device asks for
     * 360x800. Any exception is logged and gives null, so callers can fall back.
     */
    private static Bitmap loadBitmap(Uri uri) {
        try {
            int width = DeviceConfig.INSTANCE.getDeviceWidth();
            int height = DeviceConfig.INSTANCE.getDeviceHeight();
            width = width / 3;
            height = height / 3;
            return WallpaperUtils.decodeSampledBitmapFromUri(uri, width, height);
        } catch (Exception e) {
            Log.e(TAG, "loadBitmap, decode image error", e);
            return null;
        }
    }

}
