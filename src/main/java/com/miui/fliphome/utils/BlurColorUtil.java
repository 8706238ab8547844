/*
 * Wraps hidden blur methods of View, each called by name through ReflectUtils with a matching
 * parameter type list, and supplies color math for tinting blurred backgrounds. The color helpers
 * take packed ARGB ints, read channels as floats in [0,1] through android.graphics.Color, and pack
 * results back with Color.argb. Blend helpers combine a base color with an overlay channel by
 * channel. labColor converts sRGB to CIE XYZ and then to CIELAB with a D65 reference white,
 * changes only lightness, and converts back. Every method is static and no mutable state is
 * shared.
 */
package com.miui.fliphome.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;

public class BlurColorUtil {

    private static final String TAG = "BlurColorUtil";

    public static final int VIEW_GROUP_MODE_ZERO = 0;
    public static final int VIEW_GROUP_MODE_ONE = 1;
    public static final String WIDGET_MODE_FROM_WALLPAPER = "neutral-variant50";

    public static void setBackgroundBlurMode(View view, int mode) {
        ReflectUtils.invoke(
                View.class,
                view,
                "setMiBackgroundBlurMode",
                void.class,
                new Class[]{int.class},
                new Object[]{mode}
        );
    }

    public static void setBackgroundBlurRadius(View view, int radius) {
        ReflectUtils.invoke(
                View.class,
                view,
                "setMiBackgroundBlurRadius",
                void.class,
                new Class[]{int.class},
                new Object[]{radius}
        );
    }

    public static void clearBackgroundBlurColor(View view) {
        ReflectUtils.invoke(View.class, view, "clearMiBackgroundBlendColor", void.class, new Class[]{});
    }

    public static void setViewBlurMode(View view, int mode) {
        ReflectUtils.invoke(
                View.class,
                view,
                "setMiViewBlurMode",
                void.class,
                new Class[]{int.class},
                new Object[]{mode}
        );
    }

    public static void setBackgroundBlendColors(View view, ArrayList<Point> colorModes) {
        setMiBackgroundBlendColors(view, colorModes);
    }

    /**
     * Clearing reuses the same reflective setter and passes a null list.
     */
    public static void clearBackgroundBlendColors(View view) {
        setMiBackgroundBlendColors(view, null);
    }

    private static void setMiBackgroundBlendColors(View view,ArrayList<Point> colorModes) {
        ReflectUtils.invoke(
                View.class,
                view,
                "setMiBackgroundBlendColors",
                void.class,
                new Class[]{ArrayList.class},
                new Object[]{colorModes}
        );
    }

    /**
     * 设置组件下面的元素可以穿透窗口模糊
     */
    public static void setPassWindowBlurEnable(View view, boolean value) {
        ReflectUtils.invoke(
                View.class,
                view,
                "setPassWindowBlurEnabled",
                void.class,
                new Class[]{boolean.class},
                new Object[]{value}
        );
    }

    public static void disableMiBackgroundContainBelow(View view, boolean isDisabled) {
        ReflectUtils.invoke(
                View.class,
                view,
                "disableMiBackgroundContainBelow",
                void.class,
                new Class[]{boolean.class},
                new Object[]{isDisabled}
        );
    }



    /**
     * Both checks must pass: the high-level material setting must be on and the device config must
     * report background blur, otherwise the result is false.
     */
    public static boolean isSupportBlur(Context mContext) {
        boolean isHeightLevelMaterialOpen = MiuiSettingsUtils.isHeightLevelMaterialOpen(mContext);
        boolean isSupportBlur = DeviceConfig.INSTANCE.isSupportBlurBackGround();
        return isHeightLevelMaterialOpen && isSupportBlur;
    }

    /**
     * Uses the Rec. 601 luma weights, and a color counts as dark when 1 - luma/255 is at least
     * 0.5. Gray 127 gives about 0.502 and is dark, while gray 128 gives about 0.498 and is light.
     * Only the exact value 0 returns false early. Other fully transparent colors are judged by
     * their RGB.
     */
    public static boolean isColorDark(int color){
        if (color == Color.TRANSPARENT){
            return false;
        }
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return 1 - (0.299 * red + 0.587 * green + 0.114 * blue) / 255 >=0.5;
    }

    /**
     * Replaces the alpha byte and keeps the RGB of baseColor. Alpha is scaled to 0..255 by
     * truncation and then clamped, so 0.5 becomes 127 (0x7F) and 1.2 becomes 255.
     */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        int alphaInt = (int) (alpha * 255);
        alphaInt = Math.max(0, alphaInt);
        alphaInt = Math.min(255, alphaInt);
        int ret = 0x00ffffff & baseColor;
        ret += alphaInt << 24;
        return ret;
    }

    /**
     * Scales the existing alpha instead of replacing it. A base alpha of 0xCC (0.8) with progress
     * 0.5 gives 0.4, which getColorWithAlpha turns into 102 (0x66). Out-of-range products are
     * clamped there.
     */
    public static int getColorWithAlphaProgress(float progress, int baseColor) {
        Color color = Color.valueOf(baseColor);
        float baseAlpha = color.alpha();
        float alpha = (float) (baseAlpha * progress);
        return getColorWithAlpha(alpha, baseColor);
    }

    /**
     * Color burn for one channel is 1 - (1 - b)/s, floored at 0, so b=0.5 and s=0.8 give 0.375. A
     * zero overlay channel returns 0 without dividing.
     */
    private static float blendColorBurn(float b, float s) {
        if (s != 0) {
            return Math.max((1.0f - (1.0f - b) / s), 0.0f);
        }
        return s;
    }

    /**
     * The result is always fully opaque, so the alpha of both inputs has no effect.
     */
    public static int blendColorBurn(int baseColor, int overlayColor) {
        Color base = Color.valueOf(baseColor);
        Color overlay = Color.valueOf(overlayColor);
        return Color.argb(1.0f,
                blendColorBurn(base.red(), overlay.red()),
                blendColorBurn(base.green(), overlay.green()),
                blendColorBurn(base.blue(), overlay.blue())
        );
    }

    /**
     * compositeColors takes the foreground first, so the overlay is drawn over the base with
     * normal alpha.
     */
    static public int blendSrcOver(int baseColor, int overlayColor) {
        return ColorUtils.compositeColors(overlayColor, baseColor);
    }

    private static float blendLinearBurn(float b, float s) {
        return Math.max(b + s - 1.0f, 0.0f);
    }

    private static float blendLinearDodge(float b, float s) {
        return Math.min(b + s, 1.0f);
    }

    /**
     * Both branches reduce to b + 2s - 1 clamped to [0,1]. With b=0.4, s=0.3 gives 0 and s=0.8
     * gives 1.
     */
    private static float blendLinearLight(float b, float s) {
        return (s < 0.5f) ? blendLinearBurn(b, 2.0f * s) : blendLinearDodge(b, 2.0f * (s - 0.5f));
    }

    public static Color blendLinearLightInner(Color base, Color overlay) {
        return Color.valueOf(blendLinearLight(base.red(), overlay.red()),
                blendLinearLight(base.green(), overlay.green()),
                blendLinearLight(base.blue(), overlay.blue()));
    }

    /**
     * Mixes each channel of base and the linear-light result by opacity: 0 keeps base, 1 gives the
     * full blend, and 0.5 gives the midpoint.
     */
    private static Color blendLinearLightInner(Color base, Color overlay, float opacity) {
        Color ret = blendLinearLightInner(base, overlay);

        final float overlayRed = ret.red();
        final float overlayGreen = ret.green();
        final float overlayBlue = ret.blue();
        float baseRed = base.red();
        float baseGreen = base.green();
        float baseBlue = base.blue();

        final float blendRed =
                (baseRed * (1.0f - opacity)) + (overlayRed * opacity);
        final float blendGreen =
                (baseGreen * (1.0f - opacity)) + (overlayGreen * opacity);
        final float blendBlue =
                (baseBlue * (1.0f - opacity)) + (overlayBlue * opacity);
        return Color.valueOf(blendRed, blendGreen, blendBlue);
    }

    /**
     * The overlay's alpha becomes the blend opacity (0x80 is about 0.5), and the result keeps the
     * base color's alpha.
     */
    public static int blendLinearLight(int baseColor, int overlayColor) {
        Color base = Color.valueOf(baseColor);
        Color overlay = Color.valueOf(overlayColor);
        float overlayOpacity = Color.alpha(overlayColor) / 255.0f;
        Color newColor = blendLinearLightInner(base, overlay, overlayOpacity);

        return Color.argb(
                Color.alpha(baseColor) / 255.0f,
                newColor.red(),
                newColor.green(),
                newColor.blue()
        );
    }

    /**
     * Linearizes sRGB with the standard piecewise gamma, scales to 0..100 and applies the
     * sRGB-to-XYZ matrix, so white maps to about (95.05, 100, 108.88).
     */
    private static float[] rgbXyZ(Color color) {
        double r = color.red();//[0/1]
        double g = color.green();
        double b = color.blue();
        r = r > 0.04045 ? Math.pow((r + 0.055) / 1.055, 2.4) : r / 12.92;
        g = g > 0.04045 ? Math.pow((g + 0.055) / 1.055, 2.4) : g / 12.92;
        b = b > 0.04045 ? Math.pow((b + 0.055) / 1.055, 2.4) : b / 12.92;
        r *= 100;
        g *= 100;
        b *= 100;
        float x = (float) (0.4124 * r + 0.3576 * g + 0.1805 * b);
        float y = (float) (0.2126 * r + 0.7152 * g + 0.0722 * b);
        float z = (float) (0.0193 * r + 0.1192 * g + 0.9505 * b);

        return new float[]{x, y, z};

    }

    /**
     * Divides by the D65 white and applies the CIELAB cube-root curve, using a linear segment
     * below 0.008856. White gives L=100 with a=b=0.
     */
    private static float[] xyzLab(float[] xyz) {
        double x = xyz[0] / 95.047;
        double y = xyz[1] / 100;
        double z = xyz[2] / 108.883;

        x = x > 0.008856 ? Math.pow(x, 1 / 3.0) : (7.787 * x + 16 / 116.0);
        y = y > 0.008856 ? Math.pow(y, 1 / 3.0) : (7.787 * y + 16 / 116.0);
        z = z > 0.008856 ? Math.pow(z, 1 / 3.0) : (7.787 * z + 16 / 116.0);

        float l = (float) (116 * y - 16);
        float a = (float) (500 * (x - y));
        float b = (float) (200 * (y - z));
        return new float[]{l, a, b};
    }

    private static float[] rgbLab(Color rgb) {
        return xyzLab(rgbXyZ(rgb));
    }

    /**
     * Inverse of xyzLab: it rebuilds the cube-root terms from L, a and b, then undoes the curve
     * with the same threshold.
     */
    private static float[] labXyz(float[] lab) {
        double l = (lab[0] + 16) / 116.0f;
        double x = ((lab[1] / 500.0f) + l);
        double z = (l - lab[2] / 200.0f);

        double y = Math.pow(l, 3.0) > 0.008856 ? Math.pow(l, 3.0) : (l - 16 / 116.0) / 7.787;
        x = Math.pow(x, 3.0) > 0.008856 ? Math.pow(x, 3.0) : (x - (16 / 116.0)) / 7.787;
        z = Math.pow(z, 3.0) > 0.008856 ? Math.pow(z, 3.0) : (z - (16 / 116.0)) / 7.787;

        float y1 = (float) (y * 100);
        float x1 = (float) (x * 95.047);
        float z1 = (float) (z * 108.883);
        return new float[]{x1, y1, z1};
    }

    private static float clamp(float x, float min, float max) {
        if (x < min) {
            return min;
        }
        return Math.min(x, max);

    }

    /**
     * Inverse of rgbXyZ: it applies the XYZ-to-linear-sRGB matrix and sRGB gamma encoding. Lab
     * values outside the sRGB gamut produce channels outside [0,1], which are clamped.
     */
    private static Color xyzRgb(float[] xyz) {
        double x = xyz[0] / 100.0f;
        double y = xyz[1] / 100.0f;
        double z = xyz[2] / 100.0f;
        double r = x * 3.2406 + y * (-1.5372) + z * (-0.4986);
        double g = x * (-0.9689) + y * 1.8758 + z * 0.0415;
        double b = x * 0.0557 + y * (-0.2040) + z * 1.0570;
        r = r > 0.0031308 ? 1.055 * Math.pow(r, 1 / 2.4) - 0.055 : 12.92 * r;
        g = g > 0.0031308 ? 1.055 * Math.pow(g, 1 / 2.4) - 0.055 : 12.92 * g;
        b = b > 0.0031308 ? 1.055 * Math.pow(b, 1 / 2.4) - 0.055 : 12.92 * b;
        r = clamp((float) r, 0, 1);
        g = clamp((float) g, 0, 1);
        b = clamp((float) b, 0, 1);
        return Color.valueOf((float) r, (float) g, (float) b);
    }

    private static Color labRgb(float[] laB) {
        return xyzRgb(labXyz(laB));
    }

    /**
     * Only the overlay's red and green are read, and they set the lightness range: L' = 100*red +
     * (green - red)*L maps L 0..100 onto 100*red..100*green. With red 0.2 and green 0.8, L=0
     * becomes 20 and L=100 becomes 80. The a and b values stay the same and the base alpha is
     * restored.
     */
    public static int labColor(int baseColor, int overlayColor) {
        Color base = Color.valueOf(baseColor);
        float alpha = base.alpha();
        float[] baseLab = rgbLab(base);
        Color overlay = Color.valueOf(overlayColor);
        float a1 = overlay.red();
        float b1 = overlay.green();
        baseLab[0] = a1 * 100 + (b1 - a1) * baseLab[0];
        Color blendColor = labRgb(baseLab);
        return Color.argb(alpha,
                blendColor.red(),
                blendColor.green(),
                blendColor.blue());
    }


}
