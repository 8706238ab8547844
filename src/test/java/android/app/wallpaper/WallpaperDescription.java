// Test-host fix: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its
// method signatures, and Android 15 (android-all 35) lacks it, so WallpaperManager can't load
// without it. Nothing creates or uses one.
package android.app.wallpaper;

public final class WallpaperDescription {
}
