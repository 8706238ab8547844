/*
 * Lazily created singleton over the shared-preferences file named by PREF_NAME, with reads and
 * writes going through BaseSharePreference. Static getter and setter pairs fetch the instance
 * themselves, so callers need no reference. Absent keys yield fixed defaults: false for the
 * default-layout flag, 0 for the exposure time and continuity version, an empty string for the
 * language, and true for the widget-database flag.
 */
package com.miui.fliphome.utils;

public class PreferenceUtils extends BaseSharePreference {
    private static volatile PreferenceUtils sInstance;
    private static final String PREF_NAME = "flip_launcher_sharedpreference";
    private static final String HOME_FIRST_DAILY_ACCESS_TIME_KEY = "home_first_daily_access_time_key";
    private static final String CONTINUITY_VERSION = "continuity_version";
    private static final String APPDATA_LANGUAGE = "appdata_language";
    private static final String PREF_KEY_IS_LOAD_DEFAULT_LAYOUT = "is_load_default_layout";
    private static final String WIDGET_DATABASE_UNUSED = "widget_database_unused";

    private PreferenceUtils() {
        super(PREF_NAME);
    }

    public static PreferenceUtils getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads both constructing one.
        if (sInstance == null) {
            synchronized (PreferenceUtils.class) {
                if (sInstance == null) {
                    sInstance = new PreferenceUtils();
                }
            }
        }
        return sInstance;
    }

    public static boolean isLoadDefaultLayout() {
        return PreferenceUtils.getInstance().getBoolean(PREF_KEY_IS_LOAD_DEFAULT_LAYOUT, false);
    }

    public static void setLoadDefaultLayout(boolean isload) {
        PreferenceUtils.getInstance().putBoolean(PREF_KEY_IS_LOAD_DEFAULT_LAYOUT,
                isload);
    }

    public String getString(String key, String def) {
        return super.getString(key, def);
    }

    public static Long getLastHomeExposureTime() {
        // The stored long is boxed to Long; 0 means no exposure time has been saved.
        return PreferenceUtils.getInstance().getLong(HOME_FIRST_DAILY_ACCESS_TIME_KEY, 0);
    }

    public static void setHomeExposureTime(long exposureTime) {
        PreferenceUtils.getInstance().putLong(HOME_FIRST_DAILY_ACCESS_TIME_KEY,
                exposureTime);
    }

    public static Long getContinuityVersion() {
        // 0 means no continuity version has been stored yet.
        return PreferenceUtils.getInstance().getLong(CONTINUITY_VERSION, 0);
    }

    public static void setContinuityVersion(long continuityVersion) {
        PreferenceUtils.getInstance().putLong(CONTINUITY_VERSION,
                continuityVersion);
    }

    public static String getAppdataLanguage() {
        // An empty string means no language has been stored yet.
        return PreferenceUtils.getInstance().getString(APPDATA_LANGUAGE, "");
    }

    public static void setAppdataLanguage(String appdataLanguage) {
        PreferenceUtils.getInstance().putString(APPDATA_LANGUAGE, appdataLanguage);
    }

    public static boolean getWidgetDataBaseUnused() {
        // Defaults to true, so before anything is written the widget database counts as unused.
        return PreferenceUtils.getInstance().getBoolean(WIDGET_DATABASE_UNUSED, true);
    }

    public static void setWidgetDatabaseUnused(boolean ununsed) {
        PreferenceUtils.getInstance().putBoolean(WIDGET_DATABASE_UNUSED, ununsed);
    }

}
