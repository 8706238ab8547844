/*
 * Thin wrappers that read and write system, secure and global settings, system properties and
 * cloud settings data, plus the key names and a notify Uri used with them. Each method is
 * stateless and passes its default straight through, so a missing value yields the caller's
 * default. The system animation pair instead derives its default from a device feature flag.
 */
package com.miui.fliphome.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.text.TextUtils;

import miui.util.FeatureParser;

public class MiuiSettingsUtils {
    public static final String FORCE_FSG_NAV_BAR = "force_fsg_nav_bar";
    public static final String FSG_CLOUD_DATA_KEY = "ykrq";
    public static final String FSG_KEY_NO_BACK = "no_back_gesture_only";
    public static final String FSG_KEY_NO_BACK_AND_HOME = "no_back_and_home";
    public static final String FSG_KEY_NO_HOME = "no_home_gesture_only";
    public static final String KEY_MONOCHROME = "key_monochrome";
    public static final String KEY_MONOCHROME_COLOR = "key_monochrome_color";
    private static final String KEY_SYSTEM_ANIMATION_STATUS = "animate_settings_status";
    public static final String MIUI_RECENTS_SHOW_MEM_INFO = "miui_recents_show_mem_info";
    public static final String NAVIGATION_MODE = "navigation_mode";
    public static final String NAVIGATION_MODE_GESTURE = "2";
    public static final String POWERMODE_SUPERSAVE_OPEN = "power_supersave_mode_open";
    public static final String SECURITY_SPACE_SHOW_GUIDE = "has_show_guide";
    public static final Uri URI_CLOUD_ALL_DATA_NOTIFY;
    public static final String USE_LAUNCHER_RECENTS_AND_FULLSCREEN_GESTURE = "use_gesture_version_three";
    public static final String LAUNCHER_STATE = "launcher_state";

    static {
        // Parsed once when the class loads, so every caller shares the same Uri instance.
        URI_CLOUD_ALL_DATA_NOTIFY = Uri.parse("content://com.android.settings.cloud.CloudSettings/cloud_all_data/notify");
    }

    public static boolean getBooleanFromSystem(ContentResolver cr, String key, boolean defVal) {
        return MiuiSettings.System.getBoolean(cr, key, defVal);
    }

    public static int getIntFromSystem(ContentResolver cr, String key, int defVal) {
        return Settings.System.getInt(cr, key, defVal);
    }

    public static boolean putIntToSystem(ContentResolver cr, String key, int value) {
        return Settings.System.putInt(cr, key, value);
    }

    public static boolean isSystemAnimationOpen(Context context, boolean closeDefault) {
        // Only a status of 0 counts as open; any other stored value, including the derived default
        // of 1, reports closed.
        return getSystemAnimationStatus(context, closeDefault) == 0;
    }

    /**
     * When the setting is absent, the default comes from the feature flag
     * "default_close_unlock_animator", and closeDefault only picks that flag's fallback for when
     * the device does not define it. Example: closeDefault false, flag undefined, setting absent
     * gives fallback true, default 1, so isSystemAnimationOpen returns false.
     */
    public static int getSystemAnimationStatus(Context context, boolean closeDefault) {
        boolean dafault;
        String defaultClose = "default_close_unlock_animator";
        if (!closeDefault) {
            dafault = true;
        } else {
            dafault = false;
        }
        return Settings.System.getInt(context.getContentResolver(), KEY_SYSTEM_ANIMATION_STATUS, FeatureParser.getBoolean(defaultClose, dafault) ? 1 : 0);
    }

    public static Uri getSystemAnimationObserverUri() {
        // Observing this Uri reports changes to the same key that getSystemAnimationStatus reads.
        return Settings.System.getUriFor(KEY_SYSTEM_ANIMATION_STATUS);
    }

    public static boolean isHeightLevelMaterialOpen(Context context) {
        // Only the stored value 1 counts as enabled; an absent value falls back to 0.
        return Settings.Secure.getInt(context.getContentResolver(), "background_blur_enable", 0) == 1;
    }

    public static boolean getDeviceProvisioned(Context context) {
        // Any nonzero value counts as provisioned; an absent value reads as 0, meaning not
        // provisioned.
        return Settings.Global.getInt(context.getContentResolver(), "device_provisioned", 0) != 0;
    }

    public static boolean getBooleanFromCurrentUser(ContentResolver cr, String key, boolean defVal) {
        // Reads the key for the user id taken from this process's UserHandle, where
        // getBooleanFromSystem passes no user.
        return MiuiSettings.System.getBooleanForUser(cr, key, defVal, LauncherUtils.getUserId(android.os.Process.myUserHandle()));
    }

    public static boolean getGlobalBoolean(ContentResolver cr, String key) {
        return MiuiSettings.Global.getBoolean(cr, key);
    }

    public static String getStringFromSystemProperites(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static boolean getBooleanFromSystemProperties(String key, boolean defVal) {
        return android.os.SystemProperties.getBoolean(key, defVal);
    }

    public static boolean putIntToSecure(ContentResolver cr, String key, int value) {
        return Settings.Secure.putInt(cr, key, value);
    }

    public static String getStringFromSystem(ContentResolver cr, String name) {
        return MiuiSettings.System.getString(cr, name);
    }

    public static boolean putStringToSystem(ContentResolver cr, String name, String value) {
        // Skipping an unchanged write avoids a provider write and the change notifications it
        // would send. TextUtils.equals treats two nulls as equal, so writing null over an absent
        // value also returns true.
        if (TextUtils.equals(getStringFromSystem(cr, name), value)) {
            return true;
        }
        return MiuiSettings.System.putString(cr, name, value);
    }

    public static boolean getSecureBoolean(ContentResolver cr, String key, boolean defVal) {
        return MiuiSettings.Secure.getBoolean(cr, key, defVal);
    }

    public static boolean putBooleanToGlobal(ContentResolver cr, String key, boolean defVal) {
        return MiuiSettings.Global.putBoolean(cr, key, defVal);
    }

    public static boolean isMiuiOptOn(ContentResolver cr) {
        return  true;
    }

    public static String getCloudDataString(ContentResolver cr, String path, String key, String defVal) {
        return MiuiSettings.SettingsCloudData.getCloudDataString(cr, path, key, defVal);
    }
}
