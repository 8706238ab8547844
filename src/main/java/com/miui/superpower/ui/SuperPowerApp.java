package com.miui.superpower.ui;

import android.graphics.drawable.Drawable;

/**
 * An app of the power-save grid. The package name ends in ":999" for the second-space copy.
 */
public class SuperPowerApp {
    private final String mPackageName;
    private final CharSequence mAppName;
    private final Drawable mIcon;

    public SuperPowerApp(String packageName, CharSequence appName, Drawable icon) {
        mPackageName = packageName;
        mAppName = appName;
        mIcon = icon;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public CharSequence getAppName() {
        return mAppName;
    }

    public Drawable getIcon() {
        return mIcon;
    }
}
