/*
 * Keeps process-wide facts about companion packages. On international builds init caches
 * application info with meta-data for the global assistant package; otherwise it caches the feed
 * and assistant packages. The query methods answer from those records, from their meta-data
 * booleans, or with fixed values. Other helpers ask the circulate service through its content
 * provider, falling back to activity meta-data, and read a backup flag from the wallpaper package.
 * All state is static, so the installed and overlay checks return false until init has stored a
 * record.
 */
package com.miui.fliphome;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.miui.fliphome.apps.LauncherAppsCompat;
import com.miui.fliphome.utils.Utilities;

import miui.os.Build;

public class ApplicationConfig {

    public static final String WORLD_CIRCULATE_PACKAGE_NAME = "com.milink.service";
    /**
     * Each query below treats a null record as not installed or not supported.
     */
    private static ApplicationInfo sFeedApplicationInfo;
    private static ApplicationInfo sAssistantApplicationInfo;
    private static ApplicationInfo sNewGlobalAssistantApplicationInfo;
    private static final String KEY_SUPPORT_DECOUPLE = "supportSimpleDecouple";
    private static final String KEY_SUPPORT_OVERLAY = "supportOverlay";
    private static final ComponentName PUSH_WORLD_CIRCULATE_NAME = new ComponentName(WORLD_CIRCULATE_PACKAGE_NAME,
            "com.miui.circulate.world.AppCirculateActivity");
    private static final Uri WORLD_CIRCULATE_URI = Uri.parse("content://" + WORLD_CIRCULATE_PACKAGE_NAME + ".circulate");
    private static boolean sIsProtectedDataAppAvailable = true;
    public static boolean sIsSupportPushAppEnterWorldCirculate = false;
    public static boolean sIsSupportRelayInRecents = false;
    private static boolean sIsSupportRecentsMenuEnterWorldCirculate = false;
    private static boolean sIsSupportRecentsMenuEnterWorldCirculateForMiLink = false;
    private static final String TAG = "ApplicationConfig_";

    private ApplicationConfig() {
    }

    public static void init(Context context) {
        if (Build.IS_INTERNATIONAL_BUILD) {
            sNewGlobalAssistantApplicationInfo = getApplicationInfo
                    (context, "com.mi.globalminusscreen", PackageManager.GET_META_DATA);
        } else {
            sFeedApplicationInfo = getApplicationInfo
                    (context, "com.miui.newhome", PackageManager.GET_META_DATA);
            sAssistantApplicationInfo = getApplicationInfo(context,
                    "com.miui.personalassistant", PackageManager.GET_META_DATA);
        }
        // True below the ATLEAST_MIUI_12_5 level and false at or above it.
        sIsProtectedDataAppAvailable = !Utilities.ATLEAST_MIUI_12_5;
        checkAndUpdateWorldCirculateView(WORLD_CIRCULATE_PACKAGE_NAME);
    }

    public static boolean isSupportRecentsMenuEnterWorldCirculate() {
        // Reports support only when both flags are true.
        return sIsSupportRecentsMenuEnterWorldCirculate && sIsSupportRecentsMenuEnterWorldCirculateForMiLink;
    }

    public static void initFeed(Context context) {
        sFeedApplicationInfo = getApplicationInfo
                (context, "com.miui.newhome", PackageManager.GET_META_DATA);
    }

    public static boolean isFeedModuleLoaded() {
        return false;
    }

    /**
     * The context argument is not used. The lookup goes through LauncherAppsCompat for the calling
     * process's user.
     */
    public static ApplicationInfo getApplicationInfo(Context context, String packageName, int flags) {
        return LauncherAppsCompat.getInstance().getApplicationInfo(packageName, flags, Process.myUserHandle());
    }

    public static boolean isFeedInstalled() {
        return sFeedApplicationInfo != null;
    }

    public static boolean isFeedSupport() {
        return sFeedApplicationInfo != null;
    }

    public static boolean isFeedSupportDecouple() {
        // Needs both the cached record and its meta-data Bundle. A missing key reads as false,
        // which is Bundle.getBoolean's default.
        return (sFeedApplicationInfo != null && sFeedApplicationInfo.metaData != null
                && sFeedApplicationInfo.metaData.getBoolean(KEY_SUPPORT_DECOUPLE));
    }

    public static boolean isFeedSupportOverlay() {
        return (sFeedApplicationInfo != null && sFeedApplicationInfo.metaData != null
                && sFeedApplicationInfo.metaData.getBoolean(KEY_SUPPORT_OVERLAY));
    }

    public static boolean isNewGlobalAssistantInstalled() {
        return false;
    }

    public static boolean isAssistantInstalled() {
        return sAssistantApplicationInfo != null;
    }

    public static boolean isAssistantSupportOverlay() {
        return (sAssistantApplicationInfo != null && sAssistantApplicationInfo.metaData != null
                && sAssistantApplicationInfo.metaData.getBoolean(KEY_SUPPORT_OVERLAY));
    }

    public static boolean isProtectedDataAppAvailable() {
        return sIsProtectedDataAppAvailable;
    }

    private static Bundle getWorldCirculateMeta(ComponentName componentName) {
        Bundle bundle = null;
        if (FlipApplication.getInstance() != null) {
            ActivityInfo activityInfo = null;
            // Matching both direct-boot-aware and unaware components finds the activity whether or
            // not the user's storage is unlocked. GET_META_DATA makes activityInfo.metaData get
            // filled.
            int flags = PackageManager.MATCH_DIRECT_BOOT_AWARE |
                    PackageManager.MATCH_DIRECT_BOOT_UNAWARE |
                    PackageManager.GET_META_DATA;
            try {
                activityInfo = FlipApplication.getInstance().getPackageManager().
                        getActivityInfo(componentName, flags);
            } catch (Exception e) {
                // Any lookup failure is logged and yields a null Bundle instead of propagating.
                // This includes a package that is not installed.
                Log.d(TAG + "getWorldCirculateMeta", "ComponentName = " + componentName, e);
            }
            if (activityInfo != null) {
                bundle = activityInfo.metaData;
            }
        }
        return bundle;
    }

    private static boolean canTaskPushEnterWorldCirculate() {
        try {
            // First asks the circulate content provider. If the call throws, or returns null so
            // that getBoolean throws, the catch falls back to the activity's meta-data flag. It
            // returns false when that meta-data is absent too.
            Bundle fallback = FlipApplication.getInstance().getContentResolver().call(WORLD_CIRCULATE_URI,
                    "check_permission", "recentlist_app", null);
            return fallback.getBoolean("result");
        } catch (Exception e) {
            Log.d(TAG, "canTaskPushEnterWorldCirculate", e);
            Bundle bundle = getWorldCirculateMeta(PUSH_WORLD_CIRCULATE_NAME);
            if (bundle != null) {
                return bundle.getBoolean("appcirculate_support_recentlist");
            }
            return false;
        }
    }

    private static boolean canTaskMenuEnterWorldCirculate() {
        try {
            // Unlike the push check there is no meta-data fallback here: any failure answers
            // false.
            Bundle fallback = FlipApplication.getInstance().getContentResolver().call(WORLD_CIRCULATE_URI,
                    "check_permission", "recentlist_app_task", null);
            return fallback.getBoolean("result");
        } catch (Exception e) {
            Log.d(TAG, "canTaskMenuEnterWorldCirculate", e);
            return false;
        }
    }

    public static boolean isWallpaperSupportBackup() {
        try {
            ApplicationInfo info = FlipApplication.getInstance().getPackageManager().getApplicationInfo
                    ("com.miui.miwallpaper", PackageManager.GET_META_DATA);
            // A missing package and a null metaData Bundle both end in the catch and return false.
            return info.metaData.getBoolean("support_backup_default_lock_wallpaper");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void checkAndUpdateWorldCirculateView(String pkgName) {}

    public static void checkAndUpdateMirror(String pkgName) {}
}
