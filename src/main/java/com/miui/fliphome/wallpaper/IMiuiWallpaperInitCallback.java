/*
 * Callback used to signal that the MIUI wallpaper manager has finished initialising.
 */
package com.miui.fliphome.wallpaper;

interface IMiuiWallpaperInitCallback {
    void miuiWallpaperInited();
}
