/*
 * Bitmap helpers used to sort a wallpaper image into dark, medium or light by counting dark pixels
 * on a downscaled copy. Scaling draws the source onto a new bitmap with filtering, or returns the
 * source unchanged when it is already the target size.
 */
package com.miui.fliphome.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Graphics {
    // light mode
    public static final int MODE_LIGHT = 0;
    // dark mode
    public static final int MODE_DARK = 1;
    // auto
    public static final int MODE_DAYNIGHT = 2;

    public static final int BITMAP_COLOR_MODE_DARK = 0;
    public static final int BITMAP_COLOR_MODE_MEDIUM = 1;
    public static final int BITMAP_COLOR_MODE_LIGHT = 2;

    /**
     * Downscales by sample, counts pixels with weighted brightness below 180, and returns medium
     * past one fifth of the pixels and dark past two fifths. Example: a 1080x2400 bitmap with
     * sample 10 becomes 108x240, so the threshold is 25920/5 = 5184; more than 10368 dark pixels
     * gives dark and stops the scan early.
     */
    public static int getBitmapColorMode(Bitmap bmp, int sample) {
        int result = BITMAP_COLOR_MODE_LIGHT;
        int height = bmp.getHeight() / sample;
        int width = bmp.getWidth() / sample;
        int divisor = 5;
        int threshold = height * width / divisor;
        Bitmap scaled = scaleBitmap(bmp, width, height);
        int darkCount = 0;
        scan:
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = scaled.getPixel(x, y);
                // Weights each channel value, taken by mask and shift, with the luma factors 0.3,
                // 0.59 and 0.11.
                int pixelValue = (int) ((((pixel & 16711680) >> 16) * 0.3) + (((pixel & 65280) >> 8) * 0.59) + ((pixel & 255) * 0.11));
                darkCount = pixelValue < 180 ? darkCount + 1 : darkCount;
                if (darkCount > threshold) {
                    result = BITMAP_COLOR_MODE_MEDIUM;
                }
                if (darkCount > threshold * 2) {
                    result = BITMAP_COLOR_MODE_DARK;

                    break scan;
                }
            }
        }
        // Only a copy made by scaling is recycled; the caller's bitmap is left intact when no
        // scaling happened.
        if (scaled != bmp) {
            scaled.recycle();
        }
        return result;
    }

    /**
     * A missing config falls back to ARGB_8888 for the new target bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() != width
                || bitmap.getHeight() != height) {
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            if (bitmap.getConfig() != null) {
                config = bitmap.getConfig();
            }
            Bitmap bitmap2 = Bitmap.createBitmap(width, height, config);
            bitmap = scaleBitmap(bitmap, bitmap2);
        }
        return bitmap;
    }

    static Bitmap scaleBitmap(Bitmap bitmap, Bitmap bitmap2) {
        if (bitmap == null || bitmap2 == null) {
            return null;
        }
        if (bitmap.getWidth() != bitmap2.getWidth()
                || bitmap.getHeight() != bitmap2.getHeight()) {
            Canvas canvas = new Canvas(bitmap2);
            // Clears the target to fully transparent before drawing the source over it.
            canvas.drawARGB(0, 0, 0, 0);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setDither(true);
            canvas.drawBitmap(bitmap, new Rect(0, 0,
                    bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0,
                    bitmap2.getWidth(), bitmap2.getHeight()), paint);
            return bitmap2;
        }
        return bitmap;
    }
}
