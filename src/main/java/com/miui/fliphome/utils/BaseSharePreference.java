/*
 * Wraps one private SharedPreferences file, named at construction but opened through the
 * application instance only on the first get or put, so an instance can be built before the
 * application is ready. Getters return the given default when the key is absent.
 */
package com.miui.fliphome.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.fliphome.FlipApplication;

/**
 * A SharedPreferences file of the application, opened on first use.
 */
public class BaseSharePreference {
    private final String mPrefName;
    private volatile SharedPreferences mPreferences;

    public BaseSharePreference(String prefName) {
        mPrefName = prefName;
    }

    private SharedPreferences getPreferences() {
        if (mPreferences == null) {
            mPreferences = FlipApplication.getInstance()
                    .getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        }
        return mPreferences;
    }

    public long getLong(String key, long def) {
        return getPreferences().getLong(key, def);
    }

    public void putLong(String key, long value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a put already sees the new value.
        getPreferences().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return getPreferences().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    protected String getString(String key, String def) {
        return getPreferences().getString(key, def);
    }

    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
