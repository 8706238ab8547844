package com.miui.fliphome.wallpaper;

/**
 * The colour hints (WallpaperColors.HINT_*) of a wallpaper; the colours themselves are not kept,
 * nothing reads them.
 */
public class WallpaperColorsCompat {
    /** WallpaperColors.HINT_SUPPORTS_DARK_TEXT: the wallpaper is light. */
    public static final int HINT_SUPPORTS_DARK_TEXT = 1;
    /** WallpaperColors.HINT_SUPPORTS_DARK_THEME: the wallpaper is dark. */
    public static final int HINT_SUPPORTS_DARK_THEME = 2;

    private final int mColorHints;

    public WallpaperColorsCompat(int primaryColor, int secondaryColor, int tertiaryColor,
            int colorHints) {
        mColorHints = colorHints;
    }

    public int getColorHints() {
        return mColorHints;
    }

    /** Graphics.BITMAP_COLOR_MODE_LIGHT, _DARK, or _MEDIUM when the hints say neither. */
    public int getColorMode() {
        if ((mColorHints & HINT_SUPPORTS_DARK_TEXT) != 0) {
            return Graphics.BITMAP_COLOR_MODE_LIGHT;
        }
        if ((mColorHints & HINT_SUPPORTS_DARK_THEME) != 0) {
            return Graphics.BITMAP_COLOR_MODE_DARK;
        }
        return Graphics.BITMAP_COLOR_MODE_MEDIUM;
    }
}
