/*
 * Immutable holder for a wallpaper colour mode integer, read by the desktop wallpaper manager
 * after each refresh.
 */
package com.miui.fliphome.wallpaper;

class DesktopWallpaperInfo {
    private int mColorMode;

    DesktopWallpaperInfo(int colorMode) {
        this.mColorMode = colorMode;
    }

    int getColorMode() {
        return mColorMode;
    }

    @Override
    public String toString() {
        return "DesktopWallpaperInfo{" +
                "mColorMode=" + mColorMode + "}";
    }
}
