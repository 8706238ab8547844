/*
 * Receives the wallpaper's dark state each time it is refreshed.
 */
package com.miui.fliphome.wallpaper;

public interface WallpaperColorChangedListener {
    void onWallpaperColorChanged(boolean isDark);
}
