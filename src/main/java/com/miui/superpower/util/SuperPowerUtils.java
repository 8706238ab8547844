/*
 * Reads and changes the device's extreme power-saving state through a Settings.System flag and
 * through method calls on other apps' content providers. It also reads allow lists from the
 * "continuity" system service by reflection. The methods are static and independent, and none
 * keeps state between calls. Some remote calls are wrapped in try/catch and only log failures.
 * getSuperPowerTimeMin and the preference lookup are not wrapped, so their exceptions reach the
 * caller.
 */
package com.miui.superpower.util;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.miui.superpower.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class SuperPowerUtils {
    /**
     * Bundle key under which the endurance provider returns the remaining time in minutes.
     */
    public static final String KEY_SUPERPOWER_ENDURANCE_TIME_MIN = "minuteTime";
    /**
     * Settings.System key; any nonzero value means the mode is on.
     */
    public static final String KEY_SETTINGS_SUPERSAVE_MODE = "power_supersave_mode_open";
    public static final String METHOD_GET_SUPERPOWER_ENDURANCE_TIME_MIN = "getSuperpowerEnduranceTime";
    /**
     * app intercept allow list key
     */
    private static final String APP_INTERCEPT_COMPONENT_ALLOWLIST_KEY = "app_intercept_component_allowlist";
    /**
     * Key of the string list in the bundle that the getSuperPowerApps provider call returns.
     */
    private static String KEY_APPS = "superPowerApps";
    private static String METHOD_GET_SUPER_POWER_APPS = "getSuperPowerApps";

    /**
     * Authority used by callPreference; it is rewritten with a user prefix when
     * UserUtil.isXspace() is true.
     */
    public static final String PREF_URI = "content://com.miui.securitycenter.remoteprovider";

    private static final String TAG = "SUPERPOWER_SuperPowerUtils";

    public static boolean isSuperSaveModeOn(Context context) {
        // Defaults to 0 when the setting is absent, so a missing setting reads as off.
        int value = Settings.System.getInt(context.getContentResolver(), KEY_SETTINGS_SUPERSAVE_MODE, 0);
        return value != 0;
    }

    /**
     * Asks the power provider for the remaining endurance in minutes; a null bundle and a missing
     * key both yield 1, and exceptions from call are not caught.
     */
    private static int getSuperPowerTimeMin(Context context) {
        Uri uri = Uri.parse("content://com.miui.powercenter.provider");
        Bundle result = context.getContentResolver().call(uri, METHOD_GET_SUPERPOWER_ENDURANCE_TIME_MIN,
                null, null);
        if (result != null) {
            return result.getInt(KEY_SUPERPOWER_ENDURANCE_TIME_MIN, 1);
        }
        return 1;
    }

    public static String getSuperPowerEnduranceTime(Context context) {
        int mTime = getSuperPowerTimeMin(context);
        // Splits the minutes for the format string, e.g. 135 gives hour 2, min 15, and the
        // fallback of 1 gives 0 and 1.
        int hour = mTime / 60;
        int min = mTime % 60;
        // The resource string must take two integers in hour, minute order; the default locale
        // controls how the digits are formatted.
        return String.format(Locale.getDefault(),
                context.getResources().getString(R.string.superpower_progress_left_time), hour, min);
    }

    public static void closeSuperSaveMode(Context context) {
        try {
            // Asks the provider to turn the mode off, marks the change as coming from the user and
            // requests the exit screen, using the flag names the provider receives.
            Bundle params = new Bundle();
            params.putBoolean("POWER_SUPERSAVE_MODE_OPEN", false);
            params.putBoolean("POWER_SUPERSAVE_MODE_FROMUSER", true);
            params.putBoolean("shouldShowExitAct", true);
            context.getContentResolver().call(
                    Uri.parse("content://com.miui.powercenter.powersaver"),
                    "changeSuperPowerMode", null, params);
        } catch (Exception e) {
            // Failures are only logged, so the caller cannot tell whether the mode was actually
            // closed.
            Log.e(TAG, "closeSuperSaveMode error:", e);
        }
    }

    public static List<String> getSuperPowerApps(Context context) {
        try {
            Bundle result = context.getContentResolver().call(
                    Uri.parse("content://com.miui.securityadd.superpwer"),
                    METHOD_GET_SUPER_POWER_APPS, null, null);
            Log.i(TAG, "getSuperPowerApps: " + result);
            // A bundle without KEY_APPS yields null rather than an empty list; only a null bundle
            // or an exception reaches the fresh empty list below.
            if (result != null)
                return result.getStringArrayList(KEY_APPS);
        } catch (Exception e) {
            Log.e(TAG, "getSuperPowerApps error:", e);
        }
        return new ArrayList<>();
    }

    public static String getPreferenceString(
            Context context, String key, String defaultValue) {
        Bundle params = new Bundle();
        // The provider receives type, key and default, with type fixed at 2 here.
        params.putInt("type", 2);
        params.putString("key", key);
        params.putString("default", defaultValue);

        Bundle result = callPreference(context, "GET", params);
        if (result != null) {
            // Reads the reply under the same key that was requested; a null reply or a missing key
            // gives defaultValue.
            return result.getString(key, defaultValue);
        }
        return defaultValue;
    }

    private static Bundle callPreference(Context context, String method,
                                         Bundle params) {
        String path = SuperPowerUtils.PREF_URI;
        Uri uri;
        // In Xspace the authority is prefixed with "0@", Android's userId@authority form, so the
        // call targets user 0 instead of the calling user.
        if (UserUtil.isXspace()) {
            Uri baseUri = Uri.parse(path);
            Uri.Builder builder = baseUri.buildUpon();
            builder.encodedAuthority("0@" + baseUri.getEncodedAuthority());
            uri = builder.build();
        } else {
            uri = Uri.parse(path);
        }
        return context.getContentResolver().call(uri, "callPreference", method,
                params);
    }

    /**
     * 获取应用拦截白名单
     *
     * @param context the context
     * @return the hash set
     */
    public static HashSet<String> getInterceptAllowAppSet(Context context) {
        // Starts as null, so an exception from getSystemService or from the reflective call makes
        // this method return null, unlike getContinuityActivities, which returns an empty set.
        HashSet<String> set = null;
        try {
            Object continuityService = context.getSystemService("continuity");
            // Invokes getContinuityPackages reflectively with the key app_intercept_allowlist; a
            // null result becomes an empty set.
            List<String> list = ReflectUtil.callObjectMethod(continuityService, List.class,
                    "getContinuityPackages", new Class[]{String.class}, new Object[]{"app_intercept_allowlist"});
            if (list != null) {
                set = new HashSet<>(list);
            } else {
                set = new HashSet<>();
            }
            Log.i(TAG, "getSupportPackageSet:" + set.size());
        } catch (Exception e) {
            Log.e(TAG, "getSupportPackageSet", e);
        }
        return set;
    }

    /**
     * 获取应用白名单
     *
     * @param context the context
     * @return the hash set
     */
    public static HashSet<ComponentName> getInterceptComponentAllowList(Context context) {
        // Delegates to getContinuityActivities with the component allow-list key.
        return getContinuityActivities(context, APP_INTERCEPT_COMPONENT_ALLOWLIST_KEY);
    }

    /**
     * 获取应用白名单
     *
     * @param context the context
     * @return the hash set
     */
    private static HashSet<ComponentName> getContinuityActivities(Context context, String key) {
        // Created before the try, so every path returns a non-null set, including one that throws
        // part way and keeps the entries already added.
        HashSet<ComponentName> set = new HashSet<>();
        try {
            Object continuityService = context.getSystemService("continuity");
            List<String> list =
                    ReflectUtil.callObjectMethod(continuityService, List.class,
                    "getContinuityActivities", new Class[]{String.class},
                            new Object[]{key});
            if (list == null) {
                return set;
            }
            for (String item : list) {
                // Entries must be flattened component strings such as "pkg/.Main"; an entry
                // without a '/' unflattens to null and is skipped.
                ComponentName componentName = ComponentName.unflattenFromString(item);
                if (componentName == null) {
                    continue;
                }
                set.add(componentName);
            }
            Log.i(TAG, "getSupportPackageSet:" + set);
        } catch (Exception e) {
            Log.e(TAG, "getSupportPackageSet", e);
        }
        return set;
    }
}
