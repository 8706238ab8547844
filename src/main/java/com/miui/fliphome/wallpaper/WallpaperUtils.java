/*
 * Static wallpaper helpers: process-wide color mode state that setters write and two boolean
 * checks read, a sample-ratio choice for color analysis, and a two-pass sampled bitmap decode from
 * a content Uri. WallpaperManagerCompatVT uses the static-wallpaper check and the sample ratio,
 * and sets the status bar mode.
 */
package com.miui.fliphome.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;

import java.io.InputStream;

public class WallpaperUtils {
    public static final String TAG = "WallpaperUtils";
    public static final String THEME_PATH = "/data/system/theme/";

    private static final int CHECK_COLOR_MODE_MIN_WIDTH = 400;
    private static final int CHECK_COLOR_MODE_MIN_HEIGHT = 400;
    /**
     * Used only when both sides are at least 400 px; smaller bitmaps are analysed at ratio 1.
     */
    private static final int DEFAULT_BITMAP_SAMPLE_RATIO = 5;
    public static final int DEFAULT_WALLPAPER_COLOR_MODE = 0;
    public static final int DEFAULT_STATUSBAR_WALLPAPER_COLOR_MODE = 0;
    /**
     * Process-wide static state, shared by every caller; readers see whatever was last set,
     * starting from 0.
     */
    private static int sCurrentWallpaperColorMode = DEFAULT_WALLPAPER_COLOR_MODE;
    private static int sCurrentStatusBarAreaColorMode = DEFAULT_STATUSBAR_WALLPAPER_COLOR_MODE;

    /**
     * A live wallpaper reports non-null WallpaperInfo, so null is taken to mean a static image.
     */
    public static boolean isStaticWallpaper(WallpaperManager wallpaperManager) {
        return wallpaperManager.getWallpaperInfo() == null;
    }

    public static void setCurrentWallpaperColorMode(int currentWallpaperColorMode) {
        sCurrentWallpaperColorMode = currentWallpaperColorMode;
    }

    public static void setCurrentStatusBarAreaColorMode(int colorMode) {
        sCurrentStatusBarAreaColorMode = colorMode;
    }

    /**
     * True when the stored mode is 0, which is also its starting value, so it stays true until
     * another mode is set.
     */
    public static boolean hasLightBgForStatusBar() {
        return sCurrentStatusBarAreaColorMode == 0;
    }

    /**
     * Like the status bar check, this tests for mode 0, so it is true until a different mode is
     * stored.
     */
    public static boolean hasAppliedDarkWallpaper() {
        return sCurrentWallpaperColorMode == 0;
    }

    /**
     * For example, 1080x2400 gives 5, while 300x800 gives 1 because its width is under 400.
     */
    public static int getSampleRatio(Bitmap bitmap) {
        if (bitmap.getWidth() < CHECK_COLOR_MODE_MIN_WIDTH || bitmap.getHeight() < CHECK_COLOR_MODE_MIN_HEIGHT) {
            return 1;
        }
        return DEFAULT_BITMAP_SAMPLE_RATIO;
    }

    /**
     * The Uri is opened twice: the first pass, with inJustDecodeBounds set, only fills outWidth
     * and outHeight, so a fresh stream is needed for the real decode at the computed sample size.
     * A null stream on either open gives null, and failures to open or read are thrown to the
     * caller.
     */
    public static Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight) throws Exception {
        InputStream wallpInputStream = FlipApplication.getInstance().getContentResolver().openInputStream(uri);
        if (wallpInputStream == null) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(wallpInputStream, null, options);
        wallpInputStream.close();
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        wallpInputStream = FlipApplication.getInstance().getContentResolver().openInputStream(uri);
        if (wallpInputStream == null) {
            return null;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(wallpInputStream, null, options);
        wallpInputStream.close();
        return bitmap;
    }

    /**
     * Doubles the factor while both half-dimensions divided by it stay at or above the request,
     * which gives a power of two that keeps both sides at least as large as requested. For
     * example, 4000x3000 into 1000x1000: the halves are 2000x1500, factor 1 passes, factor 2 gives
     * 750 < 1000, so the result is 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns the bitmap only for a BitmapDrawable; other drawable types give null, and any
     * exception is logged and also gives null.
     */
    public static Bitmap getCurrentWallpaper(WallpaperManager wallpaperManager) {
        try {
            Drawable drawable = wallpaperManager.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        } catch (Exception ignored) {
            FLLog.e(TAG, "getCurrentWallpaper error, e=" + ignored);
        }
        return null;
    }
}
