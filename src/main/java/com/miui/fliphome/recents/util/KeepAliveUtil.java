/*
 * Answers one yes/no question per call by checking the package against four sources in turn and
 * returning at the first match. Nothing is cached, so each call queries the package manager,
 * secure settings and wallpaper manager again.
 */
package com.miui.fliphome.recents.util;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Packages whose task data and process stay when their card is removed: this app, the default home,
 * the current input method and the live wallpaper.
 */
public class KeepAliveUtil {
    private KeepAliveUtil() {
    }

    public static boolean shouldKeeAlive(Context context, String pkg, int userId) {
        // A null or empty package name is never kept alive.
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        if (pkg.equals(context.getPackageName())) {
            return true;
        }
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // A null result or missing activity info skips this check and moves on to the input
        // method.
        ResolveInfo homeInfo = context.getPackageManager().resolveActivity(home, 0);
        if (homeInfo != null && homeInfo.activityInfo != null && pkg.equals(homeInfo.activityInfo.packageName)) {
            return true;
        }
        String ime = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting holds a flattened component name; a missing or unparsable value gives null
        // and skips this check.
        ComponentName imeComponent = ime == null ? null : ComponentName.unflattenFromString(ime);
        if (imeComponent != null && pkg.equals(imeComponent.getPackageName())) {
            return true;
        }
        // getWallpaperInfo returns null for a static wallpaper, so only a live wallpaper's package
        // can match here.
        WallpaperInfo wallpaper = WallpaperManager.getInstance(context).getWallpaperInfo();
        return wallpaper != null && pkg.equals(wallpaper.getPackageName());
    }
}
