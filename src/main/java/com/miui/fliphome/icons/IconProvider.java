package com.miui.fliphome.icons;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;

import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.shortcut.ShortcutInfo;
import com.miui.fliphome.utils.IconDisableUtils;
import com.miui.fliphome.utils.MonochromeUtils;

/**
 * App icons for the grid, and their greyed states.
 */
public class IconProvider {
    private static final int WORK_MODE_DISABLED_ALPHA = 128;
    private static final ColorMatrixColorFilter DISABLED_FILTER;

    static {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        DISABLED_FILTER = new ColorMatrixColorFilter(matrix);
    }

    /**
     * The launcher icon of the item's activity for its user. Adaptive icons become
     * LayerAdaptiveIconDrawable with the profile badge, others get the badge drawn in.
     */
    public static Drawable getAppDrawable(ShortcutInfo info) {
        Context context = FlipApplication.getInstance();
        PackageManager pm = context.getPackageManager();
        ComponentName cn = info.getComponentName();
        UserHandle user = info.getUser();
        LauncherActivityInfo activityInfo = cn == null ? null
                : context.getSystemService(LauncherApps.class).resolveActivity(
                        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                                .setComponent(cn), user);
        Drawable icon = activityInfo != null ? activityInfo.getIcon(0) : null;
        if (icon == null) {
            icon = pm.getDefaultActivityIcon();
        }
        // Themed icons: the monochrome layer in the chosen colour, where the setting gives one.
        Drawable monochrome = icon instanceof AdaptiveIconDrawable
                ? MonochromeUtils.getMonochrome((AdaptiveIconDrawable) icon) : null;
        if (monochrome != null) {
            icon = monochrome.mutate();
            icon.setTint(MonochromeUtils.getColor());
        }
        if (icon instanceof AdaptiveIconDrawable) {
            Drawable badge = Process.myUserHandle().equals(user) ? null
                    : pm.getUserBadgeForDensity(user, 0);
            int iconSize = context.getSystemService(ActivityManager.class)
                    .getLauncherLargeIconSize();
            return greyIfDisabled(info,
                    new LayerAdaptiveIconDrawable((AdaptiveIconDrawable) icon, badge, cn, iconSize));
        }
        return greyIfDisabled(info, pm.getUserBadgedIcon(icon, user));
    }

    /** An entry flagged disabled (suspended, or its profile paused) gets its icon greyed. */
    private static Drawable greyIfDisabled(ShortcutInfo info, Drawable icon) {
        if (IconDisableUtils.hasDisableFlag(info.getRuntimeStatusFlags())) {
            icon = icon.mutate();
            setDisableColorFilter(icon, true);
        }
        return icon;
    }

    /** Greys the icon (no colour) for a disabled app, or gives its colour back. */
    public static void setDisableColorFilter(Drawable drawable, boolean disable) {
        if (drawable != null) {
            drawable.setColorFilter(disable ? DISABLED_FILTER : null);
        }
    }

    /** Fades the icon of an app whose work profile is paused, or restores it. */
    public static void setWorkModeIconDisable(Drawable drawable, boolean disable) {
        if (drawable != null) {
            drawable.setAlpha(disable ? WORK_MODE_DISABLED_ALPHA : 255);
        }
    }
}
