/*
 * Base for the wallpaper service adapters, reached through a lazily created, lock-guarded
 * singleton. The singleton is always the VT subclass, built on the application context so no
 * shorter-lived context is kept. Status bar colour handling defaults to off, and its update does
 * nothing, so subclasses must override both to use separate status bar colours.
 */
package com.miui.fliphome.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.miui.miwallpaper.IMiuiWallpaperManagerCallback;

import java.util.Map;

public abstract class WallpaperManagerCompat {
	protected static String TAG = "Wallpaper";
	private static WallpaperManagerCompat sInstance;
	private static final Object sInstanceLock = new Object();
	public static final int FLAG_SYSTEM = 1;

	/**
	 * which param for the small home screen wallpaper
	 */
	public static final int MI_WALLPAPER_WHICH_SMALL_HOME = 2 << 1;
	public static final String WIDGET_BLUR_MODE = "neutral-variant50";

	public static WallpaperManagerCompat getInstance(Context context) {
		synchronized(sInstanceLock) {
			if (sInstance == null) {
				sInstance = new WallpaperManagerCompatVT(context.getApplicationContext());
			}

			return sInstance;
		}
	}

	public boolean isStatusBarColorSeparately() {
		return false;
	}

	public abstract Bitmap getWallpaperPalette(int wallpapaer_type);

	public abstract WallpaperColorsCompat getWallpaperColors(int flag);

	public abstract void onDestroy();

	public abstract DesktopWallpaperInfo getDesktopWallpaperInfo();

	public abstract void initMiuiWallpaperManager(IMiuiWallpaperManagerCallback callback, IMiuiWallpaperInitCallback initCallback);

	public abstract Map<String, Integer> getMiuiWallpaperPalette(Rect rect);

	public void updateStatusBarColorMode(Map<?, ?> colors) {
	}
}
