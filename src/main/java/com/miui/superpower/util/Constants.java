package com.miui.superpower.util;

public class Constants {
    public static final String TAG_SUPERPOWER_PREFIX = "SUPERPOWER_";

    public static final String KEY_CLEAN_MEMORY_EXCEPTION_LIST = "CLEAN_MEMORY_EXCEPTION_LIST";
    /**
     * Provider相关常量
     */
    public static final String REMOTE_PROVIDER_AUTHORITIES = "com.miui.securitycenter.remoteprovider";
    public static final String REMOTE_METHOD_NAME_CALLPREFERENCE = "callPreference";
    //Provider相关常量_PrefernceProvider相关常量
    public static final String PREF_SET_STR = "SET";
    public static final String PREF_GET_STR = "GET";
    public static final String PREF_KEY_STR = "key";
    public static final String PREF_TYPE_STR = "type";
    public static final String PREF_VALUE_STR = "value";
    public static final int PREF_TYPE_INT = 0;
    public static final int PREF_TYPE_BOOLEAN = 1;
    public static final int PREF_TYPE_STRING = 2;
    public static final int PREF_TYPE_FLOAT = 3;
    public static final int PREF_TYPE_LONG = 4;
    public static final int PREF_TYPE_STRING_ARRAY = 5;
    public static final String PREF_DEFAULT_STR = "default";
    /**
     * 超级省电预置列表相关常量
     */
    public static final String PREF_KEY_SUPERPOWER_IS_FIRST_INIT = "pref_key_superpower_is_first_init";
    public static final String PREF_KEY_SUPERPOWER_POWER_SAVE_APP = "pref_key_superpower_power_save_app";
    public static final String PREF_KEY_SUPERPOWER_CLOUD_HIDDEN_PACKAGENAME = "pref_key_superpower_cloud_hidden_packagename";
    public static final String PREF_KEY_EXTREME_ENDURANCE_SAVE_APP = "pref_key_extreme_endurance_save_app";
    public static final String PREF_KEY_APPLOCK_HIDDEN_APPLIST = "pref_key_applock_hidden_applist";
    public static final String PREF_KEY_APPLOCK_HIDDEN_LIST_OWNER = "pref_key_applock_hidden_list_owner";
    public static final String PREF_KEY_APPLOCK_HIDDEN_LIST_XPSACE = "pref_key_applock_hidden_list_xspace";
    public static final String PREF_KEY_SUPERPOWER_CLEAR_GLIDECACHE_FLAG = "pref_key_superpower_clear_glidecache_flag";
    public static final String PACKAGE_NAME_XSPACE = ":999";
    public static final String PREF_KEY_APP_PKG_NAME = "PREF_KEY_APP_PKG_NAME";

    public static final String SP_SUPERPOWER_LAUNCHER = "sp_superpower_launcher";
    public static final String PREF_KEY_STANDBY_4G = "PREF_KEY_STANDBY_4G";
    public static final String PREF_KEY_STANDBY_WIFI = "PREF_KEY_STANDBY_WIFI";
    public static final String PREF_KEY_APPMSG = "PREF_KEY_APPMSG";


    public static final String KEY_SETTINGS_SUPERSAVE_MODE = "power_supersave_mode_open";

    public static final String SUPERPOWER_CACHEDIR = "/SuperpowerCacheDir";
    public static final String SUPERPOWER_CACHENEWDIR = "/SuperpowerCacheNewDir";
}
