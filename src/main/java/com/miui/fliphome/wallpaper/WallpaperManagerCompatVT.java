/*
 * Answers wallpaper queries from two sources: the platform WallpaperManager, fetched in the
 * constructor, and a MiuiWallpaperManager that is set only when the init callback passed by
 * initMiuiWallpaperManager runs. Until that callback has run, every method that needs the Miui
 * manager falls back to the platform manager or returns null or false. Colors from either source
 * are turned into WallpaperColorsCompat. getDesktopWallpaperInfo derives a color mode from the
 * current wallpaper bitmap or, failing that, from those colors. The status bar color mode is read
 * from a map under KEY_STATUS_BAR and stored in WallpaperUtils static state, and onDestroy
 * unregisters the change listener and calls the static teardown.
 */
package com.miui.fliphome.wallpaper;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.miui.creation.logger.FLLog;
import com.miui.miwallpaper.IMiuiWallpaperManagerCallback;
import com.miui.miwallpaper.MiuiWallpaperManager;
import com.miui.miwallpaper.material.MiuiColorScheme;

import java.util.Map;

class WallpaperManagerCompatVT extends WallpaperManagerCompat {
    private static final String KEY_STATUS_BAR = "status_bar_rect_small_screen";
    private WallpaperManager mWallpaperMamager;
    /**
     * Null until the init callback in initMiuiWallpaperManager assigns it; each method outside
     * that callback checks it for null before use.
     */
    private MiuiWallpaperManager mMiuiWallpaperManager;
    /**
     * Set only when initMiuiWallpaperManager receives a non-null callback, and kept so onDestroy
     * can unregister that same listener.
     */
    private IMiuiWallpaperManagerCallback mMiuiWallpaperCallback;
    private Context mContext;

    WallpaperManagerCompatVT(Context context) {
        mContext = context;
        mWallpaperMamager = WallpaperManager.getInstance(context);
    }

    @Override
    public WallpaperColorsCompat getWallpaperColors(int which) {
        // The Miui path honours which, but the platform fallback ignores it and always reads the
        // system wallpaper's colors.
        if (mMiuiWallpaperManager != null) {
            return convertColorsObject(mMiuiWallpaperManager.getMiuiWallpaperColors(which));
        }
        return convertColorsObject(mWallpaperMamager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM));
    }

    /**
     * Returns null for null colors; a missing primary, secondary or tertiary Color becomes 0 in
     * the result, and the color hints are handed to WallpaperColorsCompat as they are.
     */
    private WallpaperColorsCompat convertColorsObject(WallpaperColors colors) {
        if (colors == null) {
            return null;
        }
        Color primaryColor = colors.getPrimaryColor();
        Color secondaryColor = colors.getSecondaryColor();
        Color thirdColor = colors.getTertiaryColor();
        int primaryColorARGB = primaryColor != null ? primaryColor.toArgb() : 0;
        int secondaryColorARGB = secondaryColor != null ? secondaryColor.toArgb() : 0;
        int thirdColorARGB = thirdColor != null ? thirdColor.toArgb() : 0;
        int hixts = colors.getColorHints();
        return new WallpaperColorsCompat(primaryColorARGB, secondaryColorARGB, thirdColorARGB, hixts);
    }

    @Override
    public void initMiuiWallpaperManager(IMiuiWallpaperManagerCallback callback, IMiuiWallpaperInitCallback initCallback) {
        // The static teardown runs before every init, the same call onDestroy makes, so a repeated
        // initialization always goes through it first.
        MiuiWallpaperManager.staticDestroy();
        MiuiWallpaperManager.init(mContext, miuiWallpaperManager -> {
            FLLog.d(TAG, "miuiWallpaperManager:" + miuiWallpaperManager);
            mMiuiWallpaperManager = miuiWallpaperManager;
            if (callback != null) {
                mMiuiWallpaperCallback = callback;
                mMiuiWallpaperManager.registerWallpaperChangeListener(callback, 4);
            }
            // initCallback fires only after the field and listener are set, so code it triggers
            // can already take the Miui path.
            if (initCallback != null) {
                initCallback.miuiWallpaperInited();
            }
            // Seeds the status bar mode once at init; the version check can only pass here because
            // the field has just been set.
            if (isStatusBarColorSeparately()) {
                updateStatusBarColorMode(mMiuiWallpaperManager.getMiuiLockPartWallpaperIsDeep(4, true, null));
            }
        });
    }

    @Override
    public Bitmap getWallpaperPalette(int singleWhich) {
        // Gives null before initialization, which getMiuiWallpaperPalette passes on as a null
        // palette.
        if (mMiuiWallpaperManager != null) {
            FLLog.i(TAG, "mMiuiWallpaperManager: is not null");
            return mMiuiWallpaperManager.getFitScreenWallpaperPreview(mContext, singleWhich);
        }
        return null;
    }

    @Override
    public Map<String, Integer> getMiuiWallpaperPalette(Rect rect) {
        Bitmap bitmap = getWallpaperPalette(4);
        if (bitmap == null) {
            return null;
        }
        // The rect is clamped in place, so the caller's Rect object is changed as well as the one
        // given to MiuiColorScheme.
        correctRectOfBitmap(bitmap, rect);
        return MiuiColorScheme.getMiuiWallpaperPalette(bitmap, rect, false);
    }

    @Override
    public boolean isStatusBarColorSeparately() {
        // False before init; otherwise true only when the SDK version code is strictly above
        // 300334.
        return mMiuiWallpaperManager != null && mMiuiWallpaperManager.getMiuiWallpaperSdkVersionCode() > 300334;
    }

    @Override
    public void updateStatusBarColorMode(Map<?, ?> colorMap) {
        // A null map, a missing key or a non-Integer value leaves the stored status bar mode
        // unchanged.
        if (colorMap == null) {
            return;
        }
        Object object = colorMap.get(KEY_STATUS_BAR);
        if (!(object instanceof Integer)) {
            return;
        }
        int statusColorAreaMode = (int) object;
        FLLog.fd(TAG, "updateStatusBarColorMode： " + statusColorAreaMode);
        WallpaperUtils.setCurrentStatusBarAreaColorMode(statusColorAreaMode);
    }

    @Override
    public void onDestroy() {
        // Unregisters only when a listener was actually registered during init.
        if (mMiuiWallpaperManager != null && mMiuiWallpaperCallback != null) {
            mMiuiWallpaperManager.unRegisterWallpaperChangeListener(mMiuiWallpaperCallback);
        }
        MiuiWallpaperManager.staticDestroy();
    }

    @Override
    public DesktopWallpaperInfo getDesktopWallpaperInfo() {
        // The bitmap comes from the Miui preview when usable, otherwise from the platform manager;
        // it may be null, which getWallpaperColorMode handles.
        Bitmap wallpaper = getCurrentWallpaper(WallpaperCompat.getWallpaper(mWallpaperMamager.getWallpaperInfo()));
        boolean isStatic = WallpaperUtils.isStaticWallpaper(mWallpaperMamager);
        FLLog.d(TAG, "wallpaper:" + (wallpaper != null) + ",static:" + isStatic);
        int colorMode = getWallpaperColorMode(isStatic, wallpaper);
        DesktopWallpaperInfo info = new DesktopWallpaperInfo(colorMode);
        FLLog.d(TAG, "wallpaperInfo:" + info.toString());
        return info;
    }

    private void correctRectOfBitmap(Bitmap bitmap, Rect rect) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each axis is reset to the full bitmap span only when an edge lies past that dimension;
        // an edge equal to it passes. For example, with a 1080x2400 bitmap, a rect of left 0,
        // right 1200, top 100, bottom 500 becomes left 0, right 1080, with top and bottom kept.
        if (rect.left > width || rect.right > width) {
            FLLog.e(TAG, "illegal rect :" + rect + "  bitmap width: " + width + " height" + height);
            rect.left = 0;
            rect.right = width;
        }
        if (rect.top > height || rect.bottom > height) {
            FLLog.e(TAG, "illegal rect :" + rect + "  bitmap width: " + width + " height" + height);
            rect.top = 0;
            rect.bottom = height;
        }
    }

    private Bitmap getCurrentWallpaper(WallpaperCompat wallpaperCompat) {
        if (mMiuiWallpaperManager != null) {
            // A Miui preview is returned only when it is non-null and not recycled; otherwise
            // control falls through to the platform bitmap.
            Bitmap bitmap = mMiuiWallpaperManager.getMiuiWallpaperPreview(4);
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    return bitmap;
                }
                FLLog.e(TAG, "getCurrentWallpaperBitmap from MiuiWallpaperSDK is recycled");
            } else {
                FLLog.d(TAG, "getCurrentWallpaperBitmap from MiuiWallpaperSDK is null");
            }
        }
        Bitmap bitmap = wallpaperCompat.getWallpaperBitmap(mWallpaperMamager);
        // Asks the platform manager to drop its cached copy of the loaded wallpaper once the
        // bitmap has been fetched.
        mWallpaperMamager.forgetLoadedWallpaper();
        // A recycled platform bitmap is only logged and is still returned, unlike the Miui
        // preview, which is skipped.
        if (bitmap != null && bitmap.isRecycled()) {
            FLLog.e(TAG, "getWallpaperBitmap is recycled");
        }
        return bitmap;
    }

    private int getWallpaperColorMode(boolean isStaticWallpaper, Bitmap wallpaper) {
        FLLog.d(TAG, "getWallpaperColorMode: " + isStaticWallpaper);
        // The order is: analyse the bitmap with a sample ratio from WallpaperUtils (1 if either
        // side is under 400 px, otherwise 5); with no bitmap, a static wallpaper uses the mode of
        // the which-4 colors; a live wallpaper with no bitmap, or null colors, keeps 0.
        int colorMode = 0;
        if (wallpaper != null) {
            colorMode = Graphics.getBitmapColorMode(wallpaper, WallpaperUtils.getSampleRatio(wallpaper));
        } else if (isStaticWallpaper) {
            WallpaperColorsCompat colors = getWallpaperColors(4);
            if (colors != null) {
                colorMode = colors.getColorMode();
            }
        }
        return colorMode;
    }
}
