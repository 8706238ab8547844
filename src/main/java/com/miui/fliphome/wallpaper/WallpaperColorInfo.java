/*
 * Process-wide singleton holding whether the current wallpaper counts as dark, created lazily
 * under a lock.
 */
package com.miui.fliphome.wallpaper;

public class WallpaperColorInfo {
    private static WallpaperColorInfo sInstance;
    private static final Object sInstanceLock = new Object();
    private boolean mIsDark;

    public static WallpaperColorInfo getInstance() {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new WallpaperColorInfo();
            }
            return sInstance;
        }
    }

    public boolean isDark() {
        return mIsDark;
    }

    /**
     * Dark means colours are present and the lowest bit of their hints is clear; null colours
     * count as not dark.
     */
    public void update(WallpaperColorsCompat wallpaperColors) {
        mIsDark = wallpaperColors != null && (wallpaperColors.getColorHints() & 1) != 1;
    }
}
