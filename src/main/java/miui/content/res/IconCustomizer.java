/*
 * Declares icon helpers that take drawables, bitmaps, package and activity names, but every method
 * throws IllegalArgumentException without reading its arguments, so no call here returns an icon,
 * bitmap or string.
 */
package miui.content.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class IconCustomizer {
    public static Bitmap getRawIcon(String filename) {
        throw new IllegalArgumentException();
    }

    public static BitmapDrawable generateIconStyleDrawable(Drawable icon, boolean isDefaultIcon) {
        throw new IllegalArgumentException();
    }

    /**
     * The six-argument form likewise throws before using any of the mask, background, foreground
     * or pattern bitmaps.
     */
    public static BitmapDrawable generateIconStyleDrawable(Drawable icon, Bitmap iconMask, Bitmap iconBg, Bitmap iconFg,
            Bitmap iconPattern, boolean inWhiteList) {
        throw new IllegalArgumentException();
    }

    public static BitmapDrawable getCustomizedIcon(Context context, String packageName, String activityName, Drawable original) {
        throw new IllegalArgumentException();
    }

    public static String getConfigIconMaskValue() {
        throw new IllegalArgumentException();
    }
}
