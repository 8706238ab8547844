package com.android.systemui.shared.recents.utilities;

/**
 * SDK level checks, named after the Android release letter. They follow the flags in SdkVersion.
 */
public class Utilities {

    public static boolean atLeastAndroidR() {
        return SdkVersion.ATLEAST_R;
    }

    public static boolean atLeastAndroidS() {
        return SdkVersion.ATLEAST_S;
    }

    public static boolean atLeastAndroidT() {
        return SdkVersion.ATLEAST_T;
    }

    public static boolean atLeastAndroidU() {
        return SdkVersion.ATLEAST_U;
    }

    public static boolean atLeastAndroidV() {
        return SdkVersion.ATLEAST_V;
    }
}
