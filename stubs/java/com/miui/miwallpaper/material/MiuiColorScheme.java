/*
 * Stand-in for the platform wallpaper SDK's MiuiColorScheme: tonal palettes taken from a region of
 * the wallpaper. The stand-in gives the neutral-variant family ("neutral-variant0" to
 * "neutral-variant100"): the region's average hue at low chroma, per tone, through the framework's
 * CAM16 colour model.
 */
package com.miui.miwallpaper.material;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.android.internal.graphics.cam.Cam;

import java.util.HashMap;
import java.util.Map;

public class MiuiColorScheme {
    private static final float NEUTRAL_VARIANT_CHROMA = 8f;
    private static final int[] TONES = {0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 95, 99, 100};

    /**
     * @param rect  the region to sample, inside the bitmap
     * @param cache an SDK option with no effect here
     */
    public static Map<String, Integer> getMiuiWallpaperPalette(Bitmap bitmap, Rect rect, boolean cache) {
        Map<String, Integer> palette = new HashMap<>();
        if (bitmap == null || rect == null || rect.isEmpty()) {
            return palette;
        }
        Bitmap region = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        // Scaling to one pixel averages the region.
        int average = Bitmap.createScaledBitmap(region, 1, 1, true).getPixel(0, 0);
        float hue = Cam.fromInt(average).getHue();
        for (int tone : TONES) {
            palette.put("neutral-variant" + tone, Cam.getInt(hue, NEUTRAL_VARIANT_CHROMA, tone));
        }
        return palette;
    }
}
