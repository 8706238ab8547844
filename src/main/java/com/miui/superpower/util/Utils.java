/*
 * Gathers static helpers for the power-saving UI. They query launcher and home activities through
 * a reflective per-user PackageManager call, and read battery level and charging state from the
 * sticky battery broadcast. Others read global and system settings, and call the power providers
 * to clean memory or to learn whether Xspace is supported. Shutdown is requested by an intent only
 * after checking that some activity resolves it. The per-user queries go through
 * queryIntentActivitiesAsUser, which turns any reflective failure into an empty list.
 */
package com.miui.superpower.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Authority that cleanMemory calls; SuperPowerUtils.closeSuperSaveMode uses the same one.
     */
    private static final String POWER_MODE_URI_PATH =
            "content://com.miui.powercenter.powersaver";
    /**
     * Authority queried by getSuperpowerSupportXspaceState.
     */
    private static final String SUPER_POWER_SAVER_PATH =
            "content://com.miui.powercenter.provider";

    public static final String METHOD_GET_INT_FOR_USER =
            "getIntForUser";

    private static final String TAG = "SuperPowerUtils";
    public static final int USER_NULL = -10000;

    private static final String DEVICE_NAME = Build.DEVICE;
    public static final String HIDE_GESTURE_LINE = "hide_gesture_line";
    private static final String USE_GESTURE_VERSION_THREE = "use_gesture_version_three";

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources res = context.getResources();
        // Looks up the platform's status_bar_height dimension by name; if it is missing the id is
        // 0 and the method returns 0.
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = res.getDimensionPixelSize(resId);
        }
        return result;
    }

    public static ResolveInfo findResolveInfoByPkg(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }

        int userId = 0;
        // A ":999" suffix selects user 999 and is stripped before the query, e.g. "pkg:999"
        // queries "pkg" as user 999; other names query user 0.
        if (packageName.endsWith(":999")) {
            userId = 999;
            packageName = packageName.replace(":999", "");
        }
        final PackageManager pm = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN, null)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(packageName);

        final List<ResolveInfo> apps = queryIntentActivitiesAsUser(pm, intent,
                0, userId);
        if (apps == null || apps.isEmpty()) {
            return null;
        }
        // Only the first launcher activity is returned, in whatever order the PackageManager
        // gives.
        return apps.get(0);
    }

    /**
     * 去掉string头部乱码字符
     *
     * @param src the string
     * @return the string
     */
    public static String trim(String src) {
        // Skips leading characters that TextUtils.isGraphic rejects, such as spaces and control
        // characters, e.g. " \tApp" gives "App"; null or empty input gives null, and an input with
        // no graphic character gives an empty string.
        if (!TextUtils.isEmpty(src)) {
            int length = src.length();
            int start = 0;
            while ((start < length) && (!TextUtils.isGraphic(src.charAt(start)))) {
                start++;
            }
            return src.substring(start);
        }
        return null;
    }

    /**
     * 获取应用应用桌面在内的所有应用列表
     *
     * @param pm               the PackageManager
     * @param userId           the user id
     * @param filterLauncherLs the packages to leave out
     * @return the list of application
     */
    public static List<ResolveInfo> getDesktopPkgList(PackageManager pm, int userId,
                                                      List<String> filterLauncherLs) {
        List<ResolveInfo> list = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(null);
        // With no package set, every launcher activity of the given user is returned, one entry
        // per activity.
        final List<ResolveInfo> apps = queryIntentActivitiesAsUser(pm, intent, 0, userId);
        for (ResolveInfo resolvInfo : apps) {
            // A null or empty filter keeps every entry; otherwise entries whose package is in the
            // filter are dropped.
            if (filterLauncherLs != null && !filterLauncherLs.isEmpty()) {
                if (!filterLauncherLs.contains(resolvInfo.activityInfo.packageName)) {
                    list.add(resolvInfo);
                }
            } else {
                list.add(resolvInfo);
            }
        }
        return list;
    }

    /**
     * 获取应用应用桌面列表
     *
     * @param pm     the PackageManager
     * @param userId the user id
     * @return the list of application
     */
    public static List<String> getLauncherPkgList(PackageManager pm, int userId) {
        List<String> list = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null)
                .addCategory(Intent.CATEGORY_HOME)
                .setPackage(null);
        // Home-category activities; a package with several home activities appears once per
        // activity.
        final List<ResolveInfo> apps = queryIntentActivitiesAsUser(pm, intent, 0, userId);
        for (ResolveInfo resolvInfo : apps) {
            list.add(resolvInfo.activityInfo.packageName);
        }
        return list;
    }

    private static List<ResolveInfo> queryIntentActivitiesAsUser(PackageManager pm, Intent intent,
                                                                 int flags, int userId) {
        try {
            // Calls the per-user query by reflection; any exception yields an empty list, so
            // callers cannot tell a failure from no matches.
            return (List<ResolveInfo>) ReflectUtil.callObjectMethod(pm,
                    "queryIntentActivitiesAsUser",
                    new Class[]{Intent.class, int.class, int.class},
                    intent, flags, userId);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static boolean isThirdPartApp(ApplicationInfo ai) {
        // Third-party means a uid of at least 10000, the first application uid, and no
        // FLAG_SYSTEM.
        return ai.uid >= 10000 && (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    public static boolean isSuperSaveModeOn(Context context) {
        // Reads the same setting as SuperPowerUtils.isSuperSaveModeOn.
        int value = Settings.System.getInt(context.getContentResolver(),
                "power_supersave_mode_open", 0);
        return value != 0;
    }

    /**
     * clean memory
     *
     * @param context the Context
     */
    public static void cleanMemory(Context context, ArrayList<String> cleanMemoryExceptionList) {
        try {
            Bundle params = new Bundle();
            // Packages in the list go to the provider as exceptions to the cleaning; nothing is
            // returned, and failures are only logged.
            params.putStringArrayList("CLEAN_MEMORY_EXCEPTION_LIST", cleanMemoryExceptionList);
            context.getContentResolver().call(Uri.parse(POWER_MODE_URI_PATH),
                    "cleanMemory", null, params);
        } catch (Exception e) {
            Log.e(TAG, "cleanMemory  failed!", e);
        }

    }

    public static boolean getSuperpowerSupportXspaceState(Context context) {
        boolean superpowerSupportXspace = false;
        try {
            Bundle bundle = context.getContentResolver().call(Uri.parse(SUPER_POWER_SAVER_PATH),
                    "getSuperpowerSupportXspace", null, null);
            Log.d(TAG, "getSuperpowerSupportXspace bundle=" + bundle);
            // Stays false when the provider returns null, lacks the key or throws.
            if (bundle != null && bundle.containsKey("superpower_support_xspace")) {
                superpowerSupportXspace = bundle.getBoolean("superpower_support_xspace");
            }
        } catch (Exception e) {
            Log.e(TAG, "error while getSuperpowerSupportXspaceState" + e);
        }
        return superpowerSupportXspace;
    }

    /**
     * get battery percent
     *
     * @param context the context
     * @return the percent
     */
    public static int getBatteryPercent(Context context) {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the last
        // broadcast without subscribing; if there is none, the method returns 0.
        Intent batteryInfoIntent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryInfoIntent == null) {
            Log.i(TAG, "getBatteryPercent null");
            return 0;
        }
        int currLevel = batteryInfoIntent.getIntExtra("level", -1);
        int scale = batteryInfoIntent.getIntExtra("scale", -1);
        // Scales the level to a truncated percentage, e.g. level 150 of scale 200 gives 75.
        int percent = (int)((float)(currLevel * 100) / scale);
        return percent;
    }

    /**
     * check phone is in charging
     *
     * @param context the context
     * @return isCharge
     */
    public static boolean isInCharging(Context context) {
        Intent batteryInfoIntent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Reads the sticky battery broadcast and hands it to the intent overload, which treats
        // null as not charging.
        return isInCharging(batteryInfoIntent);
    }

    public static boolean isInCharging(Intent batteryInfoIntent) {
        if (batteryInfoIntent == null) {
            Log.i(TAG, "isInCharging intent null");
            return false;
        }
        int status = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN);
        int plugged = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // Counts as charging only when the status is charging or full and some power source is
        // plugged in; a full but unplugged battery gives false.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        return isCharging && plugged != 0;
    }

    /**
     * isScreenButtonHidden
     *
     * @param context the Context
     * @return whether the screen buttons are hidden
     */
    public static boolean isScreenButtonHidden(Context context) {
        ReflectUtil.ReflAgent mReflAgent = ReflectUtil.ReflAgent.
                getClass("android.provider.MiuiSettings$Global");
        // Reads force_fsg_nav_bar through a static getBoolean on a settings class reached by
        // reflection.
        return mReflAgent.callStatic("getBoolean", new Class[]{ContentResolver.class, String.class},
                context.getContentResolver(), "force_fsg_nav_bar").booleanResult();
    }

    private static final String FORCE_FSG_NAV_BAR = "force_fsg_nav_bar";
    private static final String TAG_GESTURE_LINE = "GestureLine";

    private static void updateWindowConfig(Activity mActivity, boolean flag) {
        // A null, destroyed or finishing activity is left alone; otherwise one fixed window flag
        // is added or cleared.
        if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        if (flag) {
            mActivity.getWindow().addFlags(134217728);
            Log.i(TAG_GESTURE_LINE, "addFlags");
        } else {
            mActivity.getWindow().clearFlags(134217728);
            Log.i(TAG_GESTURE_LINE, "clearFlags");
        }
    }

    public static boolean isEnableGestureLine(Context context) {
        int value = Settings.Global.getInt(context.getContentResolver(),
                HIDE_GESTURE_LINE, 0);
        // The gesture line counts as enabled when hide_gesture_line is 0 or absent; any nonzero
        // value hides it.
        return value == 0;
    }

    /**
     * shut down phone
     *
     * @param reason  the reason
     * @param context the Context
     */
    public static void shutdownPhone(String reason, Context context) {

        Log.i(TAG, "shut down the phone");
        // Builds a shutdown-request intent with confirmation off and adds the reason only when it
        // is non-empty; NEW_TASK lets a context that is not an activity start it.
        Intent shutdownIntent = new Intent(
                "com.android.internal.intent.action.REQUEST_SHUTDOWN");
        shutdownIntent.putExtra("android.intent.extra.KEY_CONFIRM", false);
        if (!TextUtils.isEmpty(reason)) {
            shutdownIntent.putExtra("android.intent.extra.REASON", reason);
        }
        shutdownIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checked first because startActivity would throw if nothing resolves the intent; in that
        // case the method logs and returns.
        if (!isIntentAvalible(context, shutdownIntent)) {
            Log.e(TAG, "shutdownPhone fail reason: shutdownIntent is not available");
            return;
        }
        context.startActivity(shutdownIntent);
    }

    public static boolean isIntentAvalible(Context context, Intent intent) {
        // A null intent or context gives false; otherwise the result is true when at least one
        // activity matches.
        if (intent == null || context == null) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> resolveInfos =
                packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return resolveInfos != null && !resolveInfos.isEmpty();
    }

}
